/*
 * Manages the provisioning cache file directory. It accepts only files whose pid type is
 * provisioning and loads them synchronously through its base class. For each file it builds a
 * reader and pushes the reader's values into the global configuration and the static thresholds of
 * WfApQuality. PostLoadValidity never rejects a file, so any loaded file is kept.
 */
package cache;

import cache.type.TPidFileType;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.file.FileMgrItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfEnumStr;
import conf.WfConfigItf;

public class WfProvCacheMgr extends WfSimpleCacheFilesMgr
{
	private static final int MAX_FILES_DEFAULT = 1;


	/////////////  functions of WfProvCacheMgr


	public static WfProvCacheMgr Create(int maxNumFiles, WfCacheFileMgrObserverItf observer) throws WfException
	{
		// Zero or negative counts fall back to one file.
		if (maxNumFiles <= 0)
			maxNumFiles = MAX_FILES_DEFAULT;

		WfProvCacheMgr fm = new WfProvCacheMgr(maxNumFiles, observer);
		// Construct must run before use; Create is the only way to get an instance, since the
		// constructor is private.
		fm.Construct();
		return fm;
	}




	/////////////////////////////   WfCacheFilesMgr   ///


	@Override
	public boolean CaresAboutFile(String fileName)
	{
		return WeFiComCacheUtils.GetPidType(fileName) == TPidFileType.PFT_PROVISIONING;
	}

	@Override
	public WfCacheFileItf CreateAndOpenFile(FileMgrItf fileMgr, int ndx, String fullFileName)
		throws WfException
	{
		// The reader parses and closes the file before any value is copied, so a load failure
		// throws here without changing configuration.
		WfProvCacheFileReader fidxProv = WfProvCacheFileReader.CreateLoadAndClose(fileMgr, fullFileName);
		String connFilter = WfConfEnumStr.TConnFilter2String(fidxProv.GetConnFilter());

		WfConfigItf config = CoreFactory.GetConfig();
		config.SetString(RuntimeConnFilterKey(), "server", connFilter);
		config.SetInt32(PolicyKey(), "id", fidxProv.GetFileId());
		config.SetInt32(GroupKey(), "id", fidxProv.GetGroupId());
		// The percent is already clamped to 5..100 by the reader.
		WfApQuality.mReselectionPercent = fidxProv.GetScoreRatioThreshold();
		// The file gives the threshold in kbps and it is stored in bps; e.g. 200 becomes 200000.
		WfApQuality.mRxThresholdBps = 1000 * fidxProv.GetRxThresholdKbps();
		WfApQuality.mLatencyThresholdMili = fidxProv.GetLatencyThresholdMili();
		WfApQuality.mLatencyThresholdTimeMili = fidxProv.GetLatencyThresholdTimeMili();
		return fidxProv;
	}

	@Override
	public String PrefixForDebug()
	{
		return WeFiComCacheUtils.GetPrefix(TPidFileType.PFT_PROVISIONING);
	}

	@Override
	public boolean PostLoadValidity(WfCacheFileItf file, int fileNdxInArray)
	{
		return true;
	}



///////////////////////////////////   constructors   ////


	private WfProvCacheMgr(int maxNumFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxNumFiles, observer);
	}

	@Override
	protected void Construct() throws WfException
	{

		super.Construct();		// do this last
	}


	private static String RuntimeKey(String key)
	{
		// All keys used here share the runtime prefix, with the given name appended to it.
		return "/wefi/runtime/" + key;
	}

	private static String RuntimeConnFilterKey()
	{
		return RuntimeKey("conn_filter");
	}

	private static String PolicyKey()
	{
		return RuntimeKey("policy");
	}

	private static String GroupKey()
	{
		return RuntimeKey("group");
	}
}
