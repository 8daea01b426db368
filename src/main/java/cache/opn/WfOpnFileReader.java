/*
 * Loads an OPN cache file once, at creation, turning its realm records and OPN records into
 * in-memory collections that then answer lookups by access point, Wi-Fi place or cell.
 * CreateLoadAndClose builds the reader and runs Construct, which opens the file, reads it through
 * Load and closes it in a finally block; any failure is logged and sets the error flag rather than
 * propagating. Load walks the file twice: it first reads each section header and seeks past the
 * record bodies, because deserializing those bodies needs the string map stored after them, then
 * seeks back to deserialize them with that map. Each OPN record with a usable canonical name goes
 * into a Wi-Fi, GSM or CDMA pick structure, into a map keyed by canonical name, and into a list
 * for its realm's name.
 */
package cache.opn;

import cache.WeFiComCacheUtils;
import cache.WfCacheFileItf;
import cache.util.WfFileStringMap;
import cache.util.WfStringMapItf;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenMode;
import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.logger.WfLog;
import com.bratenor.net.canon.TCanonicalType;
import com.bratenor.net.canon.WfCanonicalName;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.util.lang.xcpt.WfException;

import find.WfWifiPlaceItf;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads an OPN file.<br>
 */
public class WfOpnFileReader implements WfCacheFileItf
{
    /**
     * Tag passed to every WfLog call in this class.
     */
    private static final String module = "OpnFile";

    private String             mFullPath;
    /**
     * Added to each realm's position during deserialization, so credentials realms are numbered
     * from 0 and accept-terms realms continue after them; with 3 credentials realms the first
     * accept-terms realm gets index 3.
     */
    private int                mIndexOffset;
    private WfRandomAccessFile mFile;

    private long                                  mServerTimestamp;
    private Map<String,ArrayList<WfOpnRecord>>    mOpnWifis; // Lists of OPN records per realm name  
    /**
     * Credentials realms followed by accept-terms realms, so an OPN record's realm index is a
     * direct position in this list.
     */
    private ArrayList<WfOpnRealmRecord>           mRealms;
    /**
     * OPN records that AddRecord accepted, keyed by canonical name string; a later record with the
     * same name replaces the earlier entry here.
     */
    private Map<Object,Object>                    mRecords;  
    /**
     * One record size serves both realm kinds; it is read only from the credentials realm header.
     */
    private int                                   mRealmRecordSize;
    private int                                   mOpnRecordSize;
    private int                                   mCredentialsRealmNumRecords;
    private int                                   mAcceptTermsRealmNumRecords;
    private int                                   mCredentialsRealmStartPos;
    private int                                   mAcceptTermsRealmStartPos;
    private int                                   mOpnRecordsStartPos;
    private int                                   mNumOpnRecords;
    private WfStringMapItf                        mStringMap;
    private boolean                               mKeepFlag;
    private long                                  mModificationTimeOnLocalFileSystem;
    /**
     * Each pick structure is created on the first record of its kind and stays null when the file
     * has none, which the lookup methods check.
     */
    private WfOpnPickWifiItf                      mWifiRecords;
    private WfOpnPickCellItf                      mGsmRecords;
    private WfOpnPickCellItf                      mCdmaRecords;
    private boolean                               mErrorFlag;

    public static WfOpnFileReader UpCast(WfCacheFileItf itf)
    {
        WfOpnFileReader file = (WfOpnFileReader) itf;
        return file;
    }
    
    /**
     * Does not throw when loading fails: the returned reader may be partly filled and then reports
     * HasError as true.
     */
    public static WfOpnFileReader CreateLoadAndClose(FileMgrItf fileMgr, final String fullFileName)
    {
        WfOpnFileReader file = new WfOpnFileReader(fullFileName);
        file.Construct(fileMgr);
        return file;
    }

    public static WfOpnFileReader CreateLoadAndCloseForTesting(FileMgrItf fileMgr, final String fullFileName)
    {
        return WfOpnFileReader.CreateLoadAndClose(fileMgr, fullFileName);
    }

    @Override
    public int GetFileId()
    {
        return 0;
    }
    
    @Override
    public void Open(FileMgrItf fileMgr) throws WfException
    {
        if (mFile != null)
            return; // Already open
        mFile = WfRandomAccessFile.Create(fileMgr);
        try
        {
            mFile.Open(mFullPath, TOpenMode.READ);
        }
        catch (IOException e)
        {
            // Resetting to null keeps Close a no-op and lets a later Open create a new handle.
            mFile = null;
            throw new WfException(e.toString());
        }
    }

    /**
     * Closes the file 
     */
    @Override
    public void Close()
    {
        if (mFile == null)
            return; // Already closed (or not opened)
        try
        {
            mFile.Close();
        } catch (IOException e)
        {
            /* Ignored */
        }
        // The handle is dropped even if closing failed, so the next Open starts fresh.
        mFile = null;
    }

    @Override
    public String GetFullPath()
    {
        return mFullPath;
    }
    
    @Override
    public long GetModificationTimeOnLocalFileSystem()
    {
        return mModificationTimeOnLocalFileSystem;
    }
    
    @Override
    public String GetRelativeName()
    {
        return WeFiComCacheUtils.GetRelativeName(mFullPath);
    }

    @Override
    public long GetServerTimeStamp()
    {
        return mServerTimestamp;
    }

    @Override
    public boolean GetKeepFlag()
    {
        return mKeepFlag;
    }

    @Override
    public void SetKeepFlag(boolean keep)
    {
        mKeepFlag = keep;
    }
    
    public ArrayList<WfOpnRealmRecord> GetAllRealms()
    {
        return mRealms;
    }

    public Map<String, ArrayList<WfOpnRecord>> GetAllOpnWifis()
    {
        return mOpnWifis;
    }


    @Override
    public boolean HasError()
    {
        return mErrorFlag;
    }

    @Override
    public void SetError(boolean isError)
    {
        mErrorFlag = true;
    }
    
    private WfOpnFileReader(final String fullFileName)
    {
        mFullPath = fullFileName;
    }

    private void Construct(FileMgrItf fileMgr)
    {
        try
        {
            // Catches Throwable, including runtime errors such as an out-of-range realm index, so
            // a corrupted file only marks this reader as failed.
            LoadFile(fileMgr);
        }
        catch (Throwable t)
        {
            // Ignore this entity
            WfLog.Err(module, "Error loading " + GetRelativeName() + ": " + t.toString());
            String stack = WfLog.GetStackTraceString(t);
            WfLog.Err(module, stack);
            this.SetError(true); 
        }
    }

    private void LoadFile(FileMgrItf fileMgr) throws Exception
    {
        try
        {
            // Read before opening, so it is recorded even if loading fails afterwards.
            mModificationTimeOnLocalFileSystem = fileMgr.GetLastModificationTimeInMillisSince1970UTC(mFullPath);
            Open(fileMgr);
            Load();
        }
        finally
        {
            // Runs on success and failure alike; no lookup method in this class reads mFile, so
            // lookups work after the file is closed.
            Close();
        }
    }

    private void Load() throws Exception
    {
        // Section order read here: timestamp, credentials realm header and bodies, OPN record
        // header and bodies, string map, version, accept-terms realm header and bodies. The header
        // pass skips the bodies because deserializing them needs mStringMap, which lies after the
        // credentials realms and OPN records.
        mServerTimestamp = mFile.ReadInt64();
        LoadCredentialsRealmsHeader();
        LoadRecordsHeader();
        LoadStringMap();
        LoadFileVersion();
        LoadAcceptTermsRealmsHeader();
        // Credentials realms load before accept-terms realms so that mIndexOffset holds the
        // credentials count for the second call, and both load before LoadRecords, whose
        // AddOpnRecord looks realm names up by index.
        LoadCredentialsRealms();
        LoadAcceptTermsRealms();
        LoadRecords();
        CheckCrc();
    }

    private void LoadCredentialsRealmsHeader() throws Exception
    {
        mRealmRecordSize = mFile.ReadInt32();
        mCredentialsRealmNumRecords = mFile.ReadInt32();
        // The position right after the two header ints is kept so LoadCredentialsRealms can seek
        // back to the bodies.
        mCredentialsRealmStartPos = mFile.GetFilePointer();
        // Skip the credentials realm records
        int ofs = mCredentialsRealmStartPos +
                mRealmRecordSize * mCredentialsRealmNumRecords;
        // The end of the bodies is checked against the file size before seeking; the bodies start
        // at 16, after the 8-byte timestamp and two ints, so 3 records of 64 bytes end at 208,
        // which must not exceed the file size.
        if (ofs > mFile.GetSize())
            throw new Exception("Realm sequence out of file boundary");
        mFile.Seek(ofs);
    }

    private void LoadFileVersion() throws Exception
    {
        // The file version is read but not used
        mFile.ReadInt32();
    }

    private void LoadAcceptTermsRealmsHeader() throws Exception
    {
        int cur = mFile.ReadInt32();
        mAcceptTermsRealmNumRecords = cur;
        mAcceptTermsRealmStartPos = mFile.GetFilePointer();
        
        // Note: assuming that same structure applies for accept-terms realms
        int ofs = mAcceptTermsRealmStartPos +
                mRealmRecordSize * mAcceptTermsRealmNumRecords;
        if (ofs > mFile.GetSize())
            throw new Exception("Realm sequence out of file boundary");
        
        mFile.Seek(ofs);
    }
    
    private void LoadCredentialsRealms() throws Exception
    {
        mRealms = new ArrayList<WfOpnRealmRecord>();
        // Assume 4K is the maximum possible realm record size
        VerifyValue("Realm record size", mRealmRecordSize, WfOpnRealmRecord.GetSerializationSize(), 4096);
        // Assume 100k is the maximum possible number of realm records
        VerifyValue("Num of credentials realm records", mCredentialsRealmNumRecords, 0, 100000);
        // First accept-terms realm will have indexes which follow from the last credentials realm's index
        mIndexOffset = 0;
        // With 5 credentials realms these get indexes 0 to 4, and the accept-terms realms then
        // start at 5.
        LoadRealmRecords(mCredentialsRealmStartPos, mCredentialsRealmNumRecords);
        mIndexOffset = mCredentialsRealmNumRecords;
    }
    
    private void LoadAcceptTermsRealms() throws Exception
    {
        // Assume 100k is the maximum possible number of realm records
        VerifyValue("Num of accept-terms realm records", mAcceptTermsRealmNumRecords, 0, 100000);
        // The record size was already checked in LoadCredentialsRealms, which runs first, so only
        // the count is checked here.
        LoadRealmRecords(mAcceptTermsRealmStartPos, mAcceptTermsRealmNumRecords);
    }

    private void LoadRealmRecords(int realmStartPos, int realmRecordsCount) throws Exception
    {    
        WfStringMapItf stringMap = mStringMap;
        // One buffer of the record size is reused across iterations.
        byte[] serialized = new byte[mRealmRecordSize];
        for (int index = 0;index < realmRecordsCount;index++)
        {
            // Each record is found by seeking to start plus index times record size, so the loop
            // does not depend on where the previous read left the pointer.
            int ofs = realmStartPos + index * mRealmRecordSize;
            mFile.Seek(ofs);
            mFile.Read(serialized, 0, mRealmRecordSize);
            
            WfOpnRealmRecord realm = WfOpnRealmRecord.Deserialize(mIndexOffset + index, serialized, 0, mRealmRecordSize, stringMap);
            mRealms.add(realm);
        }
    }


    private void LoadRecords() throws Exception
    {
        // Initial map capacity is twice the record count, or 1 when the file has no records.
        int initialCapacity =  mNumOpnRecords > 0 ? 2 * mNumOpnRecords : 1; 
        mRecords = BaseUtilExt.createMap(initialCapacity);
        mOpnWifis = BaseUtilExt.createMap();
        // Assume 4K is the maximum possible OPN record size
        VerifyValue("OPN record size", mOpnRecordSize, WfOpnRecord.GetSerializationSize(), 4096);
        // Assume 100k is the maximum possible number of OPN records
        VerifyValue("Num of OPN records", mNumOpnRecords, 0, 100000);
        byte[] serialized = new byte[mOpnRecordSize];
        for (int index = 0;index < mNumOpnRecords;index++)
        {
            int ofs = mOpnRecordsStartPos + index * mOpnRecordSize;
            mFile.Seek(ofs);
            mFile.Read(serialized, 0, mOpnRecordSize);
            // Only WfOpnNotSupported is caught per record, so an unsupported record is skipped
            // while any other exception ends the whole load.
            try
            {
                WfOpnRecord record = WfOpnRecord.Deserialize(index, serialized, 0, mOpnRecordSize, mStringMap);
                // A record enters the per-realm lists only if AddRecord accepted its canonical
                // name and type.
                if (AddRecord(record))
                    AddOpnRecord(record);
            }
            catch (WfOpnNotSupported e)
            {
                WfLog.Warn(module, "Skipped OPN record: " + e.toString());
            }
        }
    }

    /**
     * Adds the record to a recognized type's record collection,
     * if the record can be essentially used.
     * @return true when the OPN record is added to collection
     */
    private boolean AddRecord(WfOpnRecord record)
    {
        final String canon = record.GetCanonicalName();
        WfCanonicalNameItf canonif = WfCanonicalName.CreateInterface(canon);
        final String error = canonif.GetError();
        // An invalid canonical name makes the record unusable for lookups, so it goes into no
        // collection.
        if (error != null)
        {
            // Invalid canonical name - the record is skipped
            WfLog.Warn(module, "Cannot add OPN record for \"" + canon + "\": " + error);
            return false;
        }
        final TCanonicalType type = canonif.GetType();
        // Only Wi-Fi, GSM and CDMA names are accepted; each record goes to the pick structure for
        // its kind together with its parsed canonical name.
        switch (type)
        {
        case CANON_WIFI:
            AddWifiRecord(canonif, record);
            break;
        case CANON_3GPP_GSM:
            AddGsmRecord(canonif, record);
            break;
        case CANON_3GPP2_CDMA:
            AddCdmaRecord(canonif, record);
            break;
        default:
            WfLog.Warn(module, "Unknown OPN type for \"" + canon + "\": " + type);
            return false;
        }
        // Stored only after a supported type matched, keyed by the raw canonical string.
        mRecords.put(canon, record);
        return true;
    }

    private void AddOpnRecord(WfOpnRecord record) {
        final int realmIndex = record.GetRealmIndex();
        // The realm index reads mRealms directly; an out-of-range index throws from the list and
        // ends the whole load through Construct.
        final String prefRealmName = mRealms.get(realmIndex).GetName();
        ArrayList<WfOpnRecord> realmOpnWifis = mOpnWifis.get(prefRealmName);
        if (realmOpnWifis == null)
            realmOpnWifis = new ArrayList<WfOpnRecord>();
        realmOpnWifis.add(record);
        // Records are grouped by realm name, not realm index, so two realms with the same name
        // share one list.
        mOpnWifis.put(prefRealmName, realmOpnWifis);
    }

    private void AddWifiRecord(WfCanonicalNameItf canon, WfOpnRecord record)
    {
        if (mWifiRecords == null)
            mWifiRecords = WfOpnPickSsid.Create();
        mWifiRecords.AddRecord(canon, record);
    }

    private void AddGsmRecord(WfCanonicalNameItf canon, WfOpnRecord record)
    {
        if (mGsmRecords == null)
            mGsmRecords = WfOpnPickPlmn.Create();
        mGsmRecords.AddRecord(canon, record);
    }

    private void AddCdmaRecord(WfCanonicalNameItf canon, WfOpnRecord record)
    {
        if (mCdmaRecords == null)
            mCdmaRecords = WfOpnPickSid.Create();
        mCdmaRecords.AddRecord(canon, record);
    }

    private void LoadRecordsHeader() throws Exception
    {
        mOpnRecordSize = mFile.ReadInt32();
        mNumOpnRecords = mFile.ReadInt32();
        // Same layout as the realm header: size, count, then the bodies starting here.
        mOpnRecordsStartPos = mFile.GetFilePointer();
        // Assume 4K is the maximum possible OPN record size
        VerifyValue("OPN record size", mOpnRecordSize, WfOpnRecord.GetSerializationSize(), 4096);
        // Assume 100k is the maximum possible number of OPN records
        VerifyValue("Num of OPN records", mNumOpnRecords, 0, 100000);
        // The checks above cap this product at 4096 * 100000 = 409,600,000, which fits in an int.
        int ofs = mOpnRecordsStartPos + mOpnRecordSize * mNumOpnRecords;
        if (ofs > mFile.GetSize())
            throw new Exception("OPN record sequence out of file boundary");
        mFile.Seek(ofs);
    }

    private void LoadStringMap() throws Exception
    {
        final int mapSize = mFile.ReadInt32();
        final int numStrings = mFile.ReadInt32();
        int ofs = mFile.GetFilePointer();
        // Size and string count come from the two int32 values just read; the map bytes start
        // right after them.
        int end = ofs + mapSize;
        if (end > mFile.GetSize())
            throw new Exception("String map is out of file boundaries");

        // Built over the map's region of the open file, then converted with ToMemory before
        // LoadFile closes the file.
        mStringMap = WfFileStringMap.Create(mFile, ofs, mapSize, numStrings).ToMemory();
        // Seeks past the map bytes so that the version int that follows is read next.
        mFile.Seek(end);
    }

    private void CheckCrc() throws EOFException, IOException
    {
        // The trailing CRC is read but not verified
        mFile.ReadInt64();
    }

    public WfOpnRealmRecord GetOpnRealmRecord(int index)
    {
        WfOpnRealmRecord rec;
        // Valid indexes run from 0 to size minus 1; anything else logs, sets the error flag and
        // returns null.
        if (index >= 0 && index < mRealms.size())
            rec = mRealms.get(index);
        else
        {
            WfLog.Warn(module, "Got request for realm record, " +
                        "which does not exist: index=" + index +
                        ". Assuming file is corrupted");
            this.SetError(true);
            rec = null;
        }
        return rec;
    }

    public WfOpnRecord GetWifiRecord(AccessPointItf ap)
    {
        // Returns null when the file held no Wi-Fi records.
        if (mWifiRecords == null)
            return null;
        return mWifiRecords.PickRecord(ap);
    }

    public WfOpnRecord GetWifiRecord(WfWifiPlaceItf place)
    {
        if (mWifiRecords == null)
            return null;
        return mWifiRecords.PickRecord(place);
    }

    public WfOpnRecord GetCellRecord(WfCellItf cellData)
    {
        final TCellTech tech = cellData.GetTech();
        // Only GSM and CDMA cells can match; any other technology falls through to null.
        switch(tech)
        {
        case CTC_GSM:
            return mGsmRecords == null ? null : mGsmRecords.PickRecord(cellData);
        case CTC_CDMA:
            return mCdmaRecords == null ? null : mCdmaRecords.PickRecord(cellData);
        }
        return null;
    }

    /**
     * Check whether a value is in the expected range
     * @param what - appear in the exception text
     * @param value - the value to check
     * @param min - minimum acceptable value
     * @param max - maximum acceptable value
     */
    private static void VerifyValue(final String what, int value, int min, int max)
    throws WfException
    {
        // Both bounds are inclusive: a record size of exactly 4096 passes and 4097 throws.
        if (value < min)
            throw new WfException(what + " is too small: " + value + ". Should be at least " + min +
                                    ". Probably an old file.");
        if (value > max)
            throw new WfException(what + " is too big: " + value + ". Maximum is " + max);
    }

}
