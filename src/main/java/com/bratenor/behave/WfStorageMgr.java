/*
 * Saves measurements, events and tags either straight into the transactional Storage or, while a
 * connection's disconnect reason is still unknown, as numbered files in a closed-measurements
 * folder, so that items keep their order. mClosedMeasuresCount counts those pending files and
 * supplies the next file index. A later disconnect reason, or a connection measure that already
 * carries one, moves pending files into Storage in index order. Every operation opens its own file
 * manager and releases it in a finally block.
 */
package com.bratenor.behave;

import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.file.DirEntryElement;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.util.WfEnumToString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import wefi.cl.ReqBehaviorV10;

public class WfStorageMgr {

    private static final String module = "BehaviorMgr"; //$NON-NLS-1$

    /**
     * Holds the committed items; pending files live only in mClosedFilesDir until moved here.
     */
    private Storage mStorage;
    /**
     * Number of pending closed-measure files; a new file gets index count+1, and each deleted file
     * lowers it by one.
     */
    private int mClosedMeasuresCount;
    private FileFactoryItf mFileFactory;
    private WfMeasureFileMgr mMeasureFileMgr;
    /**
     * Must be non-empty, because FullName reads its last character.
     */
    private String mClosedFilesDir;

    private WfStorageMgr(final String closedMeasurementDir) {
        mClosedFilesDir = closedMeasurementDir;
    }

    /**
     * Returns null when Construct reports any non-zero code, so callers get either a fully built
     * manager or nothing.
     */
    public static WfStorageMgr Create(final String sessionFile, final String closedMeasurementDir) {
        WfStorageMgr storageMgr = new WfStorageMgr(closedMeasurementDir);
        int res = storageMgr.Construct(sessionFile);
        if (res != 0) {
            return null;
        }

        return storageMgr;
    }

    /**
     * Returns -1003 if Storage or the measure file manager cannot be created and -1004 on any
     * throwable; the temporary file manager is released on every path, including early returns.
     */
    private int Construct(final String sessionFile) {
        FileMgrItf tmpFileMgr = null;
        try {
            mFileFactory = FileGlobals.GetFactory();
            tmpFileMgr = CreateAndOpenFileMgr();

            mStorage = Storage.Create(sessionFile, tmpFileMgr);
            mMeasureFileMgr = WfMeasureFileMgr.Create();
            if (mStorage == null || mMeasureFileMgr == null) {
                return -1003;
            }

            ArrayList<DirEntryElement> files = GetClosedMeasuresList(tmpFileMgr);
            mClosedMeasuresCount = 0;

            // Files left over from an earlier run are picked up here: the index of the last entry
            // in the comparator's order becomes the count, e.g. files indexed 1..3 give 3.
            if (files != null && !files.isEmpty()) {
                DirEntryElement maxFile = files.get(files.size() - 1);
                mClosedMeasuresCount = WfStorageClosedMeasuresComparator.GetFileIndex(maxFile);
            }
        } catch (Throwable e) {
            WfLog.Err(module, "DisconnectReason: Failed consrtruct, dirName=" + sessionFile //$NON-NLS-1$
                    + ", error=" + e.toString()); //$NON-NLS-1$
            return -1004;
        } finally {
            CloseAndReleaseFileMgr(tmpFileMgr);
        }
        return 0;
    }

    /**
     * A reason other than DSR_NO_REASON is written onto the measure and forces pending files to be
     * flushed before it; otherwise the measure waits in a closed file.
     */
    int SaveMeasure(WifiMeasurement measure, TDisconnectReason disconnectReason) {
        boolean isClosedFile = SetDirectlyDisconnectReason(measure, disconnectReason);
        TStorageItemType type = TStorageItemType.SIT_WIFI_MEASUREMENT;
        return DoSave(measure, type.getValue(), isClosedFile);
    }

    int SaveMeasure(final NoConnMeasurement measure) {
        TStorageItemType type = TStorageItemType.SIT_NO_CONN_MEASUREMENT;
        return DoSave(measure, type.getValue(), false);
    }

    int SaveMeasure(CellMeasurement measure, TDisconnectReason disconnectReason) {
        boolean isClosedFile = SetDirectlyDisconnectReason(measure, disconnectReason);
        TStorageItemType type = TStorageItemType.SIT_CELL_MEASUREMENT;
        return DoSave(measure, type.getValue(), isClosedFile);
    }

    /**
     * Always saved as closed, so any pending files are flushed into Storage first.
     */
    int SaveMeasure(final WimaxMeasurement measure) {
        TStorageItemType type = TStorageItemType.SIT_WIMAX_MEASUREMENT;
        return DoSave(measure, type.getValue(), true);
    }

    int SaveMeasure(final Event event) {
        return DoSave(event, TStorageItemType.SIT_EVENT.getValue(), false);
    }

    /**
     * Returns -1061 if listing, loading, copying or deleting throws; files handled before the
     * failure stay moved or deleted. Example with files 1 wifi, 2 event, 3 cell (matching), 4
     * event, 5 wifi: files 1 to 3 go to Storage and maxIndexDeleted becomes 3; file 4 goes to
     * Storage (shift 4) and file 5 is renamed to index 1, leaving a count of 1.
     */
    int SetDisconnectReason(final WfDisconnectReason disReason) {
        FileMgrItf tmpFileMgr = null;
        try {
            tmpFileMgr = CreateAndOpenFileMgr();
            ArrayList<DirEntryElement> files = GetClosedMeasuresList(tmpFileMgr);
            int size = files.size();
            int maxIndexDeleted = IterateUntilRequiredItem(disReason, files, size, tmpFileMgr);

            // if no data was deleted, maxIndexDeleted stays 0
            if (maxIndexDeleted > 0 && maxIndexDeleted < size) {
                IterateAfterRequiredItem(maxIndexDeleted, files, size, tmpFileMgr);
            }
        } catch (Exception e) {
            WfLog.Err(module, "DisconnectReason: Failed to set disconnect reason, disconnectReason="
                    + disReason.toString() + ", error=" + e.toString());
            return -1061;
        } finally {
            CloseAndReleaseFileMgr(tmpFileMgr);
        }

        return 0;
    }

    /**
     * Walks the whole list but only acts on indices above the shift; files whose type has no
     * disconnect reason are moved into Storage, and connection files are renamed down by the
     * current shift so indices stay contiguous from 1.
     */
    private void IterateAfterRequiredItem(int maxIndexDeleted, ArrayList<DirEntryElement> files, int size, FileMgrItf fileMgr)
        throws Exception {
        // update files with higher index
        for (int i = 0; i < size; i++) {
            DirEntryElement entry = files.get(i);
            int newDeleted = WfStorageClosedMeasuresComparator.GetFileIndex(entry);
            if (newDeleted > maxIndexDeleted) {
                int type = WfStorageClosedMeasuresComparator.GetStorageItemType(entry);

                boolean hasDisconnectReason = IsTypeWithDisconnectReason(type);
                String oldFileName = FullName(entry.GetName());
                if (!hasDisconnectReason) {// we need to copy to final storage the files above the newly closed session
                    StorageItemItf storageItem = GetStorageItem(type);
                    if (storageItem != null) {
                        mMeasureFileMgr.LoadMeasurement(oldFileName, storageItem, fileMgr, true);
                    }
                    int err = AddToStorage(storageItem, type, fileMgr);

                    // The file is kept and the shift unchanged when the add fails, so later
                    // connection files are renumbered as if it were still present.
                    if (err == 0) {
                        DeleteFileAndDecreaseCounter(oldFileName, fileMgr);
                        // Each removed file raises by one the shift applied to connection
                        // files later in the list.
                        maxIndexDeleted++;
                    }
                } else {
                    int newIndex = newDeleted - maxIndexDeleted;
                    String newFileName = WfStorageClosedMeasuresComparator.GetFileName(newIndex, type);
                    newFileName = FullName(newFileName);
                    WfLog.Debug(module,
                            "DisconnectReason: ClosedMeasureFile: Rename file name, oldFileName=" + oldFileName + ", newFileName="
                                    + newFileName);
                    // Renaming is done as copy then delete of the old name.
                    fileMgr.CopyFile(oldFileName, newFileName);
                    fileMgr.DeleteFile(oldFileName);
                }
            }
        }
    }

    /**
     * Moves files in index order into Storage and stops right after the first one whose session
     * matches the reason; returns the index of the last file deleted, or 0 if none was. If nothing
     * matches, every file of a known type is moved.
     */
    private int IterateUntilRequiredItem(final WfDisconnectReason disReason, ArrayList<DirEntryElement> files, int size,
                                         FileMgrItf tmpFileMgr) throws Exception {
        int maxIndexDeleted = 0;
        for (int i = 0; i < size; i++) {
            DirEntryElement entry = files.get(i);
            int type = WfStorageClosedMeasuresComparator.GetStorageItemType(entry);
            int newDeleted = WfStorageClosedMeasuresComparator.GetFileIndex(entry);

            StorageItemItf storageItem = GetStorageItem(type);
            // Files whose type GetStorageItem does not know are left in the folder and not counted
            // as deleted.
            if (storageItem != null) {
                String fullName = FullName(entry.GetName());
                boolean disconnectSet = false;
                try {
                    mMeasureFileMgr.LoadMeasurement(fullName, storageItem, tmpFileMgr, true);
                    disconnectSet = SetDisconnectReason(storageItem, disReason, type, fullName);
                    AddToStorage(storageItem, type, tmpFileMgr);
                } catch (Exception e) {
                    WfLog.Err(module, "Failed to add element to storage, fullName=" + fullName); //$NON-NLS-1$
                }

                // The file is deleted even when loading or adding threw, so a failed item is
                // dropped rather than retried; disconnectSet then stays false and the walk
                // continues.
                DeleteFileAndDecreaseCounter(fullName, tmpFileMgr);
                maxIndexDeleted = newDeleted;
                if (disconnectSet) {
                    break;
                }
            }
        }
        return maxIndexDeleted;
    }

    /**
     * Same walk as IterateUntilRequiredItem but with no stopping point; DoSave ignores the
     * returned index.
     */
    private int SaveAllListToStorage(ArrayList<DirEntryElement> files, FileMgrItf fileMgr) throws Exception {
        int size = files.size();
        int maxIndexDeleted = 0;
        for (int i = 0; i < size; i++) {
            DirEntryElement entry = files.get(i);
            int type = WfStorageClosedMeasuresComparator.GetStorageItemType(entry);
            int newDeleted = WfStorageClosedMeasuresComparator.GetFileIndex(entry);

            StorageItemItf storageItem = GetStorageItem(type);
            if (storageItem != null) {
                String fullName = FullName(entry.GetName());

                try {
                    mMeasureFileMgr.LoadMeasurement(fullName, storageItem, fileMgr, true);
                    AddToStorage(storageItem, type, fileMgr);
                } catch (Exception e) {
                    WfLog.Err(module, "Failed to add element to storage, fullName=" + fullName); //$NON-NLS-1$
                }

                DeleteFileAndDecreaseCounter(fullName, fileMgr);
                maxIndexDeleted = newDeleted;
            }
        }
        return maxIndexDeleted;
    }

    private void DeleteFileAndDecreaseCounter(final String oldFileName, FileMgrItf fileMgr)
            throws IOException {
        WfLog.Debug(module, "DisconnectReason: ClosedMeasureFile: Delete file, fileName=" + oldFileName);
        fileMgr.DeleteFile(oldFileName);
        mClosedMeasuresCount--;
    }

    /**
     * Only Wifi, Cell and no-running types are cast to ConnMeasurement; returns true only when the
     * reason was written, which ends the first pass.
     */
    private boolean SetDisconnectReason(StorageItemItf measure, final WfDisconnectReason disReason, int type,
                                        final String fileName) {
        if (IsTypeWithDisconnectReason(type)) {
            ConnMeasurement connMeasure = (ConnMeasurement) measure;
            if (IsMatchSession(connMeasure, disReason)) {
                TDisconnectReason disconnectReason = disReason.GetDisconnectReason();
                // The enum's integer value is narrowed to a byte, the form the measurement field
                // stores.
                connMeasure.disconnectReason = (byte) (disconnectReason.FromEnumToInt());
                String typeName = TStorageItemType.fromIntToEnum(type).name();
                String disconnectReasonStr = WfEnumToString.DisconnectReasonStr(disconnectReason);
                WfLog.Debug(module, "SetDisconnectReason: StorageItemType=" + typeName + ", disconnectReason="
                        + disconnectReasonStr);
                return true;
            } else {
                WfLog.Debug(module,
                        "SetDisconnectReason: Found ConnMeasure without disconnectReason, fileName:" + fileName);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Matches on equal storage type and equal local end time; e.g. crTmLcl 1000 plus duration 500
     * gives 1500, which must equal GetLocalTmConnEnd().
     */
    private boolean IsMatchSession(ConnMeasurement connItem, final WfDisconnectReason disReason) {
        int type = connItem.GetStorageItemType();
        int reasonType = disReason.GetStorageItemType();
        long itemTimeConnEnd = connItem.crTmLcl + connItem.duration;
        long reasonTimeConnEnd = disReason.GetLocalTmConnEnd();
        return type == reasonType && itemTimeConnEnd != -1 && (itemTimeConnEnd == reasonTimeConnEnd);
    }

    /**
     * Returns null for any other type, including Wimax, no-running and device-tag items.
     */
    private StorageItemItf GetStorageItem(int type) {
        StorageItemItf storageItem = null;

        if (type == TStorageItemType.SIT_WIFI_MEASUREMENT.getValue()) {
            storageItem = WifiMeasurement.Create();
        } else if (type == TStorageItemType.SIT_CELL_MEASUREMENT.getValue()) {
            storageItem = CellMeasurement.Create();
        } else if (type == TStorageItemType.SIT_NO_CONN_MEASUREMENT.getValue()) {
            storageItem = NoConnMeasurement.Create();
        } else if (type == TStorageItemType.SIT_EVENT.getValue()) {
            storageItem = Event.Create();
        }
        return storageItem;
    }

    /**
     * Returns -4030 if the file manager or listing throws; any non-zero result is also written to
     * the debug info.
     */
    private int DoSave(final StorageItemDatabaseItf item, int type, boolean isClosedFile) {
        int err;
        FileMgrItf tmpFileMgr = null;
        try {
            tmpFileMgr = CreateAndOpenFileMgr();
            if (isClosedFile) {
                ArrayList<DirEntryElement> files = GetClosedMeasuresList(tmpFileMgr);
                SaveAllListToStorage(files, tmpFileMgr);
                err = AddToStorage(item, type, tmpFileMgr);
            } else {
                // Direct writes happen only while no files are pending and the item is not
                // connection-like; e.g. with a count of 2 an event goes to file index 3 and the
                // count becomes 3, keeping it behind the open connections.
                if (mClosedMeasuresCount == 0 && !IsTypeWithDisconnectReason(type)) {
                    err = AddToStorage(item, type, tmpFileMgr);
                } else {
                    err = SaveToClosedMeasureFile(item, type, tmpFileMgr);
                    if (err == 0) {
                        mClosedMeasuresCount++;
                    }
                }
            }
        } catch (Exception e) {
            WfLog.Err(module, "DisconnectReason: Failed to save Item, type=" + type + ", error=" + e.toString()); //$NON-NLS-1$
            err = -4030;
        } finally {
            CloseAndReleaseFileMgr(tmpFileMgr);
        }

        if (err != 0) {
            WfDebugInfoMgr.GetInstance().AddDebugInfoLine("Cannot save item,type=" + type + ",err=" + err);
        }
        return err;
    }

    /**
     * Returns whether the measure must be treated as closed, i.e. whether the caller should flush
     * pending files before saving it.
     */
    private boolean SetDirectlyDisconnectReason(ConnMeasurement measure, final TDisconnectReason disReason) {
        boolean isClosedFile = false;
        if (disReason != TDisconnectReason.DSR_NO_REASON) {
            measure.disconnectReason = (byte) disReason.FromEnumToInt();
            isClosedFile = true;
        }
        return isClosedFile;
    }

    private boolean IsTypeWithDisconnectReason(int type) {
        return type == TStorageItemType.SIT_WIFI_MEASUREMENT.getValue()
                || type == TStorageItemType.SIT_CELL_MEASUREMENT.getValue()
                || type == TStorageItemType.SIT_NO_RUNNING_MEASUREMENT.getValue();
    }

    /**
     * Wraps one add in a Storage transaction: commit on 0, rollback on an add error; a failed
     * StartTransaction returns its own code without rollback, and any throwable gives -1041. Only
     * successful adds are reported to the debug info manager.
     */
    private int AddToStorage(final StorageItemItf item, int type, FileMgrItf fileMgr) {
        int err;
        LogStorageItemInfo(item, type, "AddToStorage");
        try {
            err = mStorage.StartTransaction(fileMgr);
            if (err == 0) {
                err = mStorage.Add(item, type, fileMgr);
                if (err == 0) {
                    mStorage.CommitTransaction(fileMgr);
                } else {
                    mStorage.Rollback(fileMgr);
                }
            }
        } catch (Throwable e) {
            err = -1041;
            WfLog.Err(module, "DisconnectReason: Failed to add item to storage, type=" + type + ", error=" + e.toString()); //$NON-NLS-1$
        }

        if (err == 0) {
            WfDebugInfoMgr.GetInstance().AddConcludedMeasure(item);
        }
        return err;
    }

    private int SaveToClosedMeasureFile(final StorageItemDatabaseItf item, int type, FileMgrItf fileMgr) {
        int nRet;
        LogStorageItemInfo(item, type, "SaveToClosed");
        // The name is built from the count the caller sets once the file is written, together with
        // the type, which the comparator later reads back.
        String fileName = WfStorageClosedMeasuresComparator.GetFileName(mClosedMeasuresCount + 1, type);
        fileName = FullName(fileName);

        try {
            WfLog.Debug(module, "DisconnectReason: ClosedMeasureFile: Create new file, fileName=" + fileName);
            mMeasureFileMgr.Store(item, fileName, fileMgr, true);
            nRet = 0;
        } catch (Exception e) {
            WfLog.Warn(module, mMeasureFileMgr.FILE_MSG("Failed to save closed measurement: " + e.toString(), fileName));
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to save closed measurement", e, ""); //$NON-NLS-1$
            nRet = -4020;
        }
        return nRet;
    }

    private void LogStorageItemInfo(final StorageItemItf item, int type, final String func) {
        // only when the log level includes debug output
        if (WfLog.mLevel >= 4) {
            // -1 marks values not read, as for types other than Wifi and Cell.
            long time = -1;
            byte reason = -1;
            if (type == TStorageItemType.SIT_WIFI_MEASUREMENT.getValue()
                    || type == TStorageItemType.SIT_CELL_MEASUREMENT.getValue()) {
                ConnMeasurement connMeasure = (ConnMeasurement) item;
                reason = connMeasure.disconnectReason;
                time = connMeasure.crTmLcl + connMeasure.duration;

            }

            WfLog.Debug(module, "DisconnectReason: " + func + ": StorageItem = [type="
                    + TStorageItemType.fromIntToEnum(type) + ",reason=" + reason + ",time=" + time + "]");

        }
    }

    /**
     * Adds a separator only when the directory does not already end with one, so "dir/" and "dir"
     * both give "dir/name".
     */
    private String FullName(final String fileName) {
        StringBuilder str = new StringBuilder(mClosedFilesDir);
        if (mClosedFilesDir.charAt(mClosedFilesDir.length() - 1) != WeFiFileUtils.Slash()) {
            str.append(WeFiFileUtils.Slash());
        }
        str.append(fileName);
        return str.toString();
    }

    /**
     * Counts committed items plus files still waiting for a disconnect reason.
     */
    int NumItems() {
        return StorageNumItems() + mClosedMeasuresCount;
    }

    int StorageNumItems() {
        return mStorage.NumItems();
    }

    /**
     * Returns -1081 if opening the file manager or Storage.GetData throws.
     */
    int GetData(ReqBehaviorV10 req, long locMinusServer, SessionAdjuster adjuster) {
        FileMgrItf tmpFileMgr = null;
        int err;
        try {
            tmpFileMgr = CreateAndOpenFileMgr();

            err = mStorage.GetData(req, locMinusServer, adjuster, tmpFileMgr);
        } catch (Exception e) {
            err = -1081;
            WfLog.Err(module, "DisconnectReason: Failed to get data, error=" + e.toString()); //$NON-NLS-1$
        } finally {
            CloseAndReleaseFileMgr(tmpFileMgr);
        }

        return err;
    }

    /**
     * Exceptions reach the caller, but the file manager is still released.
     */
    void PurgeData() throws IOException {
        FileMgrItf tmpFileMgr = null;
        try {
            tmpFileMgr = CreateAndOpenFileMgr();
            mStorage.PurgeData(tmpFileMgr);
        } finally {
            CloseAndReleaseFileMgr(tmpFileMgr);
        }
    }

    /**
     * Creates the folder on first use so enumeration has something to read; the sort puts files
     * into the index order that both passes and Construct rely on.
     */
    private ArrayList<DirEntryElement> GetClosedMeasuresList(FileMgrItf fileMgr) throws IOException {
        if (!fileMgr.FolderExists(mClosedFilesDir)) {
            fileMgr.MkDir(mClosedFilesDir);
        }
        ArrayList<DirEntryElement> files = fileMgr.EnumFolderContents(mClosedFilesDir, TDirEntryFilter.FILES_ONLY);
        WfStorageClosedMeasuresComparator compare = WfStorageClosedMeasuresComparator.Create();
        if (files != null)
            Collections.sort(files, compare);
        return files;
    }

    private FileMgrItf CreateAndOpenFileMgr() throws IOException {
        FileMgrItf fileMgr = mFileFactory.CreateFileMgr();
        fileMgr.Open();
        return fileMgr;
    }

    /**
     * Accepts null because callers reach finally before a manager may have been assigned; release
     * goes through the global factory, not mFileFactory.
     */
    private void CloseAndReleaseFileMgr(FileMgrItf fileMgr) {
        if (fileMgr != null) {
            fileMgr.Close();
            FileFactoryItf factory = FileGlobals.GetFactory();
            factory.ReleaseFileMgr(fileMgr);
        }
    }

    /**
     * First and last set times are both now; the save result is discarded, and a tag queues behind
     * pending files like an event.
     */
    public void SaveTag(String tag, long now) {
        DeviceTagReport report = DeviceTagReport.Create();
        report.tag = tag;
        report.lastSet = now;
        report.firstSet = now;
        DoSave(report, TStorageItemType.SIT_DEVICE_TAG.getValue(), false);
    }
}
