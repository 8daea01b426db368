/*
 * Persists the session-tracking state so a later run can pick it up: four LayerTwoConn traffic
 * records, the WeFi state with its start times and counters, and a shutdown flag. StoreSelf and
 * the StoreTemp wrappers hand an item to WfMeasureFileMgr.Store under a file named from its
 * storage type, after deleting that type's temporary database rows. The ClearTemp wrappers delete
 * both the rows and the file. Every file access opens a FileMgrItf from FileGlobals and releases
 * it in a finally block. LoadCommonFromPreviousRun asks WfMeasureFileMgr to load this object's own
 * file into it.
 */
package com.bratenor.behave;

import androidx.annotation.NonNull;

import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;

import welbefen.database.RepositoryFactory;
import welbefen.database.entity.behavior.BehaviorBaseEntity;
import welbefen.database.entity.behavior.IncompleteMeasurementsEntity;
import welbefen.repository.base.BehaviorBaseRepository;

/**
 * The state of the running sessions that must survive a restart: the traffic of each layer-two
 * connection, WeFi's own traffic and the connecting state, and a temporary copy of each running
 * measurement. Each is kept in a file of the behaviour folder and as a temporary database row;
 * storing a new copy replaces the previous one.
 */
class IncompleteMeasurements extends BehaviorBase
{
    private static final String module = "BehaviorMgr";

    /**
     * The four connection records are created here, and FromFile fills them in place instead of
     * replacing them; ToFile and FromFile handle them in this order.
     */
    LayerTwoConn mWiFiSession = LayerTwoConn.Create(false, "WiFi");
    LayerTwoConn mCellSession = LayerTwoConn.Create(true, "Cell");
    LayerTwoConn mWimaxSession = LayerTwoConn.Create(false, "Wimax");
    LayerTwoConn mWeFiOwnTraffic = LayerTwoConn.Create(false, "WeFi");
    TWeFiState mWeFiState = TWeFiState.EIdle;
    long mApStart;
    long mWeFiConnnectingStart;
    int mCellDecisionCounter;
    boolean mWeFiStartsConnectingAfterCellDecision;
    boolean mWeFiShutDown; // set by a clean shutdown, so its absence at start means a crash

    private final WfMeasureFileMgr mMeasureFileMgr = WfMeasureFileMgr.Create();
    private final String mDir;

    static IncompleteMeasurements Create(final String dir)
    {
        return new IncompleteMeasurements(dir);
    }

    private IncompleteMeasurements(final String dir)
    {
        // Appends the separator only when it is missing, so a dir that already ends in one is kept
        // as it is; the length check keeps charAt from failing on an empty dir, which becomes just
        // the separator.
        mDir = (dir.length() > 0 && dir.charAt(dir.length() - 1) == WeFiFileUtils.Slash()) ? dir : dir + WeFiFileUtils.Slash();
    }

    private String FileName(TStorageItemType type)
    {
        // Each storage type gets one file name, so storing a type again reuses the same name; a
        // type whose value is 7 maps to the directory plus incomplete_7.bin.
        return mDir + "incomplete_" + type.getValue() + ".bin";
    }

    LayerTwoConn SessionByConnType(TConnType connType)
    {
        // Only the three layer-two types have a session; any other type returns null, so callers
        // must check the result before using it.
        switch (connType)
        {
            case CNT_WIFI: return mWiFiSession;
            case CNT_CELL: return mCellSession;
            case CNT_WIMAX: return mWimaxSession;
            default: return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // the common state

    int StoreSelf()
    {
        return StoreTemp(this);
    }

    /**
     * Keeps the current state when the previous run left nothing readable.
     */
    void LoadCommonFromPreviousRun()
    {
        FileMgrItf fileMgr = null;
        try
        {
            fileMgr = CreateFileMgr();
            // The file is named from this object's own storage type, which is the same name
            // StoreSelf writes to.
            mMeasureFileMgr.LoadMeasurement(FileName(TStorageItemType.SIT_INCOMPLETE_MEASUREMENTS), this, fileMgr, false);
        }
        catch (Exception e)
        {
            WfLog.Warn(module, "Failed to load incomplete measurements: " + e.toString());
        }
        finally
        {
            ReleaseFileMgr(fileMgr);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // temporary copies of the running measurements

    int StoreTempWiFi(WifiMeasurement msr) { return StoreTemp(msr); }
    int StoreTempCell(CellMeasurement msr) { return StoreTemp(msr); }
    int StoreTempWimax(WimaxMeasurement msr) { return StoreTemp(msr); }
    int StoreTempNoConn(NoConnMeasurement msr) { return StoreTemp(msr); }

    /**
     * Returns -1 for a connection type without a temporary measurement.
     */
    int StoreTempByConnType(ConnMeasurement msr, TConnType connType)
    {
        // connType only decides whether to store; the file and the rows chosen come from the
        // storage type of msr itself, not from connType.
        switch (connType)
        {
            case CNT_WIFI:
            case CNT_CELL:
            case CNT_WIMAX:
                return StoreTemp(msr);
            default:
                return -1;
        }
    }

    void ClearTempWiFi() { ClearTemp(TStorageItemType.SIT_WIFI_MEASUREMENT); }
    void ClearTempCell() { ClearTemp(TStorageItemType.SIT_CELL_MEASUREMENT); }
    void ClearTempWimax() { ClearTemp(TStorageItemType.SIT_WIMAX_MEASUREMENT); }
    void ClearTempNoConn() { ClearTemp(TStorageItemType.SIT_NO_CONN_MEASUREMENT); }

    /**
     * Returns 0 on success.
     */
    private int StoreTemp(StorageItemDatabaseItf item)
    {
        TStorageItemType type = item.getStorageItemType();
        FileMgrItf fileMgr = null;
        try
        {
            // Old temporary rows of this type are deleted before the file is written; if the write
            // then throws, those rows stay deleted.
            DeleteTempRows(type);
            fileMgr = CreateFileMgr();
            mMeasureFileMgr.Store(item, FileName(type), fileMgr, false);
            return 0;
        }
        catch (Exception e)
        {
            WfLog.Err(module, "Failed to store temporary " + type + ": " + e.toString());
            // Failures are logged and reported as this code rather than thrown, so callers must
            // test for a non-zero result.
            return -1062;
        }
        finally
        {
            ReleaseFileMgr(fileMgr);
        }
    }

    private void ClearTemp(TStorageItemType type)
    {
        FileMgrItf fileMgr = null;
        try
        {
            DeleteTempRows(type);
            fileMgr = CreateFileMgr();
            // The existence check means clearing a type that was never stored does not attempt to
            // delete an absent file.
            if (fileMgr.FileExists(FileName(type)))
                fileMgr.DeleteFile(FileName(type));
        }
        catch (Exception e)
        {
            WfLog.Err(module, "Failed to clear temporary " + type + ": " + e.toString());
        }
        finally
        {
            ReleaseFileMgr(fileMgr);
        }
    }

    private static void DeleteTempRows(TStorageItemType type)
    {
        BehaviorBaseRepository repository = RepositoryFactory.getRepository(type);
        // A type without a repository has no rows to delete, so only its file is handled.
        if (repository != null)
            repository.deleteTemps();
    }

    private static FileMgrItf CreateFileMgr() throws IOException
    {
        // The manager comes back already opened, and callers must hand it to ReleaseFileMgr in a
        // finally block.
        FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
        fileMgr.Open();
        return fileMgr;
    }

    private static void ReleaseFileMgr(FileMgrItf fileMgr)
    {
        // Accepts null so that a finally block can call it even when CreateFileMgr threw before
        // returning a manager.
        if (fileMgr != null)
        {
            fileMgr.Close();
            FileFactoryItf factory = FileGlobals.GetFactory();
            factory.ReleaseFileMgr(fileMgr);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // StorageItemItf

    @Override
    public void ToFile(WfBinFileWriter out) throws IOException
    {
        // The state is written in its integer form; FromFile reads these fields in exactly this
        // order, so any change here must be made there too.
        out.WriteInt32(mWeFiState.FromEnumToInt());
        out.WriteInt64(mApStart);
        out.WriteInt64(mWeFiConnnectingStart);
        out.WriteInt32(mCellDecisionCounter);
        out.WriteBoolean(mWeFiStartsConnectingAfterCellDecision);
        out.WriteBoolean(mWeFiShutDown);
        mWiFiSession.ToFile(out);
        mCellSession.ToFile(out);
        mWimaxSession.ToFile(out);
        mWeFiOwnTraffic.ToFile(out);
    }

    @Override
    public void FromFile(WfBinFileReader in, long localMinusServer) throws IOException
    {
        int state = in.ReadInt32();
        mApStart = in.ReadInt64();
        mWeFiConnnectingStart = in.ReadInt64();
        mCellDecisionCounter = in.ReadInt32();
        mWeFiStartsConnectingAfterCellDecision = in.ReadBoolean();
        mWeFiShutDown = in.ReadBoolean();
        mWiFiSession.FromFile(in);
        mCellSession.FromFile(in);
        mWimaxSession.FromFile(in);
        mWeFiOwnTraffic.FromFile(in);
        // The state is converted only after the whole record has been read, so a bad value still
        // consumes the full record; by then the other fields are already overwritten, while
        // mWeFiState keeps its old value.
        try
        {
            mWeFiState = TWeFiState.FromIntToEnum(state);
        }
        catch (WfException e)
        {
            // The error is rethrown as IOException so that callers of the file interface see a
            // single failure type.
            throw new IOException("Bad value in incomplete measurements file: " + e.toString());
        }
    }

    @Override
    public int GetStorageItemType()
    {
        return TStorageItemType.SIT_INCOMPLETE_MEASUREMENTS.getValue();
    }

    @Override
    @NonNull
    public TStorageItemType getStorageItemType()
    {
        return TStorageItemType.SIT_INCOMPLETE_MEASUREMENTS;
    }

    @Override
    public void toEntity(BehaviorBaseEntity target)
    {
        IncompleteMeasurementsEntity entity = (IncompleteMeasurementsEntity) target;
        entity.setWeFiState(mWeFiState);
        entity.setApStart(mApStart);
        entity.setWeFiConnnectingStart(mWeFiConnnectingStart);
        entity.setCellDecisionCounter(mCellDecisionCounter);
        entity.setWeFiStartsConnectingAfterCellDecision(mWeFiStartsConnectingAfterCellDecision);
        entity.setWeFiShutDown(mWeFiShutDown);
        entity.setWifiSession(mWiFiSession);
        entity.setCellSession(mCellSession);
        entity.setWimaxSession(mWimaxSession);
        entity.setWeFiOwnTraffic(mWeFiOwnTraffic);
        entity.setMeasureFileMgr(mMeasureFileMgr);
    }
}
