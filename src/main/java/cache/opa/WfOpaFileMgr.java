/*
 * Keeps the OPA rule files of the cache directory and hands out deep copies of their rules. The
 * WfSimpleCacheFilesMgr base class selects files through CaresAboutFile and loads each one through
 * CreateAndOpenFile. CloneOpaRuleList then walks the loaded files and skips those flagged with an
 * error or holding no rule list. Use Create rather than the constructor, because Create runs
 * Construct after the fields are set.
 */
package cache.opa;

import cache.WeFiComCacheUtils;
import cache.WfCacheFileItf;
import cache.WfCacheFileMgrObserverItf;
import cache.WfSimpleCacheFilesMgr;
import cache.type.TPidFileType;

import com.bratenor.file.FileMgrItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * Manages the OPA rules file (OPA_*).
 */
public class WfOpaFileMgr extends WfSimpleCacheFilesMgr
{
	private static final int MAX_FILES_DEFAULT = 1;

	public static WfOpaFileMgr Create(int maxNumFiles, WfCacheFileMgrObserverItf observer) throws WfException
	{
		// A count of zero or below falls back to a single file.
		if (maxNumFiles <= 0)
			maxNumFiles = MAX_FILES_DEFAULT;
		WfOpaFileMgr mgr = new WfOpaFileMgr(maxNumFiles, observer);
		mgr.Construct();
		return mgr;
	}

	/**
	 * Copies of the rules of the loaded files, in file order; an empty list without files.
	 */
	public ArrayList<WfOpaRuleRecord> CloneOpaRuleList()
	{
		ArrayList<WfOpaRuleRecord> rules = new ArrayList<WfOpaRuleRecord>();
		for (WfCacheFileItf file : GetFiles())
		{
			if (file.HasError())
				continue;
			ArrayList<WfOpaRuleRecord> records = WfOpaFileReader.UpCast(file).GetOpaRecordsList();
			if (records == null)
				continue;
			// Each rule is cloned, so callers can change the copies without touching the records
			// the reader holds.
			for (WfOpaRuleRecord rec : records)
				rules.add(rec.Clone());
		}
		return rules;
	}

	@Override
	public boolean CaresAboutFile(final String fileName)
	{
		return WeFiComCacheUtils.GetPidType(fileName) == TPidFileType.PFT_OPA;
	}

	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int index, final String fullPath) throws WfException
	{
		return WfOpaFileReader.CreateLoadAndClose(fileMgr, fullPath);
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf file, int index)
	{
		// Every file that loads is accepted; no check is made beyond the load itself.
		return true;
	}

	@Override
	public String PrefixForDebug()
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_OPA);
	}

	private WfOpaFileMgr(int maxNumFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxNumFiles, observer);
	}
}
