/*
 * Coordinates a set of community-cache file managers (public, quality, provisioning, OPN,
 * find-wifi, OPA, app category) stored under a pids directory, and uses them to fill in access
 * point and cell details. A server round trip drives updates. BuildServerRequest collects
 * partition requests from every manager, and HandleServerResponse sorts the returned partitions
 * into download, keep, empty and remove lists. The download manager then fetches files, and
 * ProcessFiles deletes, renames and reloads before observers hear of the change. A small state
 * machine (ready, downloading, reading files, async loading), guarded by this object's monitor,
 * gates lookups and requests while files change. Managers that load asynchronously are counted in
 * mNumAsync, and the state returns to ready when the last one reports back.
 */
package cache;

import cache.appcategory.WfAppCategoryFileMgr;
import cache.findwifi.TPidsState;
import cache.findwifi.WfFindWifiException;
import cache.findwifi.WfFindWifiFileMgr;
import cache.findwifi.WfFindWifiResultsHolder;
import cache.findwifi.WfPlaceSearch;
import cache.opa.WfOpaFileMgr;
import cache.opa.WfOpaRuleRecord;
import cache.opn.WfOpnCell;
import cache.opn.WfOpnFileMgr;
import cache.opn.WfOpnRealmRecord;
import cache.opn.WfOpnRecord;
import cache.opn.WfOpnWifi;
import cache.pub.WfPublicCacheBssidRecord;
import cache.pub.WfPublicCacheMgr;
import cache.qual.WfQualityCacheMgr;
import cache.qual.WfQualityCacheRecord;
import cache.type.TCacheLoadMode;
import cache.type.TCommCacheDownloadResult;
import cache.type.TLocalCacheEffect;
import cache.type.TPidFileType;

import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorCacheFileDataItf;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.core.type.TInitMode;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TPartitionAction;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnCellItf;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;

import find.TFindWifiResultType;
import find.WfMutableWifiPlaceItf;
import find.WfWifiPlaceItf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;
import wefi.cl.ReqPartition;
import wefi.cl.ResPartition;
import wefi.cl.WeFiHesConv;

public class CommunityCacheMgr implements CommunityCacheItf, CommunityCacheDownloadMgrObserverItf, BehaviorCacheDataProviderItf, WfCacheFileMgrObserverItf, WfTimerObserverItf
{
	/**
	 * The static upgrade helpers take only the root dir and route the file to the folder its
	 * manager uses: find-wifi files go to the pids dir, and OPN and app category files go to the
	 * built-in dir nested under it.
	 */
	public static void UpgradeFwProviderFile(final String rootDir, 
			final String fullPath) throws WfException
	{
		WfFindWifiFileMgr.UpgradeFwProviderFile(BuildPidsDir(rootDir), fullPath);
	}
	
	public static void UpgradeOpnFile(final String rootDir, 
			final String fullPath) throws WfException
	{
		WfOpnFileMgr.UpgradeOpnFile(BuildBuiltInDir(rootDir), fullPath);
	}
	
	public static void UpgradeAppCategoryFile(final String rootDir, 
			final String fullPath) throws WfException
	{
		WfAppCategoryFileMgr.UpgradeAppCategoryFile(BuildBuiltInDir(rootDir), fullPath);
	}
	
	/**
	 * Construction has two phases. The private constructor only stores config and device info, and
	 * Construct does the work that can fail. Callers must still call Activate to load files before
	 * lookups return any data.
	 */
	public static CommunityCacheMgr CreateAndOpen(final String wefiRootDir,
			WfCacheConfigItf cacheConfig,
			WfCurrentConnectionsStatusItf currentConnectionsStatus,
			WfConfigItf config,
			TInitMode initMode,
			WfDeviceAndOsItf deviceAndOs) throws WfException
	{
		CommunityCacheMgr commCache;
		
		commCache = new CommunityCacheMgr(cacheConfig, deviceAndOs);
		commCache.Construct(wefiRootDir, currentConnectionsStatus, config, initMode);
		return commCache;
	}
	
	/**
	 * Works on a partly built instance: CloseManagers returns early when mAllCaches was never
	 * created, and the file manager is closed only if present.
	 */
	public void Close()
	{
		synchronized(this)
		{
			DoClose();
		}
	}
	
	/**
	 * Open means a file manager exists. DoClose nulls it, and ProcessFiles checks this to decide
	 * whether it must open one just for the update.
	 */
	private boolean IsOpen()
	{
		synchronized(this)
		{
			return (mFileMgr != null);
		}
	}
	
	/**
	 * Null observers are dropped, so Construct can pass whatever the cache config returns without
	 * checking it first.
	 */
	public void RegisterObserver(CommunityCacheObserverItf observer)
	{
		synchronized(this)
		{
			if (observer != null)
				mObservers.add(observer);
		}
	}
	
	/**
	 * The find-wifi pass-throughs below call the manager directly and do not take this object's
	 * lock.
	 */
	public WfFindWifiResultsHolder SearchWifi(final WfPlaceSearch query, TFindWifiResultType findWifiResultType) throws WfFindWifiException, Exception
	{
		return mFindWifiCache.SearchRecords(query, findWifiResultType);			
	}
	
	public void SaveWiFiSearchResults(ArrayList<WfWifiPlaceItf> wifis) throws WfFindWifiException, Exception
	{
		mFindWifiCache.SaveWiFiSearchResults(wifis);						
	}
	
	public void ClearSavedWiFiSearchResults() throws WfFindWifiException, Exception
	{
		mFindWifiCache.ClearSavedWiFiSearchResults();						
	}
	
	public Long GetPidLastUpdate(int pid) throws WfFindWifiException, Exception
	{
		return mFindWifiCache.GetPidLastUpdate(pid);						
	}
	
	public TPidsState IsPidSearchGridUpdated(ArrayList<Integer> pids) throws WfFindWifiException, Exception
	{
		return mFindWifiCache.IsPidSearchGridUpdated(pids);						
	}
	
	public boolean IsSearchPidInFiles(Integer pid)
	{
		return mFindWifiCache.IsSearchPidInFiles(pid);						
	}

	
	/**
	 * Only the record lookup runs under the lock; the conversion to an OPN wifi object runs after
	 * release. A missing record sets null OPN details on the place.
	 */
	public void RestoreOpn(WfMutableWifiPlaceItf wp)
	{
		WfOpnRecord opnRecord;
		
		
		synchronized(this)
		{
			opnRecord = mOpnCache.GetWifiRecord(wp);
		}
		wp.SetOpnDetails(OpnRecordToWifiObject(opnRecord, null));
	}

	/**
	 * Returns the largest NewestFileTimestamp across all managers, or 0 when none reports a
	 * positive value.
	 */
	public long	 NewestFileTimestamp()
	{
		long	time = 0;
		int		managers;
		
		synchronized(this)
		{
			managers = mAllCaches.size();
			for (int i = 0 ; i < managers; i++)
			{
				long	t = mAllCaches.get(i).NewestFileTimestamp();				
				if (t > time)
					time = t;
			}
			
		}
			
		return time;		
	}

	/**
	 * Managers are closed before the file manager they were loaded through.
	 */
	private void	DoClose()
	{
		CloseManagers();
		if (mFileMgr != null)
		{
			mFileMgr.Close();
			mFileMgr = null;
		}
	}
	
	private void	CloseManagers()
	{
		if (mAllCaches == null)
			return;
		
		int	 num = mAllCaches.size();
		for (int i = 0; i < num; i++)
		{
			mAllCaches.get(i).Close();
		}
	}
	
	private CommunityCacheMgr(WfCacheConfigItf cacheConfig, WfDeviceAndOsItf deviceAndOs)
	{		
		mCacheConfig = cacheConfig;
		mDeviceAndOs = deviceAndOs;
	}
	
	/**
	 * Order matters here. Paths must exist before the folders and managers that use them, and the
	 * config observer is registered before any manager can report. Any failure closes whatever was
	 * opened and is rethrown as a WfException carrying the original text.
	 */
	private void	Construct(final String wefiRootDir, 
			  WfCurrentConnectionsStatusItf currentConnectionsStatus,
			  WfConfigItf config, 
			  TInitMode initMode) throws WfException
	{
		mObservers = new ArrayList<CommunityCacheObserverItf>();
		
		try
		{
			SetFullPath(wefiRootDir);
			LoadConfig(config);
			CreateAndOpenFileMgr();
			CreateFolders();
			RegisterObserver(mCacheConfig.GetComCacheObserver());			
			CreateManagers(currentConnectionsStatus, initMode, config);			
		}
		catch (Exception e)
		{
			Close();			
			throw new WfException(e.toString());			
		}		
	}
	
	/**
	 * All managers load under the lock. If every one finished synchronously, the state is ready
	 * and observers are told here. Otherwise the change notice comes from
	 * CacheFileMgr_OnAsyncLoadComplete when the last async load ends.
	 */
	public void	Activate() throws WfException
	{
		boolean	synchronic;
		
		try
		{
			synchronized(this)
			{
				LoadAllOrThrow();			
				synchronic = (mState == TCommCacheState.CCS_READY);
			}			
		}
		catch (Exception e)
		{
			Close();			
			throw new WfException(e.toString());			
		}
		
		WfLog.Info(mModule, "Community Cache plain files loaded. Num async loading managers: " + mNumAsync);
		
		if (synchronic)
			TellObserversOnChange("Loaded all comm-cache files. All of them are synchronic.");
	}
	
	/**
	 * Unlike ReloadAll, the first failing manager ends the loop and its exception propagates. The
	 * state is left at reading-files, and Activate then closes the instance.
	 */
	private void LoadAllOrThrow() throws WfException
	{
		synchronized(this)
		{
			SetState(TCommCacheState.CCS_READING_FILES);
			mNumAsync = 0;
			int	 num = mAllCaches.size();
			for (int i = 0; i < num; i++)
			{
				ReloadCacheMgr(mAllCaches.get(i));
			}
			
			SetState((mNumAsync == 0) ? TCommCacheState.CCS_READY : TCommCacheState.CCS_ASYNC_LOADING);
		}
	}
	
	/**
	 * A failure in one manager is logged and crash-reported, but the rest still reload, so one bad
	 * file type does not leave the others unloaded. The caller holds the lock.
	 */
	private 	void	ReloadAll()
	{
		mNumAsync = 0;
		int	 num = mAllCaches.size();
		
		for (int i = 0; i < num; i++)
		{
			WfCacheFilesMgr	mgr = mAllCaches.get(i);
				
			try
			{
				ReloadCacheMgr(mgr);
			}
			catch (Throwable e)
			{
				WfLog.Warn(mModule, "Failed to reload " + mgr.PrefixForDebug() + " Cache: " + e.toString());
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to reload cache manager", e, mgr.PrefixForDebug());
			}
		}			
	}

	/**
	 * Passes the current keep map along with the file manager and pids dir. Each manager that
	 * answers asynchronic raises mNumAsync, which async completion callbacks later count down.
	 */
	private	void	ReloadCacheMgr(WfCacheFilesMgr	mgr) throws WfException
	{
		TCacheLoadMode	mode;
		
		mode = mgr.ReloadAndOpen(mFileMgr, mPidsDirFullPath, mKeepFiles);
		if (mode == TCacheLoadMode.CLM_ASYNCHRONIC)
		{
			mNumAsync++;
			WfLog.Debug(mModule, "Asynchornous cache loading: " + mgr.PrefixForDebug() + ". num=" + mNumAsync);
		}
	}
	
	/**
	 * Creates a file manager only if none exists. Any exception is captured as text, and a manager
	 * that was created but threw is closed and nulled before the WfException is thrown, so
	 * mFileMgr is left null after a failure here.
	 */
	private	void	CreateAndOpenFileMgr() throws WfException
	{		
		String	msg = "";
		
		try
		{
			if (mFileMgr == null)
			{
				mFileMgr = FileGlobals.GetFactory().CreateFileMgr();
				mFileMgr.Open();			
			}			
		}
		catch (Exception e)
		{
			msg = e.toString();
		}
		
		if (msg.length() > 0)
		{
			if (mFileMgr != null)
			{
				mFileMgr.Close();
				mFileMgr = null;
			}
			throw new WfException(msg);
		}
	}
	
	private void	SetFullPath(final String rootDir) throws WfException
	{		
		mPidsDirFullPath = BuildPidsDir(rootDir);
		mBuiltInFullPath = BuildBuiltInDir(rootDir);		
	}
	
	/**
	 * The built-in dir sits inside the pids dir, so both derive from the same root. The root is
	 * normalized, pids is appended and normalized, and built_in is appended to that and normalized
	 * again.
	 */
	private static	String	BuildPidsDir(final String rootDir) throws WfException
	{
		return WeFiFileUtils.NormalizeDir(WeFiFileUtils.NormalizeDir(rootDir) + PIDS_DIR);
	}
	
	private static	String	BuildBuiltInDir(final String rootDir) throws WfException
	{		
		return WeFiFileUtils.NormalizeDir(BuildPidsDir(rootDir) + BUILT_IN_DIR);
	}
	
	/**
	 * The download manager is created first, with this object as its observer. The order of the
	 * list built here is the order used for reloading, building requests, matching files and
	 * reporting them.
	 */
	private	void	CreateManagers(WfCurrentConnectionsStatusItf currentConnectionsStatus, TInitMode initMode, 
			WfConfigItf config) throws WfException
	{
		CreateDownloadMgr(currentConnectionsStatus);		
		mAllCaches = new ArrayList<WfCacheFilesMgr>(0);		
				
		mAllCaches.add(CreatePublicMgr());
		mAllCaches.add(CreateQualityMgr());
		mAllCaches.add(CreateProvMgr());
		mAllCaches.add(CreateOpnMgr());
		mAllCaches.add(CreateFindWifiMgr(initMode, config));
		mAllCaches.add(CreateOpaMgr());
		mAllCaches.add(CreateAppCategoryMgr());		
	}	
	
	private	void	CreateDownloadMgr(WfCurrentConnectionsStatusItf currentConnectionsStatus)
	{
		mDownloadMgr = CommunityCacheDownloadMgr.Create(mPidsDirFullPath, currentConnectionsStatus, this);
	}
	
	private WfCacheFilesMgr	CreatePublicMgr() throws WfException
	{
		mPublicCache = WfPublicCacheMgr.Create(mCacheConfig.GetMaximumCategoryFiles(), this);
		return mPublicCache;
	}
	
	private WfCacheFilesMgr	CreateQualityMgr() throws WfException
	{
		mQualityCache = WfQualityCacheMgr.Create(1, this);
		return mQualityCache;
	}
	
	private WfCacheFilesMgr	CreateProvMgr() throws WfException
	{
		mProvCache = WfProvCacheMgr.Create(1, this);
		return mProvCache;
	}
	
	private WfCacheFilesMgr	CreateOpnMgr() throws WfException
	{		
		mOpnCache = WfOpnFileMgr.Create(1, mBuiltInFullPath, this);
		return mOpnCache;
	}
	
	private WfCacheFilesMgr	CreateOpaMgr() throws WfException
	{
		mOpaCache = WfOpaFileMgr.Create(1, this);
		return mOpaCache;
	}
	
	private WfCacheFilesMgr	CreateAppCategoryMgr() throws WfException
	{
		mAppCategoryCache = WfAppCategoryFileMgr.Create(1, mBuiltInFullPath, this);
		return mAppCategoryCache;
	}
	
	
	/**
	 * Unlike the other managers, find-wifi gets -1 as its first argument and also receives the
	 * init mode and config.
	 */
	private WfCacheFilesMgr	CreateFindWifiMgr(TInitMode initMode, WfConfigItf config) throws WfException
	{		
		mFindWifiCache  = WfFindWifiFileMgr.Create(-1, this, initMode, config);
		return mFindWifiCache;		
	}
	
	/**
	 * Both folders are created through the file manager, so CreateAndOpenFileMgr must run first.
	 */
	private void	CreateFolders() throws IOException
	{		
		mFileMgr.MkDir(mPidsDirFullPath);
		mFileMgr.MkDir(mBuiltInFullPath);
	}
	
	//--------------------------------------- Download files -----------------------------------------------------------------
	@Override
	public 	CommCacheReq	BuildServerRequest(boolean force)
	{
		// Returns null while files are being read or async loads are pending, so no new update
		// starts until the managers are loaded; in the downloading state a request is still built.
		// Each manager appends its own partitions, which are converted into an array sized by
		// AllocArray, and force maps to 1 or 0.
		CommCacheReq	req;

		synchronized(this)
		{
			if (!IsProcessingFiles())
			{
				WfLog.Debug(mModule, "Building server request");
				ArrayList<ReqPartition>	parts = new ArrayList<ReqPartition>();

				int	 num = mAllCaches.size();
				for (int i = 0; i < num; i++)
				{
					mAllCaches.get(i).BuildServerRequest(parts);
				}			
						
				req = new CommCacheReq();
				req.setPartitionElemReq(WeFiHesConv.FromList(parts, AllocArray(parts)));			
				req.setForce(force ? 1 : 0);
				req.setVersion(1);		
			}
			else
			{
				WfLog.Debug(mModule, "Not sending comm-cache request to server: state=" + mState + ",numAsync=" + mNumAsync);
				req = null;					
			}
		}
		
		return req;
	}

	/**
	 * A response is taken only in the ready state; otherwise it is dropped. Partitions and the
	 * file age limit are parsed under the lock, and the state moves to downloading with a start
	 * time. With download requests, the download manager takes over. With none, a pseudo start is
	 * announced and then either files are processed directly (removals, or keep/empty only) or the
	 * state returns to ready with no-update-required.
	 */
	@Override
	public 	void	HandleServerResponse(final CommCacheRes res)
	{
		if (res == null)
		{
			WfLog.Warn(mModule, "Got NULL Community Cache response");
			return;
		}
		
		WfLog.Debug(mModule, "Handling community cache server response");
		
		int	num = 0;
		boolean	filesRemoved;
		
		synchronized(this)			
		{			
			if (!IsReady())
			{
				WfLog.Warn(mModule, "Got request to update, while already updating. Ignoring."); 
				return;
			}
			
			HandlePartitions(res);
			HandleFileAgeLimit(res);
		
			num = (mDownloadRequests == null) ? 0 : mDownloadRequests.size();
			if (num > 0)
			{
				// The lists for the coming downloads are created only when downloads are expected;
				// the per-file callback logs an error if a file arrives while mDownloadedFiles is
				// null.
				mDownloadedFiles = new ArrayList<String>(num);	
				mRecentFileList = new ArrayList<WfCacheFileInfoItf>();
			}

			filesRemoved = ((mRemoveFiles != null) && (mRemoveFiles.size() > 0));
		
			SetState(TCommCacheState.CCS_DOWNLOADING);
			// A nonzero start time marks a download round. TellObserversAllDownloadCompleted reads
			// and clears it, so the all-complete notice goes out once per round.
			mDownloadingStartTime = Now();
		}
		
		if (num > 0)
		{
			StartDownloading();
		}
		else
		{
			TCommCacheDownloadResult	result = TCommCacheDownloadResult.CCDR_NO_UPDATE_REQUIRED;
			TellObserversDownloadStarted("Pseudo comm cache download start");
			boolean onlyTimeUpdate = ServerResponseOnlyTimeUpdate(filesRemoved, num);
			
			if ( filesRemoved || onlyTimeUpdate)
			{
				ProcessFiles(result, "comm-cache files: removed=" + filesRemoved + ", onlyTimeUpdate=" + onlyTimeUpdate, onlyTimeUpdate);
			}
			else
			{
				synchronized(this)			
				{
					SetState(TCommCacheState.CCS_READY);
				}
				
				TellObserversAllDownloadCompleted(result);
			}			
		}
	}
	
	/**
	 * A limit of -1 from the server leaves find-wifi's current limit unchanged.
	 */
	private void HandleFileAgeLimit(final CommCacheRes res) {
		
		if (res == null)
		{
			return;
		}
		
		int fileAgeLimt = res.getFileAgeLimt();
		WfLog.Debug(mModule, "Got fileAgeLimit from servr: " + fileAgeLimt);
		
		if (fileAgeLimt != -1)
		{
			mFindWifiCache.SetFileAgeLimit(fileAgeLimt);
		}
	}

	/**
	 * True only when nothing is downloaded or removed and the server listed keep or empty files.
	 * Example: 0 downloads, no removals and 3 keep files give true; 0 downloads with 1 removal
	 * give false.
	 */
	private	boolean	ServerResponseOnlyTimeUpdate(boolean	filesRemoved, int	numDownloadRequests)
	{
		boolean	hasKeep = ((mKeepFiles != null) && (mKeepFiles.size() > 0));
		boolean	onlyKeep = ((numDownloadRequests == 0) && !filesRemoved);
		boolean	hasEmpty = ((mEmptyFiles != null) && (mEmptyFiles.size() > 0));
		
		return (onlyKeep && (hasKeep || hasEmpty));
	}
	
	/**
	 * Compares the file's age against find-wifi's limit, converting minutes to milliseconds.
	 * Example: a limit of 60 gives 3,600,000. A file updated 1,800,000 before gmtTime counts as
	 * updated; one updated exactly 3,600,000 before does not, because the test is strict. The time
	 * strings are built only at log level 4.
	 */
	public	boolean	IsPidUpdated(long fileLastUpdate)
	{
		boolean	isUpdated;
		long 	gmtTime = GmtTime();
		int		fileAgeLimitMin;
		
		synchronized(this)
		{
			fileAgeLimitMin = mFindWifiCache.GetFileAgeLimit();
			isUpdated = gmtTime - fileLastUpdate < fileAgeLimitMin * 60L * 1000;			
		}

		if (WfLog.mLevel == 4)
		{
			TimeFactoryItf	factory = TimeGlobals.GetFactory();
			String			gmtTimeStr = factory.TimeString(gmtTime);
			String			fileLastUpdateStr = factory.TimeString(fileLastUpdate);
						
			WfLog.Debug(mModule, "Check if PID is updated: " + 
					"gmtTime=" + gmtTimeStr + 
					" fileLastUpdate=" + fileLastUpdateStr +
					" fileAgeLimitMin=" + fileAgeLimitMin);
		}
		
		return isUpdated;
	}
	
	private static	long	GmtTime()
	{
		TimeFactoryItf	factory = TimeGlobals.GetFactory();
		return factory.GmtTime();		
	}
	
	/**
	 * Starts the watchdog timer, refreshes the start time and hands the requests to the download
	 * manager. If anything throws, the timer is cancelled, the start time is zeroed and all
	 * downloads are cancelled.
	 */
	private void	StartDownloading()
	{
		try
		{
			StartTimer();
			synchronized(this)
			{
				mDownloadingStartTime = Now();
			}
			mDownloadMgr.DownloadFiles(mDownloadRequests);
		}
		catch (Throwable e)
		{
			CancelTimer();
			synchronized(this)
			{
				mDownloadingStartTime = 0;
			}
			
			mDownloadMgr.CancelAllDownloads();
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to start comm cache download", e, "");
		}
	}
	
	/**
	 * Any previous timer is cancelled first, so only one is pending. The 1,200,000 timeout is
	 * twice ALLOWED_DOWNLOAD_TIME; when it fires, timer_OnTime ends the round with general
	 * failure.
	 */
	private void	StartTimer() throws WfException
	{
		synchronized(this)
		{
			CancelTimer();
			TimeFactoryItf	factory = TimeGlobals.GetFactory();		
			mTimer = factory.CreateTimer();
			mTimer.Start(1200000L, this, null);
		}
	}

	private void CancelTimer()
	{
		synchronized(this)
		{
			if (mTimer != null)
			{
				mTimer.Cancel();
				mTimer = null;				
			}
		}
	}
	
	/**
	 * Every per-response list is reset and a fresh actions holder is made, so each response starts
	 * from empty lists. Partitions are walked from last to first, so each list holds them in
	 * reverse response order.
	 */
	private	void	HandlePartitions(final CommCacheRes res)
	{
		mDownloadRequests = null;
		mKeepFiles = null;
		mRemoveFiles = null;		
		mEmptyFiles = null;
		mActionsHolder = WfActionsHolder.Create();
		
		ArrayList<ResPartition> parts = GetPartitions(res);
		if (parts == null)
		{
			//no partition update required
			WfLog.Debug(mModule, "Community Cache response contains no partition update");
			return;
		}
		
		int	 num = parts.size();
		while(num-- > 0)
		{
			HandleOnePartition(parts.get(num));
		}
	}
	
	private static	ArrayList<ResPartition>	GetPartitions(final CommCacheRes res)
	{
		ArrayList<ResPartition> parts;
		
		if (res == null)
			parts = null;
		else 
			parts = WeFiHesConv.ToList(res.getPartitionElemRes());
		
		return parts;
	}
	
	/**
	 * Partitions no manager cares about are skipped. An action code that FromIntToEnum rejects, or
	 * one that reaches the default case, ends in the catch and is only logged, so one bad
	 * partition does not stop the others.
	 */
	private void	HandleOnePartition(final ResPartition part)
	{		
		String 	pidFileName = part.getPidName();
		
		//Find out of we have a manager for it
		if (!AnyMgrCaresAboutFile(pidFileName))
		{
			WfLog.Debug("CommCache", "Server specifies a file to download, which is not supported: " + 
					pidFileName + ". Ignoring.");			
		}			
		else
		{
			TPartitionAction action = TPartitionAction.PTA_REMOVE;
			
			try
			{
				action = TPartitionAction.FromIntToEnum(part.getAction());				
				switch(action)
				{
				case PTA_DOWNLOAD:
					AddToDownloadRequests(part);
					break;
					
				case PTA_KEEP:
					AddToKeepList(part);
					break;
					
				case PTA_EMPTY:
					AddToEmptyList(part);
					break;
					
				case PTA_REMOVE:
					AddToRemoveList(part);
					break;	
					
				default:
					WfLog.Warn(mModule, BadPartitionActionLog(action));
					throw new WfException(BadPartitionActionLog(action));
				}
			}
			catch (WfException e)
			{
				WfLog.Warn(mModule, "Server specified an unknown partition command for " + part.getPidName() + ": " + 
					part.getAction());
			}
		}
	}

	
	/**
	 * Empty files are recorded by name and are always passed to the actions holder.
	 */
	private void AddToEmptyList(final ResPartition part)
	{	
		if (mEmptyFiles == null)
		{
			mEmptyFiles = new ArrayList<String>();
		}
		
		String pidName = part.getPidName();

		mEmptyFiles.add(pidName);
		mActionsHolder.AddEmptyFile(part);	

	}


	/**
	 * Every download request is kept for the download manager, but only partitions find-wifi cares
	 * about go into the actions holder that ProcessFiles hands to find-wifi.
	 */
	private void AddToDownloadRequests(final ResPartition part)
	{	
		if (mDownloadRequests == null)
			mDownloadRequests = new ArrayList<ResPartition>(0);
		
		mDownloadRequests.add(part);
		
		if (mFindWifiCache.CaresAboutFile(part.getPidName()))
		{
			mActionsHolder.AddDownloadReq(part);	
		}		
	}



	/**
	 * Keep files are stored with the name as both key and value, so UpdateKeepFlagInFiles can test
	 * membership by relative name; a repeated name stays a single entry.
	 */
	private void AddToKeepList(final ResPartition part)
	{
		if (mKeepFiles == null)
		{
			mKeepFiles = BaseUtilExt.createMap();
		}

		String pidName = part.getPidName();
		mKeepFiles.put(pidName, pidName);
		mActionsHolder.AddKeepFile(part);		
	}


	/**
	 * Removed files are stored as full paths under the pids dir, ready for DeleteRemovedFiles.
	 * They are not passed to the actions holder.
	 */
	private void AddToRemoveList(final ResPartition part)
	{
		if (mRemoveFiles == null)
			mRemoveFiles = new ArrayList<String>(0);
		
		String fullName = mPidsDirFullPath + part.getPidName();
		
		mRemoveFiles.add(fullName);		
	}
	
	private	static	String	BadPartitionActionLog(TPartitionAction action)
	{
		return "Partition action " + action + " not yet supported";
	}

	//----------------------------------- Interact with header of AP -----------------------------------------------------
	
	@Override
	public boolean	RestoreDetails(MutableAccessPointItf ap)
	{
		// While files are being read or loaded, nothing is restored and false is returned. All
		// three restorers run with a non-short-circuit or, so each can update the AP. The result
		// is true if any of them matched or changed something.
		boolean	ok = false;
		
		synchronized(this)
		{
			if (!IsProcessingFiles())
			{
				ok |= RestorePublic(ap);
				ok |= RestoreQuality(ap);
				ok |= RestoreOpn(ap);
			}
		}
		return ok;
	}

	/**
	 * There are three outcomes under the lock. An OPN cell record sets details from the record.
	 * Otherwise, a non-none 3rd-party relationship sets a generic OPN cell. Otherwise, any
	 * existing OPN is cleared. True means the cell's OPN was set or cleared; null input or the
	 * processing state gives false.
	 */
	public boolean	RestoreCellOpn(WfCellItf cellData)
	{
		boolean	ok = false;
		
		if (cellData != null)
		{
			synchronized(this)
			{
				if (!IsProcessingFiles())
				{
					WfOpnRecord	opnRecord = mOpnCache.GetCellRecord(cellData);
					if (opnRecord != null)
					{
						RestoreOpnDetails(cellData, opnRecord);
						ok = true;
					}
					else
					{
						WfOpnCellItf	cell = ExtOpn(cellData);
						if (cell != null)
						{
							cellData.SetOpn(cell);
							ok = true;
						}
						else
						{
							if (cellData.GetOpn() != null)
							{
								cellData.SetOpn(null);
								ok = true;
							}
						}
					}
				}
			}
		}
		
		return ok;		
	}
	
	//-------------------------------- Get the currently open files of community cache - only for debug --------------
	
	public	ArrayList<WfCacheFileItf> GetComCacheFilesDebugOnly()
	{
		// Debug listing: each manager appends its cache items into one list built under the lock.
		ArrayList<WfCacheFileItf> files;
		
		synchronized(this)
		{
			files = new ArrayList<WfCacheFileItf>();
			int	 num = mAllCaches.size();
			for (int i = 0; i < num; i++)
			{
				mAllCaches.get(i).GetCacheItemsDebug(files);
			}
		}
		
		return files;
	}
	//-------------------------- Callback functions to get information from downloadmgr on ongoing downloads ----------	
	
	@Override
	public int CommCacheDownload_OnFileDownloadStarts()
	{
		// Returns what is left of ALLOWED_DOWNLOAD_TIME for the next file, never less than 1.
		// Example: 250,000 elapsed leaves 350,000; 700,000 elapsed gives -100,000, and 1 is
		// returned instead.
		long timePassed;
		synchronized(this)
		{
			timePassed = Now() - mDownloadingStartTime;
		}
		
		long ret = ALLOWED_DOWNLOAD_TIME - timePassed;
		//if time was exceeded. still need to give the file downloader a timeout
		if (ret > 1)
			return (int)ret;
		
		return 1; 
	}

	
	public void CommCacheDownload_OnAllDownloadsStart()
	{
		TellObserversDownloadStarted("Start community cache downloads");
	}
	
	/**
	 * Each successful file is recorded under the lock twice: its download path for renaming, and
	 * an info entry for the change report. Failures are only logged. Every file's result goes to
	 * observers after the lock is released.
	 */
	public void CommCacheDownload_OnFileDowloadComplete(final String url, final String fullPath, TWfHttpResult result)
	{
		String	fileName = ExtractFileNameFromPath(fullPath);
		
		synchronized(this)
		{
			if (result == TWfHttpResult.WF_HTTP_OK)
			{
				WfLog.Debug("CommCache", "Got new file: " + fullPath);
				if (mDownloadedFiles == null)
					WfLog.Err("CommCache", "Got file while file list not initialized. This should not happen.");
				else
				{
					mDownloadedFiles.add(fullPath);
					AddFileInfoToRecentFileList(fullPath, fileName, url, result);
				}
			}
			else
			{
				WfLog.Debug("CommCache", "Failed to download file: " + fullPath + ": " + result);
			}
		}
		
		TellObserversOneDownloadCompleted(url, fileName, result);
	}
	
	/**
	 * The download path is first mapped back to its original name, then reduced to the relative
	 * name used in notifications.
	 */
	private	String	ExtractFileNameFromPath(final String fullPath)
	{
		return WeFiComCacheUtils.GetRelativeName(RestoreOriginalFilePath(fullPath));
		
	}

	/**
	 * The stored info carries the original path, which is the name the file has after
	 * RenameDownloadedFiles, and is marked with true as a downloaded entry.
	 */
	private void AddFileInfoToRecentFileList(String fullPath, final String fileName, final String url,
			TWfHttpResult result) {
		WfCacheFileInfoItf info;
		String	filePath = RestoreOriginalFilePath(fullPath);
		
		info = WfCacheFileInfo.Create(fileName, filePath, url, result, true);
		mRecentFileList.add(info);
	}


	private static String RestoreOriginalFilePath(String fullPath) {
		return WeFiComCacheUtils.RestoreOriginalFileName(fullPath);
	}

	
	/**
	 * Runs ProcessFiles with onlyTimeUpdate false, which takes the full delete, rename and reload
	 * path.
	 */
	public void CommCacheDownload_OnAllDownloadsComplete(TCommCacheDownloadResult result)
	{
		WfLog.Info("CommCache", "Community cache files download complete. result=" + WfTypeStr.TCommCacheDownloadResult_(result));
		ProcessFiles(result, "all files downloaded", false);
	}
	
	//-------------- Process files after download -----------------------------------------------------------------------------------------
	
	private void ProcessFiles(TCommCacheDownloadResult result, final String msg, boolean onlyTimeUpdate)
	{		
		// A second call while files are being read or loaded is ignored. Find-wifi receives the
		// time-update flag and the actions holder before either branch runs. allLoaded becomes
		// true only when no async load is pending at the end, and only then is a change reported.
		ArrayList<String> downloadedFiles = null, removedFiles = null;
		boolean startedClosed, canProcess = true, allLoaded = false;
		WfActionsHolder actionsHolder;
		
		synchronized(this)
		{
			
			//check again for processing
			if (IsProcessingFiles())
			{
				WfLog.Warn(mModule, "ProcessFiles called when processing is already in progress. Ignoring.");
				return;				
			}

			actionsHolder = mActionsHolder;
		}

		mFindWifiCache.SetOnlyTimeUpdate(onlyTimeUpdate);
		mFindWifiCache.SetActionsHolder(actionsHolder);
		
		// Only-time-update branch. Managers are not closed; keep flags are set on find-wifi's
		// files, and if any keep or empty files exist, find-wifi starts loading again. A failed
		// start is crash-reported but does not stop the state from leaving reading-files.
		if (onlyTimeUpdate)
		{
			synchronized(this)
			{
				SetState(TCommCacheState.CCS_READING_FILES);
				boolean keep = UpdateKeepFlagInFiles(mFindWifiCache);
				boolean empty = HasEmptyFiles();
				
				//find-wifi doesn't need to get notifications on keep and empty files
				//since we will only make a central DB update, nothing needs to be updated for keep files
				//nothing to delete for empty files
				
				if (keep || empty) 
				{
					//call file manager start loading to update central db
					
					try
					{
						if (mFindWifiCache.StartLoading() == TCacheLoadMode.CLM_ASYNCHRONIC)
						{
							mNumAsync++;
						}
					}
					catch (Throwable e)
					{
						WfLog.Warn(mModule, "Failed start loading findWifiCacheMgr when trying to update central db: " + "only keep files");
						WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to load find wifi cache manager", e, e.getMessage());
					}
				}
				
				// The state becomes ready only when no async load is counted, including one just
				// started by find-wifi.
				if (mNumAsync == 0)
				{
					allLoaded = true;
				}
					
				SetState(allLoaded ? TCommCacheState.CCS_READY : TCommCacheState.CCS_ASYNC_LOADING);				
			}
			
		}
		else
		{
			
			synchronized(this)
			{
				SetState(TCommCacheState.CCS_READING_FILES);
				downloadedFiles = NonEmptyList(mDownloadedFiles);
				removedFiles = NonEmptyList(mRemoveFiles);
				// Removals and downloads are taken once, so a later ProcessFiles does not delete or
				// rename the same files again.
				mRemoveFiles = null;
				mDownloadedFiles = null;
				// If the instance was closed, a file manager is opened just for this update and
				// closed again after reloading. If opening fails, processing is skipped and the
				// state returns to ready.
				startedClosed = !IsOpen();
				if (startedClosed)
				{
					try
					{
						CreateAndOpenFileMgr();
					}
					catch (WfException e)
					{
						canProcess = false;
						WfLog.Err(mModule, "Cannot create file mgr for updating files: " + e.toString());						
					}
				}

				// Managers are closed before their files are deleted or renamed beneath them, and
				// ReloadAll opens them again afterwards.
				if (canProcess)
					CloseManagers();
				else
					SetState(TCommCacheState.CCS_READY);
			}
			
			if (canProcess)
			{
				// Disk work runs outside the lock. The state stays at reading-files meanwhile, so
				// lookups, requests and another ProcessFiles are refused. Removals run first, then
				// renames.
				DeleteRemovedFiles(removedFiles);
				RenameDownloadedFiles(downloadedFiles);

				synchronized(this)
				{
					ReloadAll();
					
					if (startedClosed)
						DoClose();

					allLoaded = (mNumAsync == 0);
					SetState(allLoaded ? TCommCacheState.CCS_READY : TCommCacheState.CCS_ASYNC_LOADING);
				}
		
			}
		}
		
		//let business logic know

		ConcludeFilesProccessing(result, msg, allLoaded);
	}
	
	private boolean HasEmptyFiles()
	{
		return (mActionsHolder != null) ? mActionsHolder.HasEmptyFiles() : false;
	}

	

	/**
	 * Sets each file's keep flag from mKeepFiles by relative name, clearing it for files not
	 * listed, and returns whether any file was marked.
	 */
	private	boolean	UpdateKeepFlagInFiles(WfCacheFilesMgr mgr)
	{
		boolean	facingKeepFiles = false;
		ArrayList<WfCacheFileItf>	files = mgr.GetFiles();
		int		num = files.size();
		
		for (int i = 0; i < num; i++)
		{
			WfCacheFileItf file = files.get(i);
			String fileName = file.GetRelativeName();
			boolean	keep = WfCacheFilesMgr.ExistsInMap(mKeepFiles, fileName);
			file.SetKeepFlag(keep);
			
			if (!facingKeepFiles && keep)
			{
				facingKeepFiles = true;
			}
		}
		
		return facingKeepFiles;		
	}

	/**
	 * Download completion is always reported. The change notice is sent only when every manager
	 * finished loading; otherwise CacheFileMgr_OnAsyncLoadComplete sends it later.
	 */
	private void ConcludeFilesProccessing(TCommCacheDownloadResult result, final String msg, boolean reloadAllOk)
	{
		TellObserversAllDownloadCompleted(result);
		
		if (reloadAllOk)
			TellObserversOnChange(msg + ", and all files reloaded");
	}

	
	/**
	 * Keeps only recent files that some manager now holds without error, in download order; a file
	 * matched by several managers is added once. Null input gives an empty list.
	 */
	private ArrayList<WfCacheFileInfoItf>	DecideOnFilesToReport(ArrayList<WfCacheFileInfoItf> allFiles)
	{
		ArrayList<WfCacheFileInfoItf> files = new ArrayList<WfCacheFileInfoItf>();
		
		if (allFiles == null)
			return files;	//Empty list if there are no files
					
		int cnt = allFiles.size(); 
		int num = mAllCaches.size();
		
		for (int i = 0; i < cnt; i++)
		{
			WfCacheFileInfoItf	fileInfo = allFiles.get(i);
			String path = fileInfo.GetFilePath();
			
			for (int j = 0; j < num; j++)
			{
				WfCacheFilesMgr	mgr = mAllCaches.get(j);
				if (mgr.ContainsFileWithNoErr(path))
				{
					files.add(fileInfo);
					break;
				}
			}
		}	
		
		return files;
	}
	
	//------------ Notifications from managers in case an asynch loading has been completed -------------------------------------------
	
	@Override
	public void CacheFileMgr_OnAsyncLoadComplete(WfCacheFilesMgrItf mgr, boolean passed)
	{
		// Counts down pending async loads, and success or failure counts the same. A callback when
		// the counter is already 0 is ignored. Only the callback that brings the counter to 0 sets
		// ready and sends the change notice.
		boolean	changeState = false;

		WfLog.Info("CommCache", "Async load completed for cache files of type: " + mgr.PrefixForDebug() +
			",success=" + passed + ",numAsync=" + mNumAsync);

		synchronized(this)
		{
			if (mNumAsync > 0)
			{
				mNumAsync--;
				if (mNumAsync == 0)
				{
					changeState = true;
					SetState(TCommCacheState.CCS_READY);
				}
			}
		}
		
		if (changeState)
		{
			TellObserversOnChange("Finished loading all async managers");
		}
	}
	
	
	//------------ Get the opn cache realm and wifi lists -------------------------------------------------------------------------------------------
	
	public ArrayList<WfOpnRealmRecord> CloneRealmList()
	{
		// The clone accessors below call the manager under this object's lock, so they do not run
		// during ReloadAll, which holds the same lock.
		ArrayList<WfOpnRealmRecord> realmList = null;
		
		synchronized(this)
		{
			realmList = mOpnCache.CloneRealmList();
		}

		return realmList;
	}
	
	public Map<String, ArrayList<WfOpnRecord>> CloneOpnWifiHash()
	{
		Map<String, ArrayList<WfOpnRecord>> wifiHash = null;
		
		synchronized(this)
		{
			wifiHash = mOpnCache.CloneOpnWifiHash();			
		}

		return wifiHash;
	}
	
	//------------ Get the opa realm and wifi lists -------------------------------------------------------------------------------------------
	
	public ArrayList<WfOpaRuleRecord> CloneOpaRecordsList()
	{
		ArrayList<WfOpaRuleRecord> wifiList = null;
		
		synchronized(this)
		{
			wifiList = mOpaCache.CloneOpaRuleList();			
		}

		return wifiList;
	}
	
	//------------ Get the App Category wifi lists -------------------------------------------------------------------------------------------
	
	public Map<String, String>  GetAppCategoryRecordsList()
	{
		Map<String,String> appCategoryList = null;
		synchronized(this)
		{
			appCategoryList = mAppCategoryCache.GetAppCategoryRecordsList();			
		}

		return appCategoryList;
	}
	
	//-------------- Notify observers of state change -----------------------------------------------------------------------------------------
		
	private void	TellObserversDownloadStarted(final String msg)
	{
		// Calls each observer's download-start callback from a copy of the list, outside the lock.
		WfLog.Info("CommCache", msg);
		ArrayList<CommunityCacheObserverItf> observers = DuplicateObserverList();
		if (observers != null)
		{
			int	 numObservers = observers.size();
			
			for (int k = 0; k < numObservers; k++)
			{
				CommunityCacheObserverItf	observer = observers.get(k);
				observer.CommCache_OnDownloadStart(); 
			}	
		}
	}
	
	private void	TellObserversOneDownloadCompleted(final String url, final String fileName, TWfHttpResult result)
	{
		ArrayList<CommunityCacheObserverItf> observers = DuplicateObserverList();
		if (observers != null)
		{
			int	 numObservers = observers.size();
			
			for (int k = 0; k < numObservers; k++)
			{
				CommunityCacheObserverItf	observer = observers.get(k);
				observer.CommCache_OnDowloadComplete(url, fileName, result); 
			}	
		}
	}
	
	/**
	 * Only the first call after a download round starts notifies observers. It reads and zeroes
	 * the start time under the lock, so a later call from the timer or from processing sees 0 and
	 * stays silent. The timer is cancelled in every case.
	 */
	private void	TellObserversAllDownloadCompleted(TCommCacheDownloadResult result)
	{
		WfLog.Info("CommCache", "CommCache all download completed. Message: " + 
			WfTypeStr.TCommCacheDownloadResult_(result));
		
		boolean	downloading;
		
		synchronized(this)
		{
			downloading = (mDownloadingStartTime > 0);
			mDownloadingStartTime = 0;
		}
		
		CancelTimer();
		
		if (downloading)
		{
			ArrayList<CommunityCacheObserverItf> observers = DuplicateObserverList();
			if (observers != null)
			{
				int	num = observers.size();
				for (int k = 0; k < num; k++)
				{
					CommunityCacheObserverItf	observer = observers.get(k);
					observer.CommCache_OnAllDownloadsComplete(result);
				}	
			}
		}
	}
	
	/**
	 * The first notice after construction lists every file all managers hold. Later notices list
	 * only recent downloads that managers accepted, and the recent list is then dropped so the
	 * next round starts fresh. An empty recent list yields an empty report, not null.
	 */
	private void	TellObserversOnChange(final String msg)
	{
		WfLog.Info("CommCache", "Notifying comm-cache change: " + msg);
		
		ArrayList<WfCacheFileInfoItf> files;
		
		synchronized(this)
		{
			if (mFirstLoad)
			{
				//first time, report to observers about all the files in the cache
				files = GetAllCacheFilesPath();
				
				mFirstLoad = false;
			}
			else
			{
				
				files = DecideOnFilesToReport(NonEmptyCacheFileInfoList(mRecentFileList));
				mRecentFileList = null;
			}
		}
		
		ArrayList<CommunityCacheObserverItf> observers = DuplicateObserverList();
		if (observers != null)
		{
			int	 numObservers = observers.size();
			
			for (int k = 0; k < numObservers; k++)
			{
				CommunityCacheObserverItf	observer = observers.get(k);
				observer.CommCache_OnChange(files); 
			}	
		}
	}

	/**
	 * Entries built here have no URL and are marked false, unlike downloaded entries, which are
	 * built with true.
	 */
	private ArrayList<WfCacheFileInfoItf> GetAllCacheFilesPath()
	{
		int	num = mAllCaches.size();
		ArrayList<WfCacheFileInfoItf> files = new ArrayList<WfCacheFileInfoItf>();

		for (int i = 0; i < num; i++)
		{
			WfCacheFilesMgr mgr = mAllCaches.get(i);
			ArrayList<WfCacheFileItf>	mgrFiles = mgr.GetFiles();
			int size = mgrFiles.size();

			for (int k = 0; k < size; k++)
			{
				WfCacheFileItf fileItf = mgrFiles.get(k);
				WfCacheFileInfoItf fileInfo = WfCacheFileInfo.Create(ExtractFileNameFromPath(fileItf.GetFullPath()), 
						fileItf.GetFullPath(), 
						WfStringUtils.NullString(),
						TWfHttpResult.WF_HTTP_OK,
						false);
				files.add(fileInfo);
			}
		}
		return files;
	}

	
	/**
	 * Taking a snapshot under the lock lets callbacks run without holding it, and lets observers
	 * register during a notification without disturbing the loop. Returns null only if mObservers
	 * was never created.
	 */
	private ArrayList<CommunityCacheObserverItf> DuplicateObserverList()
	{
		ArrayList<CommunityCacheObserverItf> observers;
				
		synchronized(this)
		{
							
			if (mObservers != null)
			{
				int	 numObservers = mObservers.size();
				observers = new ArrayList<CommunityCacheObserverItf>(numObservers);
				
				for (int k = 0; k < numObservers; k++)
				{
					observers.add(mObservers.get(k));
				}
			}
			else
				observers = null;
		}
		
		return observers;
	}

	//--------------------- Rename downloaded files to their original names -------------------------------------------------------	
	
	private		void	RenameDownloadedFiles(ArrayList<String> downloaded)
	{
		// For each downloaded file, the original name is restored, and files no manager handles
		// are deleted. Otherwise the file is copied to its original name. A failed copy deletes
		// the target path, and the downloaded copy is deleted afterwards either way.
		int	 num;
		
		if (downloaded == null)
			return;

		num = downloaded.size();
		for (int i = 0; i < num; i++)
		{
			String	origFullPath = downloaded.get(i);
			String	newFullPath = WeFiComCacheUtils.RestoreOriginalFileName(origFullPath);
			
			//1. make sure it is a supported file
			if (!AnyMgrCaresAboutFile(newFullPath))
			{
				DeleteFile(origFullPath);                                                                
				continue;                                                                                                         
			}
			
			try
			{
				mFileMgr.CopyFile(origFullPath, newFullPath);				
			}
			catch (IOException e)
			{
				DeleteFile(newFullPath);
			}

			DeleteFile(origFullPath);
		}
	}	
	
	//-------------- Delete potentially updated files deemed for deletion by the server --------------------------------------------------------
	
	private	void	DeleteRemovedFiles(ArrayList<String> removed)
	{
		// A deletion failure is logged per file and does not stop the rest.
		int	 num;
				
		if (removed == null)
			return;
		
		num = removed.size();
		for (int i = 0; i < num; i++)
		{
			String	fullPath = removed.get(i);
			WfLog.Debug("CommCache", "Deleting file at server request: " + fullPath);
			
			DeleteFile(fullPath);
		}
	}
	
	private	void	DeleteFile(final String fullPath)
	{
		try
		{
			mFileMgr.DeleteFile(fullPath);	
		}
		catch (IOException e)
		{
			WfLog.Warn("CommCache", "Failed to delete file " + fullPath + ": " + e.toString());
		}
	}
	
	//---------------- Interact with header and use public cache .........................................
	private boolean	RestorePublic(MutableAccessPointItf ap)
	{
		// A public record sets captive status only toward true, sets the login type only when it
		// is known, and sets the category only when it is not none; unknown category codes become
		// other. Every change is marked as not affecting the local cache, and the AP is tagged
		// with the public cache type.
		boolean	restored;
		
		Bssid bssid = ap.GetBssid();
		WfPublicCacheBssidRecord	rec = mPublicCache.GetFromCache(bssid);	

		restored = (rec != null);

		if (restored)
		{
			boolean		isCaptive = rec.GetIsCaptive();
			TCaptiveLoginType loginType = rec.GetCaptiveInfo();
			
			TCategory	cat = CodeToCategory(rec.GetCategoryCode());
			
			if (isCaptive)
			{
				if (!ap.IsCaptive())
					ap.SetIsCaptive(true, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
				
				if (loginType != TCaptiveLoginType.CLT_UNKNOWN)
					ap.SetLoginType(loginType, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
			}			
			
			if (cat != TCategory.CTG_NONE) 
				ap.SetCategory(cat, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
				
			ap.AddCacheType(TCacheType.CTP_COMMUNITY_PUBLIC);
		}

		return restored;
	}
	
	//---------------- Interact with header and use quality cache .........................................
	private boolean	RestoreQuality(MutableAccessPointItf ap)
	{
		// Looks the record up by BSSID. A hit copies the historic scores onto the AP and tags it
		// with the quality cache type.
		boolean	restored;
		
		Bssid bssid = ap.GetBssid();
		WfQualityCacheRecord	rec = mQualityCache.GetFromCache(bssid);
		
		restored = (rec != null);
		if (restored)
		{
			RestoreQualityFromRecord(ap, rec);
		}
		
		return restored;
	}
	
	/**
	 * With no OPN record, a non-none 3rd-party relationship gives a generic OPN; with neither,
	 * existing OPN details are cleared. Returns true when details were set or cleared, and false
	 * when there was nothing to set and nothing to clear.
	 */
	private boolean	RestoreOpn(MutableAccessPointItf ap)
	{
		boolean	 ok;
		WfOpnRecord opnRecord = mOpnCache.GetWifiRecord(ap);
		
		if (opnRecord != null)
		{
			ok = true;
			RestoreOpnDetails(ap, opnRecord);
		}
		else
		{
			WfOpnWifiItf	wifiOpnNow;

			//If we don't have an opn record, make sure that the AP isn't still treated as an opn (sets it to non)
			
			wifiOpnNow = ExtOpn(ap);
			
			if (wifiOpnNow != null)
			{
				ok = true;
				ap.SetOpn(wifiOpnNow, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
			}
			else
			{
				if (ap.GetOpnDetails() != null)
				{
					ap.SetOpn(null, TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
					ok = true;
				}
				else
				{
					ok = false;
				}
			}				
		}
		
		return ok;
	}
	
	private	void	RestoreOpnDetails(MutableAccessPointItf ap, WfOpnRecord rec)
	{
		ap.SetOpn(OpnRecordToWifiObject(rec, ap.Get3rdPartyInfo()), TLocalCacheEffect.ALC_DOES_NOT_AFFECT);
	}
	
	private	void	RestoreOpnDetails(WfCellItf cell, WfOpnRecord rec)
	{
		cell.SetOpn(OpnRecordToCellObject(rec, cell.Get3rdPartyInfo()));
	}
	
	/**
	 * Returns null for no record, or when the realm index does not resolve, which is logged. When
	 * the record's WPA2 fallback applies for this device's EAP-SIM support and home carrier, the
	 * fallback auth type replaces the record's and accept-terms is turned off. 3rd-party info may
	 * override the operator type.
	 */
	public	WfOpnWifiItf	OpnRecordToWifiObject(final WfOpnRecord opnRecord, Wf3rdPartyInfoItf  info3rdParty)
	{
		WfOpnWifiItf wifi;	
		
		if (opnRecord == null)
		{
			wifi = null;
		}
		else
		{
			WfOpnRealmRecord realmRecord = mOpnCache.GetRealmRecord(opnRecord.GetRealmIndex());
			if (realmRecord == null)
			{
				wifi = null;
				WfLog.Err(mModule, "Possible problem in OPN file: Could not get realm at index " + opnRecord.GetRealmIndex());
			}
			else
			{
				String realmString = realmRecord.GetName();
				TOpnOperatorType		opType = DecideOpnType(opnRecord, info3rdParty);
				ArrayList<String>		otherAcceptedRealms = BuildOtherAcceptedRealmsList(opnRecord.GetOtherAcceptedRealmIndexes());		
				
				int networkId = opnRecord.GetNetworkId();
				
				TWpaAuthType wpaAuthType = opnRecord.GetWpaAuthType();
				boolean acceptTerms = opnRecord.GetAcceptTermsRequired();
								
				if (opnRecord.IsWpa2fallback(mDeviceAndOs.SupportsEapSim(), mDeviceAndOs.GetHomeCarrier()))
				{
					wpaAuthType = opnRecord.GetWpaFallback();
					acceptTerms = false;
				}
				
				wifi = WfOpnWifi.Create(opnRecord.GetCanonicalName(),
										opnRecord.GetOpnDisplayName(), 
										opType, 
										realmString,
										networkId,
										opnRecord.AutoSignInAllowed(), 
										opnRecord.GetIsAutoConnect(), 
										wpaAuthType, 
										acceptTerms,
										opnRecord.GetOpex(), 
										opnRecord.GetCapex(), 
										otherAcceptedRealms);
			}
		}
		return wifi;	
	}

	/**
	 * Maps realm indexes to realm names in order. Null or empty input gives null rather than an
	 * empty list.
	 */
	private ArrayList<String> BuildOtherAcceptedRealmsList(final ArrayList<Integer> otherAcceptedRealmIndexes)
	{
		ArrayList<String> otherAcceptedRealms;
		
		if (otherAcceptedRealmIndexes == null)
		{
			otherAcceptedRealms = null;
		}
		else
		{
			int num = otherAcceptedRealmIndexes.size();
			if (num == 0)
			{
				otherAcceptedRealms = null;
			}
			else
			{
				otherAcceptedRealms = new ArrayList<String>();
				for (int i = 0; i < num; i++)
				{
					Integer	index = otherAcceptedRealmIndexes.get(i);
					WfOpnRealmRecord	rec = mOpnCache.GetRealmRecord(index.intValue());
					otherAcceptedRealms.add(rec.GetName());
				}
			}			
		}
		
		return otherAcceptedRealms;
	}
	
	/**
	 * The cell form carries only the canonical name, operator type, network id and the two cost
	 * values. A null record gives null.
	 */
	private	WfOpnCellItf OpnRecordToCellObject(final WfOpnRecord opnRecord, Wf3rdPartyInfoItf info3rdParty)
	{
		WfOpnCellItf	cell;
		
		if (opnRecord == null)
			cell = null;
		else
		{
			TOpnOperatorType		opType = DecideOpnType(opnRecord, info3rdParty);
			int networkId = opnRecord.GetNetworkId();
			cell = WfOpnCell.Create(opnRecord.GetCanonicalName(), opType, networkId, opnRecord.GetOpex(), opnRecord.GetCapex());
		}
		
		return cell;
	}
		
	private	static		WfOpnWifiItf	ExtOpn(MutableAccessPointItf ap)
	{
		WfOpnWifiItf		wifi;
		TOpnOperatorType	type;
		Wf3rdPartyInfoItf	third;
		
		third = ap.Get3rdPartyInfo();
		if (third == null)
			wifi = null;
		else
		{
			type = third.GetRelationship();
			if (type == TOpnOperatorType.OPN_NONE)
				wifi = null;
			else
			{
				String ssidStr = ap.GetSsid().toString();
				String canonicalName = "/WLAN/" + ssidStr + "/*/*";
				
				wifi = WfOpnWifi.Create(canonicalName, ssidStr, type, "No account", -1, true, true, TWpaAuthType.WAT_DONT_CONNECT, false, 0.0F, 0.0F, null);
			}
		}
		
		return wifi;	
	}
	
	/**
	 * Cell counterpart of the wifi version, with a canonical name from CreateCanonicalName and
	 * network id -1.
	 */
	private	static		WfOpnCellItf ExtOpn(WfCellItf cell)
	{
		WfOpnCellItf		c;
		TOpnOperatorType	type;
		Wf3rdPartyInfoItf	third;
		
		third = cell.Get3rdPartyInfo();
		if (third == null)
			c = null;
		else
		{
			type = third.GetRelationship();
			if (type == TOpnOperatorType.OPN_NONE)
				c = null;
			else
			{
				String canonicalName = CreateCanonicalName(cell);
				c = WfOpnCell.Create(canonicalName, type, -1, 0.0F, 0.0F);
			}				
		}		
		return c;
	}
	
	/**
	 * The record's operator type stands unless 3rd-party info gives a different, non-none
	 * relationship, which wins and is logged.
	 */
	private static TOpnOperatorType DecideOpnType(final WfOpnRecord rec, final Wf3rdPartyInfoItf info3rdParty)
	{
		TOpnOperatorType opnType = rec.GetOperatorType();
		
		if (info3rdParty != null)
		{
			TOpnOperatorType typeFrom3rdParty = info3rdParty.GetRelationship();
			if (typeFrom3rdParty != TOpnOperatorType.OPN_NONE)
			{
				if (typeFrom3rdParty != opnType)
				{
					WfLog.Debug(mModule, "OPN type overwritten by 3rd party info for " + rec.GetCanonicalName() + ": " + opnType + "->" + typeFrom3rdParty);
					opnType = typeFrom3rdParty;
				}
			}
		}
		
		return opnType;
	}

	/**
	 * Score layout, with n time slices: wifi slices at 0..n-1, wifi fallback at n, cell slices at
	 * n+1..2n, cell fallback at 2n+1. A slice byte of 0xff is not used, and the fallback is read
	 * instead. Example: n=24 and slice 5 read wifi scores[5] and cell scores[30], falling back to
	 * scores[24] and scores[49].
	 */
	private void RestoreQualityFromRecord(MutableAccessPointItf ap, WfQualityCacheRecord rec)
	{
		byte[]	scores = rec.GetHistoricScores();
		
		//Get score at header's time slice index
		
		final int	 numSlices = mQualityCache.GetNumTimeSlices();
		final int	 sliceIndex  = mQualityCache.GetTimeSliceIndex();
		final int	 index  = CellScoreIndex(sliceIndex);
		
		int	 	avrgWifiQuality;		
		int	 	avrgCellQuality;
		
		byte	wifiScoreLiveSlice = scores[sliceIndex];
		byte	cellScoreLiveSlice = scores[index];

		if (wifiScoreLiveSlice != (byte)0xff)
		{
			avrgWifiQuality = (int)wifiScoreLiveSlice;
		}
		else
		{
			avrgWifiQuality = (int)scores[numSlices];
		}
		if (cellScoreLiveSlice != (byte)0xff)
		{
			avrgCellQuality = (int)cellScoreLiveSlice;
		}
		else
		{
			avrgCellQuality = (int)scores[CellScoreIndex(numSlices)];
		}
				
		ap.SetHistoricQuality(avrgWifiQuality, avrgCellQuality);		
		ap.AddCacheType(TCacheType.CTP_COMMUNITY_QUALITY);		
	}
		
	
	private int CellScoreIndex(final int wifiScoreIndex)
	{
		return wifiScoreIndex + mQualityCache.GetNumTimeSlices() + 1;
	}
	
	/**
	 * Codes that FromIntToEnum rejects map to CTG_OTHER instead of failing.
	 */
	private static	TCategory	CodeToCategory(int code)
	{
		TCategory category;
		
		try
		{
			category = TCategory.FromIntToEnum(code);
		}
		catch (WfException ex)
		{
			category = TCategory.CTG_OTHER;
		}
				
		return category;
	}
	
	//----------------- Implementation of Behavior Cache Data Provider -----------------------------------------------------------------------------------
	
	@Override
	public ArrayList<BehaviorCacheFileDataItf> BehaviorCacheDataProvider_GetCacheFiles(final String  prefix)
	{
		// Returns null for a prefix with no mapped manager. Otherwise it returns one entry per
		// file, carrying its relative name, file id and server timestamp.
		ArrayList<BehaviorCacheFileDataItf>	fileItfs;
		
		synchronized(this)
		{
			WfCacheFilesMgr	mgr = GetMgrByPrefix(prefix);
			if (mgr == null)
				fileItfs = null;
			else
			{
				ArrayList<WfCacheFileItf>	files = mgr.GetFiles();
				fileItfs = new ArrayList<BehaviorCacheFileDataItf>(files.size());
				
				for (WfCacheFileItf f : files)
				{
					int	fid = f.GetFileId();
					fileItfs.add(CommCacheBehaveFileData.Create(f.GetRelativeName(), fid, f.GetServerTimeStamp()));
				}
			}			
		}
		
		return fileItfs;		
	}
	
	@Override
	public int	BehaviorCacheDataProvider_GetGroupId()
	{
		// Returns the group id of the provisioning file with the newest server timestamp. Ties
		// keep the earlier file, and no files gives -1.
		int	 groupId;
		
		synchronized(this)
		{
			ArrayList<WfCacheFileItf>	files = mProvCache.GetFiles();
			int	 num = files.size();
			long	maxTimestamp = -1;
			
			groupId = -1;
			for (int i = 0; i < num; i++)
			{
				WfProvCacheFileReader	r = WfProvCacheFileReader.UpCast(files.get(i));
				long	 serverTimeStamp = r.GetServerTimeStamp();
				if (serverTimeStamp > maxTimestamp)
				{
					groupId = r.GetGroupId();
					maxTimestamp = serverTimeStamp;
				}
					
			}			
		}
		
		return groupId;
	}
	
	
	/**
	 * Only the provisioning, public, quality, OPN and find-wifi types map to a manager; any other
	 * type gives null.
	 */
	private WfCacheFilesMgr	GetMgrByPrefix(final String  filePathOrName)
	{
		return GetMgrByType(WeFiComCacheUtils.GetPrefixType(filePathOrName));
	}
	
	private WfCacheFilesMgr	GetMgrByType(TPidFileType type)
	{
		WfCacheFilesMgr	mgr;

		switch (type)
		{
		case PFT_PROVISIONING:
			mgr = mProvCache;
			break;
			
		case PFT_PUBLIC_ENCRYPTED:
			mgr = mPublicCache;
			break;			

		case PFT_QUALITY_ENCRYPTED:			
			mgr = mQualityCache;
			break;			

		case PFT_OPN:
			mgr = mOpnCache;
			break;			
			
		case PFT_FIND_WIFI:
			mgr = mFindWifiCache;
			break;

		default:
			mgr = null;
			break;
		}
		
		return mgr;
	}
	
	/**
	 * Asks each manager in list order, and the first that cares ends the search. It is called both
	 * with pid names from the server and with restored full paths.
	 */
	private boolean	AnyMgrCaresAboutFile(final String fullPath)
	{
		boolean	supports = false;
		
		int	 num = mAllCaches.size();
		for (int i = 0; i < num; i++)
		{
			if (mAllCaches.get(i).CaresAboutFile(fullPath))
			{
				supports = true;
				break;
			}
		}
		
		return supports;
	}
	
	/**
	 * True while files are being read or async loads are pending. The downloading state does not
	 * count.
	 */
	private boolean	IsProcessingFiles()
	{
		synchronized(this)
		{
			return !IsReady() && ((mState == TCommCacheState.CCS_READING_FILES) || (mState == TCommCacheState.CCS_ASYNC_LOADING));			
		}
	}
	
	/**
	 * Any state other than ready counts as updating, downloading included.
	 */
	@Override 
	public boolean IsUpdating()
	{
		synchronized(this)
		{
			return !IsReady();			
		}
	}

	/**
	 * Watchdog for a download round. It cancels downloads, drops the timer reference, forces ready
	 * and reports general failure, which reaches observers only if the round had not already been
	 * reported complete.
	 */
	@Override
	public void timer_OnTime(Object context)
	{
		WfLog.Warn("CommCache", "Timeout loading community cache files");
		
		mDownloadMgr.CancelAllDownloads();
		
		synchronized(this)
		{
			mTimer = null;
			SetState(TCommCacheState.CCS_READY);
		}

		TellObserversAllDownloadCompleted(TCommCacheDownloadResult.CCDR_GENERAL_FAILURE);		
	}
	
	/**
	 * Every caller holds this object's lock.
	 */
	private	boolean	IsReady()
	{
		return (mState == TCommCacheState.CCS_READY);		
	}

	/**
	 * Every state change is logged, and every caller holds the lock.
	 */
	private	void	SetState(TCommCacheState state)
	{
		WfLog.Info("CommCache", "Set comm-cache state: " + state);
		mState = state;
	}

	//------------------------- static functions ----------------------------------------------------------------------------------------------

	
	private static	ArrayList<String>	NonEmptyList(ArrayList<String> a)
	{
		// Empty lists become null, so later code needs only a null check.
		if (a == null)
			return null;
		
		if (a.size() == 0)
		{
			return null;
		}
		else
			return a;
	}
	
	/**
	 * CDMA cells give /3GPP2/sid/nid/bsid and GSM cells give /3GPP/plmn/lac/cid from the cell's
	 * own fields; a null cell gives an empty string. Any other tech files a developer crash report
	 * naming the tech.
	 */
	private	static	String	CreateCanonicalName(final WfCellItf cell)
	{
		StringBuilder	s = new StringBuilder("");
		
		if (cell != null)
		{
			TCellTech	tech = cell.GetTech();
			
			switch (tech)
			{
				case CTC_CDMA:
				{
					s.append("/");
					s.append("3GPP2");
					s.append("/");
					s.append(cell.GetCdmaSid());
					s.append("/");
					s.append(cell.GetCdmaNid());
					s.append("/");
					s.append(cell.GetCdmaBsid());
				}
				break;
					
				case CTC_GSM:
				{
					s.append("/");
					s.append("3GPP");
					s.append("/");
					s.append(cell.GetGsmPlmn());
					s.append("/");
					s.append(cell.GetGsmLac());
					s.append("/");
					s.append(cell.GetGsmCid());
				}				
				break;				

				default:
				{
					Exception ex = new CrossDevException("Bad cell tech");
					s.setLength(0);
					s.append("Cell tech = "); 
					s.append(tech);
					WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,  "Bad cell tech", ex, s.toString());
				}
				break;	
			}												
		}
		
		return s.toString();
	}
	
	private	static ArrayList<WfCacheFileInfoItf>	NonEmptyCacheFileInfoList(ArrayList<WfCacheFileInfoItf> a)
	{
		if (a == null)
			return null;
		
		if (a.size() == 0)
		{
			return null;
		}
		else
			return a;		
	}
	
	private		void	LoadConfig(WfConfigItf config) throws WfException
	{
		//anything specific from config
	}
	
	/**
	 * Sizes the target array for WeFiHesConv.FromList to the list length; a null list gives null.
	 */
	private	static	ReqPartition[]	AllocArray(ArrayList<ReqPartition> parts)
	{
		if (parts == null)
			return null;
		else
			return new ReqPartition[parts.size()];
	}
	
	/**
	 * Local time is used to time download rounds, while GmtTime is used for file age.
	 */
	private	static	long	Now()
	{
		TimeFactoryItf	factory = TimeGlobals.GetFactory();
		return factory.LocalTime();
	}
	
	//=============================================== data items ======================================================

	
	private FileMgrItf										mFileMgr;
	private WfCacheConfigItf								mCacheConfig;
	private WfDeviceAndOsItf 								mDeviceAndOs;
	private CommunityCacheDownloadMgr						mDownloadMgr;
	private ArrayList<CommunityCacheObserverItf> 			mObservers;
	private ArrayList<WfCacheFilesMgr> 						mAllCaches;
	
	private WfPublicCacheMgr								mPublicCache;
	private WfQualityCacheMgr								mQualityCache;
	private WfProvCacheMgr									mProvCache;
	private WfFindWifiFileMgr								mFindWifiCache;
	private WfOpnFileMgr									mOpnCache;
	private WfOpaFileMgr									mOpaCache;
	private WfAppCategoryFileMgr							mAppCategoryCache;
	/**
	 * Number of managers whose load is still running asynchronously. ReloadCacheMgr and find-wifi
	 * StartLoading raise it, and CacheFileMgr_OnAsyncLoadComplete lowers it.
	 */
	private int												mNumAsync;
	
	/**
	 * True until the first change notice, which reports all files instead of only recent
	 * downloads.
	 */
	private	boolean											mFirstLoad = true;

	/**
	 * Ready accepts responses and serves lookups. Downloading refuses responses but still serves
	 * lookups and builds requests. Reading-files and async-loading refuse requests, lookups and
	 * further processing.
	 */
	private enum TCommCacheState
	{
		CCS_READY,
		CCS_DOWNLOADING,
		CCS_READING_FILES,
		CCS_ASYNC_LOADING
	}
	
	private	TCommCacheState	mState = TCommCacheState.CCS_READY;
	
	// Used for processing new downloaded file
	private ArrayList<ResPartition>							mDownloadRequests;
	/**
	 * Maps each kept relative name to itself. It is rebuilt per response and read by
	 * ReloadCacheMgr and UpdateKeepFlagInFiles.
	 */
	private Map<String, String>								mKeepFiles;
	private ArrayList<String>								mRemoveFiles;
	private ArrayList<String>								mEmptyFiles;
	/**
	 * Download paths of successfully fetched files; ProcessFiles takes the list once and nulls it.
	 */
	private ArrayList<String>								mDownloadedFiles;
	private ArrayList<WfCacheFileInfoItf>					mRecentFileList;
	private WfActionsHolder									mActionsHolder;
	
	/**
	 * Zero when no download round is in progress.
	 */
	private long											mDownloadingStartTime;
	/**
	 * Download budget for one round in Now() units, shared among the files through
	 * CommCacheDownload_OnFileDownloadStarts.
	 */
	private static	final	long	ALLOWED_DOWNLOAD_TIME = 600000L;
	
	/**
	 * Watchdog timer for the current download round; null when none is pending.
	 */
	private WfTimerItf mTimer;
	private String	mPidsDirFullPath;		
	private String	mBuiltInFullPath;
		
	private static 	final String mModule = "CommCache";	
	private static final String PIDS_DIR = "pids";
	private static final String BUILT_IN_DIR = "built_in";	
	

}
