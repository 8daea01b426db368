/*
 * Loads downloaded find-wifi files through the base manager and merges them into the central
 * find-wifi database on a background thread. The call order is ReloadAndOpen, which creates the
 * database object once and marks a load pending, then StartLoading, which runs the pending load
 * and launches StartLongOperation. StartLongOperation reports to the observer when done. The
 * object's monitor guards the database reference, its open flag, the pending flag and the settings
 * for the next integration, while the integration itself runs outside the lock. Searches and
 * freshness queries go through Db(), which fails with FWR_NO_FILES until the database holds data.
 */
package cache.findwifi;

import cache.WeFiComCacheUtils;
import cache.WfActionsHolder;
import cache.WfCacheFileItf;
import cache.WfCacheFileMgrObserverItf;
import cache.WfSimpleCacheFilesMgr;
import cache.type.TCacheLoadMode;
import cache.type.TPidFileType;

import com.bratenor.core.type.TInitMode;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.lang.thrd.ThreadsGlobals;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;

import find.TFindWifiResultType;
import find.WfWifiPlaceItf;

import java.util.ArrayList;
import java.util.Map;

/**
 * Manages the find-wifi files (FW_*): the tile files and the provider file the server sends. Each
 * load integrates them, on a thread of its own, into the central find-wifi file that searches
 * run on (see WfFindWifiDb), which lives in the same folder.
 */
public class WfFindWifiFileMgr extends WfSimpleCacheFilesMgr implements WfAsyncItf
{
	private static final String module = "FindWifi";
	/** The copy of the provider file that WfFindWifiDb.Create names beside the central file */
	private static final String PROVIDER_FILE = "provider.bin";
	/** How long a find-wifi file stays fresh unless the server says otherwise: one day */
	private static final int DEFAULT_FILE_AGE_LIMIT_MIN = 1440;
	/**
	 * Config key for the freshness limit, stored under ConfigPath().
	 */
	private static final String FILE_AGE_LIMIT = "file_age_limit";

	private final WfConfigItf mConfig;
	private final boolean mFirstRun;
	/**
	 * Null until the first ReloadAndOpen and never reset afterwards, not even by Close.
	 */
	private WfFindWifiDb mDb;
	/**
	 * True once OpenForUpdate succeeded. It stops each integration from reopening the database and
	 * tells Close whether there is anything to close.
	 */
	private boolean mDbOpen;
	/**
	 * Set by ReloadAndOpen and cleared by StartLoading, so the synchronous load runs once per
	 * reload, not once per StartLoading.
	 */
	private boolean mLoadPending;
	private boolean mOnlyTimeUpdate;
	private WfActionsHolder mActionsHolder;
	private int mFileAgeLimitMin;

	/**
	 * @param maxNumFiles at most this many files are kept; zero or less for no limit
	 */
	public static WfFindWifiFileMgr Create(int maxNumFiles, WfCacheFileMgrObserverItf observer, TInitMode initMode, WfConfigItf config) throws WfException
	{
		// Zero or less becomes Integer.MAX_VALUE, which means no limit. The application category
		// manager uses one file in the same case.
		if (maxNumFiles <= 0)
			maxNumFiles = Integer.MAX_VALUE;
		WfFindWifiFileMgr mgr = new WfFindWifiFileMgr(maxNumFiles, observer, initMode, config);
		mgr.Construct();
		return mgr;
	}

	/**
	 * Takes the provider file shipped with the application into the pids folder, if it is newer
	 * than the one there.
	 */
	public static void UpgradeFwProviderFile(final String pidsDir, final String fullPath) throws WfException
	{
		WfFindWifiDb.UpgradeFwProviderFile(pidsDir, fullPath);
		// Points the favorites at the new copy at once instead of waiting for the next reload.
		WfPredefinedFavorites.GetInstance().SetProviderFile(pidsDir + PROVIDER_FILE);
	}

	@Override
	public TCacheLoadMode ReloadAndOpen(FileMgrItf fileMgr, final String dir, Map<String, String> filesToKeep) throws WfException
	{
		synchronized (this)
		{
			// Only the first reload creates the database; a later reload keeps it even if dir
			// differs.
			if (mDb == null)
			{
				mDb = WfFindWifiDb.Create(dir, mFirstRun);
				WfPredefinedFavorites.GetInstance().SetProviderFile(dir + PROVIDER_FILE);
			}
			mLoadPending = true;
		}
		// The base reload runs outside the lock; only the flags above need it.
		return super.ReloadAndOpen(fileMgr, dir, filesToKeep);
	}

	/**
	 * Loads the files found by the last reload, if not done yet, then integrates all the loaded
	 * files into the central file on a thread of its own.
	 */
	@Override
	public TCacheLoadMode StartLoading() throws WfException
	{
		synchronized (this)
		{
			// LoadSynchronously runs under the lock, so StartLongOperation cannot copy the file
			// list halfway through a load.
			if (mLoadPending)
			{
				mLoadPending = false;
				LoadSynchronously();
			}
		}
		// Launched even when no load was pending, so every StartLoading call starts an integration
		// of whatever files are loaded. The mode returned is always asynchronous.
		ThreadsGlobals.GetFactory().LaunchAsyncOperation(this);
		return TCacheLoadMode.CLM_ASYNCHRONIC;
	}

	@Override
	public int StartLongOperation()
	{
		boolean ok = false;
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		try
		{
			fileMgr.Open();
			ArrayList<WfFindWifiFileReader> files = new ArrayList<WfFindWifiFileReader>();
			boolean onlyTimeUpdate;
			WfActionsHolder actions;
			// The file list and settings are copied under the lock, and the long integration then
			// runs without it, so setters and queries are not blocked meanwhile.
			synchronized (this)
			{
				// The first call opens the database and may mark files bad, before the list is
				// copied, so marked files reach IntegrateFiles already flagged.
				OpenDb(fileMgr);
				for (WfCacheFileItf file : GetFiles())
					files.add(WfFindWifiFileReader.UpCast(file));
				onlyTimeUpdate = mOnlyTimeUpdate;
				actions = mActionsHolder;
			}
			// Searches go on meanwhile, on read-only connections to the central file
			mDb.IntegrateFiles(files, onlyTimeUpdate, actions);
			ok = true;
		}
		catch (Throwable e)
		{
			// Any Throwable, errors included, becomes a crash report with ok left false; the
			// observer below is still told.
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to integrate Find Wi-Fi files", e, "");
		}
		finally
		{
			fileMgr.Close();
		}
		WfLog.Info(module, "Find Wi-Fi files integrated: success=" + ok);
		// The observer is called on the integration thread after the file manager is closed, with
		// the same success flag that is returned (0 on success, 1 on failure).
		WfCacheFileMgrObserverItf observer = GetObserver();
		if (observer != null)
			observer.CacheFileMgr_OnAsyncLoadComplete(this, ok);
		return ok ? 0 : 1;
	}

	@Override
	public void Close()
	{
		// The base files are closed first, then the database under the lock. mDb is kept, so a
		// later integration reopens it through OpenDb.
		super.Close();
		synchronized (this)
		{
			if (mDbOpen)
			{
				mDb.Close();
				mDbOpen = false;
			}
		}
	}

	public WfFindWifiResultsHolder SearchRecords(final WfPlaceSearch query, TFindWifiResultType resultType) throws WfFindWifiException, Exception
	{
		// The age limit is read on every query, so a SetFileAgeLimit call applies to the next
		// search.
		return Db().SearchRecords(query, resultType, GetFileAgeLimit());
	}

	public void SaveWiFiSearchResults(ArrayList<WfWifiPlaceItf> places) throws WfFindWifiException, Exception
	{
		Db().SaveWiFiSearchResults(places);
	}

	public void ClearSavedWiFiSearchResults() throws WfFindWifiException, Exception
	{
		Db().ClearSavedWiFiSearchResults();
	}

	public Long GetPidLastUpdate(int pid) throws WfFindWifiException, Exception
	{
		return Db().GetPidLastUpdate(pid);
	}

	public TPidsState IsPidSearchGridUpdated(ArrayList<Integer> pids) throws WfFindWifiException, Exception
	{
		return Db().IsPidSearchGridUpdated(pids, GetFileAgeLimit());
	}

	/**
	 * @return true if a loaded find-wifi file has this pid
	 */
	public boolean IsSearchPidInFiles(Integer pid)
	{
		// Files with the error flag set do not count, including those OpenDb marked after the
		// database was recreated. A null pid throws NullPointerException on unboxing.
		for (WfCacheFileItf file : GetFiles())
		{
			if (!file.HasError() && file.GetFileId() == pid.intValue())
				return true;
		}
		return false;
	}

	/** Minutes a find-wifi file stays fresh after its last update */
	public int GetFileAgeLimit()
	{
		synchronized (this)
		{
			return mFileAgeLimitMin;
		}
	}

	/** Sets the freshness limit the server gave; it is kept in the configuration */
	public void SetFileAgeLimit(int minutes)
	{
		synchronized (this)
		{
			// Memory is updated first. A failed config write is only logged, so the new limit
			// holds for this run but the old stored value is read on the next start.
			mFileAgeLimitMin = minutes;
		}
		try
		{
			mConfig.SetInt32(ConfigPath(), FILE_AGE_LIMIT, minutes);
		}
		catch (WfException e)
		{
			WfLog.Warn(module, "Failed to save the Find Wi-Fi file age limit: " + e.toString());
		}
	}

	/**
	 * Whether the next integration only refreshes the state of the files the server listed
	 * (kept, emptied or removed) rather than adding files.
	 */
	public void SetOnlyTimeUpdate(boolean onlyTimeUpdate)
	{
		synchronized (this)
		{
			mOnlyTimeUpdate = onlyTimeUpdate;
		}
	}

	/** The actions of the last server response, for the next integration */
	public void SetActionsHolder(WfActionsHolder actionsHolder)
	{
		synchronized (this)
		{
			mActionsHolder = actionsHolder;
		}
	}

	@Override
	public boolean CaresAboutFile(final String fileName)
	{
		return WeFiComCacheUtils.GetPidType(fileName) == TPidFileType.PFT_FIND_WIFI;
	}

	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index, final String fullPath) throws WfException
	{
		return WfFindWifiFileReader.CreateLoadAndClose(fileMgr, fullPath);
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf file, int index)
	{
		return true;
	}

	@Override
	public String PrefixForDebug()
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_FIND_WIFI);
	}

	/**
	 * When the central file had to be made anew (first run after an upgrade that changed its
	 * format), the files already integrated into the old one are flagged bad, so that the server
	 * request asks for them again.
	 */
	private void OpenDb(FileMgrItf fileMgr) throws Exception
	{
		// Must be called with the lock held: mDbOpen and the file list are read and written here.
		if (mDbOpen)
			return;
		boolean kept = mDb.OpenForUpdate(fileMgr);
		// Set only after OpenForUpdate returns. If it throws, the flag stays false and the next
		// integration tries again.
		mDbOpen = true;
		if (!kept)
		{
			WfLog.Info(module, "Central Find Wi-Fi file recreated; asking the server for the integrated files again");
			for (WfCacheFileItf file : GetFiles())
			{
				// Only files already handled lose their place. Files not yet integrated stay valid
				// and go into the new database.
				if (WfFindWifiFileReader.UpCast(file).IsHandled())
					file.SetError(true);
			}
		}
	}

	private WfFindWifiDb Db() throws WfFindWifiException
	{
		synchronized (this)
		{
			// A database that exists but holds no data fails the same way as a missing one, so
			// callers see a single reason.
			if (mDb == null || !mDb.DataExists())
				throw new WfFindWifiException(TFindWifiExceptionReason.FWR_NO_FILES, "Find Wi-Fi files not loaded yet");
			return mDb;
		}
	}

	private static String ConfigPath()
	{
		return "/wefi/runtime/findwifi";
	}

	private WfFindWifiFileMgr(int maxNumFiles, WfCacheFileMgrObserverItf observer, TInitMode initMode, WfConfigItf config)
	{
		super(maxNumFiles, observer);
		mConfig = config;
		// Only the first run after installation counts as a first run for the database.
		mFirstRun = (initMode == TInitMode.INM_FIRST_RUN_AFTER_INSTALL);
		// Read once at construction; 1440 minutes when the config has no value.
		mFileAgeLimitMin = config.GetInt32(ConfigPath(), FILE_AGE_LIMIT, DEFAULT_FILE_AGE_LIMIT_MIN);
	}
}
