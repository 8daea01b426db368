/*
 * Uploads measurement files found in one folder to a server, one file at a time, and deletes
 * oversized or aged files instead of sending them. A periodic caller runs
 * StartScheduledHourlyFileUploadIfTimeArrived, which fires once a random time within the
 * configured interval has passed and launches an async operation whose StartLongOperation calls
 * UploadAllFiles on another thread. UploadAllFiles rescans the folder into a sorted queue and
 * uploads its head. BehaviorFileUploadStatus_OnComplete then deletes that file and moves to the
 * next one, or on failure starts a retry timer whose timer_OnTime resumes with UploadNextFile. The
 * queue is guarded by this object's lock and also serves as the busy flag: a non-empty queue means
 * an upload cycle is running. The interval bucket in which a cycle started is written to a small
 * file, so a new instance can tell whether the current interval already had its upload.
 */
package uxt;

import android.util.Log;

import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.TUxtDeleteReason;
import com.bratenor.behave.notif.UxtMeasurementsDeleted;
import com.bratenor.file.DirEntryElement;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.thrd.ThreadsGlobals;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as its own upload-status listener, retry-timer observer and async operation, so results,
 * retries and the background run all come back into the same object and share its lock.
 */
public class WfUxtFileUploader implements BehaviorFileUploadStatusItf, WfTimerObserverItf, WfAsyncItf
{
    /**
     * Joined to file names by plain concatenation in FullPath, with no separator added, so it must
     * end with its own separator for the resulting paths to be valid.
     */
    private String mDir;
    /**
     * Only this prefix decides which folder files are uploaded. Files not starting with it are
     * skipped and left on disk.
     */
    private String mFileNamePrefix;
    /**
     * Used only in the log text of FileNameMatchesUploadPattern. The match itself tests the prefix
     * alone.
     */
    private String mFileNameSuffix;
    private String mFileNameSuffixNoCnc;
    private WfUxtParamsItf mParams;
    private BehaviorMgrItf mBehaviorMgr;
    private WfUxtUploaderObserver mUxtUpObs;
    private static final String module = "UXT";
    private boolean mIsCellConnected;
    private WfDebugInfoItf mDebugInfoMgr;
    private WfUxtHttpUrlBuilderItf mHttpUrlBuilder;
    /**
     * Counts retry timers started since the last success or give-up. ScehduleAnotherUpload gives
     * up only when this exceeds MAX_UPLOAD_RETRIES, so counts 0 through 5 each start a timer: six
     * retries in all.
     */
    private int mUploadRetries;
    /**
     * Reset at the start of each folder scan and reported by NotifyDeletedFiles at its end, so
     * each notification covers a single scan.
     */
    private int mOversizedFileCount;
    private int mAgedFileCount;
    /**
     * Sorted list of pending files. Its head is the file being uploaded. A non-empty list is read
     * by IsUploadInProgress as "upload running". Every access goes through this object's lock.
     */
    private ArrayList<WfUxtFileEntry> mUploadQueue;
    /**
     * Local time in milliseconds at which the next scheduled cycle may start. 0 means nothing is
     * scheduled; TimeForScheduledHourlyFileUpload resets it to 0 when it fires.
     */
    private long mHourlyFileUploadLocalTimeMilli;
    /**
     * Retry delay is MIN plus a random value within MAX minus MIN, so a retry lands between 15 and
     * 45 seconds after a failure.
     */
    private static final int MIN_SCHEDULE_UPLOAD_RETRY_MILLI = 15000;  // 15 sec.
    private static final int MAX_SCHEDULE_UPLOAD_RETRY_MILLI = 45000;  // 45 sec.
    private static final int MAX_UPLOAD_RETRIES = 5;
    /**
     * Resolved through FullPath, so it lives under mDir next to the measurement files; it does not
     * start with the upload prefix unless that prefix is empty.
     */
    private static final String FILE_UPLOAD_HOUR_REL_FILE_PATH = "data/file_upload_hour.bin";
    private boolean mIsWifiConnected;
    private static final String TAG = "WfUtxFileUploader";
    /**
     * Interval factor passed to Hours when computing file age, so age is measured in buckets of
     * this many minutes rather than in the upload interval.
     */
    private static final long ONE_HOUR_IN_MINUTES = 60;
    /**
     * Set just before each DoUpload and read back by the completion callback, which receives only
     * a result message and not the file name.
     */
    private String mLastFileName;

    /**
     * Builds the object in two steps: the constructor stores collaborators, then Construct creates
     * the queue and restores the schedule. The second step reads mParams, so it must run after the
     * fields are set.
     */
    public static WfUxtFileUploader Create(final String dir, final String fileNamePrefix, final String fileNameSuffix,
                              WfUxtParamsItf params,
                              BehaviorMgrItf behaviorMgr, final String fileNameSuffixNoCnc,
                              WfUxtUploaderObserver uxtUpObs, WfUxtHttpUrlBuilderItf httpUrlBuilder)
    {
        WfUxtFileUploader u = new WfUxtFileUploader(dir, fileNamePrefix, fileNameSuffix, params,
                                       behaviorMgr, fileNameSuffixNoCnc, uxtUpObs, httpUrlBuilder); 
        u.Construct();
        return u;
    }
    
    /**
     * Takes effect at the next folder scan. Entries already queued are not re-checked.
     */
    public void UpdateFilePrefix(final String fileNamePrefix)
    {
        mFileNamePrefix = fileNamePrefix;
    }

    private void Construct()
    {
        mUploadQueue = new ArrayList<WfUxtFileEntry>();
        InitHourlyFileUploadTime();
    }
    
    private void InitHourlyFileUploadTime()
    { // The file upload hour may have been persisted during the last session.
      // If that hour has already passed, schedule the next upload within the coming interval.
        long uploadHour = LoadPersistentFileUploadHour();
        // A persisted value of 0 means no file or a read error, and then nothing is scheduled
        // until ScheduleHourlyFileUpload. If the stored bucket equals the current one, this
        // interval already had its upload, so no new time is set.
        if (uploadHour != 0 && Hours(LocalTime(), mParams.GetInterval()) > uploadHour)
            SetHourlyFileUploadLocalTimeMilli();
    }

    private WfUxtFileUploader(final String dir, final String fileNamePrefix, final String fileNameSuffix,
                              WfUxtParamsItf params,
                              BehaviorMgrItf behaviorMgr, final String fileNameSuffixNoCnc,
                              WfUxtUploaderObserver uxtUpObs, WfUxtHttpUrlBuilderItf httpUrlBuilder)
    {
        mDir = dir;
        mFileNamePrefix = fileNamePrefix; 
        mFileNameSuffix = fileNameSuffix; 
        mParams = params;
        mBehaviorMgr = behaviorMgr;
        mFileNameSuffixNoCnc = fileNameSuffixNoCnc;
        mUxtUpObs = uxtUpObs;
        mDebugInfoMgr = WfDebugInfoMgr.GetInstance();
        mHttpUrlBuilder = httpUrlBuilder;
    }

    /**
     * Always draws a fresh random time, replacing any pending one. The file is queued only when a
     * cycle is already running; otherwise the next scan finds it.
     */
    public void ScheduleHourlyFileUpload(final String fileName)
    {
        WfLog.Debug(module, "ScheduleHourlyFileUpload" + ", fileName=" + fileName);
        EnqueueUploadFile(fileName);
        SetHourlyFileUploadLocalTimeMilli();
    }
    
    // To be called periodically to check if time has arrived for starting a scheduled file upload.
    // Checks if need and possible to schedule the upload operation. In case, schedules it.
    public void StartScheduledHourlyFileUploadIfTimeArrived()
    {
        // One-shot check: the scheduled time is cleared when it fires, so later calls return false
        // until a new time is set.
        if (TimeForScheduledHourlyFileUpload())
        {
            try
            {
                WfLog.Debug(module, "Launching UXT file upload in another thread");
                // Runs StartLongOperation, and through it UploadAllFiles, off the caller's thread,
                // so the caller is not blocked by the folder scan or the network transfer.
                ThreadsGlobals.GetFactory().LaunchAsyncOperation(this);
            } catch (Throwable e)
            {
                // By now the schedule is already cleared and the hour persisted, so this cycle is
                // not attempted again until a new time is scheduled.
                WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to create thread for uploading UXT file", e, e.getMessage());
            }
        }
    }
    
    // To be called by StartScheduledHourlyFileUploadIfTimeArrived in a second thread context
    @Override
    public int StartLongOperation()
    {
        UploadAllFiles();
        return 0;
    }
    
    private boolean TimeForScheduledHourlyFileUpload()
    {
        synchronized(this)
        {
            // Test and reset happen under the lock, so two concurrent callers cannot both see the
            // time as due and launch two cycles.
            if (mHourlyFileUploadLocalTimeMilli > 0 && mHourlyFileUploadLocalTimeMilli < LocalTime())
            {
                mHourlyFileUploadLocalTimeMilli = 0;
                // Records the bucket in which this cycle started. After a restart,
                // InitHourlyFileUploadTime compares it with the current bucket.
                PersistFileUploadHour();
                return true;
            }
            else
                return false;
        }
    }
    
    private void PersistFileUploadHour()
    {
        // Same bucket computation as InitHourlyFileUploadTime, using the configured interval, so
        // the stored value and the later comparison use the same scale.
        long hour = Hours(LocalTime(), mParams.GetInterval());
        FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
        String fileName = FileUploadHourFullPath();
        boolean fileMgrIsOpen = false;
        boolean fileIsOpen = false;
        boolean success = false;
        WfBinFileWriter file = null;
        try
        {
            fileMgr.Open();
            fileMgrIsOpen = true;
            // The relative path includes a data/ subfolder, which may not exist yet under mDir.
            fileMgr.MkParentDir(fileName);
            file = WfBinFileWriter.Create(fileMgr);
            file.Replace(fileName);
            // Set only after Replace returns, so Close never tries to close a writer that did not
            // get a file.
            fileIsOpen = true; 
            file.WriteInt64(hour);
            success = true;
        } catch (Throwable e)
        {
            WfLog.Err(module, "Persisting file upload hour failed: " + e.toString());
            success = false;
        }
        finally
        {
            // On any failure Close deletes the half-written file. A later load then finds no file
            // and returns 0, instead of reading a partial value.
            Close(fileMgr, fileMgrIsOpen, file, fileIsOpen, fileName, success);
        }
        
    }

    private String FileUploadHourFullPath()
    {
        return FullPath(FILE_UPLOAD_HOUR_REL_FILE_PATH);
    }
    
    /**
     * The flags record which resources were actually acquired. Close errors are swallowed. The
     * file is deleted on failure only when the manager opened, since deletion needs it.
     */
    private void Close(FileMgrItf fileMgr, boolean fileMgrIsOpen, WfBinFileWriter file, boolean fileIsOpen, final String fileName, boolean success)
    {
        if (fileIsOpen)
            try
            {
                file.Close();
            } catch (IOException e)
            {
            }
        if (fileMgrIsOpen)
        {
            if (!success)
                try
                {
                    fileMgr.DeleteFile(fileName);
                } catch (IOException e)
                {
                }
            fileMgr.Close();
        }
    }
    
    /**
     * Returns the stored bucket, or 0 when the file is missing or any step throws. Callers treat 0
     * as "nothing persisted".
     */
    private long LoadPersistentFileUploadHour()
    {
        FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
        String fileName;
        WfBinFileReader file = null;
        try
        {
            fileMgr.Open();
            fileName = FileUploadHourFullPath();
            boolean fileExists = fileMgr.FileExists(fileName);
            if (!fileExists)
                WfLog.Debug(module, "LoadPersistentFileUploadHour: no file");
            else
            {
                file = WfBinFileReader.Create(fileMgr);
                file.Open(fileName);
                long res = file.ReadInt64();
                WfLog.Debug(module, "LoadPersistentFileUploadHour=" + res);
                return res;
            }
        } catch (Throwable e)
        {
            WfLog.Warn(module, "Failed to load persistent file upload hour." + e.toString());
        }
        finally
        {
            Close(fileMgr, file);
        }
        return 0;
    }
    
    /**
     * Either argument may be null, because the loader can fail before creating the reader. Close
     * errors are ignored.
     */
    private static void Close(FileMgrItf fileMgr, WfBinFileReader file)
    {
        if (file != null)
            try
            {
                file.Close();
            } catch (IOException e)
            {
            }
        if (fileMgr  != null)
            fileMgr.Close();
    }

    
    /**
     * Reached from the async operation, from SetWifiConnected and from OnParamsChangeComplete, so
     * the guards below keep overlapping triggers from starting a second cycle.
     */
    private void UploadAllFiles()
    {
        if (!mParams.Enabled())
        {
            mDebugInfoMgr.AddDebugInfoLine("UXT disabled: upload of all files skipped.");
            WfLog.Debug(module, "UXT disabled: upload of all files skipped.");
            return;
        }
        
        if (mParams.GetHost() == null)
        {
            mDebugInfoMgr.AddDebugInfoLine("UXT cannot upload file: Upload URL not set yet");
            WfLog.Debug(module, "UXT cannot upload file: Upload URL not set yet");
            return;
        }
        // A running cycle would lose its place if the queue were rebuilt under it, so a second
        // trigger is dropped rather than merged.
        if (IsUploadInProgress())
        {
            mDebugInfoMgr.AddDebugInfoLine("UploadAllFiles called while uploading. Ignored.");
            WfLog.Debug(module, "UploadAllFiles called while uploading. Ignored.");
            return;
        }
        
        // The scan rebuilds the queue from what is on disk now, pruning bad files first, and only
        // then is the head uploaded.
        CheckForUploadFiles();
        UploadNextFile();
    }

    private void UploadNextFile()
    {
        android.util.Log.d("WfUxtFileUploader", "UploadNextFile() " + WeFiUtil.getStackTraceStr(2));
        // When the connection is not allowed the queue is emptied. That ends the busy state, so a
        // later trigger such as Wi-Fi coming up can rescan and start again.
        if (CanUploadOverCurrentConnection())
        {
            String fileName = FirstFileInUploadQueue();
            if (fileName != null)
            {
                // BehaviorFileUploadStatus_OnComplete reads it as the name of the file uploaded.
                mLastFileName = fileName;
                // Passes the full path; the bare name kept in mLastFileName is what the server's
                // reply is compared with.
                DoUpload(FullPath(fileName));
            }
        }
        else
            ClearUploadQueue();
    }

    private String FullPath(final String fileName)
    {
        return mDir + fileName;
    }
    
    private void DoUpload(String filePath)
    {
        String url = BuildUrl();

        WfLog.Debug(module, "Upload: file=" + filePath + ", url=" + url);
        
        // Passes this object as listener, so the result arrives in
        // BehaviorFileUploadStatus_OnComplete, possibly on another thread.
        WfBehaveMeta.UploadFile(filePath, url, this); 
    }
    
    /**
     * Reads host, path and port from the params on every upload, so a server change applies to the
     * next file sent.
     */
    private String BuildUrl()
    {
        String host = mParams.GetHost();
        String path = mParams.GetPath();
        int port = mParams.GetPort();
        return mHttpUrlBuilder.ReplaceHostAndBuildUrlBySecurity(host, path , port);
    }
    
    public void OnParamsChangeComplete() 
    {
        if (mParams.UploadServerChanged())
        {
            // The flag is cleared before uploading, so repeated calls for the same change do not
            // trigger repeated cycles.
            mParams.MarkUploadServerUnchanged();
            WfLog.Debug(module, "Params changed uploading all files");
            UploadAllFiles(); // triggered upload of available uxt files
        }
    }
    
    private void EnqueueUploadFile(final String uxtFileName)
    { // The file is added to the queue only while an upload is in progress, so the running upload
      // picks it up; otherwise it is found in the folder by the next upload.
        synchronized(this)
        {
            // The check and the add share one lock hold, so a cycle cannot end between them and
            // leave a stray entry that would look like a running upload.
            if (!IsUploadInProgress())
                return;
            
            AddToUploadQueue(uxtFileName);
        }
    }

    /**
     * Returns the head's name, or WfStringUtils.NullString() when the queue is empty.
     */
    private String FirstFileInUploadQueue()
    {
        String res = WfStringUtils.NullString(); 
        synchronized(this)
        {
            if (!mUploadQueue.isEmpty())
            {
                res = mUploadQueue.get(0).GetName();
            }
            return res;
        }
    }
    
    /**
     * Removes only the first entry whose name equals the argument and returns the argument
     * unchanged, whether or not a match was found.
     */
    private String RemoveFileFromUploadQueue(final String uploadFileName)
    {
        synchronized(this)
        {
            if (!mUploadQueue.isEmpty())
            {
                try
                {
                    int sz = mUploadQueue.size();
                    for (int i = 0; i < sz; i++) 
                    {
                        WfUxtFileEntry fe = mUploadQueue.get(i);
                        if (fe.GetName().equals(uploadFileName))
                        {
                            mUploadQueue.remove(i);
                            // Leaving the loop right after removal keeps the loop from indexing
                            // past the shortened list with the stale size.
                            break;
                        }
                    }
                } 
                catch (Exception e)
                {
                    WfLog.Err(module, "Cant remove file from upload queue: file= " + uploadFileName
                            + ", err=" + e.getMessage());
                }
            }

            return uploadFileName;
        }
    }
    
    /**
     * No duplicate check is made. A name that WfUxtFileEntry.Create rejects is logged and left out
     * of the queue.
     */
    private void AddToUploadQueue(final String uxtFileName)
    {
        synchronized(this)
        {
            try
            {
                WfUxtFileEntry fe = WfUxtFileEntry.Create(uxtFileName);
                mUploadQueue.add(fe);
            } catch (WfException e)
            {
                WfLog.Err(module, "Cant add file to upload queue: file= " + uxtFileName + ", err=" + e.getMessage());
            }
            catch (Exception e)
            {
                WfLog.Err(module, "Cant add file to upload queue: file= " + uxtFileName + ", err=" + e.getMessage());
            }
        }
    }

    
    private void CheckForUploadFile(final String uxtFileName, FileMgrItf fileMgr)
    {
        if (FileNameMatchesUploadPattern(uxtFileName))
        {
            String fileName = FullPath(uxtFileName);
            // The size test runs first and || short-circuits, so an oversized file is deleted and
            // counted as oversized only, never also as aged.
            if (FileSizeExceeded(fileName, fileMgr)
             || FileIsAged(fileName, fileMgr))
                DeleteFile(fileName, fileMgr);
            else
                AddToUploadQueue(uxtFileName); // enqueue only files that have not been deleted
        }
        else
        {
            String err = "CheckForUploadFile - not uploading file - file name doesn't match a valid name for upload, file name=" + uxtFileName;
            mDebugInfoMgr.AddDebugInfoLine(err);
            WfLog.Debug(module, err);
        }
    }
    
    /**
     * A maximum of -1 disables the check. A file whose size cannot be read counts as 0 bytes; e.g.
     * with max 100000, a 120000-byte file is deleted and mOversizedFileCount goes up by one.
     */
    private boolean FileSizeExceeded(final String fileName, FileMgrItf fileMgr)
    {
        int maxFileSize = mParams.GetMaxSize();
        if (maxFileSize == -1)
            return false;
        int fileSize = FileSize(fileName, fileMgr);
        boolean exceeded = fileSize > maxFileSize;
        if (exceeded)
        {
            String err = "FileSizeExceeded - not uploading file and delete it, file name=" + fileName + ": size " + fileSize + " exceeds max " + maxFileSize;
            mDebugInfoMgr.AddDebugInfoLine(err);
            WfLog.Warn(module, err);
            mOversizedFileCount++;
        }
        return exceeded;
    }

    private int FileSize(final String fileName, FileMgrItf fileMgr)
    {
        // Stays 0 when opening or sizing fails, which keeps unreadable files from being judged
        // oversized.
        int size = 0; // default
        ReadFileItf f = null;
        try
        {
            f = fileMgr.AllocateReadFile();
            f.Open(fileName);
            size = f.GetSize();
        } catch (Exception e)
        {
            WfLog.Warn(module, "read file exception: " + e.getMessage());
        }
        if (f != null)
            try
            {
                f.Close();
            } catch (Exception e)
            {
                WfLog.Warn(module, "close file exception: " + e.getMessage());
            }
        return size;
    }
    
    /**
     * Returns false on an IOException; the callers in this class go on regardless.
     */
    private boolean DeleteFile(final String fileName, FileMgrItf fileMgr)
    {
        boolean res = true;
        try
        {
            fileMgr.DeleteFile(fileName);
        } catch (IOException e)
        {
            res = false;
            WfLog.Warn(module, "Failed to delete file " + fileName + ": " + e.toString() );
        }
        
        return res;
    }

    /**
     * Converts the UTC modification time to local time by adding the local-minus-GMT offset; e.g.
     * at UTC+2 the offset is 7200000 ms. Returns 0 on failure.
     */
    private static long FileUpdateTime(final String absFileName, FileMgrItf fileMgr)
    {
        long ft = 0;
        try
        {
            ft = fileMgr.GetLastModificationTimeInMillisSince1970UTC(absFileName);
            long deltaMilli = LocalTime() - GmtTime();
            ft += deltaMilli;
        } catch (IOException e)
        {
            WfLog.Warn(module, "Get file modification time exception: " + e.getMessage());
            ft = 0; // default
        }
        return ft; 
    }
    
    private boolean FileIsAged(final String fileName, FileMgrItf fileMgr)
    {
        long fileCreationTime = FileUpdateTime(fileName, fileMgr);
        // 0 is also what FileUpdateTime returns on error, so unknown times keep the file.
        if (fileCreationTime == 0) // failed to get file creation time for some reason. Do not judge it as aged 
            return false;
        long fileCreationHours = Hours(fileCreationTime, ONE_HOUR_IN_MINUTES);
        long nowHours = Hours(LocalTime(), ONE_HOUR_IN_MINUTES);
        // Age is the difference of the two bucket numbers, not of raw milliseconds; e.g. buckets
        // 100 and 126 with a max of 24 give age 26, so the file is aged. An age equal to the max
        // is kept.
        long age = nowHours - fileCreationHours; // difference in hours between now and file creation time
        boolean aged = age > mParams.GetMaxAgeHours();
        WfLog.Debug(module, fileName + " ,aged=" + aged + ". created=" + TimeString(fileCreationTime) + ",age=" + age + ",max=" + mParams.GetMaxAgeHours()
                + ",fileCreationHours=" + fileCreationHours + ",nowHours=" + nowHours);
        if (aged)
        {
            mAgedFileCount++;
            String err = "FileIsAged - not uploading file and delete it, file name=" + fileName + " is aged. created=" + TimeString(fileCreationTime) + ",age=" + age + ",max=" + mParams.GetMaxAgeHours();
            mDebugInfoMgr.AddDebugInfoLine(err);
            WfLog.Debug(module, err);
        }
        return aged;
    }
    
    /**
     * Only the prefix is tested, so any file starting with it qualifies, whatever its ending.
     */
    private boolean FileNameMatchesUploadPattern(final String uxtFileName)
    {
        boolean matchInclSuffix = uxtFileName.startsWith(mFileNamePrefix);
        if (!matchInclSuffix) 
            WfLog.Debug(module, "Bad upload file name " + uxtFileName + ": should start with \"" + mFileNamePrefix + "\" and end with \"" + mFileNameSuffix + "\"");
        return matchInclSuffix;
    }
  
    /**
     * Returns null when Open throws, so callers must check before using the result.
     */
    private FileMgrItf OpenFileMgr()
    {
        FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
        try
        {
            fileMgr.Open();
        } catch (IOException e)
        {
            WfLog.Warn(module, "Open file mgr exception: " + e.getMessage());
            fileMgr = null;
        }
        return fileMgr;
    }
    
    
    /**
     * Opens a manager just for the scan and closes it after. If it cannot open, the queue is left
     * as it was.
     */
    private void CheckForUploadFiles()
    {
        synchronized(this)
        {
            FileMgrItf fileMgr = OpenFileMgr();
            if (fileMgr != null)
            {
                CheckForUploadFiles(fileMgr);
                fileMgr.Close();
            }
        }
    }
    
    private void ClearDeletedFilesNotificationCounters()
    {
        mOversizedFileCount = 0;
        mAgedFileCount = 0;
    }
    
    /**
     * Sends at most one event per reason, carrying the count for this scan; nothing is sent when a
     * count is zero.
     */
    private void NotifyDeletedFiles()
    {
        if (mOversizedFileCount > 0)
        {
            UxtMeasurementsDeleted e = new UxtMeasurementsDeleted(LocalTime(), TUxtDeleteReason.UDR_FILE_SIZE_EXCEEDED, mOversizedFileCount);
            mBehaviorMgr.Notify(e);
        }
        if (mAgedFileCount > 0)
        {
            UxtMeasurementsDeleted e = new UxtMeasurementsDeleted(LocalTime(), TUxtDeleteReason.UDR_FILE_AGED, mAgedFileCount);
            mBehaviorMgr.Notify(e);
        }
    }
    
    private void CheckForUploadFiles(FileMgrItf fileMgr)
    {
        synchronized(this)
        {
            // Clearing first means the rebuilt queue holds only files found in this scan.
            ClearUploadQueue();
            ArrayList<DirEntryElement> files = EnumarateFiles(fileMgr);
            // A failed enumeration returns null and is skipped entirely, leaving the queue empty
            // and the counters and notifications untouched.
            if (files != null)
            {
                ClearDeletedFilesNotificationCounters();
                int filesNumb = files.size();
                if (filesNumb > 0)
                {
                    for (int i = 0; i < filesNumb; i++)
                    {
                        CheckForUploadFile(files.get(i).GetName(), fileMgr);
                    }
                    // The sort makes upload order follow WfUxtFileEntryComparator rather than
                    // directory order.
                    WfUxtFileEntryComparator comp = WfUxtFileEntryComparator.Create();
                    Collections.sort(mUploadQueue, comp);
                }
                
                NotifyDeletedFiles();
            }                
        }
    }

    /**
     * Returns null on an IOException, which callers tell apart from an empty folder.
     */
    private ArrayList<DirEntryElement> EnumarateFiles(FileMgrItf fileMgr)
    {
        ArrayList<DirEntryElement> files = null; // default
        try
        {
            WfLog.Debug(module, "Enumerating files in UXT folder");
            files = fileMgr.EnumFolderContents(mDir, TDirEntryFilter.FILES_ONLY);
        } catch (IOException e)
        {
            WfLog.Warn(module, "Exception during file enumeration: " + e.getMessage());
            files = null;
        } 
        return files;
    }
    
    /**
     * Queue size is the only busy indicator; no separate flag exists.
     */
    private boolean IsUploadInProgress()
    {
        synchronized(this)
        {
            return mUploadQueue.size() > 0;
        }
    }

    /**
     * Runs once per DoUpload. Success and failure paths differ in whether the queue head is
     * dropped and whether a timer is used.
     */
    @Override
    public void BehaviorFileUploadStatus_OnComplete(String uploadResultMessage)
    {
        String uploadFileName = mLastFileName;
        
        android.util.Log.e(TAG, "BehaviorFileUploadStatus_OnComplete - message = " + uploadResultMessage  + " uploadFileName = " + uploadFileName + "  queueSize = " + mUploadQueue.size());
        android.util.Log.e(TAG, "BehaviorFileUploadStatus_OnComplete called from " + WeFiUtil.getStackTraceStr());

        // The reply is compared with the last name sent, because the server may echo that name
        // back on success.
        if (FileUploadSucceeded(uploadFileName, uploadResultMessage))
        {
            WfLog.Debug(module, "File upload succeeded: " + uploadFileName);
            // Both copies must happen before DeleteUploadedFile below removes the source file from
            // disk.
            CopyFileToExternalStorage(uploadFileName);
            String fileName = FullPath(uploadFileName);
            mDebugInfoMgr.CopyFile(fileName);
            NotifyFileUploaded(uploadFileName);
            ClearFailureHandlingData();
            // Deletes and drops the queue head, which is still the file named in mLastFileName
            // unless the queue changed during the upload.
            DeleteUploadedFile();
            // When more files remain the next upload starts right away, in this callback's
            // context, instead of waiting for a schedule.
            if (MoreFilesToUpload())
                UploadNextFile();
            else
            {
                WfLog.Debug(module, "All UXT files successfully uploaded");
                ClearUploadQueue();
            }
        } 
        else
        {
            WfLog.Warn(module, "File upload failed: " + uploadFileName + ", err msg=" + uploadResultMessage);
            // A file the server reports missing is dropped, so the retry moves on to the next file
            // instead of resending it.
            if (FileUploadFailedDueToFileMissing(uploadFileName, uploadResultMessage))
                RemoveFileFromUploadQueue(uploadFileName);
            // The head stays queued, so the busy state persists and the retry timer resends the
            // same head.
            ScehduleAnotherUpload();
        }
    }
    
    // called when a uxt file is uploaded successfully
    private void NotifyFileUploaded(final String fileName)
    {
        // Both an observer and the notification param are required; either one missing suppresses
        // the callback.
        if (mUxtUpObs != null) // in case observer set and notification is enabled by the DP
            if (mParams.GetNotifUxtFileSent())
                mUxtUpObs.UxtUploader_OnUxtFileUploaded(fileName);
    }
    
    private void CopyFileToExternalStorage(final String fileRelPath)
    {
        String externalPath = mParams.GetExternalPath();
        // A null or empty path turns the copy off.
        if (externalPath == null || externalPath.isEmpty())
            return;
        String srcPath = FullPath(fileRelPath);
        // Keeps the relative name; e.g. external path /sdcard/uxt and name UXT123 give
        // /sdcard/uxt/UXT123.
        String dstPath = externalPath + "/" + fileRelPath; // keep file name
        FileMgrItf fileMgr = OpenFileMgr();
        try
        {
            fileMgr.CopyFile(srcPath, dstPath);
        } catch (IOException e)
        {
            WfLog.Err(module, "Failed to copy UXT file. src=" + srcPath + ", dst=" + dstPath + ", error: " + e.toString());
        }
        fileMgr.Close();
    }

    private boolean MoreFilesToUpload()
    { // Note: mUploadQueue now does not contain the just uploaded file
        synchronized(this)
        {
            if (!mUploadQueue.isEmpty())
                return true;

            // The rescan also prunes and counts aged or oversized files, and can refill the queue,
            // which keeps the cycle going.
            CheckForUploadFiles(); // in case new generated during the last upload cycle
            return !mUploadQueue.isEmpty();
        }
    }

    /**
     * Both steps happen under one lock hold, so the file deleted from disk and the entry removed
     * from the queue are the same head.
     */
    private void DeleteUploadedFile()
    {
        synchronized(this)
        {
            String fileName = FirstFileInUploadQueue();
            DeleteFile(fileName);
            RemoveFirstFileInUploadQueue();
        }
    }

    /**
     * Takes a bare name and adds mDir. A manager that fails to open is only logged, and the file
     * stays on disk.
     */
    private void DeleteFile(final String fileName)
    {
    	android.util.Log.d("WfUxtFileUploader", "DeleteFile");
        String fullPath = FullPath(fileName);
        FileMgrItf fileMgr = OpenFileMgr();
        if (fileMgr != null)
        {
                DeleteFile(fullPath, fileMgr);
                fileMgr.Close();
        } 
        else
       		WfLog.Warn(module, "File mgr open failure, can't remove " + fullPath);
    }
    
    private void RemoveFirstFileInUploadQueue()
    {
        synchronized(this)
        {
        	android.util.Log.d("WfUxtFileUploader", "RemoveFirstFileInUploadQueue sizeBefore = " + mUploadQueue.size());
            // Expects a non-empty queue; ArrayList.remove(0) throws IndexOutOfBoundsException when
            // it is empty.
            WfUxtFileEntry file = mUploadQueue.remove(0);
            android.util.Log.d("WfUxtFileUploader", "RemoveFirstFileInUploadQueue fileRemoved = " + file.GetName());
        }
    }

    private static boolean FileUploadSucceeded(final String uploadFileName, final String uploadResultMessage)
    { // The upload service returns either the uploaded file name or a message ending with "success".
        String msg = uploadResultMessage.trim();
        android.util.Log.d("WfUxtFileUploader", "FileUploadSucceeded() trimmedResultMessage = " + msg + "  uploadFileName = " + uploadFileName);
        // E.g. " UXT123\n" trims to UXT123 and matches that file name; "Upload SUCCESS" lowercases
        // to text ending in success. Both count as success.
        if(msg.equals(uploadFileName) || msg.toLowerCase().endsWith("success"))
        	return true;
        else
        	return false;
    }
    
    private static boolean FileUploadFailedDueToFileMissing(final String uploadFileName, final String uploadResultMessage)
    { // e.g. <p style="color:red"> File missing:UXT00039471530792374_wefiUxt_0</p>
        String msg = uploadResultMessage.trim();
        String n = uploadFileName.trim();
        // Both substrings must appear, and the indexOf tests are case-sensitive, so "file missing"
        // in lowercase does not match.
        boolean fileNameMatches = msg.indexOf(n) >= 0;
        boolean fileMissing = msg.indexOf("File missing") >= 0;
        boolean fileUploadFailedDueToFileMissing = fileNameMatches && fileMissing;
        WfLog.Debug(module, "Failed to Upload File - File Missing,file name= " + uploadFileName + ",uploadResultMessage=" + uploadResultMessage + ", sameFile=" + fileNameMatches + ",fileMissing=" + fileMissing );
        return fileUploadFailedDueToFileMissing;
    }
    
    private boolean IsCellConnected()
    {
        return mIsCellConnected;
    }
    
    /**
     * Unlike SetWifiConnected, this does not start an upload; it only affects the next connection
     * check.
     */
    public void SetCellConnected(boolean isCellConnected)
    {
        mIsCellConnected = isCellConnected;
    }
    
    private boolean IsWifiConnected()
    {
    	return mIsWifiConnected;
    }
    
    public void SetWifiConnected(boolean isWifiConnected)
    {
    	synchronized(this)
        {
    		mIsWifiConnected = isWifiConnected;
        }
        // Wi-Fi coming up triggers a full cycle on the caller's thread. Losing Wi-Fi does not stop
        // an upload already under way.
        if (isWifiConnected)
        	UploadAllFiles();
    }
    
    private boolean CanUploadOverCurrentConnection()
    {
        synchronized(this)
        {
	        // Wi-Fi is always allowed. Cellular is allowed only when the params permit it and a
	        // cell link is up.
	        if (IsWifiConnected())
	            return true;
	        boolean useCell = mParams.UseCell();
	        boolean isCellConnected = IsCellConnected();
	        boolean canUpoadOverCell = useCell && isCellConnected; // if uxt DP doesnt allow the cell usage, do not use it even if available
	        if (canUpoadOverCell)
	            return true;
        }
        WfLog.Debug(module, "Uploading over current connection not allowed," +
                "useCell=" + mParams.UseCell() + 
                ",cellConnected=" + IsCellConnected());
        return false;
    }
    
    /**
     * Both the schedule and file-age logic go through this, differing only in the interval factor.
     */
    private long Hours(long timeMillisec, final long intervalFactor)
    {
        return WfUxtUtils.HoursSinceEpoc(timeMillisec, intervalFactor);
    }
    
    private static long LocalTime()
    {
        TimeFactoryItf timeG = TimeGlobals.GetFactory();
        return timeG.LocalTime();
    }
    
    private static long GetRandomTimeWithinMilli(long milliSeconds)
    {
        TimeFactoryItf timeG = TimeGlobals.GetFactory();
        return timeG.GetRandomTimeWithinMilli(milliSeconds);
    }
    
    private static long GmtTime()
    {
        TimeFactoryItf timeG = TimeGlobals.GetFactory();
        return timeG.GmtTime();
    }
    
    private static String TimeString(long timeMilli)
    {
        TimeFactoryItf timeG = TimeGlobals.GetFactory();
        return timeG.TimeString(timeMilli);
    }
    
    private void ScehduleAnotherUpload()
    {
        synchronized(this)
        {
	        // With the > test, a failure at count 5 still starts a timer; only a failure at count
	        // 6 gives up, clears the queue and resets the count.
	        if (mUploadRetries > MAX_UPLOAD_RETRIES)
	        {
	            WfLog.Warn(module, "Upload retries count exceeds allowd max of " + MAX_UPLOAD_RETRIES + ". Upload Failed.");
	            ClearUploadQueue();
	            ClearFailureHandlingData();
	            return;
	            
	        }
        }
        TimeFactoryItf timeG = TimeGlobals.GetFactory();
        // E.g. a random value of 12000 ms gives a 27000 ms delay.
        long scheduleUploadRetryTime = MIN_SCHEDULE_UPLOAD_RETRY_MILLI + GetRandomTimeWithinMilli((long)(MAX_SCHEDULE_UPLOAD_RETRY_MILLI - MIN_SCHEDULE_UPLOAD_RETRY_MILLI));
        try
        {
            // The timer calls back into timer_OnTime with no context object. The count rises only
            // after the timer starts, so a failed timer start does not use up a retry.
            timeG.CreateTimer().Start(scheduleUploadRetryTime, this, null);
            WfLog.Debug(module, "Upload retry scheduled in " + scheduleUploadRetryTime + " millisecs.");
            synchronized(this)
            {
                mUploadRetries++;
            }
        } catch (WfException e)
        {
            WfLog.Warn(module, "Upload schduling failed due to a CreateTimer exception: " + e.getMessage());
        }
    }

    private void SetHourlyFileUploadLocalTimeMilli()
    {
        // Schedule the next file upload at a random time within the upload interval.
        long upoadPanningInervalMinutes = mParams.GetInterval();
        // E.g. a 60-minute interval gives 3600000 ms, so the next cycle lands anywhere within the
        // coming hour.
        long intervalMilli = upoadPanningInervalMinutes * 60 * 1000;
        long randomTimeWithinIntervalMilli = GetRandomTimeWithinMilli(intervalMilli);
        long localTime = LocalTime();
        // Written without the lock, while TimeForScheduledHourlyFileUpload reads and clears it
        // under the lock.
        mHourlyFileUploadLocalTimeMilli = localTime + randomTimeWithinIntervalMilli;
        Log.d("UXT", "Next hourly file upload scheduled to " + TimeString(mHourlyFileUploadLocalTimeMilli) + 
                      " (intervalMilli=" + intervalMilli +
                      ", randomTimeWithinInterval=" + randomTimeWithinIntervalMilli +
                      ", localTime=" + TimeString(localTime) + "[" + localTime + "])");
        WfLog.Debug(module, "Next hourly file upload scheduled to " + TimeString(mHourlyFileUploadLocalTimeMilli) + 
                " (intervalMilli=" + intervalMilli +
                ", randomTimeWithinInterval=" + randomTimeWithinIntervalMilli +
                ", localTime=" + TimeString(localTime) + "[" + localTime + "])");
    }
    
    /**
     * Called after a success and when retries run out, so each failure sequence gets the full
     * retry budget.
     */
    private void ClearFailureHandlingData()
    {
        synchronized(this)
        {
            mUploadRetries = 0;
        }
    }

    /**
     * Emptying the queue ends the busy state, so the next UploadAllFiles call rescans the folder.
     */
    private void ClearUploadQueue()
    {
        synchronized(this)
        {
            mUploadQueue.clear();
        }
    }

    @Override
    public void timer_OnTime(Object timerContext)
    {
        WfLog.Debug(module, "The upload retry timer fired.");
        // Retries the current head without a rescan. UploadNextFile checks the connection again
        // and clears the queue if uploading is no longer allowed.
        UploadNextFile();
    }

    
    /**
     * Changes only the suffix shown in name-check log messages; matching still depends on the
     * prefix alone.
     */
    public void UpdateFileSufix(final String newFileNameSufix)
    {
        synchronized(this)
        {
            mFileNameSuffix = newFileNameSufix;
        }
    }
}
