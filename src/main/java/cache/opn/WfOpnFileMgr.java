/*
 * Serves Wi-Fi, cell and realm OPN lookups from one active file. On every call ActiveFile chooses
 * between the first file the base manager loaded from the cache directory and the file taken from
 * the built-in folder. ReloadAndOpen refreshes both: the base class reloads the directory first,
 * then the built-in folder is scanned again through the shared LOADER. Every query goes through
 * ActiveFile and gives null or an empty collection when neither file exists. Use Create, which
 * calls Construct on the new manager.
 */
package cache.opn;

import cache.WeFiComCacheUtils;
import cache.WfBuiltInCacheFiles;
import cache.WfCacheFileItf;
import cache.WfCacheFileMgrObserverItf;
import cache.WfSimpleCacheFilesMgr;
import cache.type.TCacheLoadMode;
import cache.type.TPidFileType;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileMgrItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.lang.xcpt.WfException;

import find.WfWifiPlaceItf;

import java.util.ArrayList;
import java.util.Map;

/**
 * Manages the OPN file (OPN13_*): the downloaded one, or the built-in one while it is newer.
 */
public class WfOpnFileMgr extends WfSimpleCacheFilesMgr
{
	private static final int MAX_FILES_DEFAULT = 1;

	/**
	 * A single loader serves both the static upgrade path and the built-in scan on each reload, so
	 * both read files the same way.
	 */
	private static final WfBuiltInCacheFiles.Loader LOADER = new WfBuiltInCacheFiles.Loader()
	{
		@Override
		public WfCacheFileItf Load(FileMgrItf fileMgr, final String fullPath)
		{
			return WfOpnFileReader.CreateLoadAndClose(fileMgr, fullPath);
		}
	};

	private final String mBuiltInDir;
	/**
	 * Null until the first ReloadAndOpen; after that it holds whatever the scan of the built-in
	 * folder returned.
	 */
	private WfCacheFileItf mBuiltInFile;

	public static WfOpnFileMgr Create(int maxNumFiles, final String builtInDir, WfCacheFileMgrObserverItf observer) throws WfException
	{
		if (maxNumFiles <= 0)
			maxNumFiles = MAX_FILES_DEFAULT;
		WfOpnFileMgr mgr = new WfOpnFileMgr(maxNumFiles, builtInDir, observer);
		mgr.Construct();
		return mgr;
	}

	/**
	 * Takes an OPN file shipped with the application into the built-in folder, if it is newer
	 * than the one there.
	 */
	public static void UpgradeOpnFile(final String builtInDir, final String fullPath) throws WfException
	{
		WfBuiltInCacheFiles.Upgrade(builtInDir, fullPath, LOADER);
	}

	@Override
	public TCacheLoadMode ReloadAndOpen(FileMgrItf fileMgr, final String dir, Map<String, String> filesToKeep) throws WfException
	{
		TCacheLoadMode mode = super.ReloadAndOpen(fileMgr, dir, filesToKeep);
		// Runs after the base reload, so the returned mode reflects only the cache directory, not
		// the built-in file.
		mBuiltInFile = WfBuiltInCacheFiles.LoadNewest(fileMgr, mBuiltInDir, this, LOADER);
		return mode;
	}

	public WfOpnRecord GetWifiRecord(AccessPointItf ap)
	{
		WfOpnFileReader file = ActiveFile();
		return (file == null) ? null : file.GetWifiRecord(ap);
	}

	public WfOpnRecord GetWifiRecord(WfWifiPlaceItf place)
	{
		WfOpnFileReader file = ActiveFile();
		return (file == null) ? null : file.GetWifiRecord(place);
	}

	public WfOpnRecord GetCellRecord(WfCellItf cell)
	{
		WfOpnFileReader file = ActiveFile();
		return (file == null) ? null : file.GetCellRecord(cell);
	}

	/**
	 * @return the realm at the index in the active file, or null
	 */
	public WfOpnRealmRecord GetRealmRecord(int index)
	{
		WfOpnFileReader file = ActiveFile();
		return (file == null) ? null : file.GetOpnRealmRecord(index);
	}

	/**
	 * The realms of the active file, in index order; an empty list without a file.
	 */
	public ArrayList<WfOpnRealmRecord> CloneRealmList()
	{
		WfOpnFileReader file = ActiveFile();
		if (file == null || file.GetAllRealms() == null)
			return new ArrayList<WfOpnRealmRecord>();
		// Only the list is new; the realm records inside it are the file's own, so OffsetIndex on
		// one changes the file's record too.
		return new ArrayList<WfOpnRealmRecord>(file.GetAllRealms());
	}

	/**
	 * Copies of the Wi-Fi and cell OPN records of the active file, by the name of their realm.
	 */
	public Map<String, ArrayList<WfOpnRecord>> CloneOpnWifiHash()
	{
		Map<String, ArrayList<WfOpnRecord>> clone = BaseUtilExt.createMap();
		WfOpnFileReader file = ActiveFile();
		if (file == null || file.GetAllOpnWifis() == null)
			return clone;
		// Each record is cloned, so callers can change the copies without touching the active
		// file's records.
		for (Map.Entry<String, ArrayList<WfOpnRecord>> e : file.GetAllOpnWifis().entrySet())
		{
			ArrayList<WfOpnRecord> records = new ArrayList<WfOpnRecord>(e.getValue().size());
			for (WfOpnRecord rec : e.getValue())
				records.add(rec.Clone());
			clone.put(e.getKey(), records);
		}
		return clone;
	}

	@Override
	public boolean CaresAboutFile(final String fileName)
	{
		return WeFiComCacheUtils.GetPidType(fileName) == TPidFileType.PFT_OPN;
	}

	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index, final String fullPath) throws WfException
	{
		return WfOpnFileReader.CreateLoadAndClose(fileMgr, fullPath);
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf file, int index)
	{
		return true;
	}

	@Override
	public String PrefixForDebug()
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_OPN);
	}

	private WfOpnFileReader ActiveFile()
	{
		ArrayList<WfCacheFileItf> files = GetFiles();
		// Only the first loaded file counts, even if the base keeps more than one.
		WfCacheFileItf loaded = files.isEmpty() ? null : files.get(0);
		// WfBuiltInCacheFiles.Newer decides between the loaded and the built-in file, and either
		// may be null; a null result means no file serves.
		WfCacheFileItf active = WfBuiltInCacheFiles.Newer(loaded, mBuiltInFile);
		return (active == null) ? null : WfOpnFileReader.UpCast(active);
	}

	private WfOpnFileMgr(int maxNumFiles, final String builtInDir, WfCacheFileMgrObserverItf observer)
	{
		super(maxNumFiles, observer);
		mBuiltInDir = builtInDir;
	}
}
