/*
 * Manages the single application category file. The base class loads downloaded files, and every
 * reload also rescans the built-in folder for the newest shipped copy. Lookups use whichever of
 * the two has the newer server time stamp, and the downloaded file wins a tie. The one LOADER
 * reads both kinds, so upgrade, built-in and downloaded files are all judged alike.
 */
package cache.appcategory;

import cache.WeFiComCacheUtils;
import cache.WfBuiltInCacheFiles;
import cache.WfCacheFileItf;
import cache.WfCacheFileMgrObserverItf;
import cache.WfSimpleCacheFilesMgr;
import cache.type.TCacheLoadMode;
import cache.type.TPidFileType;

import com.bratenor.file.FileMgrItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Manages the application category file (AppCat_*): the downloaded one, or the built-in one
 * while it is newer.
 */
public class WfAppCategoryFileMgr extends WfSimpleCacheFilesMgr
{
	/**
	 * Used when Create is given zero or less: keep a single file.
	 */
	private static final int MAX_FILES_DEFAULT = 1;

	/**
	 * Shared by the upgrade path and the built-in scan so that both read files the way
	 * CreateAndOpenFile does.
	 */
	private static final WfBuiltInCacheFiles.Loader LOADER = new WfBuiltInCacheFiles.Loader()
	{
		@Override
		public WfCacheFileItf Load(FileMgrItf fileMgr, final String fullPath)
		{
			return WfAppCategoryFileReader.CreateLoadAndClose(fileMgr, fullPath);
		}
	};

	private final String mBuiltInDir;
	private WfCacheFileItf mBuiltInFile;

	/**
	 * The only way to get a manager: it calls Construct on the finished object before handing it
	 * out.
	 */
	public static WfAppCategoryFileMgr Create(int maxNumFiles, final String builtInDir, WfCacheFileMgrObserverItf observer) throws WfException
	{
		if (maxNumFiles <= 0)
			maxNumFiles = MAX_FILES_DEFAULT;
		WfAppCategoryFileMgr mgr = new WfAppCategoryFileMgr(maxNumFiles, builtInDir, observer);
		mgr.Construct();
		return mgr;
	}

	/**
	 * Takes an application category file shipped with the application into the built-in folder,
	 * if it is newer than the one there.
	 */
	public static void UpgradeAppCategoryFile(final String builtInDir, final String fullPath) throws WfException
	{
		WfBuiltInCacheFiles.Upgrade(builtInDir, fullPath, LOADER);
	}

	@Override
	public TCacheLoadMode ReloadAndOpen(FileMgrItf fileMgr, final String dir, Map<String, String> filesToKeep) throws WfException
	{
		TCacheLoadMode mode = super.ReloadAndOpen(fileMgr, dir, filesToKeep);
		// Runs after the base reload, so each reload refreshes both sources. LoadNewest returns
		// null on any failure, and lookups then fall back to the downloaded file alone.
		mBuiltInFile = WfBuiltInCacheFiles.LoadNewest(fileMgr, mBuiltInDir, this, LOADER);
		return mode;
	}

	/**
	 * Application name to category, from the active file; null without one.
	 */
	public Map<String, String> GetAppCategoryRecordsList()
	{
		ArrayList<WfCacheFileItf> files = GetFiles();
		// Only the first loaded file is consulted, in line with the default limit of one file.
		WfCacheFileItf loaded = files.isEmpty() ? null : files.get(0);
		WfCacheFileItf active = WfBuiltInCacheFiles.Newer(loaded, mBuiltInFile);
		return (active == null) ? null : WfAppCategoryFileReader.UpCast(active).GetAppCategoryRecordsList();
	}

	@Override
	public boolean CaresAboutFile(final String fileName)
	{
		return WeFiComCacheUtils.GetPidType(fileName) == TPidFileType.PFT_APP_CATEGORY;
	}

	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index, final String fullPath) throws WfException
	{
		return WfAppCategoryFileReader.CreateLoadAndClose(fileMgr, fullPath);
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf file, int index)
	{
		// Every loaded file is accepted here; validity is left to HasError, which Newer checks.
		return true;
	}

	@Override
	public String PrefixForDebug()
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_APP_CATEGORY);
	}

	private WfAppCategoryFileMgr(int maxNumFiles, final String builtInDir, WfCacheFileMgrObserverItf observer)
	{
		super(maxNumFiles, observer);
		mBuiltInDir = builtInDir;
	}
}
