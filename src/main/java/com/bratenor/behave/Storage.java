/*
 * Keeps behavior records in a set of files named from one prefix, and reads stored records back
 * into a ReqBehaviorV10 report. Add and NumItems go straight to the BehaviorStorageRoom singleton.
 * GetData reads from the file store, the database store, or both, depending on that singleton's
 * saveAllToFile and saveAllToDatabase flags. The file store uses a meta file that holds a
 * fingerprint and an item count. Its transactions work like this: StartTransaction copies the meta
 * file and the items file to backups and creates an update-in-progress flag file, and
 * CommitTransaction deletes the flag. If a flag is found during Rollback or at construction, the
 * backups are copied back over the live files.
 */
package com.bratenor.behave;

import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

import wefi.cl.CellSession;
import wefi.cl.DeviceTag;
import wefi.cl.EventReq;
import wefi.cl.NoConnSession;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.WifiSession;
import wefi.cl.WimaxSession;

public class Storage 
{
	private static final String module = "Storage";

	private static final String backupSuffix = ".back";
	private static final String updateInProgressSuffix = ".update";
	private static final String metaSuffix = ".meta";
	/**
	 * The first Int32 of every valid meta file. DoLoad recreates an empty store when the value it
	 * reads differs.
	 */
	private static final int 	metaFileFingerPrint = 0xABCD0032;
	/**
	 * Returned by the file-based DoGetData when at least one item fails to read. GetData then
	 * resets the store with CreateEmptyItemsFile.
	 */
	public static final int 	READ_ERROR = -1037;

	/**
	 * All five names are derived in ConstructFileNames. For prefix "beh" they are "beh",
	 * "beh.back", "beh.update", "beh.meta" and "beh.meta.back".
	 */
	private String mFileName = null;
	private String mBackupFileName = null;
	private String mUpdateInProgressFileName = null;
	private String mMetaFileName = null;
	private String mMetaBackupFileName = null;
	
	/**
	 * The item count read from the meta file, which bounds the read loop in the file-based
	 * DoGetData. It is assigned only in DoLoad and is reset to 0 by a successful
	 * CreateEmptyItemsFile.
	 */
	private int mNumItems = 0;

	/**
	 * Becomes true only after every step of StartTransaction succeeds, and is cleared only by
	 * CloseTransaction.
	 */
	private boolean mInTransaction = false;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// Static Creator
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public static Storage Create(final String prefix, FileMgrItf fileMgr) 
	{
		Storage self = new Storage();
		// Any nonzero code from Construct yields null, so callers must check the result before
		// use.
		return self.Construct(prefix, fileMgr) != 0 ? null : self;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// Interface
	///////////////////////////////////////////////////////////////////////////////////////////

	public int Add(final StorageItemItf storageItem, int connId, FileMgrItf fileMgr)
	{
		// The item is cast to StorageItemDatabaseItf, so any other implementation throws
		// ClassCastException. A negative result from toDatabase maps to -1042, and anything else
		// maps to 0.
		return BehaviorStorageRoom.INSTANCE.toDatabase((StorageItemDatabaseItf) storageItem, false) < 0 ? -1042 : 0;
	}
	/**
	 * Counts come from the singleton's countNonTemps, not from mNumItems.
	 */
	public int 	  NumItems() 								{ return BehaviorStorageRoom.INSTANCE.countNonTemps(); }
	
	// Transactional support on a single item	
	public int 	  StartTransaction(FileMgrItf fileMgr)
	{
		// A second start is rejected with -1018, which leaves the backups of the open transaction
		// untouched.
		if (mInTransaction)
			return -1018;
		
		// Backup meta file
		WfBinFileWriter out = null;
		// err is set before each step so the log names the step that threw. The IOException branch
		// then replaces it with -1024, so callers see only -1024.
		int err = -1019;
		try 
		{
			fileMgr.CopyFile(mMetaFileName, mMetaBackupFileName);
		
			// Backup behavior file (if exists)
			err = -1020;
			// The items file can be absent, because CreateEmptyItemsFile deletes it. It is backed
			// up only when it exists.
			if (fileMgr.FileExists(mFileName))
				fileMgr.CopyFile(mFileName, mBackupFileName);
		
			// Create update in progress file
			err = -1021;
			out = WfBinFileWriter.Create(fileMgr);
			err = -1022;
			// Creating this flag file marks the transaction as open on disk. Load and
			// RollbackWithoutClose test for its presence.
			out.Replace(mUpdateInProgressFileName);
			err = 0; 
		} 
		catch (IOException iex) 
		{
			WfLog.Err(module, "StartTransaction failed with err " + err + ": " + iex.toString());
			err = -1024;
		}
		catch (Throwable e) 
		{
			WfLog.Err(module, "StartTransaction got unexpected throwable: " + e.toString()); 
			err = -1027; 
		} 
		finally
		{
			CloseWriteFile(out);
		}
		
		// A partial failure leaves mInTransaction false, so CommitTransaction would return -1023.
		if (err == 0) 
			mInTransaction = true;
		
		return err;
	}
	
	public int 	  CommitTransaction(FileMgrItf fileMgr)		
	{
		if (mInTransaction == false)
			return -1023;
		
		// Delete the update-in-progress flag file
		CloseTransaction(fileMgr);
		
		return 0;
	}
	
	// Rollback (if in transaction)
	public void Rollback(FileMgrItf fileMgr)						
	{
		// Restores the backups but keeps both the flag file and mInTransaction. A later
		// CommitTransaction therefore still returns 0 and deletes the flag.
		if (mInTransaction)
			RollbackWithoutClose(fileMgr);
	}
	
	// ReqBehavior and Purge
	public int  GetData(
			ReqBehaviorV10 repData, 
			long dobtainSourceTime,
			SessionAdjuster sessionAdjuster, 
			FileMgrItf fileMgr)
	{
		WfBinFileReader file = null;
		int retVal = 0;
		
		// Both flags may be true. In that case the file pass and the database pass fill the same
		// repData in turn.
		if(BehaviorStorageRoom.INSTANCE.saveAllToFile()) {
		try
		{
			file = WfBinFileReader.Create(fileMgr);
			file.Open(mFileName);
			// A nonzero result means some item failed to read. The store is reset to empty, but
			// retVal stays 0.
			if (DoGetData(file, repData, dobtainSourceTime, sessionAdjuster) != 0)
			{
				// File has been corrupted. Create a new empty one.
				CreateEmptyItemsFile(fileMgr);
			}
		}
		catch (Throwable e)
		{
			WfLog.Err(module, "GetData() failed: " + e.toString());
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to read behavior storage", e, "");
			// Reached when, for example, Open throws. The reader is still closed in finally.
			retVal = -1033;
		}
		finally
		{
			CloseReadFile(file);
		}
		}
		
		// When this pass runs, it overwrites retVal, and the database DoGetData always returns 0.
		// parseSessions replaces only the arrays whose database lists are non-empty, so for empty
		// types the file-pass arrays remain.
		if (BehaviorStorageRoom.INSTANCE.saveAllToDatabase()) {
			retVal = DoGetData(repData, dobtainSourceTime, sessionAdjuster);
		}
		
		return retVal;
	}
	
	public void   PurgeData(FileMgrItf fileMgr) throws IOException 
	{
		WfLog.Debug(module, "Purging data");
		DoPurgeData(fileMgr);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// Private
	///////////////////////////////////////////////////////////////////////////////////////////

	// Private Methods
	private void RollbackWithoutClose(FileMgrItf fileMgr) 
	{
		try 
		{
			// Without the flag, no transaction was left open, so nothing is restored. Each backup
			// is copied only if it exists, and an IOException stops the restore silently, which
			// can leave the meta file not restored.
			if (fileMgr.FileExists(mUpdateInProgressFileName)) 
			{
				// Last transaction was interrupted
				// Try to rollback
				
				if (fileMgr.FileExists(mBackupFileName)) 
					fileMgr.CopyFile(mBackupFileName, mFileName);
				if (fileMgr.FileExists(mMetaBackupFileName))
					fileMgr.CopyFile(mMetaBackupFileName, mMetaFileName);

			}
		}
		catch (IOException ioex)
		{
			// Ignore
		}
	}
	
	private void DoPurgeData(FileMgrItf fileMgr) 
	{
		// The items, meta and flag files are deleted, then a fresh meta file with count 0 is
		// written. The backup files are not deleted.
		DeleteFile(fileMgr, mFileName);
		DeleteFile(fileMgr, mMetaFileName);
		DeleteFile(fileMgr, mUpdateInProgressFileName);
		CreateEmptyItemsFile(fileMgr);
	}
	
	private void DeleteFile(FileMgrItf fileMgr, final String fileName)
	{
		try 
		{
			// Errors are swallowed so that the remaining deletes in DoPurgeData still run.
			fileMgr.DeleteFile(fileName);
		} 
		catch (IOException e) 
		{
		}
	}
	
	private Storage()
	{
	}
	
	private int Construct(final String prefix, FileMgrItf fileMgr) 
	{
		// Names must exist before Load, because every file operation uses them.
		int err = ConstructFileNames(prefix);
		if (err != 0)
			return err;
		
		err = Load(fileMgr);
		if (err != 0)
			return err;
		
		return 0;
	}

	private int ConstructFileNames(final String prefix)
	{
		mFileName = prefix;
		mBackupFileName = prefix; mBackupFileName += backupSuffix;
		mUpdateInProgressFileName = prefix; mUpdateInProgressFileName += updateInProgressSuffix;
		mMetaFileName = prefix; mMetaFileName += metaSuffix; mMetaBackupFileName = mMetaFileName; mMetaBackupFileName += backupSuffix;
		
		return 0;
	}
	
	private int CreateEmptyItemsFile(FileMgrItf fileMgr)
	{
		int retVal = 0;
		WfBinFileWriter out = null;
		
		try
		{
			out = WfBinFileWriter.Create(fileMgr);
			// The meta file is overwritten first, with the fingerprint and a count of 0. The items
			// file and the flag are deleted afterwards. If a delete throws, the new meta is
			// already written, but -1026 is returned and mNumItems keeps its old value.
			out.Replace(mMetaFileName);
			out.WriteInt32(metaFileFingerPrint);
			out.WriteInt32(0);
			fileMgr.DeleteFile(mFileName);
			fileMgr.DeleteFile(mUpdateInProgressFileName);
		}
		catch (IOException ioex)
		{
			WfLog.Err(module, "CreateEmptyItemsFile() failed: " + ioex.toString());
			retVal = -1026;
		}
		finally
		{
			CloseWriteFile(out);
		}
		
		if (retVal == 0)
			mNumItems = 0;
		
		return retVal;
	}
	
	private int Load(FileMgrItf fileMgr) 
	{
		int retVal = 0;
		boolean metaFileExist = false;
		
		try
		{
			// A flag at startup means a transaction was never committed, so the backups are
			// restored. The flag itself stays until CreateEmptyItemsFile, PurgeData or
			// CloseTransaction deletes it.
			if (fileMgr.FileExists(mUpdateInProgressFileName))
			{
				// Exception occurred while in transaction.
				RollbackWithoutClose(fileMgr);
			}
			
			metaFileExist = fileMgr.FileExists(mMetaFileName);

		}
		catch (Exception ioex)
		{
			// Any exception here skips loading, and Create then returns null.
			retVal = -1036;
		}
		
		if (retVal == 0)
			retVal = DoLoad(metaFileExist, fileMgr);

		return retVal;
	}

	private int DoLoad(boolean metaFileExist, FileMgrItf fileMgr)
	{
		int retVal;
		// A missing meta file is normal on first use. An empty one is written so the read below
		// has a file to open.
		if (metaFileExist == false)
		{
			// It is ok: meta file is missing. Go ahead and create an empty one
			retVal = CreateEmptyItemsFile(fileMgr);
			if (retVal != 0)
				return retVal;
		}

		WfBinFileReader file = WfBinFileReader.Create(fileMgr);
		
		retVal = DoLoad(fileMgr, file);
		
		CloseReadFile(file);
			
		// An unreadable meta file is not fatal: all data is purged and construction continues.
		// Only a purge that throws IOException fails, with -1040.
		if (retVal != 0) 
		{
			try 
			{
				PurgeData(fileMgr);
				retVal = 0;
			} 
			catch (IOException ioex)
			{
				WfLog.Warn(module, "Failed to purge data: " + ioex.toString());
				retVal = -1040;
			}
		}
		return retVal;
	}
	
	private int DoLoad(FileMgrItf fileMgr, WfBinFileReader file) 
	{
		int retVal = 0;
		
		try
		{
			file.Open(mMetaFileName);
			int fingerPrint = file.ReadInt32(); 
			// On a match the next Int32 is the item count. On a mismatch the store is recreated
			// empty, and mNumItems becomes 0 through CreateEmptyItemsFile.
			if (fingerPrint == metaFileFingerPrint)
			{
				mNumItems = file.ReadInt32();
			}
			else
			{
				WfLog.Err(module, "Meta file corrupted or missing. Creating empty file...");
				if (CreateEmptyItemsFile(fileMgr) != 0)
					throw new IOException("Failed to create empty file");
			}
		}
		catch (IOException readex)
		{
			WfLog.Err(module, "Failed to read from meta file: " + readex.toString());
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to read from meta file", readex, "");
			retVal = -1034;
		}
		finally 
		{
			CloseReadFile(file);
		}
		
		return retVal;
	}
	
	private void readMeasurementsFromDatabase(
			ArrayList<WifiSession> wifiMsrList,
			ArrayList<CellSession> cellSessList,
			ArrayList<WimaxSession> wimaxSessList,
			ArrayList<NoConnSession> noConnSessList,
			ArrayList<EventReq> eventList,
			ArrayList<DeviceTag> tagList,
			SessionAdjuster sessionAdjuster) {
		
		BehaviorStorageRoom.INSTANCE.readMeasurementsFromDatabase(wifiMsrList, cellSessList, wimaxSessList, noConnSessList, eventList, tagList, sessionAdjuster);	
	}
	
	/**
	 * Reads exactly mNumItems records one after another. A failing record is logged, and the loop
	 * goes on from wherever the reader stopped. With mNumItems of 3 and the second record failing,
	 * the first and third attempts still add their sessions and the result is READ_ERROR.
	 */
	private int DoGetData(WfBinFileReader file, ReqBehaviorV10 reqBehavior,
			long dobtainSourceTime, SessionAdjuster sessionAdjuster) throws IOException {
		int retVal = 0;

		ArrayList<WifiSession> wifiMsrList = new ArrayList<WifiSession>();
		ArrayList<CellSession> cellSessList = new ArrayList<CellSession>();
		ArrayList<WimaxSession> wimaxSessList = new ArrayList<WimaxSession>();
		ArrayList<NoConnSession> noConnSessList = new ArrayList<NoConnSession>();
		ArrayList<EventReq> eventList = new ArrayList<EventReq>();
		ArrayList<DeviceTag> tagList = new ArrayList<DeviceTag>();
		WfDebugInfoItf debugInfo = WfDebugInfoMgr.GetInstance();

		for (int i = 0; i < mNumItems; i++) {

			try {
				long connId = ReadItem(file, reqBehavior, wifiMsrList, cellSessList,
						wimaxSessList, noConnSessList, eventList, tagList, dobtainSourceTime, sessionAdjuster);

				// Only session records return a connection id. Events and tags return -1, so they
				// are never recorded as sent.
				if (connId > 0) {
					debugInfo.AddSentMeasureId(connId);
					
				}
				
			} catch (Throwable t) {
				WfLog.Err(module, "DoGetData() failed: " + t.toString());
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION,
						"Failed to read behavior data (corrupted file?)", t, "");
				retVal = READ_ERROR;
			}
		}

		// Runs even after read errors, so records read successfully still reach the report.
		parseSessions(reqBehavior, wifiMsrList, cellSessList, wimaxSessList, noConnSessList, eventList,
				tagList);

		return retVal;
	}
	
	/**
	 * Fills the report only from the database lists, records no sent ids, and always returns 0.
	 */
	private int DoGetData(ReqBehaviorV10 reqBehavior,
			long dobtainSourceTime, SessionAdjuster sessionAdjuster) {
		int retVal = 0;

		ArrayList<WifiSession> wifiMsrList = new ArrayList<WifiSession>();
		ArrayList<CellSession> cellSessList = new ArrayList<CellSession>();
		ArrayList<WimaxSession> wimaxSessList = new ArrayList<WimaxSession>();
		ArrayList<NoConnSession> noConnSessList = new ArrayList<NoConnSession>();
		ArrayList<EventReq> eventList = new ArrayList<EventReq>();
		ArrayList<DeviceTag> tagList = new ArrayList<DeviceTag>();
		WfDebugInfoMgr.GetInstance();

		readMeasurementsFromDatabase(wifiMsrList, cellSessList,
				wimaxSessList, noConnSessList, eventList, tagList, sessionAdjuster);

		parseSessions(reqBehavior, wifiMsrList, cellSessList, wimaxSessList, noConnSessList, eventList,
				tagList);

		return retVal;
	}

	private void parseSessions(ReqBehaviorV10 reqBehavior,
			ArrayList<WifiSession> wifiMsrList,
			ArrayList<CellSession> cellSessList,
			ArrayList<WimaxSession> wimaxSessList,
			ArrayList<NoConnSession> noConnSessList,
			ArrayList<EventReq> eventList, 
			ArrayList<DeviceTag> tagList) {
		// Each setter is called only for a non-empty list. For an empty type, whatever array
		// reqBehavior already holds is kept.
		if (wifiMsrList.size() > 0) 
		{
			WifiSession[] wifiSessArr = new WifiSession[wifiMsrList.size()];
			wifiMsrList.toArray(wifiSessArr);
			reqBehavior.setWifiSessions(wifiSessArr);
		}
		
		if (cellSessList.size() > 0) 
		{
			CellSession[] cellSessArr = new CellSession[cellSessList.size()];
			cellSessList.toArray(cellSessArr);
			reqBehavior.setCellSessions(cellSessArr);	
		}

		if (wimaxSessList.size() > 0) 
		{
			WimaxSession[] wimaxSessArr = new WimaxSession[wimaxSessList.size()];
			wimaxSessList.toArray(wimaxSessArr);
			reqBehavior.setWimaxSessions(wimaxSessArr);	
		}

		if (noConnSessList.size() > 0) 
		{
			NoConnSession[] noConnSessArr = new NoConnSession[noConnSessList.size()];
			noConnSessList.toArray(noConnSessArr);
			reqBehavior.setNoConnSessions(noConnSessArr);
		}

		if (eventList.size() > 0) 
		{
			EventReq[] eventArr = new EventReq[eventList.size()];
			eventList.toArray(eventArr);
			reqBehavior.setEventList(eventArr);	
		}

		// When no tag record was read, the last known tag from EnginePrefs is used instead.
		if (tagList.size() > 0) 
		{
			DeviceTag[] tagArr = new DeviceTag[tagList.size()];
			tagList.toArray(tagArr);
			reqBehavior.setDeviceTags(tagArr);
			for(DeviceTag tag : reqBehavior.getDeviceTags()){
			}
			
		} // if no tag occurred since last behavior report, use last known tag values, if they exist 
		else {
			addLastKnownTagToReport(reqBehavior, tagList);
		}
	}
	
	/**
	 * Adds a tag only when EnginePrefs has a non-null last tag and a positive count. Called with
	 * the empty list from parseSessions, it yields a one-element array.
	 */
	private void addLastKnownTagToReport(ReqBehaviorV10 reqBehavior, ArrayList<DeviceTag> tagList) {
		EnginePrefsItf enginePrefsItf = EnginePrefs.getInstance();
		
		if(enginePrefsItf.getLastTag() != null && enginePrefsItf.getLastTagTimes() > 0){
			tagList.add(new DeviceTag(enginePrefsItf.getLastTag(), enginePrefsItf.getLastTagTimes()));
			DeviceTag[] tmpArr = new DeviceTag[tagList.size()];
			tagList.toArray(tmpArr);
			reqBehavior.setDeviceTags(tmpArr);	
		}
	}
	
	private long ReadItem(
			WfBinFileReader file, 
			ReqBehaviorV10 reqBehavior, 
			ArrayList<WifiSession> wifiMsrList,
			ArrayList<CellSession> cellSessList,
			ArrayList<WimaxSession> wimaxSessList,
			ArrayList<NoConnSession> noConnSessList,
			ArrayList<EventReq> eventList, 
			ArrayList<DeviceTag> tagList, 
			long dobtainSourceTime, 
			SessionAdjuster sessionAdjuster) throws IOException 
	{
		// Every record starts with an Int32 type code. An unknown code throws IOException, which
		// DoGetData catches for that one item.
		int tryToConvertToType = file.ReadInt32();
		long retConnId = -1;

		switch(TStorageItemType.fromIntToEnum(tryToConvertToType))
		{
			case SIT_WIFI_MEASUREMENT:
				retConnId = ReadMeasurement(file, wifiMsrList, dobtainSourceTime, sessionAdjuster);
				break;
			case SIT_CELL_MEASUREMENT:
				retConnId = ReadCellMeasurement(file, cellSessList, dobtainSourceTime, sessionAdjuster);
				break;
			case SIT_WIMAX_MEASUREMENT:
				retConnId = ReadWimaxMeasurement(file, wimaxSessList, dobtainSourceTime, sessionAdjuster);
				break;
			case SIT_NO_CONN_MEASUREMENT:
				retConnId = ReadNoConnMeasurement(file, noConnSessList, dobtainSourceTime, sessionAdjuster);
				break;
			case SIT_EVENT:
				retConnId = ReadEvent(file, eventList, dobtainSourceTime);
				break;
			case SIT_DEVICE_TAG:
				retConnId = ReadTagMeasurement(file, tagList, dobtainSourceTime);
				break;
			default:
				throw new IOException("Unknown record type: " + tryToConvertToType);
		}

		return retConnId;
	}
	
	private long ReadTagMeasurement(WfBinFileReader file, ArrayList<DeviceTag> tagList, long dobtainSourceTime) throws IOException 
	{
		DeviceTagReport tagReport = DeviceTagReport.Create();
		tagReport.FromFile(file, dobtainSourceTime);
		tagList.add(tagReport.ToHessian());
		// Tags carry no connection id, so -1 keeps them out of AddSentMeasureId.
		return -1;
	}
	
	private long ReadMeasurement(WfBinFileReader file, ArrayList<WifiSession> wifiMsrList, long dobtainSourceTime, SessionAdjuster sessionAdjuster) throws IOException 
	{
		WifiMeasurement wifiMsr = WifiMeasurement.Create();
		wifiMsr.FromFile(file, dobtainSourceTime);
		// Each session passes through the SessionAdjuster before ToHessian converts it, so the
		// report holds adjusted values.
		sessionAdjuster.AdjustWifiSession(wifiMsr);
		wifiMsrList.add(wifiMsr.ToHessian());
		return wifiMsr.connectionId;
	}
	
	private long ReadCellMeasurement(WfBinFileReader file, ArrayList<CellSession> cellSessList, long dobtainSourceTime, SessionAdjuster sessionAdjuster) throws EOFException, IOException 
	{
		CellMeasurement cellMsr = CellMeasurement.Create();
		cellMsr.FromFile(file, dobtainSourceTime);
		sessionAdjuster.AdjustCellSession(cellMsr);
		cellSessList.add(cellMsr.ToHessian());
		return cellMsr.connectionId;
	}
	
	private long ReadWimaxMeasurement(WfBinFileReader file, ArrayList<WimaxSession> wimaxSessList, long dobtainSourceTime,  SessionAdjuster sessionAdjuster) throws EOFException, IOException 
	{
		WimaxMeasurement wimaxMsr = WimaxMeasurement.Create();
		wimaxMsr.FromFile(file, dobtainSourceTime);
		sessionAdjuster.AdjustWimaxSession(wimaxMsr);
		wimaxSessList.add(wimaxMsr.ToHessian());
		return wimaxMsr.connectionId;
	}

	private long ReadNoConnMeasurement(WfBinFileReader file, ArrayList<NoConnSession> noConnSessList, long dobtainSourceTime, SessionAdjuster sessionAdjuster) throws EOFException, IOException 
	{
		NoConnMeasurement noConnMsr = NoConnMeasurement.Create();
		noConnMsr.FromFile(file, dobtainSourceTime);
		sessionAdjuster.AdjustNoConnSession(noConnMsr);
		noConnSessList.add(noConnMsr.ToHessian());
		return noConnMsr.connectionId;
	}
	
	private long ReadEvent(WfBinFileReader file, ArrayList<EventReq> eventList, long dobtainSourceTime) throws IOException 
	{
		Event eventItem = Event.Create();
		eventItem.FromFile(file, dobtainSourceTime);
		eventList.add(eventItem.ToHessian());
		// Events carry no connection id, so -1 keeps them out of AddSentMeasureId.
		return -1;
	}
	
	/**
	 * Accepts null and ignores close failures, so it can be called in finally even when Create or
	 * Open threw.
	 */
	private static void CloseReadFile(WfBinFileReader file)
	{
		if (file != null)
		{
			try 
			{
				file.Close();
			}
			catch (IOException e) 
			{
			}
		}
	}

	private static void CloseWriteFile(WfBinFileWriter file)
	{
		if (file != null)
		{
			try 
			{
				file.Close();
			}
			catch (IOException e) 
			{
			}
		}
	}
	
	/**
	 * Deletes only the flag file, ignoring errors. The backups stay on disk until the next
	 * StartTransaction overwrites them.
	 */
	private void CloseTransaction(FileMgrItf fileMgr) 
	{
		if (mInTransaction) 
		{
			DeleteFile(fileMgr, mUpdateInProgressFileName);
			mInTransaction = false;
		}
	}

}
