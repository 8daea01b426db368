/*
 * Collects diagnostic data into files under a "debugInfo" folder and packs them into zip archives
 * that are uploaded over HTTP. The single instance made by Create keeps a storage folder with
 * per-connection-type CSV measurement files, a timestamped special-log file and a sent-measure-id
 * file, and appends to them under mLocker when debug info is enabled. On its timer or an explicit
 * call, CloseAndSendCollectedDebugInfo copies logger files into storage, zips storage into the zip
 * folder, deletes storage, recreates the folders, reschedules and calls IssueHttpPost, which posts
 * each zip; each upload completion deletes its zip and lowers an in-flight counter. Folder setup,
 * scheduling, zipping and upload are all gated by IsSendingToHttpEnabled, which returns false
 * here, so those steps don't run and the file-path fields keep their Java default of null.
 */
package com.bratenor.behave.debug;

import com.bratenor.behave.BehaviorFileUploadStatusItf;
import com.bratenor.behave.MsrBase;
import com.bratenor.behave.StorageItemItf;
import com.bratenor.behave.TStorageItemType;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.file.DirEntryElement;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.file.TOpenPos;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.file.WfTextFileWriter;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataSupplierItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.util.WfHttpFileSupplier;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Singleton that serves the debug-info interface, receives its own schedule timer callbacks and
 * receives upload completion messages. The public write methods test their enable flag once
 * outside mLocker as a cheap exit and again inside it, so a concurrent SetEnabled, which changes
 * the status under the same lock, can't interleave with a half-done write.
 */
public class WfDebugInfoMgr 
       implements WfDebugInfoItf, WfTimerObserverItf, BehaviorFileUploadStatusItf
{
	/**
	 * Status codes are compared after AbsDebugInfoStatus drops the sign, so -2 and 2 mean the
	 * same. 2 and 4 select debug info, 5 and 6 select the other log type; 4 and 6 allow upload
	 * only with a Wi-Fi IP connection, as IssueHttpPost checks.
	 */
	private static final int ABS_STATUS_DEBUG_INFO_ENABLED = 2;
	private static final int ABS_STATUS_DEBUG_INFO_ENABLED_WIFI = 4;
	private static final int ABS_STATUS_CPTV_LOGS_ENABLED = 5;
	private static final int ABS_STATUS_CPTV_LOGS_ENABLED_WIFI = 6;

	
	private static final String MODULE = "DebugInfo";
	/**
	 * Per-file timeout handed to each HTTP post, in milliseconds (two minutes).
	 */
	private static int FILE_UPLOAD_TIMEOUT_MILLI = 120000;
	/**
	 * Set by Create and returned by GetInstance, which yields null before Create has run.
	 */
	private static WfDebugInfoMgr mInstance; 

	private boolean mHasWiFiIpConnection;
	/**
	 * Accumulates semicolon-separated ids of sent measures until CloseSentMeasureIdsLine writes
	 * the line out and resets it to an empty string.
	 */
	private String mSentMeasuresLine;
	/**
	 * The file-path fields are set by InitDirIfRequired and reset by DeleteDir;
	 * AddConcludedMeasure writes only when the path for the item's type is non-null.
	 */
	private String mWifiSessionsFilePath;
	private String mCellSessionsFilePath;
	private String mWimaxSessionsFilePath;
	private String mNoConnSessionsFilePath;
	private String mNoRunSessionsFilePath;
	private String mSpecialLogsFile;
    private String mSentMeasuresFile;
	/**
	 * The "debugInfo" folder under the given root; the storage and zip folders are its children,
	 * so deleting it removes both.
	 */
	private String mRootDirPath;
	private String mStoragePath;
	private String mZipFilesDirPath;
	private String mTmpExtDir;
	private String mGroupStr;
	/**
	 * Raw status, possibly negative; only its absolute value is compared.
	 */
	private int mDebugInfoStatus;
	private WfLogFilesProviderItf mLoggerFilesProvider;
	private WfScheduleSaverItf mScheduleSaver;
	/**
	 * Cancelled before each restart in ScheduleNextDelivery, so a new schedule replaces the
	 * pending one.
	 */
	private WfTimerItf mScheduleTimer;
	private long mScheduleInterval;
	/**
	 * When zero, CloseAndSendCollectedDebugInfo skips copying logs and zipping, but still
	 * recreates the folders and uploads zips already present.
	 */
	private int mCnc;
	/**
	 * Read each time a zip is made; when true and mTmpExtDir is set, the zip is also copied there.
	 */
	private boolean mSaveToExtDir;
	private CriticalLocker mLocker;
	/**
	 * Uploads still outstanding from the last batch. IssueHttpPost starts a new batch only at zero
	 * and sets it to the batch size; each completion callback lowers it by one. Changed only under
	 * mLocker.
	 */
	private int mHttpPostProgressCount;
	
	
	/**
	 * Throws WfException on any call after the first. The long arguments for cnc are narrowed to
	 * int by the constructor.
	 */
	public static WfDebugInfoMgr Create(String rootDirPath, int debugInfoStatus, WfLogFilesProviderItf loggerFilesProvider, 
			                            WfScheduleSaverItf scheduleSaver, long nextSchedule, long cnc, String tmpExtDir, 
			                            long schedInterval, boolean saveToExtDir, String servIpAndGroupStr) throws WfException
	{
		if(mInstance != null)
		{
			throw new WfException("Already initialized");
		}
		
		// The constructor only stores settings; Construct then builds the timer, the lock and the
		// folder paths, after mInstance has been assigned.
		mInstance = new WfDebugInfoMgr(debugInfoStatus, loggerFilesProvider, 
				                       scheduleSaver, cnc, schedInterval, saveToExtDir);
		mInstance.Construct(rootDirPath, nextSchedule, tmpExtDir, servIpAndGroupStr);
		return mInstance;
	}
	
	public static WfDebugInfoItf GetInstance()
	{
		return mInstance;
	}
	
	private WfDebugInfoMgr(int debugInfoStatus, WfLogFilesProviderItf loggerFilesProvider, 
			               WfScheduleSaverItf scheduleSaver, long cnc, long schedInterval, boolean saveToExtDir)
	{
		this.mDebugInfoStatus = debugInfoStatus;
		this.mLoggerFilesProvider = loggerFilesProvider;
		this.mScheduleSaver = scheduleSaver;
	    // Narrowing keeps only the low 32 bits of the long value.
	    this.mCnc = (int)cnc;
		this.mScheduleInterval = schedInterval;
		this.mSaveToExtDir = saveToExtDir;		
	}
	
	private void Construct(String rootDirPath, long nextSchedule, String tmpExtDir, String servIpAndGroupStr) throws WfException
	{
		// Timer and lock are created before SetGroups and the folder setup below, which may use
		// them.
		mScheduleTimer = TimeGlobals.GetFactory().CreateTimer();
		mLocker = CriticalLocker.Create();
		// Default group sent with uploads; set before SetGroups so a string it can't parse leaves
		// this value in place.
		mGroupStr = "Unknown";
		SetGroups(servIpAndGroupStr);
		
	    // With no temporary external folder mTmpExtDir stays null and zips are never copied out,
	    // even when mSaveToExtDir is true.
	    if (tmpExtDir != null)
	    {
	    	mTmpExtDir = Fullname(tmpExtDir, "debugInfo");    		
	    }
	        
	    // With '/' as separator, root "/data" gives "/data/debugInfo", storage
	    // "/data/debugInfo/storage" and zips "/data/debugInfo/zipFiles".
	    mRootDirPath = Fullname(rootDirPath, "debugInfo");
	    mStoragePath     = Fullname(mRootDirPath, "storage");
	    mZipFilesDirPath = Fullname(mRootDirPath, "zipFiles");
	    
	    if(IsSendingToHttpEnabled())
	    {
		    // critical zone begin
			synchronized(mLocker)
			{
		    	// Rechecked under the lock because the flag read outside it is not protected.
		    	if(IsSendingToHttpEnabled())
		    	{
				    InitDirIfRequired(nextSchedule);
		    	}
			}
			// critical zone end
	    }        
	}
	
	private boolean IsDebugInfoEnabled()
	{
		int absResult = AbsDebugInfoStatus();
		
		return (absResult == ABS_STATUS_DEBUG_INFO_ENABLED) || (absResult == ABS_STATUS_DEBUG_INFO_ENABLED_WIFI);
	}

	private boolean IsCptvLogsEnabled()
	{
		int absResult = AbsDebugInfoStatus();
		
		return (absResult == ABS_STATUS_CPTV_LOGS_ENABLED) || (absResult == ABS_STATUS_CPTV_LOGS_ENABLED_WIFI);
	}

	private int AbsDebugInfoStatus()
	{
		// For example -5 becomes 5 and is treated like 5.
		return (mDebugInfoStatus < 0) ? (-1 * mDebugInfoStatus) : mDebugInfoStatus;
	}

	/**
	 * Keeps the first two colon fields of the part after ';'. For example "s;r:l:z" sets mGroupStr
	 * to "r:l"; the part before ';' and the third field are dropped. A null string, or a split
	 * that doesn't yield exactly two parts and then three fields, leaves mGroupStr unchanged.
	 */
	public void SetGroups(String servIpAndGroupStr)
	{
		if(servIpAndGroupStr != null)
		{
			ArrayList<String> dualGroups = WfStringUtils.Split(servIpAndGroupStr, ";");
			
			if(dualGroups.size() == 2)
			{
				ArrayList<String> groups = WfStringUtils.Split(dualGroups.get(1), ":");
				
				if(groups.size() == 3)
				{
					String remoteGroup = groups.get(0);
					String localGroup = groups.get(1);
					mGroupStr = remoteGroup + ":" + localGroup;
				}
			}
		}
	}	
	
	/**
	 * Adds the separator from Slash() only when path doesn't already end with it, so "/a" and
	 * "/a/" both give "/a/n" with '/' as separator. path must be non-empty, since its last
	 * character is read.
	 */
	private static String Fullname(String path, String name)
	{
		StringBuilder strBuilder = new StringBuilder(path);
		
		char slash = WeFiFileUtils.Slash();
		if(path.charAt(path.length() - 1) != slash)
		{
			strBuilder.append(slash);
		}
		
		strBuilder.append(name);
		
		return strBuilder.toString();
	}
	
	@Override
	public boolean IsSendingToHttpEnabled() 
	{
		// Sending to HTTP is currently disabled.
		return false;
	}
	
	@Override
	public void AddConcludedMeasure(StorageItemItf storageItem)
	{
		if(IsDebugInfoEnabled())
		{
			// critical zone begin
			synchronized(mLocker)
			{
				if(IsDebugInfoEnabled())
				{				
					int storageItemType = storageItem.GetStorageItemType();
					
					String fileName = WfStringUtils.NullString();
					
					// Types with no file mapped here keep the default name; they are logged but
					// not written.
					switch(TStorageItemType.fromIntToEnum(storageItemType))
					{
						case SIT_CELL_MEASUREMENT:    fileName = mCellSessionsFilePath;    break;
						case SIT_WIFI_MEASUREMENT:    fileName = mWifiSessionsFilePath;    break;
						case SIT_WIMAX_MEASUREMENT:   fileName = mWimaxSessionsFilePath;   break;
						case SIT_NO_CONN_MEASUREMENT: fileName = mNoConnSessionsFilePath;  break;
						case SIT_NO_RUNNING_MEASUREMENT: fileName = mNoRunSessionsFilePath;  break;
						default: break;
					}
					
					String storageItemTypeName = TStorageItemType.fromIntToEnum(storageItemType).name();
							
					WfLog.Debug(MODULE, "AddConcludedMeasure: storageItemType=" + storageItemTypeName + ", fileName=" + fileName);
	
					if(fileName != null)
					{		
						// The cast is outside the try, so any storageItem reaching this point must
						// be an MsrBase or the exception reaches the caller.
						MsrBase msrBase = (MsrBase)storageItem;
	
						FileMgrItf fileMgr = null;
						WfTextFileWriter fileWriter = null;				
						boolean needToAddTitleLine = false;
						
						try
						{
							fileMgr = FileGlobals.GetFactory().CreateFileMgr();
							fileMgr.Open();
							
							// Checked before OpenEx opens the file for appending, so the header
							// row is written only when the file is new and each CSV starts with
							// one header line.
							needToAddTitleLine = (fileMgr.FileExists(fileName) == false);
							
							fileWriter = WfTextFileWriter.Create(fileMgr);
							
							fileWriter.OpenEx(fileName, TOpenPos.END);
							if(needToAddTitleLine)
							{
								String headers = msrBase.GetHeadersCsvString();
								fileWriter.WriteLine(headers);
							}
							
							String csvMeasureStr = msrBase.ToCsvString();
							fileWriter.WriteLine(csvMeasureStr);
						}
						catch(Throwable exc)
						{
							// Any failure, including one from the measure's own CSV methods, is
							// logged and not rethrown.
							WfLog.Err(MODULE, "AddConcludedMeasure failed. fileName=" + fileName + ", error: " + exc.toString());
						}
						finally
						{
							// The writer, built on fileMgr, is closed before the manager.
							if(fileWriter != null)
							{
								try 
								{
									fileWriter.Close();
								}
								catch (IOException e) 
								{
									WfLog.Err(MODULE, "AddConcludedMeasure - close file failed, fileName=" + fileName + ", error: " + e.toString());
								}
							}
							
							if(fileMgr != null)
							{
							    fileMgr.Close();
							}							
						}
					}
				}
			}
			// critical zone end
		}
	}

	@Override
	public void AddSentMeasureId(long sentMeasuredId)
	{
		if(IsDebugInfoEnabled())
		{
			// critical zone begin
			synchronized(mLocker)
			{
				if(IsDebugInfoEnabled())
				{
					WfLog.Debug(MODULE, "AddSentMeasureId: connId==" + sentMeasuredId);
					
				
					// The line can be null when InitDirIfRequired has not run.
					if(mSentMeasuresLine == null)
					{
						mSentMeasuresLine = "";
					}
					// No separator before the first id; ids 7 then 9 give "7;9".
					String separator = (mSentMeasuresLine.equals("")) ? "" : ";";
					mSentMeasuresLine = mSentMeasuresLine + separator + sentMeasuredId;
				}
			}	
			// critical zone end		
		}		
	}

	@Override
	public void CloseSentMeasureIdsLine(String desc)
	{
		if(IsDebugInfoEnabled())
		{
			// critical zone begin
			synchronized(mLocker)
			{
				if(IsDebugInfoEnabled())
				{
					// With desc "D" and accumulated "7;9" the file gets "D: 7;9"; with nothing
					// accumulated it gets "D: NONE (only events)". The reset below starts the next
					// batch empty.
					if(mSentMeasuresLine == null || mSentMeasuresLine.equals(""))
					{   // no measures and events
						mSentMeasuresLine = "NONE (only events)";
					}
				
					mSentMeasuresLine = desc + ": " +  mSentMeasuresLine;				
					
					WfLog.Debug(MODULE, "CloseSentMeasureIdsLine: mSentMeasuresLine=" + mSentMeasuresLine);
					
					AddLineToFile(mSentMeasuresLine, mSentMeasuresFile);
					
					mSentMeasuresLine = "";
				}
			}
			// critical zone end
		}
	}
	
	@Override
	public void AddDebugInfoLine(String line)
	{
		if(IsDebugInfoEnabled())
		{
			// critical zone begin
			synchronized(mLocker)
			{
				if(IsDebugInfoEnabled())
				{
					AddLineToFile(line, mSpecialLogsFile);
				}
			}
			// critical zone end
		}		
	}
	
	@Override
	public void CopyFile(String srcFileFullPath)
	{
		if(IsDebugInfoEnabled())
		{
			// The name is parsed outside the lock since it touches no shared state; the copy keeps
			// the source's file name inside storage.
			String srcFileName = WeFiFileUtils.FileNameFromPath(srcFileFullPath);
			
			// critical zone begin
			synchronized(mLocker)
			{
				if(IsDebugInfoEnabled())
				{				
					CopyFile(srcFileFullPath, srcFileName);
				}
			}			
			// critical zone end
		}
	}

	@Override
	public void CopySpecialLog(String srcFileFullPath, String dstFilename)
	{
		// Gated on upload being enabled rather than on the debug status, and the caller chooses
		// the destination name.
		if(IsSendingToHttpEnabled())
		{
			// critical zone begin
			synchronized(mLocker)
			{
				if(IsSendingToHttpEnabled())
				{				
					CopyFile(srcFileFullPath, dstFilename);
				}
			}			
			// critical zone end
		}		
	}
	
	/**
	 * Copies into the storage folder joined with a literal "/". Only IOException is caught and
	 * logged; the manager is closed in every case.
	 */
	private void CopyFile(String srcFileFullPath, String dstFilename)
	{
		FileMgrItf fileMgr = null;
		
		try
		{
			fileMgr = FileGlobals.GetFactory().CreateFileMgr();
			fileMgr.Open();			
		    String dstFileName = mStoragePath + "/" + dstFilename;
			fileMgr.CopyFile(srcFileFullPath, dstFileName);
			
			WfLog.Debug(MODULE, "CopyFile: src=" + srcFileFullPath + ", dst=" + dstFileName);
		}
		catch(IOException exc)
		{
			WfLog.Err(MODULE, "Failed to copy file. src=" + srcFileFullPath + ", error: " + exc.toString());
		}
		finally
		{
			if(fileMgr != null)
			{
			    fileMgr.Close();
			}
		}
	}
	
	/**
	 * Opens its own manager and writer per call, appends one line prefixed with the local time
	 * string and "::", then closes both. Any Throwable from the write is logged rather than thrown
	 * to callers that hold mLocker.
	 */
	private static void AddLineToFile(String line, String fileName)
	{
		WfLog.Debug(MODULE, "AddLineToFile: fileName=" + fileName + ", line=" + line);
		
		WfTextFileWriter fileWriter = null;
		FileMgrItf fileMgr = null;

		try
		{
			fileMgr = FileGlobals.GetFactory().CreateFileMgr();
			fileMgr.Open();		    

			fileWriter = WfTextFileWriter.Create(fileMgr);

			fileWriter.OpenEx(fileName, TOpenPos.END);
							    
			String timedLine = NowStr() + ":: " + line;

			fileWriter.WriteLine(timedLine);
		}
		catch(Throwable exc)
		{
			WfLog.Err(MODULE, "AddLineToFile: Failed to add line to file. line=" + line + ", fileName=" + fileName + ", error: " + exc.toString());
		}
		finally
		{
			if(fileWriter != null)
			{
				try 
				{
					fileWriter.Close();
				} 
				catch (IOException e) 
				{
						WfLog.Err(MODULE, "AddLineToFile: Failed to close text writer. line=" + line + ", fileName=" + fileName + ", error: " + e.toString());
				}
			}

			if(fileMgr != null)
			{
			    fileMgr.Close();
			}
		}
	}

	/**
	 * The format comes from the time factory; FileTimeStr relies on it containing at least six
	 * non-digit characters.
	 */
	private static String NowStr()
	{
	    long now = Now();
	    String timeStr = TimeGlobals.GetFactory().TimeString(now);
	    return timeStr;
	}

	private static long Now()
	{
	    long now = TimeGlobals.GetFactory().LocalTime();
	    return now;
	}
	
	/**
	 * Acts only when the value changes. Any change, even between two enabled codes, deletes the
	 * whole root folder, dropping stored files and pending zips, and DeleteDir saves a next
	 * schedule of 0. The logger provider is told whether debug info is now on.
	 */
	public void SetEnabled(int isEnabled)
	{
		if(mDebugInfoStatus != isEnabled)
		{
			// critical zone begin
			synchronized(mLocker)
			{
				WfLog.Debug(MODULE, "DebugInfoStatus changed from " + mDebugInfoStatus + " to " + isEnabled);
				
				mDebugInfoStatus = isEnabled;
				
				boolean isLoggerEnabled = IsDebugInfoEnabled();
				
				mLoggerFilesProvider.ChangeLoggerProperties(isLoggerEnabled);
				
				DeleteDir(mRootDirPath);
							    
			    if(IsSendingToHttpEnabled())
			    {
			    	// Deletion comes first so the new status starts with empty folders and a fresh
			    	// schedule.
			    	InitDirIfRequired(0);
			    }
			}
			// critical zone end
		}		
	}
	
	/**
	 * Passing 0 makes ScheduleNextDelivery use the new interval as the delay from now. Not taken
	 * under mLocker.
	 */
	public void SetScheduleInterval(long interval)
	{
		if(interval != mScheduleInterval)
		{
			mScheduleInterval = interval;
			ScheduleNextDelivery(0);
		}
	}
	
	public void SaveToExtDir(boolean saveToExtDir)
	{
		mSaveToExtDir = saveToExtDir;
	}
	
	public void SetCnc(long newCnc)
	{
		WfLog.Debug(MODULE, "SetCnc: cnc=" + newCnc);
		mCnc = (int)newCnc;
	}
	
	/**
	 * Path fields are assigned before any folder call, so they are set even if a later step fails;
	 * failures are logged, not thrown.
	 */
	private void InitDirIfRequired(long nextSchedule)
	{	
		FileFactoryItf fileFactory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = null;

		try
		{
			fileMgr = fileFactory.CreateFileMgr();
			fileMgr.Open();
			
			char slash = WeFiFileUtils.Slash();
			
		    mWifiSessionsFilePath   = mStoragePath + slash + "WifiSessions.csv";
		    mCellSessionsFilePath   = mStoragePath + slash + "CellSessions.csv";
		    mWimaxSessionsFilePath  = mStoragePath + slash + "WimaxSessions.csv";
		    mNoConnSessionsFilePath = mStoragePath + slash + "NoConnSessions.csv";
		    mNoRunSessionsFilePath  = mStoragePath + slash + "NoRunSessions.csv";
			
		    mSpecialLogsFile = mStoragePath + slash + "SpecialLogs.txt";
		    mSentMeasuresFile = mStoragePath + slash + "SentMeasures.txt";
		    mSentMeasuresLine  = "";
		        
			boolean exists = fileMgr.FolderExists(mStoragePath);
				    	
			boolean zipFilesPathExists = fileMgr.FolderExists(mZipFilesDirPath); 

			WfLog.Debug(MODULE, "InitDirIfRequired: nextSchedule=" + nextSchedule + ", storagePathExists=" + exists + ", zipFilesPathExists=" + zipFilesPathExists);
		    WfLog.Debug (MODULE, "InitDirIfRequired: ** mWifiSessionsFilePath   = " + mWifiSessionsFilePath);
		    WfLog.Debug (MODULE, "InitDirIfRequired: ** mCellSessionsFilePath   = " + mCellSessionsFilePath);
		    WfLog.Debug (MODULE, "InitDirIfRequired: ** mWimaxSessionsFilePath  = " + mWimaxSessionsFilePath);
		    WfLog.Debug (MODULE, "InitDirIfRequired: ** mNoConnSessionsFilePath = " + mNoConnSessionsFilePath);
		    WfLog.Debug (MODULE, "InitDirIfRequired: ** mNoRunSessionsFilePath  = " + mNoRunSessionsFilePath);
			WfLog.Debug (MODULE, "InitDirIfRequired: ** mSpecialLogsFile        = " + mSpecialLogsFile);
			WfLog.Debug (MODULE, "InitDirIfRequired: ** mSentMeasuresFile       = " + mSentMeasuresFile);

			if(!exists)
			{
				fileMgr.MkDir(mStoragePath);
			}
					
			if(!zipFilesPathExists)
			{
				fileMgr.MkDir(mZipFilesDirPath);
			}
							
			// Construct passes the saved next time so it survives a restart; other callers pass 0,
			// meaning a full interval from now.
			ScheduleNextDelivery(nextSchedule);
		}
		catch(Throwable exc)
		{
			WfLog.Err(MODULE, "InitDirIfRequired failed, error: " + exc.toString());				
		}
		finally
		{
			if(fileMgr != null)
			{
			    fileMgr.Close();
			}
		}
	}
	
	/**
	 * Removes the given folder, then, whether or not removal succeeded, resets all path fields and
	 * the sent line and saves schedule 0. SetEnabled passes the root folder;
	 * CloseAndSendCollectedDebugInfo passes only storage, which keeps pending zips.
	 */
	private void DeleteDir(String rootDirPath)
	{
		FileFactoryItf fileFactory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = null;
		
		try
		{
			fileMgr = fileFactory.CreateFileMgr();
			fileMgr.Open();
			
			fileMgr.RmDir(rootDirPath);
			WfLog.Debug(MODULE, "DeleteDir: " + mRootDirPath + " deleted.");
		}
		catch(IOException exc)
		{
			WfLog.Err(MODULE, "DeleteDir failed due to exception: " + exc.getMessage());
		}
		finally
		{
			if(fileMgr != null)
			{
			    fileMgr.Close();
			}
		}
		
		mWifiSessionsFilePath   = WfStringUtils.NullString();
		mCellSessionsFilePath   = WfStringUtils.NullString();
		mWimaxSessionsFilePath  = WfStringUtils.NullString();
		mNoConnSessionsFilePath = WfStringUtils.NullString();
		mNoRunSessionsFilePath  = WfStringUtils.NullString();
		mSpecialLogsFile        = WfStringUtils.NullString();
		mSentMeasuresFile       = WfStringUtils.NullString();
		mSentMeasuresLine       = WfStringUtils.NullString();

		mScheduleSaver.SaveNextSchedule(0);
	}
	
	@Override
	public void timer_OnTime(Object context)
	{
		if(IsSendingToHttpEnabled())
		{
			CloseAndSendCollectedDebugInfo();
		}
	}
	
	/**
	 * Steps run in order: copy logger files into storage, zip storage, optionally copy the zip
	 * out, delete storage, rebuild folders and reschedule, then upload every pending zip.
	 */
	@Override
	public void CloseAndSendCollectedDebugInfo()
	{
		if(IsSendingToHttpEnabled())
		{
			WfLog.Debug(MODULE, "CloseAndSendCollectedDebugInfo: cnc=" + mCnc);
				
			if(mCnc != 0)
			{
				// Only the debug-info status copies logger files. The public CopyFile takes
				// mLocker itself, so this loop runs before the block below holds it.
				if(IsDebugInfoEnabled())
				{
					// Copy the logger files into the debug info storage
					ArrayList<String> logFiles = mLoggerFilesProvider.GetLogFiles();
					
					int logFilesCount = (logFiles != null) ? logFiles.size() : 0;
					
					for(int index  = 0; index < logFilesCount; index++)
				    {
						String logFileFullPath = logFiles.get(index);
						CopyFile(logFileFullPath);
				    }		
				}
				
				// critical zone begin
				synchronized(mLocker)
				{
				    if(IsSendingToHttpEnabled())
				    {				
				    	FileMgrItf fileMgr = null;
				    	String dstFile = WfStringUtils.NullString();
				    	
				    	try
				    	{
							char slash = WeFiFileUtils.Slash();
							
							// FileTimeStr turns a time string such as "1a2b3c4d5e6f" into
							// "1_2_3_4_5_6", giving "1_2_3_4_5_6_debugInfo.zip". If it throws, the
							// catch below logs it, no zip is made, and storage is still deleted
							// afterwards.
							String nowStr = FileTimeStr();
						    String debugInfoFileName = nowStr + "_debugInfo.zip";
				    	    dstFile = mZipFilesDirPath + slash + debugInfoFileName;
					    									
							fileMgr = FileGlobals.GetFactory().CreateFileMgr();
							fileMgr.Open();
							
						    // Zip the accumulated files of the storage folder
						    if(fileMgr.FolderExists(mStoragePath))
						    {						    	
							    fileMgr.CreateZip(dstFile, mStoragePath);
							    // The copy to the external folder happens only when the zip was
							    // actually created.
							    if(fileMgr.FileExists(dstFile))
							    {
								    WfLog.Debug(MODULE, "CloseAndSendCollectedDebugInfo: zip file created: dstFile=" + dstFile + ", mStoragePath=" + mStoragePath);
								    
								    if(mSaveToExtDir)
								    {
								    	if(mTmpExtDir != null)
								    	{
									    	// The external folder is created on demand before the
									    	// copy.
									    	if(fileMgr.FolderExists(mTmpExtDir) == false) // No tmp folder, create it
									    	{
									    		fileMgr.MkDir(mTmpExtDir);
									    	}
											String sdCardDstFile = mTmpExtDir + slash + debugInfoFileName;
									    	fileMgr.CopyFile(dstFile, sdCardDstFile);
										    WfLog.Debug(MODULE, "Timer_OnTime: zip file copied: from: " + dstFile + ", to: " + sdCardDstFile);				    
								    	}
								    }
							    }
						    }
				    	}
						catch(Throwable exc)
						{
							WfLog.Err(MODULE, "Timer_OnTime: Failed to zip file. dstFile=" + dstFile + ", mStoragePath=" + mStoragePath + ", error: " + exc.toString());
						}
				    	finally
				    	{
				    		if(fileMgr != null)
				    		{
				    		    fileMgr.Close();
				    		}
				    	}						    
				    }
				}
				// critical zone end
								    
				DeleteDir(mStoragePath);
			}
    
		    // Recreates the storage folder and path fields that DeleteDir reset and restarts the
		    // timer with the full interval.
		    InitDirIfRequired(0);
		    
		    String reason = "CloseCollectedDebugInfo";
		    // Uploads every file in the zip folder, including zips left from earlier rounds.
		    IssueHttpPost(reason);
		}
	}	
	
	public void IssueHttpPost(String reason)
	{
		if(IsSendingToHttpEnabled())
		{
			int status = AbsDebugInfoStatus();
			
	        // After dropping the sign, status 2 or 5 sends on any connection, while 4 or 6 needs
	        // mHasWiFiIpConnection; -4 behaves like 4.
	        if(mHasWiFiIpConnection || (status == ABS_STATUS_DEBUG_INFO_ENABLED) || (status == ABS_STATUS_CPTV_LOGS_ENABLED))
	        {
	        	int filesCount;
	        	ArrayList<DirEntryElement> fileItems = null;
	        	
				// critical zone begin
				synchronized(mLocker)
				{
					WfLog.Debug(MODULE, "mHttpPostProgressCount, check when equals to " + mHttpPostProgressCount);
					
				    // Enumeration and the counter update happen together under the lock, so two
				    // callers can't both start a batch.
				    if((mHttpPostProgressCount == 0))
				    {
				    	fileItems = EnumarateFiles();
					    filesCount = (fileItems != null) ? fileItems.size() : 0;
					    
					    if(filesCount > 0)
					    {
					    	mHttpPostProgressCount = filesCount;
					    	WfLog.Debug(MODULE, "mHttpPostProgressCount, set to " + mHttpPostProgressCount);
					    }
				    }
				    else
				    {
				    	// While a batch is outstanding nothing is enumerated or sent.
				    	filesCount = 0;
				    }
				}
				// critical zone end				    	

			    String filesList = WfStringUtils.NullString();			    	
			    	
			    if(filesCount > 0)
				{				    	
			    	String scriptUrl = mScheduleSaver.BuildUrl("logs.example", "ctlClient/clientLog.php");
			    	// One observer, made with this manager, is shared by every post in the batch.
			    	WfDebugInfoFileUploadResult dummyClientObs = WfDebugInfoFileUploadResult.Create(this);			    		
				    	
				    StringBuilder filesListStringBuilder = new StringBuilder();					    
			    								    
				    WfPackageItf pkg = WfBehaveMeta.GetCurrnetPackage_CALLSBACK();
			    
					String cnc = Integer.toString(mCnc);
					String version = pkg.WeFiEngineVersion().toString();
					// Any status other than 2 or 4, including 5 and 6, is labelled "CptvLogs".
					String type    = IsDebugInfoEnabled() ? "DebugInfo" : "CptvLogs";
					String servId  = pkg.ServerId();
					String domain  = pkg.Domain();
					String group   = mGroupStr;
			    	
				    for(int index  = 0; index < filesCount; index++)
				    {
				    	DirEntryElement dirEntryElement = fileItems.get(index);
				    	
				    	if(dirEntryElement.IsFile())
				    	{
				        	// A fresh client per file, requested for the Wi-Fi connection type.
				        	WfHttpClientItf client = WfNetGlobals.AllocateHttpClient(TConnType.CNT_WIFI, TFloodgation.FGN_NONE, true);
				        			
				    		String srcFileName    = dirEntryElement.GetName();
		    	            String srcFileFullPath  = Fullname(mZipFilesDirPath, srcFileName); 	    	            	
	    			    		
	    	                // A ';' goes before each entry except the first, giving "a.zip;b.zip".
	    	                if(index > 0)
	    	                {
	    	                	filesListStringBuilder.append(";");		
	    	                }    		                
	    		                 		                
	    	                filesListStringBuilder.append(srcFileName);  // For logging the accumulated files list
	    	                				    		            
	    			        client.SetRequestProperty("Filename",   srcFileName);
	    			        client.SetRequestProperty("Cnc",        cnc);
	    			        client.SetRequestProperty("Version",    version);
	    			        client.SetRequestProperty("Type",       type);
	    			        client.SetRequestProperty("ServerId",   servId);                                
	    			        client.SetRequestProperty("Domain",     domain);
	    			        client.SetRequestProperty("Group",      group);
	                                	    			        
				    		try
				    		{
	                            WfHttpDataSupplierItf dataSupplier = WfHttpFileSupplier.CreateItf(srcFileFullPath);
	                                    
	                            // The upload carries the raw zip bytes read from its full path
	                            // under the zip folder.
	                            client.IssueHttpPost(scriptUrl, "binary/octet-stream", dataSupplier, dummyClientObs, 
	                                        FILE_UPLOAD_TIMEOUT_MILLI, null, null);
				    		} 
				    		catch (WfException exc) 
				    		{
				    			// Report the failed upload to the completion handler
				    			BehaviorFileUploadStatus_OnComplete("HttpClient.UploadFile exception: " + exc.getMessage());
				    		}
				    	}
				    }
				    
				    filesList = filesListStringBuilder.toString();
				    
		    		WfLog.Debug(MODULE, "IssueHttpPost called,url=" + scriptUrl + 
			    		    		    ", Properties: {" +
			    		    		    "Cnc=" + cnc + ", Version=" + version + ", Type=" + type + ", ServerId=" + servId + ", Domain=" + domain + ", Group=" + group + "}" +
			    		    		    ", Reason=" + reason +
			    		    		    ", FilesListSize=" + filesCount + "<" + filesList + ">");				    		
			    	}
	        }
		}	
	}
	
	public void SetHasWiFiIpConnection(boolean hasWiFiIpConnection)
	{
		mHasWiFiIpConnection = hasWiFiIpConnection;
	}
	
	/**
	 * Lists only files in the zip folder; returns null if enumeration throws, and callers count
	 * null as zero files.
	 */
	private ArrayList<DirEntryElement> EnumarateFiles()
	{
		ArrayList<DirEntryElement> filesItems = null;
		FileMgrItf fileMgr = null;
		
		try
		{
			fileMgr = FileGlobals.GetFactory().CreateFileMgr();
			fileMgr.Open();
			    
			WfLog.Debug(MODULE, "Enumerating files in DebugInfoZipFiles folder");
			filesItems = fileMgr.EnumFolderContents(mZipFilesDirPath, TDirEntryFilter.FILES_ONLY);
		}
		catch(IOException exc)
		{
			WfLog.Warn(MODULE, "Exception during file enumeration: " + exc.getMessage());
		}
		finally
		{
			if(fileMgr != null)
			{
				fileMgr.Close();
			}
		}
		
		return filesItems;
	}
	
	/**
	 * Treats the trimmed message as a file name in the zip folder, so " x.zip " deletes
	 * zipFiles/x.zip if it exists. The exception text passed from IssueHttpPost names no such
	 * file, so it is only logged, but the counter is still lowered.
	 */
	@Override
	public void BehaviorFileUploadStatus_OnComplete(String resultMessage)
	{
		String trimmedMessage = resultMessage.trim();
		
	    String fileName = Fullname(mZipFilesDirPath, trimmedMessage);
	    
		FileMgrItf fileMgr = null;
		
		try
		{
			fileMgr = FileGlobals.GetFactory().CreateFileMgr();
			fileMgr.Open();
		    
		    if(fileMgr.FileExists(fileName))    			    
			{
				fileMgr.DeleteFile(fileName);
			    WfLog.Debug(MODULE, "FileUpload_OnComplete file uploaded and deleted: " + fileName);
			}
		    else
		    {
		    	WfLog.Err(MODULE, "FileUpload_OnComplete failed, resultMessage: " + resultMessage);
		    }
		    							    	        
		    synchronized(mLocker)
		    {
		    	// Lowered only when the file checks above didn't throw.
		    	mHttpPostProgressCount--;
		    	WfLog.Debug(MODULE, "mHttpPostProgressCount, decrease to " + mHttpPostProgressCount);
		    }			    	
		}
		catch(Throwable exc)
		{
			WfLog.Err(MODULE, "FileUpload_OnComplete failed, error: " + exc.toString());				
		}
		finally
		{
			if(fileMgr != null)
			{
			    fileMgr.Close();
			}
		}
	}

	/**
	 * Copies digits from NowStr and turns each non-digit into '_' until the sixth non-digit, which
	 * ends the result. "1a2b3c4d5e6f" gives "1_2_3_4_5_6"; adjacent non-digits each count, so
	 * "1ab2" contributes "1__2". Fewer than six non-digits throws, as with "1a2b3c4d5e6", which
	 * has five.
	 */
	private String FileTimeStr() throws WfException
	{
	    String now = NowStr();
	    
	    StringBuilder tokens = new StringBuilder("");
	    int len = now.length();
	    int cnt = 0;
	    final int tokensNum = 6; // expected number of numeric elements

	    for (int i = 0;i < len && cnt < tokensNum;i++)
	    {
	    	char c = now.charAt(i);
	    	if (c >= '0' && c <= '9')
	    	{
	    		tokens.append (c);
	    	}
	    	else 
	    	{
	    		cnt++;
	    		if(cnt == tokensNum)
	    		{
	    			break;
	    		}
	    		
	    		tokens.append ('_');
	    	}
	    }
	    
	    if (cnt != tokensNum)
	    {
	    	StringBuilder excMsg = new StringBuilder("Time string \"");
	    	excMsg.append(tokens).append("\": expected").append(tokensNum).append(" elements but found only ").append(cnt);
	        throw new WfException(excMsg.toString());
	    }
	    
	    return tokens.toString();
	}
	
	/**
	 * Delay rules with now = 100000: nextSchedule 0 uses mScheduleInterval; 160000 gives delay
	 * 60000; 40000 is past, so delay 30000. The saved time is now plus the delay, 160000 or 130000
	 * in those cases. Only WfException is caught.
	 */
	private void ScheduleNextDelivery(long nextSchedule)
	{
		try
		{
			mScheduleTimer.Cancel();
			
			long nextScheduleDelay = mScheduleInterval;
			
			long now = Now();
			
			if(nextSchedule > 0)
			{
				if(nextSchedule > now)
				{
					nextScheduleDelay = nextSchedule - now;
				}
				else
				{
					nextScheduleDelay = 30 * 1000;
					nextSchedule = now + nextScheduleDelay;
				}
			}
			
			WfLog.Debug(MODULE, "ScheduleNextDelivery: nextSchedule=" + nextSchedule + ", delay=" + nextScheduleDelay);
			
			// Started before saving, so the persisted time matches the timer actually running.
			mScheduleTimer.Start(nextScheduleDelay, this, null);
			
			// Persist the time of the next scheduled delivery
			mScheduleSaver.SaveNextSchedule(now + nextScheduleDelay);
		} 
		catch (WfException e) 
		{
			WfLog.Err(MODULE, "ScheduleNextDelivery failed due to a CreateTimer exception: " + e.getMessage());
		}
	}	
}
