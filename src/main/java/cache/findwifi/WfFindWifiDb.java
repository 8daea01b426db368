/*
 * Keeps a writable SQLite database of Wi-Fi places built from downloaded server files, and answers
 * place searches by merging it with a separately copied provider file and with user-saved results.
 * The expected call order is Create, then OpenForUpdate, which opens or creates the database and
 * on first run may replace an incompatible one, then IntegrateFiles. IntegrateFiles deletes rows
 * of pids that are no longer handled, refreshes keep times, copies provider files, and
 * bulk-inserts each server file's places, recording every file's state in the pids table.
 * SearchRecords reads the inherited data, the provider reader and the saved rows, removes
 * duplicates, sorts, and trims to a limit. IsPidSearchGridUpdated reads the pids table to judge
 * freshness. mDb and mFwProviderGlobalFile are the state shared between these paths.
 */
package cache.findwifi;

import cache.WeFiComCacheUtils;
import cache.WfActionsHolder;
import cache.WfFileActionHolder;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.sqlite.WfSqliteValue;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TFileStatus;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import find.TFindWifiResultType;
import find.WfWifiPlaceItf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

// This class manages the local cache of Find Wi-Fi. It allows searching records
public class WfFindWifiDb extends WfFindWifiFileReader
{
	/**
	 * Cap on rows in saved_searches. SaveWiFiSearchResults counts the saved rows once, before a
	 * batch, and refuses the whole batch when the count is already at or above this value.
	 */
	private static final int USER_CACHE_SIZE_LIMIT = 50000;
	/**
	 * Upper bound on search results. SearchLimit uses it in place of a missing, zero, negative or
	 * larger requested maximum.
	 */
	private static final int  HARD_RESULT_LIMIT = 1000;
	private static final String module = "FindWifi";
	/**
	 * Relative names that IsFwProviderFile matches exactly. Files with these names are copied to
	 * mFwProviderFilename instead of being inserted row by row.
	 */
	private static final String FW_TWC_BIN = "FW_TWC.bin";
	private static final String FW_TRUCONNECT_BIN = "FW_TruConnect.bin"; 
	/**
	 * The open database. It is null until DoOpenForUpdate succeeds and is null again after Close.
	 * The writing methods throw IllegalStateException when it is null or closed.
	 */
	private WfSqliteDbItf mDb;
	/**
	 * Set true only when DoOpenForUpdate keeps a compatible file or creates a new one. It stays
	 * false when an incompatible file was deleted and recreated.
	 */
	private boolean mDataExists;
	/**
	 * Reader over the copied provider file. IntegrateFiles resets it to null and
	 * HandleFwProviderFile rebuilds it. SearchRecords uses it only when it is non-null and reports
	 * no error.
	 */
	private WfFindWifiFileReader mFwProviderGlobalFile;
	/**
	 * Destination path for provider-file copies, built by Create as the folder followed by
	 * "provider.bin".
	 */
	private String mFwProviderFilename;
	/**
	 * Pid whose pids row IsPidSearchGridUpdated reads as the global entry. Construct sets it to 0.
	 */
	private Integer mGlobalPid;
	/**
	 * True until the first DoOpenForUpdate. Only on that call is an existing file checked for
	 * compatibility.
	 */
	private boolean mFirstRun;
	
	/**
	 * Copies a provider file from an older location into fwProviderFileRoot under the same file
	 * name, creating the folder if it is missing. The copy happens only when NewFileIsMoreRecent
	 * approves it. A null old path does nothing. An IOException is rethrown as WfException, and
	 * the file manager is closed in every case.
	 */
	public static void UpgradeFwProviderFile(final String fwProviderFileRoot, final String oldFwProviderFilePath) throws WfException
	{
		if (oldFwProviderFilePath==null)
		{
			return;
		}
		// The root is prepended without adding a separator, so it must already end with '/' for
		// the result to be a path inside it.
		StringBuilder fwProviderFilePathBld= new StringBuilder(fwProviderFileRoot);
		int lastSlash=oldFwProviderFilePath.lastIndexOf('/');
		int len= oldFwProviderFilePath.length();
		
		String fwProviderFileName="Unknown";
		// A name is taken only when a slash appears after index 0 and at least one character
		// follows it. For example, "/a/b/x.bin" has lastSlash 4 and len 10, which gives "x.bin".
		// The paths "x.bin", "/x.bin" and "a/" all fall back to "Unknown".
		if ((lastSlash>0) && ((len-lastSlash)>1))
		{
			fwProviderFileName=oldFwProviderFilePath.substring(lastSlash+1, len);
		}
		
		WfLog.Debug(module, "UpgradeFwProviderFile " + oldFwProviderFilePath + " fwProviderFileName=" + fwProviderFileName +
				",lastSlash=" + lastSlash + ",filePathLength=" + len );
		
		fwProviderFilePathBld.append(fwProviderFileName);
		String newFwProviderFilePath= fwProviderFilePathBld.toString();
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		try {	
			fileMgr.Open();
			// The order of arguments is (target, source). The copy happens when the target is
			// missing and the source exists, or when both exist and the source carries the larger
			// server timestamp.
			if (NewFileIsMoreRecent(fileMgr, newFwProviderFilePath, oldFwProviderFilePath))
			{
				if (!fileMgr.FolderExists(fwProviderFileRoot))
				{
					fileMgr.MkDir(fwProviderFileRoot);
				}
				fileMgr.CopyFile(oldFwProviderFilePath, newFwProviderFilePath);
			}
		}
		catch (IOException ex)
		{
			throw new WfException (ex.toString());
		}finally
		{
			Close(fileMgr);
		}
	}

/**
 * Builds the central database path as folder + "fwcentral.bin" and the provider path as folder +
 * "provider.bin", so the folder must end with a separator. Nothing is opened here; the caller must
 * call OpenForUpdate before integrating, saving or clearing.
 */
public static WfFindWifiDb Create(final String fwCacheFolder,  boolean firstRun)
{
	StringBuilder fileNameBld= new StringBuilder(fwCacheFolder);
	String centralFileName= fileNameBld.append("fwcentral.bin").toString();
	// A fresh builder is needed because append changed the first builder, which already holds the
	// central file name.
	fileNameBld= new StringBuilder(fwCacheFolder);
	String fwProviderFileName= fileNameBld.append("provider.bin").toString();
	WfFindWifiDb fwDbFile= new WfFindWifiDb(centralFileName, fwProviderFileName, firstRun);
	fwDbFile.Construct();
	return fwDbFile;
}
	
	private void Construct()
	{
		mGlobalPid=0;
	}

	/**
	 * Only Create calls this, and Create follows it with Construct.
	 */
	private WfFindWifiDb( final String fullPath, final String fwProviderFileName, boolean firstRun)
	{
		super( fullPath, false);
		mFwProviderFilename=fwProviderFileName;
		mFirstRun=firstRun;
	}
	
	public boolean DataExists()
	{
		return mDataExists;
	}
	
	/**
	 * Throws if a database is already open. Otherwise it passes on DoOpenForUpdate's result, which
	 * is false only when an incompatible existing file was replaced during the first run and true
	 * in every other case.
	 */
	public boolean OpenForUpdate( FileMgrItf fileMgr) throws IOException, Exception
	{
		if (IsOpen()) throw new IllegalStateException ("File already open");
		// Existence must be tested before OpenOrCreateWriteable runs, because that call creates
		// the file.
		boolean fileIsNew= !fileMgr.FileExists(mFullPath);
		return DoOpenForUpdate(fileMgr,!fileIsNew);
	}

	/**
	 * Any exception from the database's IsOpen is swallowed and reported as closed.
	 */
	private boolean IsOpen()
	{
		
		boolean open=false;
		try
		{
			if (mDb!= null && mDb.IsOpen()){open=true;}
		}catch (Exception e)
		{			
		}
		return open;
	}
	
	
	/**
	 * The order matters. Stale rows are removed and keep times are refreshed first; both steps
	 * throw if the database is closed and do nothing when outActions is null. Unless
	 * serverListOnly is set, each file is then copied as a provider file or inserted as a server
	 * file. A server file that fails is reported and the loop moves on. Download requests still
	 * pending after the loop are recorded as not updated.
	 */
	public void IntegrateFiles( ArrayList<WfFindWifiFileReader> files, 
			boolean serverListOnly,
			WfActionsHolder outActions) throws Exception
	{
		WfLog.Debug(module, "Integrating " + files.size() + " files");
		DeleteEntriesOfRemovedPids(files, outActions);
		UpdatePidsKeepTime(files, outActions);
		
		if (!serverListOnly)
		{
			// Cleared so that a provider reader from an earlier run is not kept when this list
			// holds no provider file.
			mFwProviderGlobalFile=null;
		
			// Requested downloads keyed by relative name. Entries are removed from this map as
			// files are handled, and whatever is left afterwards is treated as a failed download.
			// Null when outActions is null.
			Map<String,String> failedDownloads=GetDownloadRequestsOrNull(outActions);
			
			int numFiles= files.size();
			for (int index=0;index<numFiles;++index)
			{
				WfFindWifiFileReader file= files.get(index);
				if (IsFwProviderFile(file))
				{
					HandleFwProviderFile(file);
					// Removal happens even when HandleFwProviderFile caught a failure, because
					// that method does not throw.
					RemoveFileFromDownloadRequests(file, failedDownloads);
				}
				else
				{
					try
					{
						// AddServerFile removes its file from the pending map only after its
						// transaction commits. When it throws, the file stays pending and is later
						// inserted as not updated.
						AddServerFile( file, failedDownloads);
					}
					catch (Exception ex)
					{
						WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, ex, 
								": Failed to add Find Wi-Fi file " + file.GetRelativeName());
					}
				}
			}
			
	
			HandleLeftDownloadRequests(failedDownloads);
		}
		
	}
	
	private Map<String,String> GetDownloadRequestsOrNull(WfActionsHolder actionsHolder)
	{
		if (actionsHolder!=null)
		{
			return actionsHolder.GetDownloadRequests();
		}
		else
		{
			return null;
		}
	}	
	
	
	/**
	 * Inserts one pids row per remaining key, each with the same current GMT time and
	 * FST_FILE_NOT_UPDATED, inside one transaction. The pid comes from GetFileId, so a key with no
	 * numeric pid produces pid 0. A null map does nothing. An insert failure propagates.
	 */
	private void HandleLeftDownloadRequests(Map<String,String> failedDownloads) throws Exception
	{
		//insert records to pids table with updated false and status false
		if (failedDownloads!=null)
		{
			WfHashMapIterator<String,String> iter= new WfHashMapIterator<String,String>(failedDownloads);
			long currTime=WfFindWifiDb.GmtTime();
			mDb.BeginTransaction();
	        try
	        {
	        	WfLog.Debug(module,"Inserting an un sussecfull files download request: " + failedDownloads.size());
				while ( iter.hasNext())
				{
					Map.Entry<String,String> entry= iter.next();
					String entryKey=entry.getKey();
					int pid=GetFileId(entryKey);
					Map<String,WfSqliteValue> values= CreatePidRow( pid, currTime,TFileStatus.FST_FILE_NOT_UPDATED);
					mDb.Insert("pids", values);
					WfLog.Debug(module,"Inserting file pid " + pid + " as not updated to pids table since download failed");
				}
				// Marked successful only after every insert has run. If any insert throws,
				// EndTransaction runs without this mark.
				mDb.SetTransactionSuccessful();
	        }
	        finally
	        {
	        	mDb.EndTransaction();
	        }
		}
	}
	
	private void RemoveFileFromDownloadRequests(WfFindWifiFileReader file,Map<String,String> downloadRequest)
	{
		if (downloadRequest!=null)
		{
			String fileName=file.GetRelativeName();
			downloadRequest.remove(fileName);
		}
	}
	
	/**
	 * Makes an exact, case-sensitive comparison of the relative name with the two provider names.
	 */
	public static boolean IsFwProviderFile(final WfFindWifiFileReader file)
	{
		String relativeName=file.GetRelativeName();
		boolean result=relativeName.equals(FW_TWC_BIN)||(relativeName.equals(FW_TRUCONNECT_BIN));
		return result;
	}
	
	//delete records whos pid no longer exists
	private void DeleteEntriesOfRemovedPids( ArrayList<WfFindWifiFileReader> files, WfActionsHolder outActions) throws Exception
	{
		// This check happens before the null-actions return, so IntegrateFiles throws on a closed
		// database even when it has no actions to apply.
		if ((mDb == null) || !mDb.IsOpen())
		{
			throw new IllegalStateException(this.getClass().getSimpleName() + ": Cannot add server file because database is closed");
		}
		if (outActions==null)
		{
			return;
		}
		// The clause keeps only the rows of handled files. For example, handled pids 12 and 40
		// give "pid<>12 AND pid<>40", which deletes every row with any other pid, including rows
		// of unhandled files. With no handled file, WfStringUtils.NullString() is passed on
		// unchanged.
		String whereClause=BuildRemoveIrrelevant(files);
		WfLog.Debug(module, "Removing entries of non-existing PIDS: " +
				"whereClause=" + whereClause );
		// Place rows are deleted before pids rows. Each delete only reports its own failure, so
		// the second delete still runs when the first fails.
		RemoveOldEntriesFromTable("place",whereClause);
		RemoveOldEntriesFromTable("pids",whereClause);
	}
	
	/**
	 * A failure is sent to a crash report and swallowed, so the caller continues.
	 */
	private void RemoveOldEntriesFromTable(final String tableName, final String whereClause)
	{
		try{
			 mDb.Delete(tableName,whereClause);
		}
		catch (Exception ex)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, ex, 
					"Failed to remove old entries from Find Wi-Fi DB table " + tableName  +
					",whereClause=" + whereClause );
		}
	}	
	
	/**
	 * Refreshes keep times and then inserts rows for empty files. Both steps require a non-null
	 * outActions.
	 */
	private  void UpdatePidsKeepTime(ArrayList<WfFindWifiFileReader> files, WfActionsHolder outActions) throws Exception
	{
		if ((mDb == null) || !mDb.IsOpen())
		{
			throw new IllegalStateException(this.getClass().getSimpleName() + ": Cannot update pids table because database is closed");
		}
		if (outActions==null)
		{
			return;
		}
		
		DoUpdatePidsKeepTime( files, outActions);
		InsertEmptyPids(outActions);
	}	
	
	/**
	 * For each file whose keep flag is set, updates its pids row with last_update set to now and
	 * updated set to the status found in the keep actions under its relative name. A file missing
	 * from that map gets 0. A failed update is only reported, and the transaction is still
	 * committed. Null keep actions mean no updates.
	 */
	private  void DoUpdatePidsKeepTime(ArrayList<WfFindWifiFileReader> files, WfActionsHolder outActions) throws Exception
	{
		//update last update change for keep
		int numFiles= files.size();
		Map<String,WfFileActionHolder> keepActions = outActions.GetKeepActions();
		if (keepActions== null)
		{
			WfLog.Debug(module, "Exiting DoUpdatePidsKeepTime - no keep actions");
			return;
		}
        mDb.BeginTransaction();
        try
        {
			for (int index=0;index<numFiles;++index)
			{
				WfFindWifiFileReader file= files.get(index);
				if (file.GetKeepFlag())
				{
					String relativeFileName= file.GetRelativeName();
					// The clause is the fixed string "pid=?". CreateSingleWhereArgs fills its one
					// placeholder with the file id.
					String whereClause=CreatePidSingleWhereClause();
					ArrayList<String> whereArgs=CreateSingleWhereArgs(file);
					WfLog.Debug(module,"Updating PIDS entries last update time and updated value: " +
							"whereClause=" + whereClause);
					if (whereClause!=null)
					{
						Map<String,WfSqliteValue> values = GetPidUpdateValue(keepActions,relativeFileName);
						try
						{
							int numpdated= mDb.DoUpdate("pids", values, whereClause, whereArgs);
							WfLog.Debug(module, "Number of updated PIDs:" + numpdated);
						}
						catch (Exception ex)
						{
							WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, ex, ": Failed to update pids last update time and value");
						}
					}
				}
			}
			mDb.SetTransactionSuccessful();
        }
        finally
        {
        	mDb.EndTransaction();
        }
	}
	
	/**
	 * Inserts one FST_FILE_UPDATED row with the current GMT time for each name returned by
	 * GetEmptyActions, all in one transaction. The pid is parsed by GetFileId. A null list inserts
	 * nothing.
	 */
	private void InsertEmptyPids( WfActionsHolder actionsHolder) throws Exception
	{
		//insert records of empty files to pids table as updated

		if (!actionsHolder.HasEmptyFiles())
		{
			WfLog.Debug(module,"No empty pids to insert, returning.");
		}
		
		ArrayList<String> emptyFiles= actionsHolder.GetEmptyActions();
		if (emptyFiles!=null)
		{
			int numFiles= emptyFiles.size();
			long currTime=WfFindWifiDb.GmtTime();
        	try
            {
        		mDb.BeginTransaction();
				for ( int index=0;index<numFiles;++index)
				{
					String emptyFileNameKey=emptyFiles.get(index);
					int pid=GetFileId(emptyFileNameKey);
					WfLog.Debug(module,"Inserting empty pid " + pid);
					Map<String,WfSqliteValue> values= CreatePidRow( pid, currTime, TFileStatus.FST_FILE_UPDATED);
					mDb.Insert("pids", values);
				}
				mDb.SetTransactionSuccessful();
            }
            finally
            {
            	mDb.EndTransaction();
            }
		}

	}
	
	/**
	 * Extracts the pid text with WeFiComCacheUtils.GetPidFromFwFile and parses it. Text that is
	 * non-numeric or null raises NumberFormatException, so the method returns 0.
	 */
	private int GetFileId(String fileName)
	{
		int fileId=0;
		String fileIdStr= WeFiComCacheUtils.GetPidFromFwFile(fileName);
		try
		{
			fileId=Integer.parseInt(fileIdStr);
		}
		catch (NumberFormatException ex)
		{}	
		return fileId;
	}
	
	private static String CreatePidSingleWhereClause()
	{
		StringBuilder whereClause= new StringBuilder("");
		whereClause.append( "pid" );
		whereClause.append("=?");
		return whereClause.toString();
	}
	
	/**
	 * Returns a single decimal string for the file id. For example, id 57 gives ["57"].
	 */
	private ArrayList<String> CreateSingleWhereArgs( WfFindWifiFileReader file)
	{
		ArrayList<String> whereArgs=new ArrayList<String>(0);
		int whereArgsFileId=file.GetFileId();
		whereArgs.add("" + whereArgsFileId);
		return whereArgs;
	}
	
	/**
	 * Only last_update and updated are set. The pid column is left unchanged because the row is
	 * selected through the where clause.
	 */
	private Map<String,WfSqliteValue> GetPidUpdateValue(Map<String,WfFileActionHolder> keepActions, final String fileName)
	{
	Map<String,WfSqliteValue> values= BaseUtilExt.createMap();
	int updateValue=GetUpdatedValue(keepActions,fileName);
	long currTime= GmtTime();
	SetValue(values,"last_update" , currTime);
	SetValue(values,"updated" ,updateValue);
	return values;
	}
	
	/**
	 * Returns 0 when no keep action exists for the name; otherwise it returns the action's status
	 * as an integer.
	 */
	private static int GetUpdatedValue(Map<String,WfFileActionHolder> keepActions, final String fileName)
	{
		int updatedValue=0;
		WfFileActionHolder value= keepActions.get(fileName);
		if (value!=null)
		{
			updatedValue=value.mFileStatus.FromEnumToInt();
		}
		return updatedValue;
	}
	
	/**
	 * Skips files that are already handled. Otherwise it loads every record of the file (null
	 * criteria) and inserts each one as a place row tagged with the file id, plus one
	 * FST_FILE_UPDATED pids row, committing them together only if all succeed. Only after that
	 * does the file leave the pending map and get marked handled.
	 */
	private void AddServerFile( WfFindWifiFileReader file, Map<String,String> downloadRequest) throws Exception
	{
		if ((mDb == null) || !mDb.IsOpen())
		{
			throw new IllegalStateException(this.getClass().getSimpleName() + ": Cannot add server file because database is closed");
		}
		if (file.IsHandled())
		{
			WfLog.Debug(module,"File " + file.GetRelativeName() + " already handled before");
			return;
		}
		ArrayList<WfWifiPlaceRecord> records = file.SearchRecords(null);
		int fileId=file.GetFileId();
		long currTime=WfFindWifiDb.GmtTime();
		int numRecords= records.size();
		WfLog.Debug(module,"Adding records from " + file.GetRelativeName()  + ": num=" + numRecords);
        mDb.BeginTransaction();
        try
        {
			for ( int index=0;index<numRecords;++index)
			{
				WfWifiPlaceRecord record= records.get(index);
				Map<String,WfSqliteValue> values= WfFindWifiDb.RecordToValues( record, fileId);
				mDb.Insert("place", values);
			}
			Map<String,WfSqliteValue> values= CreatePidRow( fileId, currTime,TFileStatus.FST_FILE_UPDATED);
			mDb.Insert("pids", values);
			mDb.SetTransactionSuccessful();
        }
        finally
        {
        	mDb.EndTransaction();
        }

		RemoveFileFromDownloadRequests(file, downloadRequest);
		// Marking happens after the commit. A failure to mark is only reported.
		WfFindWifiDb.MarkServerFileAsHandled(file);
	}
	
	/**
	 * For example, pid 57, time t and FST_FILE_UPDATED give {pid: 57, last_update: t, updated:
	 * FST_FILE_UPDATED as an int}.
	 */
	private Map<String,WfSqliteValue>  CreatePidRow(int pid, long timeVal,TFileStatus updated)
	{
		Map<String,WfSqliteValue> values= BaseUtilExt.createMap();
		SetValue(values,"pid" , pid);
		SetValue(values,"last_update" , timeVal);
		SetValue(values,"updated" , updated.FromEnumToInt());
		return values;
	}
	
	/**
	 * When the file is not yet handled, copies it to the provider path, inserts a pids row and
	 * marks it handled. Any Throwable is reported and the method returns early, so no reader is
	 * built. When the file was already handled, or after a successful copy, a new reader is
	 * created over the provider path.
	 */
	private void HandleFwProviderFile( WfFindWifiFileReader file)
	{
		if (file.IsHandled())
		{
			WfLog.Debug(module,"File " + file.GetRelativeName() + " already handled before");
		}
		else
		{
			// Cleared before copying. On failure it stays null.
			mFwProviderGlobalFile=null;
			try
			{
				CopyFwProviderFile(file);
				long currTime=WfFindWifiDb.GmtTime();
				Map<String,WfSqliteValue> values= CreatePidRow( file.GetFileId(), currTime,TFileStatus.FST_FILE_UPDATED);
				mDb.Insert("pids", values);
			}
			catch (Throwable ex)
			{
				String fileName= file.GetRelativeName();
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to replace FW provider global file " + fileName, ex, "");
				return;
			}
			WfFindWifiDb.MarkServerFileAsHandled(file);
		}
		mFwProviderGlobalFile=WfFindWifiFileReader.CreateSimpleReader( mFwProviderFilename);
	}
	private static long GmtTime()
	{
		return TimeGlobals.GetFactory().GmtTime();
	}
	/**
	 * Copies the server file's full path to mFwProviderFilename and closes the file manager even
	 * when the copy throws.
	 */
	private void CopyFwProviderFile( WfFindWifiFileReader file) throws IOException
	{
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		try {	
			fileMgr.CopyFile(file.GetFullPath(), mFwProviderFilename);
		}finally
		{
			Close(fileMgr);
		}
	}

	/**
	 * A failure to mark is reported and swallowed.
	 */
	private static void MarkServerFileAsHandled( WfFindWifiFileReader file)
	{
		try
		{
			file.MarkHandled();
		}
		catch (Exception ex)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, ex, ": Mark file as handled failed: " + file.GetFullPath());
		}
	}	
	
	/**
	 * Only handled files add a "pid<>id" term, joined with AND. Unhandled files add nothing, so
	 * their rows also match the deletion.
	 */
	private static String BuildRemoveIrrelevant( ArrayList<WfFindWifiFileReader> files)
	{
		StringBuilder whereClause= new StringBuilder("");
		int numFiles=files.size();
		for (int fileIndex=0;fileIndex< numFiles;++fileIndex)
		{
			WfFindWifiFileReader file =files.get(fileIndex);
			if (file.IsHandled())
			{
				if (whereClause.length() >0)
				{
					whereClause.append(" AND ");
				}
				whereClause.append( "pid" );
				whereClause.append("<>");
				int fileId=file.GetFileId();
				whereClause.append(fileId);
			}
		}
		if (whereClause.length()==0)
		{
			return WfStringUtils.NullString();
		}
		else
		{
			return whereClause.toString();
		}
	}
	
	/**
	 * Maps record and venue fields to the column names used by both place and saved_searches.
	 * Enums are stored as integers, and captive goes through the boolean overload as 1 or 0.
	 * Server files pass their file id as pid; saved results pass -1.
	 */
	private static Map<String,WfSqliteValue> RecordToValues( WfWifiPlaceRecord record, int pid)
	{

		Map<String,WfSqliteValue> values= BaseUtilExt.createMap();
		WfVenueRecord venue= record.GetVenue();
		SetValue(values,"ssid" , record.GetSsid() );
		SetValue(values,"enc" , record.GetEncMode().fromEnumToInt());
		SetValue(values,"category" , record.GetCategory().fromEnumToInt());
		SetValue(values,"captive" , record.GetIsCaptive());
		SetValue(values,"name" , venue.GetName());
		SetValue(values,"lat" , venue.GetLatitude());
		SetValue(values,"lon" , venue.GetLongitude());
		SetValue(values,"loctype" , venue.GetLocationType().fromEnumToInt());
		SetValue(values,"country" , venue.GetCountry());
		SetValue(values,"state" , venue.GetState());
		SetValue(values,"city" , venue.GetCity());
		SetValue(values,"street" , venue.GetStreet());
		SetValue(values,"zipcode" , venue.GetZipCode());
		SetValue(values,"pid" , pid );
		SetValue(values,"gmt_create_time" , record.GetCreateTime());
		
		return values;
	}

	/**
	 * Overload resolution is decided by the compile-time argument type: int and long become
	 * INTEGER, double becomes REAL and String becomes TEXT. For example, lat as a double is stored
	 * as REAL.
	 */
	private static void SetValue(Map<String,WfSqliteValue> values, final String key, long value)
	{
    	WfSqliteValue sqlValue= WfSqliteValue.CreateInteger( value);
        values.put(key, sqlValue);
	}
	
	private static void SetValue(Map<String,WfSqliteValue> values, final String key, int value)
	{
    	WfSqliteValue sqlValue= WfSqliteValue.CreateInteger( value);
        values.put(key, sqlValue);
	}
	
	private static void SetValue(Map<String,WfSqliteValue> values, final String key, double value)
	{
    	WfSqliteValue sqlValue= WfSqliteValue.CreateReal( value);
        values.put(key, sqlValue);
	}
	
	/**
	 * Stores true as 1 and false as 0 through the int overload.
	 */
	private static void SetValue(Map<String,WfSqliteValue> values, final String key, boolean value)
	{
		SetValue( values, key, value?1:0);
	}

	private static void SetValue(Map<String,WfSqliteValue> values, final String key, final String value)
	{
    	WfSqliteValue sqlValue= WfSqliteValue.CreateText( value);
        values.put(key, sqlValue);
	}
		
	
	/**
	 * A new file gets all three tables. An existing file is kept unchanged, except on the first
	 * run when CompatibleCentralFile rejects it; in that case it is closed, deleted, recreated
	 * empty and false is returned with mDataExists left unchanged. Every successful path clears
	 * mFirstRun, so the check runs at most once per instance.
	 */
	private boolean DoOpenForUpdate( FileMgrItf fileMgr,  boolean fileAlreadyExists) throws Exception
	{
		WfSqliteFactoryItf factory= WfSqliteGlobals.GetFactory();
		WfLog.Debug(module, "opening central DB. fileExistedBefore=" + fileAlreadyExists
				+ ", firstRun=" + mFirstRun);
		if ( factory == null)
		{
			throw new IllegalStateException( this.getClass().getSimpleName() + ": SQLite factory was not set");
		}
		// Opens the file, or creates it if it is missing.
		WfSqliteDbItf db =  factory.OpenOrCreateWriteable( mFullPath);
		if (fileAlreadyExists)
		{
			if (mFirstRun)
			{
				boolean compatibleFile =  CompatibleCentralFile(db);
				WfLog.Debug(module, "DbOpenForUpdate: compatibleCentralFile=" + compatibleFile);
				if (!compatibleFile)
				{
					WfLog.Debug(module, "DbOpenForUpdate: delete out dated central file and createing a new one");
					// Closed before deletion so that the file is no longer held open.
					Close(db);
					fileMgr.DeleteFile( mFullPath);
					db =  factory.OpenOrCreateWriteable( mFullPath);
					CreateAllTabelsOrThrow( db, fileMgr);
					mDb=db;
					mFirstRun=false;
					return false;
				}
			}
		}
		else
		{
			// If table creation fails, CreateAllTabelsOrThrow has already closed and deleted the
			// file, and the exception leaves mDb unset.
			CreateAllTabelsOrThrow( db, fileMgr);
		}
		
		mDb=db;
		mDataExists=true;
		mFirstRun=false;
		return true;
		
	}
	
	/**
	 * Any Throwable during creation closes the database, deletes its file, files a crash report
	 * and is rethrown as WfException.
	 */
	private  void CreateAllTabelsOrThrow( WfSqliteDbItf  db, FileMgrItf  fileMgr) throws WfException, Exception
	{
	    try
	    {
	    	CreateAllTables(db);
	    }
	    catch (Throwable ex)
	    {
	    	Close( db);
	    	fileMgr.DeleteFile( mFullPath);
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, ex, ": DoOpenForUpdate");
			throw new WfException(this.getClass().getSimpleName() + ": Failed to create table: " + ex.toString());
	    }
	}
	
	/**
	 * The file counts as compatible when a query for gmt_create_time on the pids table succeeds;
	 * any exception marks it incompatible. The cursor is closed afterwards, and errors from that
	 * close are ignored.
	 */
	private boolean CompatibleCentralFile(WfSqliteDbItf db)
	{
		String nullString=WfStringUtils.NullString();
		boolean compatibleCentralFile=true;
		ArrayList<String> colToRetrieve=CreateTimeColumn();
        WfSqliteCursorItf cursor = null;
		try
		{
            cursor = db.Query(
                    "pids",
                    colToRetrieve, nullString, nullString,
                    nullString, 	nullString);
            WfLog.Debug(module, "Create time column exists in central db");
		}
 	catch (Exception ex)
	{
 		WfLog.Debug(module, "Create time column dosn't exists in central db");
 		compatibleCentralFile=false;
	}
	finally
	{
		if (cursor!= null)
		{
			try
			{
				cursor.Close();
			}
			catch (Exception ex){}
		}
	}
	
	return compatibleCentralFile;
	}
	
	private ArrayList<String> CreateTimeColumn()
	{
		ArrayList<String> colStr= new ArrayList<String>();
		colStr.add("gmt_create_time");
		return colStr;
	}	
	
	/**
	 * Creates place, pids and saved_searches in that order. A failing statement stops the
	 * remaining ones.
	 */
	private void CreateAllTables(WfSqliteDbItf db) throws Exception
	{
		String cmdCreatePlace=CreateTableSql();
		String cmdCreatePids=CreatePidsTableSql();
		String cmdCreateSavedSearches=CreateSavedSearchesTableSql();
		
		db.ExecSql(cmdCreatePlace);
		db.ExecSql(cmdCreatePids);
		db.ExecSql(cmdCreateSavedSearches);
	}


	
	/**
	 * Plain CREATE TABLE, so it fails on an existing table; it is reached only for a new or
	 * recreated file. Country through zipcode may be null, and every other column must be supplied
	 * on insert.
	 */
	private static String CreateTableSql()
	{
		StringBuilder commandStrBld= new StringBuilder("");
		String tableName="place";
		commandStrBld.append("CREATE TABLE ");
		commandStrBld.append(tableName);
		commandStrBld.append(" ( ");
		commandStrBld.append(WfFindWifiCommon.IdColumn(tableName));
		commandStrBld.append(" INTEGER PRIMARY KEY");
		commandStrBld.append(",ssid TEXT NOT NULL");
		commandStrBld.append(",enc INTEGER NOT NULL");
		commandStrBld.append(",category INTEGER NOT NULL");
		commandStrBld.append(",captive INTEGER NOT NULL");
		commandStrBld.append(",name TEXT NOT NULL");
		commandStrBld.append(",lat REAL NOT NULL");
		commandStrBld.append(",lon REAL NOT NULL");
		commandStrBld.append(",loctype INTEGER NOT NULL");
		commandStrBld.append(",country TEXT");
		commandStrBld.append(",state TEXT");
		commandStrBld.append(",city TEXT");
		commandStrBld.append(",street TEXT");
		commandStrBld.append(",zipcode TEXT");
		commandStrBld.append(",pid INTEGER NOT NULL");
		commandStrBld.append(",gmt_create_time INTEGER NOT NULL");
		commandStrBld.append(");");
		return commandStrBld.toString();
	}
	
	/**
	 * One row per pid, with the pid as primary key. last_update holds the GMT time and updated
	 * holds the file status as an integer.
	 */
	private static String CreatePidsTableSql()
	{
		String tableName="pids";
		String pidCol="pid";
		StringBuilder commandStrBld= new StringBuilder("");
		commandStrBld.append("CREATE TABLE ");
		commandStrBld.append(tableName);
		commandStrBld.append(" ( ");
		commandStrBld.append( "" );
		commandStrBld.append(pidCol);
		commandStrBld.append(" INTEGER PRIMARY KEY");
		commandStrBld.append(",");
		commandStrBld.append("last_update");
		commandStrBld.append(" INTEGER NOT NULL");
		commandStrBld.append(",");
		commandStrBld.append("updated");
		commandStrBld.append(" INTEGER NOT NULL");
		commandStrBld.append(");");
		return commandStrBld.toString();
	}	
	
	/**
	 * Uses the same columns as place, so RecordToValues can fill rows for either table.
	 */
	private String CreateSavedSearchesTableSql()
	{
		StringBuilder commandStrBld= new StringBuilder("");
		String tableName="saved_searches";
		commandStrBld.append("CREATE TABLE ");
		commandStrBld.append(tableName);
		commandStrBld.append(" ( ");
		commandStrBld.append(WfFindWifiCommon.IdColumn(tableName));
		commandStrBld.append(" INTEGER PRIMARY KEY");
		commandStrBld.append(",ssid TEXT NOT NULL");
		commandStrBld.append(",enc INTEGER NOT NULL");
		commandStrBld.append(",category INTEGER NOT NULL");
		commandStrBld.append(",captive INTEGER NOT NULL");
		commandStrBld.append(",name TEXT NOT NULL");
		commandStrBld.append(",lat REAL NOT NULL");
		commandStrBld.append(",lon REAL NOT NULL");
		commandStrBld.append(",loctype INTEGER NOT NULL");
		commandStrBld.append(",country TEXT");
		commandStrBld.append(",state TEXT");
		commandStrBld.append(",city TEXT");
		commandStrBld.append(",street TEXT");
		commandStrBld.append(",zipcode TEXT");
		commandStrBld.append(",pid INTEGER NOT NULL");
		commandStrBld.append(",gmt_create_time INTEGER NOT NULL");
		commandStrBld.append(");");
		return commandStrBld.toString();
	}
	/**
	 * Always throws. The database is opened through OpenForUpdate instead.
	 */
	@Override
	public void Open( FileMgrItf fileManager) throws WfException
	{
		throw new WfException("WfFindWifiDb: Open not supported. Use either OpenForUpdate or Search");
	}
	/**
	 * Clears mDb so that later writers throw IllegalStateException. A repeated call finds null and
	 * does nothing more.
	 */
	@Override
	public void Close()
	{
		Close(mDb);
		mDb= null;
	}
 	/**
 	 * Closes only a non-null database that reports itself open, and swallows any exception.
 	 */
 	private static void Close(WfSqliteDbItf db)
 	{
 		try
 		{
 			if ((db!=null) && (db.IsOpen()))
 			{
 				db.Close();
 			}
 		} catch (Exception e){}
 	}
	
 	//first search on local cache and than on global cashe 
	public WfFindWifiResultsHolder SearchRecords( final WfPlaceSearch criteria, 
			TFindWifiResultType requester, 
			int fileAgeLimitMin) throws WfFindWifiException, Exception
	{
		// A provider reader counts only when it exists and reports no error.
		boolean globalFileExists= mFwProviderGlobalFile!= null && (!mFwProviderGlobalFile.HasError());
		boolean longRange= WfPlaceSearch.IsLongRange( criteria);
		WfPlaceSearch modifiedCriteria=ModifiedSearch( criteria);
		ArrayList<WfWifiPlaceRecord> localList=null;
		ArrayList<WfWifiPlaceRecord> globalList=null;
		WfLog.Debug(module, "Search: longRange=" + longRange + ",global=" + globalFileExists);
		// Local data is skipped only for a long-range search when a usable provider reader exists.
		// For example, with a provider present and a long range, only the provider and saved rows
		// are searched; in every other case the local data is searched too.
		if (!(globalFileExists&& longRange))
		{
			localList = super.SearchRecords( modifiedCriteria);
		}
		if (globalFileExists)
		{
			globalList= mFwProviderGlobalFile.SearchRecords( modifiedCriteria);
		}
		// Saved user results are searched in every case.
		ArrayList<WfWifiPlaceRecord> userSavedRecords=super.SearchUserSavedRecords( modifiedCriteria);

		// Unify receives the caller's original criteria. SearchLimit yields the same cap that
		// ModifiedSearch put into the modified criteria.
		ArrayList<WfWifiPlaceRecord> records=Unify(criteria,localList,globalList,userSavedRecords);
		WfFindWifiResultsHolder results= WfFindWifiResultsHolder.Create( records, requester);
		WfLog.Debug(module, "Returning " + ListSize(records) + " results");
		LogList(records);
		return results;
	}

	
	/**
	 * Checks the size of the saved set once, then inserts every result's record with pid -1 in one
	 * transaction. If any insert throws, the transaction ends without being marked successful.
	 */
	public void SaveWiFiSearchResults ( ArrayList<WfWifiPlaceItf> results)
		    throws Exception
	{
		
		if ((mDb == null) || !mDb.IsOpen())
		{
			throw new IllegalStateException(this.getClass().getSimpleName() + ": Cannot add search results because database is closed");
		}

		
		// The count comes from searching the saved rows with null criteria and is taken once,
		// before the batch is inserted.
		int cacheSize=super.SearchUserSavedRecords( null).size();
		if (cacheSize>=USER_CACHE_SIZE_LIMIT)
		{
			throw new WfFindWifiException(TFindWifiExceptionReason.FWR_USER_CACHE_ERROR,"user cache size limit exceded");
		}
		
		
		int numResults= results.size();
        mDb.BeginTransaction();
        try
        {
        
			for ( int index=0;index<numResults;++index)
			{
				WfWifiPlaceItf result = results.get(index);
				WfWifiPlaceRecord record=result.GetPlaceRecord();
				Map<String,WfSqliteValue> values=RecordToValues(record
						, -1);
				mDb.Insert("saved_searches", values);
			}
    
			mDb.SetTransactionSuccessful();
		}
		
		finally
		{
			mDb.EndTransaction();
		}

	}
	
	/**
	 * Deletes the saved_searches rows, passing WfStringUtils.NullString() as the where clause. A
	 * failure is reported and rethrown as WfFindWifiException with FWR_USER_CACHE_ERROR.
	 */
	public void ClearSavedWiFiSearchResults() throws WfFindWifiException, Exception
	{
		if ((mDb == null) || !mDb.IsOpen())
		{
			throw new IllegalStateException(this.getClass().getSimpleName() + ": Cannot add search results because database is closed");
		}
		try
		{
			mDb.Delete("saved_searches",WfStringUtils.NullString());
		}
		catch (Exception ex)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, module, ex, 
					"Failed to remove user cache data from Find Wi-Fi DB table " + "saved_searches" );
			throw  new WfFindWifiException(TFindWifiExceptionReason.FWR_USER_CACHE_ERROR,  "Cant clear find wifi user cache talbe err=" + ex.getMessage());
		}
	}
	
	@Override
	public Long GetPidLastUpdate(int pid) throws Exception
	{
		WfLog.Debug(module, "Get last update: PID=" + pid);
		// Delegates to the parent and only adds logging. A null result is returned unchanged.
		Long lastUpdate = super.GetPidLastUpdate(pid);
		if (lastUpdate != null)
		{
			WfLog.Debug(module, "Returning last update: PID=" + pid + ", lastUpdate=" + lastUpdate);
		}
		return lastUpdate;
	}
	
	public TPidsState IsPidSearchGridUpdated( ArrayList<Integer> searchGridPids, int fileAgeLimitMin) throws Exception
	/*
	returns if all files for the grid are updated and u to date
	 */
	{
		WfLog.Debug(module, "Checking if search grid is updated");
		boolean globalUpdated=false;
		// A null map means the pids table gave nothing, and the method returns PDS_NO_FILES.
		Map<Integer,WfPidState> cachePids = super.GetPidsState();
		
		
		if ( cachePids==null)
		{
			WfLog.Debug(module, "No pids found in pids table");
			return TPidsState.PDS_NO_FILES;
		}
		
		long gmtTime= GmtTime();

		
		//1) is global updated and fresh
        WfPidState globalPidState= cachePids.get(mGlobalPid);
        int gridSize=searchGridPids.size();
        if (globalPidState!=null)
		{
			globalUpdated=IsPidUpdated( globalPidState, mGlobalPid, fileAgeLimitMin, gmtTime);
			//if grid size is one, the global state decides
			if (gridSize==1)
			{
				if (globalUpdated)
				{
					return TPidsState.PDS_GLOBAL_FREASH;
				}
				else
				{
					return TPidsState.PDS_GLOBAL_NOT_FREASH;
				}
			}
		}
        
        TPidsState gridSresult= TPidsState.PDS_LOCAL_FRESH;
        //2) is grid updated and fresh
        for (int index=0;index<gridSize;++index)
        {
        	Integer pid=searchGridPids.get(index);

        	// Pid 0 is skipped. It is the value of mGlobalPid and also what GetFileId produces for
        	// an unparsable name.
        	if (pid==0)
        	{
        		continue;
        	}
        	WfPidState pidState= cachePids.get(pid);
        	// Any grid pid missing from the table ends the check with the global answer. For
        	// example, if grid [12, 40] lacks 40 and global is fresh, the result is
        	// PDS_GLOBAL_FREASH.
        	if ( pidState==null)
            {
        		WfLog.Debug(module, "Pid: " + pid + ", was not found in pids table" );
        		return GlobalState( globalUpdated);
            }
        	// A stale pid downgrades the result but the loop continues, so a later missing pid can
        	// still return the global answer.
        	boolean pidUpdated=IsPidUpdated(pidState, pid,fileAgeLimitMin, gmtTime);
        	if (!pidUpdated)
        	{
        		gridSresult= TPidsState.PDS_LOCAL_NOT_FRESH;
        	}
        	
        }
        
        return gridSresult;
		
	}
	private TPidsState GlobalState(boolean globalUpdated)
	{
		if (globalUpdated)
		{
			return TPidsState.PDS_GLOBAL_FREASH;
		}
		else
		{
			return TPidsState.PDS_GLOBAL_NOT_FREASH;
		}
	}
	
	/**
	 * FST_FILE_NOT_UPDATED is never counted as updated. FST_FILE_UPDATED counts only while it is
	 * fresh. Any other status counts as updated regardless of age.
	 */
	private boolean IsPidUpdated(WfPidState pidState, Integer pid, int fileAgeLimitMin, long timeNow)
	{
		TFileStatus fileUpdateState= pidState.mFileStatus;
		if ( fileUpdateState==TFileStatus.FST_FILE_NOT_UPDATED)
		{
			WfLog.Debug(module,"Pid: " + pid + ", is not updated" );
			return false;
		}
		
		if ( (fileUpdateState==TFileStatus.FST_FILE_UPDATED) && !IsFileFresh(fileAgeLimitMin, pidState.mLastUpdate, timeNow))
		{
			WfLog.Debug(module, "Pid: " + pid + ", is updated but not fresh" );
			return false;
		}
		return true;
	}
	
	
	/**
	 * The limit is converted from minutes to milliseconds. For example, 30 minutes is 1,800,000
	 * ms, so an update made 1,000,000 ms ago is fresh. An age exactly equal to the limit is not
	 * fresh. The times are logged only when the log level is 4.
	 */
	private boolean IsFileFresh(int fileAgeLimitMin, long fileLastUpdate, long gmtTime)
	{
		long fileAgeLimitMsec=60*1000*fileAgeLimitMin;
		boolean pidFresh=(gmtTime-fileLastUpdate)<fileAgeLimitMsec;
		if ( WfLog.mLevel==4)
		{
			TimeFactoryItf timeFactory= TimeGlobals.GetFactory();
			String gmtTimeStr=timeFactory.TimeString( gmtTime);
			String fileLastUpdateStr=timeFactory.TimeString( fileLastUpdate);
			
			WfLog.Debug(module, "Check if PID is updated: " +
			"gmtTime=" + gmtTimeStr +
			" fileLastUpdate=" + fileLastUpdateStr +
			" fileAgeLimitMin=" + fileAgeLimitMin);
		}
		return pidFresh;
	}
	
	
	/**
	 * Logs each record only at log level 5 or above. A null list logs nothing.
	 */
	private static void LogList( ArrayList<WfWifiPlaceRecord> list )
	{
		if (WfLog.mLevel >= 5)
		{
			int listSize = SafeSize( list );
			for (int index= 0; index < listSize; ++index)
			{
				WfWifiPlaceRecord record= list.get(index);
				WfLog.Noise(module, record.toString() );
			}
		}
	}
	/**
	 * Null criteria become a match-all search capped at HARD_RESULT_LIMIT, ordered by proximity,
	 * in English. Otherwise every field is copied and only the maximum is clamped; for example,
	 * 5000 becomes 1000.
	 */
	private WfPlaceSearch ModifiedSearch( final WfPlaceSearch criteria)
	{
		WfPlaceSearch modifiedCriteria=null;
		if ( criteria==null)
		{
			String nullString= WfStringUtils.NullString();
			modifiedCriteria=WfPlaceSearch.Create(nullString, nullString, nullString, nullString, nullString, TCategory.CTG_NONE, false,
					TLocationType.LCT_INDOOR, false, null, WfFindWifiDb.HARD_RESULT_LIMIT, 
					true, true, null, TOrderBy.ORB_PROXIMITY, null, null,null,
					TLanguage.ENGLISH, null);
		}
		else
		{
			modifiedCriteria=WfPlaceSearch.Create(criteria.GetCountry(), criteria.GetState(), criteria.GetCity(), criteria.GetStreet(), 
					criteria.GetZipCode(), criteria.GetCategory(), criteria.IsCategoryRelevant(), 
					criteria.GetLocationType(), criteria.IsLocationTypeRelevant(), criteria.GetVicinity(),
					SearchLimit( criteria), criteria.IsIncludeSecure(), criteria.IsIncludeCaptive(), criteria.GetSsidMatch(), 
					criteria.GetOrderBy(), criteria.GetFromTime(), criteria.GetToTime(),criteria.GetFreeTextMatch(),
					criteria.GetLanguage(), criteria.GetExcludeSsids());
		}
		return modifiedCriteria;
	}
	
	/**
	 * Returns null only when all three lists are null. Records are merged through a map keyed by
	 * the record, so duplicates follow WfWifiPlaceRecord's equality. For equal records the value
	 * from the list added later is kept, so saved results replace global ones and global ones
	 * replace local ones.
	 */
	private ArrayList<WfWifiPlaceRecord> Unify(final WfPlaceSearch criteria, 
			ArrayList<WfWifiPlaceRecord> local, ArrayList<WfWifiPlaceRecord> global,ArrayList<WfWifiPlaceRecord> userSaved)
	{
		WfLog.Debug(module, "Unifying local results (" + ListSize( local) +
				") and global results (" + ListSize( global) + ")");
		if ( (local==null) && (global==null) && (userSaved==null))
		{
			return null;
		}
		
		Map<WfWifiPlaceRecord,WfWifiPlaceRecord> map= CreateDistinctRecordMap();
		
		FromListToMap( local, map);
		FromListToMap( global, map);
		FromListToMap( userSaved, map);
		ArrayList<WfWifiPlaceRecord> resultList= FromMapToList( map);
		WfLog.Debug(module, "Unified list size: (" + ListSize( resultList) +
				")");
		RemoveExtraResults( resultList, criteria);
		return resultList;
	}
	
	private static String ListSize(final ArrayList<WfWifiPlaceRecord> lst)
	{
		return lst == null ? "Null" : (lst.size() + "");
	}
	
	private static void FromListToMap( ArrayList<WfWifiPlaceRecord> lst, Map<WfWifiPlaceRecord,WfWifiPlaceRecord> map)
	{
		int size= SafeSize(lst);
		for (int index= 0; index < size;++index)
		{
			WfWifiPlaceRecord record= lst.get(index);
			map.put(record, record);
		}
	}
	
	/**
	 * Gives each record its position in the map's iteration order as its pseudo-random value: 0,
	 * 1, 2 and so on. The random-order comparator sorts on that value.
	 */
	private static ArrayList<WfWifiPlaceRecord> FromMapToList(Map<WfWifiPlaceRecord,WfWifiPlaceRecord> map)
	{
		ArrayList<WfWifiPlaceRecord> resultList= CreateRecordList();
		WfHashMapIterator<WfWifiPlaceRecord,WfWifiPlaceRecord> iter= CreateHashIterator(map);
		int index=0;
		while (iter.hasNext())
		{
			Map.Entry<WfWifiPlaceRecord,WfWifiPlaceRecord> entry= iter.next();
			WfWifiPlaceRecord record= entry.getValue();
			record.SetPseudoRandom(index);
			resultList.add(record);
			++index;
		}
		return resultList;
	}
	
	/**
	 * Sorts by distance when the order is PSO_BY_DISTANCE and by the pseudo-random value
	 * otherwise, then removes entries from the end down to SearchLimit. For example, 1,250 merged
	 * records with a limit of 1000 lose their last 250.
	 */
	private static void  RemoveExtraResults(ArrayList<WfWifiPlaceRecord> lst, final WfPlaceSearch criteria)
	{
		Comparator<WfWifiPlaceRecord> comparator=null;
		
		TPlaceSearchOrderBy orderBy = WfPlaceSearch.GetOrderBy( criteria);
		if (orderBy==TPlaceSearchOrderBy.PSO_BY_DISTANCE)
		{
			comparator=WfWifiPlaceRecordByDistance.Create();
		}
		else
		{
			comparator=WfWifiPlaceRecordByRandom.Create();
		}
		Collections.sort(lst,comparator);
		// a search without criteria is limited like the modified search
		int maxReults = SearchLimit( criteria);
		int resultsSize=lst.size();
		while (resultsSize>maxReults)
		{
			--resultsSize;
			lst.remove(resultsSize);
		}
	}
	   
	private static int SafeSize(final ArrayList<WfWifiPlaceRecord> lst)
	{
		return lst == null ? 0 : lst.size();
	}
	
	private static Map<WfWifiPlaceRecord,WfWifiPlaceRecord> CreateDistinctRecordMap()
	{
		return BaseUtilExt.createMap();
	}

	private static ArrayList<WfWifiPlaceRecord> CreateRecordList()
	{
		return new ArrayList<WfWifiPlaceRecord>();
	}
	
	private static WfHashMapIterator<WfWifiPlaceRecord,WfWifiPlaceRecord> CreateHashIterator(Map<WfWifiPlaceRecord,WfWifiPlaceRecord> map)
	{
		return new WfHashMapIterator<WfWifiPlaceRecord,WfWifiPlaceRecord>( map);
	}
	

	
   /**
    * For example, null gives 1000, 0 gives 1000, 250 gives 250 and 1500 gives 1000.
    */
   private static int SearchLimit( final WfPlaceSearch criteria)
   {
       if (criteria == null)
           return HARD_RESULT_LIMIT;
       int maxResults = criteria.GetMaxResults();
       if ( ( maxResults <= 0) || (maxResults > HARD_RESULT_LIMIT))
       {
           maxResults = HARD_RESULT_LIMIT;
       }
       return maxResults;
   }
   
	/**
	 * Returns true when the target is missing and the source exists, or when both exist and the
	 * source's server timestamp is strictly larger. Equal timestamps or a missing source give
	 * false.
	 */
	private static boolean NewFileIsMoreRecent(FileMgrItf fileMgr,final String newFileFullPath,
			final String serverFileFullPath) throws WfException, IOException
	{
		boolean newFileexist=fileMgr.FileExists(newFileFullPath);
		boolean serverFileExists=fileMgr.FileExists(serverFileFullPath);
		
		WfLog.Info(module, "NewFileIsMoreRecent:" +"oldFilePath=" + newFileFullPath + ",newFilePath=" + serverFileFullPath+ ",oldExists=" + newFileexist + ",newExists=" + serverFileExists);
		if (newFileexist)
		{
			if (serverFileExists)
			{
				
				// These are server timestamps read from inside each file, not file-system times.
				long newFileServerTimeStamp=ServerTimestamp( fileMgr, newFileFullPath);
				long archiveServerTimeStamp=ServerTimestamp( fileMgr, serverFileFullPath);
				if ( archiveServerTimeStamp > newFileServerTimeStamp)
				{
					WfLog.Info(module,"FW provider file from upgrade package is more recent than existing one");
				}
				else
				{
					WfLog.Info(module,"FW provider file from upgrade package is NOT more recent than existing one");
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			if (serverFileExists)
			{
				WfLog.Info(module,"There was no FW provider file before. Using the one from installation package");
			}
			else
			{
				WfLog.Warn(module,"There was no FW provider file before. But package does not contain a new file.");
				return false;
			}
		}
		return true;

	}
	
	/**
	 * Loads the file through CreateLoadAndClose only to read the server timestamp stored in it.
	 */
	private static long ServerTimestamp(FileMgrItf fileMgr,final String fullPath)
	{
		WfFindWifiFileReader serverFile=WfFindWifiFileReader.CreateLoadAndClose(fileMgr, fullPath);
		return serverFile.GetServerTimeStamp();
	}	
	
	/**
	 * A null manager is ignored.
	 */
	private static void Close( FileMgrItf fileMgr)
	{
		if (fileMgr!=null)
		{
			fileMgr.Close();
		}
	}
	
	/**
	 * Reports whether a provider reader exists. IntegrateFiles clears it at the start of a run
	 * that is not server-list-only, and only HandleFwProviderFile sets it again, so a failed copy
	 * leaves this false.
	 */
	public boolean IsFwProviderFileFound()
	{
		return (mFwProviderGlobalFile!=null);
	}
	

}
