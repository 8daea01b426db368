/*
 * Keeps an in-memory map from BSSID to cached access point details, filled from a binary file at
 * construction and written back by Sync. UpdateAp copies details from an access point into an
 * item, and RestoreDetails copies a stored item back onto a mutable access point. Every insert
 * first calls RemoveAgedItems, which trims the map once it reaches mMaxItems. The map, the dirty
 * flag and the last sync time are shared state guarded by the instance lock. Create must be used
 * so that Construct loads the file before any other call.
 */
package cache;

import android.util.Log;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.core.impl.AccessPoint;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/*
Main logic: AP cache is an in memory cache of access point details, keyed by BSSID.
            The details are loaded from the persistent storage when the cache is
            constructed, and saved when dirty once a given time threashold has passed
            (or when a sync is forced).
            When the cache is full, a quarter of the items, chosen by timestamp order,
            are removed to make room for new ones.
*/
public class ApCache implements ApCacheItf
{
    /**
     * Appended to wefiRootDir with no separator added, so the caller's directory string must
     * already end with one.
     */
    private static final String mCacheFile = "ap_cache.bin";
    private static final String mModule = "ApCache";
    /**
     * Written as the first int32 of the file; on load, a file whose first int32 differs is ignored
     * and the cache starts empty.
     */
    private static final int mExpectedFileVersion = -178323453;
    private String mCacheFileName;
    /**
     * Set when an item is added or its details change; cleared only by Construct after loading or
     * by a Sync that reaches Save.
     */
    private boolean mDirty;
    /**
     * GmtTime value at construction or at the last Sync that reached Save; the sync threshold is
     * measured from it.
     */
    private long mLastSync;
    private Map<Bssid, ApCacheItem> mMap;
    private int mMaxItems;
    private ApCacheItemComparator mCompareTimestamp;

    /**
     * A non-forced Sync saves only once GmtTime has advanced at least this much past mLastSync.
     */
    private static final long mSyncThreashold = 60 * 1000;

    public static ApCacheItf Create(final String wefiRootDir, WfCacheConfigItf cacheConfig) throws WfException
    {
        ApCache apCache = new ApCache();

        apCache.Construct(wefiRootDir, cacheConfig);

        return apCache;
    }

    private void Construct(final String wefiRootDir, WfCacheConfigItf cacheConfig) throws WfException
    {
        WfLog.Info(mModule, "Constructing AP Cache");

        mMaxItems = ValidateCacheSize(cacheConfig.GetMaxApCacheSize());
        mCompareTimestamp = new ApCacheItemComparator();
        // Size the map at twice the maximum number of items
        mMap = BaseUtilExt.createMap(2 * mMaxItems);
        mCacheFileName = wefiRootDir + mCacheFile;

        // Must run after mMaxItems, the comparator and the map are set, because ReadContents
        // inserts through PutInMap, which trims using all three.
        Load();

        // Loaded items match the file, so the cache starts clean; setting mLastSync to now delays
        // the first non-forced save by the full threshold.
        mDirty = false;
        mLastSync = GmtTime();

        WfLog.Info(mModule, "AP Cache constructed");
    }

    private ApCache()
    {
    }

    @Override
    public void UpdateAp(final AccessPointItf ap, int changedDetailsFlags)
    {
        if(ap == null)
        {
            return;
        }

        Log.d(mModule, "UpdateAp SSID = " + ((AccessPoint) ap).GetSsid() + " called by: " + WeFiUtil.getStackTraceStr(6, 0, Thread.currentThread().getStackTrace()));
        Bssid bssid = ap.GetBssid();
        synchronized (this)
        {
            // An unknown BSSID gets a fresh item and counts as a change by itself; a known one is
            // dirty only if FromAccessPoint reports a change.
            ApCacheItem apCacheItem = mMap.get(bssid);
            if(apCacheItem == null)
            {
                apCacheItem = ApCacheItem.Create();
                mDirty = true;
            }

            mDirty |= apCacheItem.FromAccessPoint(ap, changedDetailsFlags, GmtTime());
            // The item is put back even when it was already present, because PutInMap may trim it
            // out of a full map before the put.
            PutInMap(bssid, apCacheItem);
        }
    }

    @Override
    public boolean Remove(final AccessPointItf ap)
    {
        if(ap == null)
        {
            return false;
        }

        // The result is false whether or not the BSSID was cached.
        RemoveFromMap(ap.GetBssid());
        return false;
    }

    @Override
    public boolean RestoreDetails(MutableAccessPointItf ap)
    {
        if(ap == null)
        {
            return false;
        }

        Bssid bssid = ap.GetBssid();
        ApCacheItem apCacheItem = null;
        synchronized (this)
        {
            // Only the lookup is locked; the details are copied onto ap outside the lock.
            apCacheItem = mMap.get(bssid);
        }
        if(apCacheItem != null)
        {
            try
            {
                FromCacheItemToAp(apCacheItem, ap);
            }
            catch(WfException e)
            {
                WfLog.Warn(mModule, "Data corrupted for AP and will be ignored: " + bssid.toString());
                WfLog.Warn(mModule, "       Error is: " + e.toString());
                // The corrupted entry is dropped so later restores skip it, and true is still
                // returned because an entry was found.
                Remove(ap);
            }
            return true;
        }
        return false;
    }

    private void PutInMap(Bssid bssid, ApCacheItem apCacheItem)
    {
        // A weak attempt to remove aged items.
        // We do this really often and quite quickly, but it should be
        // ok anyway for an approx 1000 items cache.
        RemoveAgedItems();

        Log.d(mModule, "PutInMap bssid: " + bssid + " ApCacheItem: " + apCacheItem.toString());
        synchronized (this)
        {
            mMap.put(bssid, apCacheItem);
        }
    }

    private void RemoveFromMap(Bssid bssid)
    {
        synchronized (this)
        {
            mMap.remove(bssid);
        }
    }

    private void FromCacheItemToAp(ApCacheItem apCacheItem, MutableAccessPointItf apToUpdate) throws WfException
    {
        // apply details on the target object
        apCacheItem.ToAccessPoint(apToUpdate, GmtTime());
    }

    @Override
    public void Sync(boolean force) throws WfException
    {
        synchronized (this)
        {
            long currTime = GmtTime();
            WfLog.Debug(mModule, "Sync local cache, force=" + force + "dirty=" + mDirty +
                    ",since=" + (currTime - mLastSync)+ ",threshold=" + mSyncThreashold);
            // A clean cache is never written, even when force is true.
            if(!mDirty)
            {
                return;
            }
            if(!force)
            {
                long timeFromLastSync = currTime - mLastSync;
                // Example: mLastSync 100,000 and currTime 150,000 give a gap of 50,000, below
                // 60,000, so nothing is saved.
                if(timeFromLastSync < mSyncThreashold)
                {
                    return;
                }
            }

            Save();
            // Save handles write IOExceptions itself, so only a WfException from obtaining the
            // file manager skips these two updates.
            mDirty = false;
            mLastSync = GmtTime();
        }
    }

    private void Load() throws WfException
    {
        WfLog.Info(mModule, "AP Cache Start loading");

        FileMgrItf fileMgr = CreateFileMgr();
        WfBinFileReader file = null;
        try
        {
            // A missing file is the normal first-run case; other read errors keep whatever items
            // were already read into the map.
            file = WfBinFileReader.Create(fileMgr);
            file.Open(mCacheFileName);
            ReadContents(file);
            WfLog.Info(mModule, "AP Cache loaded successfully");
        }
        catch(FileNotFoundException e)
        {
            WfLog.Noise(mModule, "AP Cache file does not exist (yet)");
        }
        catch(IOException e)
        {
            WfLog.Warn(mModule, "AP Cache loading failed: "+e.toString());
        }
        finally
        {
            CloseReadFile(fileMgr, file);
        }
    }

    private void ReadContents(WfBinFileReader file) throws IOException
    {
        WfLog.Noise(mModule, "Reading local cache");
        int fileVersion = file.ReadInt32();
        if(fileVersion != mExpectedFileVersion)
        {
            WfLog.Warn(mModule, "AP Cache file has an unexpected version. read operation aborted");
            Log.e(mModule, "AP Cache file has an unexpected version. read operation aborted");
            // On a version mismatch nothing more is read and the map stays empty.
            return;
        }
        else
        {
        	Log.d(mModule,"File version is as expected. Expected " + mExpectedFileVersion + " and found " +fileVersion);
        }

        int mapSize = file.ReadInt32();
        WfLog.Noise(mModule, "Number of items in cache: " + mapSize);

        // The stored count is capped at mMaxItems, so with a limit of 1000 a file listing 1500
        // items loads only its first 1000.
        if(mapSize >= mMaxItems)
        {
            mapSize = mMaxItems;
        }

        for(int i=0 ; i<mapSize ; ++i)
        {
            ApCacheItem apCacheItem = ApCacheItem.Create();
            // Items are read back in the order SaveContents wrote them.
            apCacheItem.FromFile(file);
            WfLog.Noise(mModule, "Loaded local cache item: " + apCacheItem.toString());
            PutInMap(apCacheItem.GetBssid(), apCacheItem);
        }
        WfLog.Noise(mModule, "Done loading local cache");
    }

    private void Save() throws WfException
    {
        WfLog.Debug(mModule, "Saving ApCache");

        // First we remove aged entries from the cache
        RemoveAgedItems();

        // Save the local cache to a file.
        FileMgrItf fileMgr = CreateFileMgr();
        WfBinFileWriter file = null;
        try
        {
            file = WfBinFileWriter.Create(fileMgr);
            file.Open(mCacheFileName);
            SaveContents(file);
        }
        catch(IOException e)
        {
            WfLog.Warn(mModule, "Failed to save AP Cache: "+e.toString());
        }
        finally
        {
            CloseWriteFile(fileMgr, file);
        }
    }

    private void SaveContents(WfBinFileWriter file) throws IOException
    {
        // The count is written before the items, so the map must not change during the loop; Sync
        // calls this holding the instance lock that UpdateAp and RemoveFromMap also need.
        int numItemsInCache = mMap.size();
        WfLog.Noise(mModule, "Saving local cache. Num items=" + numItemsInCache);
        // Layout is version int32, item count int32, then each item as written by ToFile, which is
        // what ReadContents expects.
        file.WriteInt32(mExpectedFileVersion);
        file.WriteInt32(numItemsInCache);

        WfHashMapIterator<Bssid, ApCacheItem> mapIter = CreateIterator();
        while(mapIter.hasNext())
        {
            ApCacheItem apCacheItem = (ApCacheItem) mapIter.next().getValue();
            apCacheItem.ToFile(file);

            // Build the log string only when noise logging is enabled
            if (WfLog.mLevel >= 5) {
                WfLog.Noise(mModule, "Saved to local cache: " + apCacheItem.toString());
            }
        }
        if (WfLog.mLevel >= 5) {
            WfLog.Noise(mModule, "Done saving local cache");
        }
    }

    private void RemoveAgedItems()
    {
        synchronized (this)
        {
            int mapSize = mMap.size();
            // Remove aged items from map only if needed
            if(mapSize < mMaxItems)
            {
                return;
            }

            WfLog.Debug(mModule, "AP Cache size is bigger than threashold. removing aged items. cache size: " + mapSize);

            ArrayList<ApCacheItem> items = PutAllItemsInList();

            // Sort by timestamp
            Collections.sort(items, mCompareTimestamp);

            int listSize = items.size();
            // Keep only the first 75% of the sorted items in cache
            int toIndex = (int) (0.75 * listSize);

            // Which items are removed depends on the order ApCacheItemComparator imposes; the tail
            // of the sorted list goes.
            for(int i=listSize-1 ; i >= toIndex ; --i)
            {
                ApCacheItem item = items.get(i);
                Bssid key = item.GetBssid();
                mMap.remove(key);
            }
        }
    }

    private ArrayList<ApCacheItem> PutAllItemsInList()
    {
        // The lock is reentrant, so RemoveAgedItems can call this while already holding it.
        synchronized (this)
        {
            ArrayList<ApCacheItem> items = CreateItemList(mMap.size());
            WfHashMapIterator<Bssid, ApCacheItem> mapIter = CreateIterator();
            while (mapIter.hasNext()) {
                ApCacheItem apCacheItem = (ApCacheItem) mapIter.next().getValue();
                items.add(apCacheItem);
            }
            return items;
        }
    }

    private WfHashMapIterator<Bssid, ApCacheItem> CreateIterator()
    {
        // Walks the live map, so callers must hold the instance lock for the whole iteration.
        return new WfHashMapIterator<Bssid, ApCacheItem>(mMap);
    }

    private static ArrayList<ApCacheItem> CreateItemList(int capacity)
    {
        return new ArrayList<ApCacheItem>(capacity);
    }

    private FileMgrItf CreateFileMgr() throws WfException
    {
        // An IOException from opening is wrapped in WfException, which Load and Save pass up to
        // Construct or Sync.
        FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
        try
        {
            fileMgr.Open();
        }
        catch(IOException e)
        {
            throw new WfException(e.toString());
        }
        return fileMgr;
    }

    private static void ReleaseFileMgr(FileMgrItf fileMgr) throws WfException
    {
        if(fileMgr != null)
        {
            FileGlobals.GetFactory().ReleaseFileMgr(fileMgr);
        }
    }

    /**
     * Close errors are swallowed so the finally block in Load never replaces its outcome; the file
     * is closed before the file manager that opened it.
     */
    private static void CloseReadFile(FileMgrItf fileMgr, WfBinFileReader file)
    {
        try
        {
            if(file != null)
            {
                file.Close();
            }
        }
        catch(IOException e)
        {
        }

        if(fileMgr != null)
        {
            fileMgr.Close();
            try
            {
                ReleaseFileMgr(fileMgr);
            }
            catch(WfException e)
            {
            }
        }
    }

    /**
     * Same order and error handling as CloseReadFile, for the writer used by Save.
     */
    private static void CloseWriteFile(FileMgrItf fileMgr, WfBinFileWriter file)
    {
        try
        {
            if(file != null)
            {
                file.Close();
            }
        }
        catch(IOException e)
        {
        }

        if(fileMgr != null)
        {
            fileMgr.Close();
            try
            {
                ReleaseFileMgr(fileMgr);
            }
            catch(WfException e)
            {
            }
        }
    }

    /**
     * Item timestamps and the sync threshold are both measured on this one clock.
     */
    private static long GmtTime()
    {
        return TimeGlobals.GetFactory().GmtTime();
    }

    private static int ValidateCacheSize(int maxItems)
    {
        // In case of invalid cache size, return default
        if(maxItems <= 0)
        {
            // Zero or a negative size becomes 1000, which Construct doubles to size the map at
            // 2000.
            maxItems = 1000;
        }
        return maxItems;
    }
}
