/*
 * Keeps track of which access points have been reported, one time-stamped record per BSSID, held
 * twice in memory and mirrored in a database file. The map finds a record by BSSID, and the list
 * keeps the same records in report order, because each new or refreshed record is appended at its
 * end. Create builds the object, registers it for config changes, reads the size cap and loads the
 * stored records. Each UpdateReportedList call first adds or refreshes entries inside one
 * transaction, then drops records older than the freshness period, then trims the oldest records
 * above the cap. HasUnreportedApsInScan checks the current scan against the map, and the database
 * is opened before each use and closed after it.
 */
package srvr;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;

import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.util.ArrayList;
import java.util.Map;

import wefi.cl.ApRes;
import wefi.cl.WeFiHesConv;

public class WfServerTalkerReportedAps implements WfServerTalkerReportedApsItf,
		WfServerTalkerReportedApsInternalItf,
		WfServerTalkerReportedApsSetterItf, WfConfigObserverItf
{
	/**
	 * Config node this object observes; a value created or changed under it makes the cap be read
	 * again.
	 */
	private static final String NODE_PATH_TRAFFIC_REDUCTION_REPORTED_APS = "/wefi/runtime/traffic_reduction/reportedAps";
	private static final String VAL_NAME_MAX_REPORTED_APS				 = "max_reported_aps";
	/**
	 * Cap used when the config holds no max_reported_aps value.
	 */
	private static final int REPORTED_APS_MAX_SIZE_DEFAULT	 	 		 = 2000;
	private static final String mModule = "ServerTalkerSql";
	/**
	 * Both collections hold the same record objects; RemoveFromArray finds a record in the list by
	 * identity, not by equality.
	 */
	private Map<Bssid,WfReportedApRecord>   mReportedApsByBssid;
	private ArrayList<WfReportedApRecord>   mReportedApsByTime;
	private WfReportedApDb mDb;
	private ApMgrInternalItf	    mApMgr;	
	/**
	 * Global lock passed in by the caller; only the config callbacks and CleanAllReportedAps
	 * synchronize on it.
	 */
	private CriticalLocker          mLocker       = null;
	/**
	 * Age limit in minutes; -1 turns off age expiry. It stays 0 until SetTplgyFreshPeriodMins is
	 * called.
	 */
	private long mTplgyFreshPeriodMins;
	private int mMaxReportedAps;
	private FileMgrItf mFileMgr;
	
	/**
	 * Construct runs after the constructor because it registers this object as an observer and
	 * loads the data.
	 */
	public static WfServerTalkerReportedAps Create(ApMgrInternalItf mApMgr, CriticalLocker globalLocker)
	{
		final WfServerTalkerReportedAps Obj = new WfServerTalkerReportedAps(mApMgr, globalLocker);
		Obj.Construct();
		return Obj;
	}
	
	private void Construct()
	{
		try
		{
			// A failure here is logged and construction goes on, so the cap is then read only
			// once.
			CoreFactory.GetConfig().AddObserver(NODE_PATH_TRAFFIC_REDUCTION_REPORTED_APS, this);
		}
		catch (Throwable t)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to add reported aps to config observer", t, "");
		}
		
		mFileMgr = FileGlobals.GetFactory().CreateFileMgr();
		SetMaxReportedAps();
		LoadReportedAps();
	}
	
	private WfServerTalkerReportedAps(ApMgrInternalItf mApMgr, CriticalLocker globalLocker) 
	{
		this.mApMgr  = mApMgr;
    	this.mLocker = globalLocker;
	}
	
	/**
	 * On any failure both collections end up empty rather than null, so later calls can use them
	 * without checks.
	 */
	private void LoadReportedAps()
	{
		try
		{
			mDb = WfReportedApDb.Create(CoreFactory.GetWeFiRootDir());		
			if(mDb != null)
			{
				mDb.OpenForUpdate(mFileMgr);											
				mReportedApsByTime = mDb.GetRecordsList();
				// No stored records is treated as an empty list.
				if(mReportedApsByTime == null)
				{
					mReportedApsByTime = new ArrayList<WfReportedApRecord>();
				}
				// Rebuilds the BSSID index from the loaded list; if BSSIDs repeat, the later
				// record wins in the map.
				mReportedApsByBssid = BaseUtilExt.createMap();				
				int size = mReportedApsByTime.size();
				for (int cntr = 0; cntr < size; ++cntr) 
				{
					WfReportedApRecord currRec = mReportedApsByTime.get(cntr);
					Bssid bssid = currRec.getBssid();
					mReportedApsByBssid.put(bssid, currRec);
				}				
			}
		}
		catch (Throwable t)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to load reported aps", t, "");
		}
		finally
		{
			if (mDb != null) {
				mDb.Close();
			}
		}
		// Covers an exception partway through loading, which could leave one collection null.
		if (mReportedApsByTime == null || mReportedApsByBssid == null)
		{
			mReportedApsByTime = new ArrayList<WfReportedApRecord>();
			mReportedApsByBssid = BaseUtilExt.createMap();
		}
	}
	
	/**
	 * An exception stops the loop at the failing AP and skips SetTransactionSuccessful. Changes
	 * already made in memory stay, and the pruning below still runs.
	 */
	public void UpdateReportedList(ArrayList<ApRes> Ap, long TimeStamp) 
	{
		int i = 0;
		int size = Ap != null ? Ap.size() : 0;
		try
		{			
			if (mDb != null) 
			{
				mDb.OpenForUpdate(mFileMgr);
				mDb.BeginTransaction();
			}
			
			for ( ;i < size; ++i)
			{
				UpdateReportedAp(Ap.get(i), TimeStamp);
			}
			
			if (mDb != null) 
			{
				mDb.SetTransactionSuccessful();
			}
		}
		catch (Throwable t)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "SQL Transaction Failed", t, "");
		}
		finally
		{
			if (mDb != null) 
			{
				try
				{
					mDb.EndTransaction();
				}
				catch (Throwable t)
				{
					WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "SQL Failed to end transmision", t, "");
				}
				mDb.Close();
			}
		}
		
		// Age removal runs before the size check, so the cap is applied only to records that are
		// still fresh.
		RemoveOldReportedAps(TimeStamp);
		CheckSizeLimit();
		LogAllReportedAps();
	}	

	private void CheckSizeLimit()
	{
		int size = mReportedApsByTime.size();
		// Example: with 2005 records and a cap of 2000, limit is 5 and the five oldest are
		// removed. With size at or below the cap the loop does not run, but a transaction is still
		// opened and closed.
		int limit = size - mMaxReportedAps;
		try
		{			
			if (mDb != null)
			{
				mDb.OpenForUpdate(mFileMgr);
				mDb.BeginTransaction();
			}
			for (int cntr=0; cntr < limit; cntr++)
			{	
				// Index 0 is the least recently reported record, since records are appended when
				// they are added or refreshed.
				WfReportedApRecord record = mReportedApsByTime.remove(0);
				Bssid bssid = record.getBssid();
				mReportedApsByBssid.remove(bssid);
				if(mDb != null)
				{
					mDb.Remove(record);
				}
			}
			if (mDb != null)
			{
				mDb.SetTransactionSuccessful();
			}
		}
		catch (Throwable t)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "SQL Failed to remove old reported ap (clean if size big)", t, "Remove by time");
		}
		finally
		{
			if (mDb != null)
			{
				try {
					mDb.EndTransaction();
				} catch (Throwable t) {
					WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "SQL Failed to end transaction", t, "");
				} 
				
				mDb.Close();
			}
		}
	}

	private void RemoveOldReportedAps(long TimeStamp)
	{		
		// -1: reported aps never expire by age
		if(mTplgyFreshPeriodMins == -1L) return;
		
		int i = 0;
		int size = mReportedApsByTime.size();
		// Example: TimeStamp 1,000,000 ms and a 10-minute period give a limit of 400,000; records
		// stamped before that expire.
		long limit = getOldestTimeStamp(TimeStamp);

		while(i < size && mReportedApsByTime.get(i).getTimeStamp()<limit) ++i;
		
		if(i == size)
		{
			mReportedApsByTime.clear();
			mReportedApsByBssid.clear();
		}
		else
		{
			int counter = 0;
			while (counter < i)
			{				
				WfReportedApRecord record = mReportedApsByTime.remove(0);
				Bssid bssid = record.getBssid();
				mReportedApsByBssid.remove(bssid);
				++counter;
			}
		}
		
		if (mDb != null) 
		{
			try
			{
				mDb.OpenForUpdate(mFileMgr);
				// The database drops old records by the same limit, separately from the memory
				// scan above.
				mDb.removeOldTimeStamp(limit);
			}
			catch (Throwable t)
			{
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "SQL Failed to remove old reported ap", t, "Remove by time");
			}
			finally
			{
				mDb.Close();
			}
		}		
	}
	
	/**
	 * Linear search by reference. A miss means the map and list disagree; it is logged as a crash
	 * report and false is returned.
	 */
	private boolean RemoveFromArray(WfReportedApRecord record)
	{
		boolean found = false;
		int i, size, index = -1;
		
		size = mReportedApsByTime.size();
		for (i = 0; i < size; ++i)
		{
			if (record == mReportedApsByTime.get(i))
			{
				index = i;
				break;
			}
		}
		
		if (index != -1) 
		{
			mReportedApsByTime.remove(index);
			found = true;
		}
		else
		{
			CrossDevException ex = new CrossDevException("Record in the hash not in array");
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Record in the hash not in array", ex, "");
		}
		
		return found;
	}
	
	private long getOldestTimeStamp(long TimeStamp)
	{
		// Converts minutes to milliseconds, e.g. 10 minutes gives 600,000 ms.
		return TimeStamp - mTplgyFreshPeriodMins*60*1000;
	}
	
	private void UpdateReportedAp(ApRes ap, long TimeStamp)
		throws Exception
	{
		// The scan result's BSSID comes in Hessian form and is converted so it can be used as a
		// map key.
		Bssid bssid = WeFiHesConv.HessianToBssid(ap.getScanRes().getBssid());
		
		WfReportedApRecord record = mReportedApsByBssid.get(bssid);
				
		if (record == null)
			UpdateNewAp(bssid, TimeStamp);
		else
			UpdateExistsAp(record, TimeStamp);
	}
	
	private void UpdateNewAp(Bssid bssid, long TimeStamp) throws Exception
	{
		// The database Add runs before the memory updates, so if it throws, neither collection
		// gets the record.
		WfReportedApRecord record = WfReportedApRecord.Create();
		record.setBssid(bssid);
		record.setTimeStamp(TimeStamp);
		if(mDb != null)
		{
			mDb.Add(record);			
		}
		mReportedApsByBssid.put(bssid, record);
		mReportedApsByTime.add(record);
		
		if (WfLog.mLevel >= 4)
		{
			String bssss = bssid.toString();
			WfLog.Debug(mModule, "Set new reported ap: bssid = " + bssss + ", new time = " + TimeStamp);
		}
	}

	/**
	 * The record is moved to the end of the list with the new time. If it is missing from the
	 * list, its time stays unchanged and nothing is written to the database.
	 */
	private void UpdateExistsAp(WfReportedApRecord record, long TimeStamp) throws Exception
	{
		boolean wasRemoved = RemoveFromArray(record);
		if (wasRemoved)
		{
			if (WfLog.mLevel >= 5)
			{
				String bssss = record.getBssid().toString();
				long oldTime = record.getTimeStamp();
				WfLog.Noise(mModule, "Set reported ap timeStamp: bssid = " + bssss + ", old time = " + oldTime + ", new time = " + TimeStamp);
			}
			record.setTimeStamp(TimeStamp);
			mReportedApsByTime.add(record);
			if(mDb != null)
			{
				mDb.ChangeTimeStamp(record);
			}
		}
	}

	/**
	 * Returns true at the first scanned AP, shadowed ones included, whose BSSID is not in the map;
	 * an empty scan gives false.
	 */
	public boolean HasUnreportedApsInScan()
	{
		boolean hasUnreported = false;
		
		ArrayList<AccessPointItf> aps = mApMgr.GetAccessPointsIncludingShadowed();
		AccessPointItf ap;
		int i, size = aps.size();
		
		for (i = 0; i < size; ++i)
		{
			ap = aps.get(i);
			if (!IsReported(ap))
			{
				hasUnreported = true;
				break;
			}
		}

		return hasUnreported;
	}

	private boolean IsReported(AccessPointItf ap)
	{
		boolean is = false;
		Bssid bssid = ap.GetBssid();
		WfReportedApRecord record = mReportedApsByBssid.get(bssid);	
		
		if (record != null)
		{
			is = true;
		}
		
		if (WfLog.mLevel >= 4) 
		{
			if (is == false)
			{
				String bssss = bssid.toString();
				WfLog.Debug(mModule, "Found unreported ap: bssid = " + bssss);
			} 
		}
		
		return is;
	}
	
	/**
	 * Takes effect at the next UpdateReportedList pruning; -1 disables age expiry.
	 */
	public void SetTplgyFreshPeriodMins(long val)
	{
		mTplgyFreshPeriodMins = val;
		WfLog.Debug(mModule, "Reported Aps params: TplgyFreshPeriodMins = " + mTplgyFreshPeriodMins);
	}

	/**
	 * A new cap is not applied right away; it is enforced at the next CheckSizeLimit.
	 */
	public void WfConfig_OnValueChanged(final String       NodePath,
	     final WfConfigValueItf OldValue,
		 final WfConfigValueItf NewValue)
	{
		synchronized (mLocker) 
		{	
			SetMaxReportedAps();
		}
	}

	public void WfConfig_OnValueCreated(final String       NodePath,
	     final WfConfigValueItf Value)
	{
		synchronized (mLocker) 
		{	
			SetMaxReportedAps();
		}
	}

	/**
	 * Removing the value keeps the cap last read.
	 */
	public void WfConfig_OnValueRemoved(final String       NodePath,
		 final WfConfigValueItf OldValue)
	{
	}
	
	/**
	 * Fresh collections replace the old ones at once, before the database is cleared; a database
	 * failure is only logged.
	 */
	public void CleanAllReportedAps()
	{
		synchronized (mLocker) 
		{
			mReportedApsByBssid = BaseUtilExt.createMap();
			mReportedApsByTime = new ArrayList<WfReportedApRecord>();
			try
			{
				mDb.OpenForUpdate(mFileMgr);
				mDb.RemoveAll();
				WfLog.Warn(mModule, "Removed all Reported Aps");
			}
			catch (Throwable t)
			{
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to remove all Reported APs from DB", t, "");
			}
			finally
			{
				if (mDb != null) mDb.Close();
			}			
		}
	}

	private void SetMaxReportedAps()
	{
		// Returns the default of 2000 when the value is not set.
		mMaxReportedAps = CoreFactory.GetConfig().GetInt32(NODE_PATH_TRAFFIC_REDUCTION_REPORTED_APS, VAL_NAME_MAX_REPORTED_APS, REPORTED_APS_MAX_SIZE_DEFAULT); 
		WfLog.Debug(mModule, "Reported Aps params: MaxReportedAps = " + mMaxReportedAps);
	}
	
	/**
	 * At noise level, logs the list, the map and the stored records, so any mismatch between them
	 * shows up.
	 */
	private void LogAllReportedAps()
	{
		if (WfLog.mLevel >= 5)
		{
			TimeFactoryItf timeFact = TimeGlobals.GetFactory();
			LogAllReportedApsInMemoryByTime(timeFact);
			LogAllReportedApsInMemoryByBssid(timeFact);
			LogAllReportedApsInFileSystem(timeFact);
		}
	}
	
	private void LogAllReportedApsInMemoryByTime(TimeFactoryItf timeFact) {
		WfLog.Noise(mModule, "Reported To Server:   Reported APs in memory by time:");
		int size = mReportedApsByTime.size();
		for (int i = 0; i < size; i++) {
			WfReportedApRecord record = mReportedApsByTime.get(i);
			LogRecord(timeFact, record);
		}
	}
	
	private void LogAllReportedApsInMemoryByBssid(TimeFactoryItf timeFact) {
		WfLog.Noise(mModule, "Reported To Server:   Reported APs in memory by bssid:");
		WfHashMapIterator<Bssid, WfReportedApRecord> iterator = new WfHashMapIterator<Bssid, WfReportedApRecord>(mReportedApsByBssid);
		while (iterator.hasNext()) {
			WfReportedApRecord record = iterator.next().getValue();
			LogRecord(timeFact, record);
		}
	}
	
	/**
	 * Reads the records back from the database, separately from the in-memory copies.
	 */
	private void LogAllReportedApsInFileSystem(TimeFactoryItf timeFact) {
		WfLog.Noise(mModule, "Reported To Server:   Reported APs in Files:");
		try
		{
			if(mDb != null)
			{
				mDb.OpenForUpdate(mFileMgr);
				ArrayList<WfReportedApRecord> recordsList = mDb.GetRecordsList();
				if (recordsList != null) {
					int size = recordsList.size();
					for (int i=0;i<size;i++) {
						WfReportedApRecord record = recordsList.get(i);
						LogRecord(timeFact, record);
					}
				}
			}
		}
		catch (Throwable t)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION,
					"Failed to log reported aps in file system", t, "");
		}
		finally
		{
			if (mDb != null) 
			{
				mDb.Close();
			}
		}
	}

	private void LogRecord(TimeFactoryItf timeFact, WfReportedApRecord record) {
		Bssid bssid = record.getBssid();
		String BSSIDString = bssid.toString();
		String timeStamp = timeFact.TimeString(record.getTimeStamp());
		WfLog.Noise(mModule, "Reported To Server:      " + BSSIDString + "   " + timeStamp);
	}
}
