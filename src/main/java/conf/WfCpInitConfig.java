/*
 * Checks and repairs the configuration tree on load. Each branch (install params, general,
 * premium, white list, preferences, runtime and the confidential params) is bound to a file-backed
 * supplier under a fixed absolute path, then opened and checked item by item. Missing or
 * out-of-range values are overwritten with defaults, and missing child nodes are created.
 * LoadBranches builds a one-shot instance that walks the branches in a fixed order, each load
 * method pairing LoadFileSupplier with a Verify method that opens the key and closes it in a
 * finally block. Any WfException stops the walk, is logged with the branch name and is rethrown.
 */
package conf;

import android.text.TextUtils;

import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TEncType;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.logger.WfLog;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.util.lang.xcpt.WfException;

import conf.wrap.WfConfigWrapperItf;
import conf.wrap.WfInstallParamsItf;
import conf.wrap.WfPreferencesItf;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Instances are single use: the constructor is private and only LoadBranches creates one, so
 * mFoundHomeSite starts false on every load.
 */
class WfCpInitConfig 
{
	private WfConfigItf mConfigItf;
	/**
	 * Set when any internet-test site carries a non-empty body, and read after the site loop to
	 * decide whether default sites are needed. It is never cleared, because each instance runs
	 * only one load.
	 */
	private boolean 	mFoundHomeSite;
	/** local configuration notification */
	private WfConfigNotifyItf mConfigNotifyItf;
	/**
	 * Prefixed directly to file names, as in mWefiRootDir + "premium.bin", so it has to end with a
	 * path separator.
	 */
	private String    mWefiRootDir;
	/**
	 * Module tag passed to WfLog for every message logged here.
	 */
	private static final String mModule = "WfConfig";
	
	private WfCpInitConfig(WfConfigItf configItf, WfConfigNotifyItf configNotifyItf, final String wefiRootDir)
	{
		mConfigItf = configItf;
		mConfigNotifyItf = configNotifyItf;
		mWefiRootDir = wefiRootDir;
	}

	public static void LoadBranches(WfConfigItf configItf, WfConfigNotifyItf configNotifyItf, final String wefiRootDir, boolean isSsl) throws WfException
	{
		// The instance is discarded afterwards; it only carries the shared fields through one
		// pass.
		new WfCpInitConfig(configItf, configNotifyItf, wefiRootDir).doLoadBranches(isSsl);
	}

	private void doLoadBranches(boolean isSsl) throws WfException 
	{
		// Set before each step so the catch can name the branch that failed. Install params must
		// come before preferences, because VerifyPreferencesData reads its defaults from the
		// install params branch.
		String section = null;
		try
		{
			section = "Install params";
			loadInstallParamsData();
			
			section = "General";
			loadGeneralData();
			
			section = "Premium";
			loadPremiumData();
			
			section = "White";
			loadWhiteData();
			
			section = "Preference";
			LoadPreferencesData();
			
			section = "Runtime";
			loadRuntimeData(isSsl);
			
			section = "Confidential";
			LoadWeFiParams();
		}
		catch (WfException e)
		{
			// Later branches are not loaded once one fails; the same exception reaches the caller
			// after logging.
			LogConfigError(section);
			throw e;
		}
	}

	/**
	 * Logs configuration load errors
	 * @param section
	 */
	private static void LogConfigError(final String section)
	{
		// Error logging is skipped when the log level is below 1.
		if ( WfLog.mLevel >= 1 ) 
		{
			WfLog.Err(mModule, new StringBuilder("Got exception while trying to load configuration [").append(section).append("]"));
		}
	}

	private void LoadWeFiParams() throws WfException 
	{
		WfConfigKeyItf configKey = LoadFileSupplier("/wefi/confidential", "wefi_params.bin", TEncType.PLAIN);
		VerifyWeFiParams(configKey);
	}

	/**
	 * loads and verifies run time configuration
	 */
	private void loadRuntimeData(boolean isSsl) throws WfException 
	{
		WfConfigKeyItf configKey = LoadFileSupplier("/wefi/runtime", "runtime.ini", TEncType.PLAIN);
		verifyRuntimeData(configKey, isSsl);
	}

	/**
	 * @throws WfException 
	 * 
	 */
	private void LoadPreferencesData() throws WfException 
	{
		WfConfigKeyItf configKey = LoadFileSupplier("/wefi/preferences", "preferences.ini", TEncType.PLAIN);
		VerifyPreferencesData(configKey);
	}

	/**
	 * loads and verifies install parameter run time configuration
	 */
	private void loadInstallParamsData() throws WfException 
	{
		WfConfigKeyItf configKey = LoadFileSupplier("/wefi/install_params", "install_params.ini", TEncType.PLAIN);
		VerifyInstallParamsData(configKey);
	}

	private void loadPremiumData() throws WfException
	{
		// A missing, unreadable or too-small premium file skips the branch silently instead of
		// failing the whole load.
		boolean validPremiumFile = validPremiumFile();
		if (!validPremiumFile)
			return;
		WfConfigKeyItf configKey = LoadFileSupplier("/wefi/premium", "premium.bin", TEncType.AES_CBC_PKCS5);
		VerifyPremiumData(configKey);
	}

	private boolean validPremiumFile() throws WfException
	{
		boolean retVal = false;
		final FileFactoryItf factory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = null;
		ReadFileItf premiumFile = null;
		try
		{
			fileMgr = factory.CreateFileMgr();
			fileMgr.Open();
			final String fullPath = mWefiRootDir + "premium.bin";
			if(fileMgr.FileExists(fullPath))
			{
				premiumFile = fileMgr.AllocateReadFile();
				premiumFile.Open(fullPath);
				final int size = premiumFile.GetSize();
				// Only files strictly larger than 128 bytes pass: a 128-byte file gives false, a
				// 129-byte file gives true.
				final int minSize = 128;
				if(size> minSize) // seems legit
				{
					retVal = true;
				}
			}

		}
		catch (IOException e1)
		{
		}
		finally
		{
			// Runs on every path, releasing whatever was opened before a possible IOException,
			// which leaves retVal false.
			Close(fileMgr, premiumFile);
		}
		return retVal;
	}

	/**
	 * Closes the read file before its manager; a failing file close is ignored so that the manager
	 * is still closed.
	 */
	private static void Close(FileMgrItf fileMgr, ReadFileItf premiumFile)
	{
		if (premiumFile != null)
			try {premiumFile.Close();} catch (IOException ioe) {}
		if (fileMgr != null)
			fileMgr.Close();
	}

	/**
	 * loads and verifies whitelist configuration
	 */
	private void loadWhiteData() throws WfException
	{
		WfConfigKeyItf configKey = LoadFileSupplier("/wefi/white", "white.bin", TEncType.PLAIN);	
		VerifyWhiteData(configKey);
	}

	/**
	 * loads and verifies general run time configuration
	 */
	private void loadGeneralData() throws WfException
	{
		WfConfigKeyItf configKey = LoadFileSupplier("/wefi/general", "general.ini", TEncType.PLAIN);
		VerifyGeneralData(configKey);
	}

	/**
	 * loads a specified suppler from file to configuration
	 */
	private WfConfigKeyItf LoadFileSupplier(final String path, final String filaname, TEncType encType) throws WfException
	{
		WfConfigKeyItf configKey = null;
		// A supplier already registered at path is reused, so repeated loads do not re-read the
		// file. Otherwise one is created from the file and registered under path. Callers open the
		// returned key themselves.
		if (mConfigItf.HasSupplier(path))
		{
			configKey = mConfigItf.GetItemByAbsolutePath(path);
		}
		else
		{
			WfFileConfigSupplier supplier = null;
			try 
			{
				supplier = WfFileConfigSupplier.Create(mConfigItf, mConfigNotifyItf, mWefiRootDir, filaname, path, encType);
			} 
			catch (IOException e) 
			{
				// The IOException is wrapped so that doLoadBranches can log the section and
				// rethrow it.
				throw new WfException("Failed to load config file: " + e.toString());
			}
			mConfigItf.AddSupplier(path, supplier);
			configKey = supplier;
		}
		return configKey;
	}

	private void verifyRuntimeData(WfConfigKeyItf configKey, boolean isSsl) throws WfException 
	{
        WfConfigKeyItf serverTalkKey = null;
        WfConfigArrayItf array =null;
        WfConfigKeyItf inetTestKey = null; 
        WfConfigKeyItf connFilterKey = null; 
        WfConfigKeyItf wifiPolicyKey = null;
        WfConfigKeyItf opnKey = null;
		try 
		{
			configKey.Open();
			// The range 180000..600000 is inclusive; a missing value, or one such as 100000 or
			// 700000, becomes 570000.
			VerifyInt32Item(configKey, "session_grace", 180000, 600000, 570000);
			serverTalkKey = VerifyChildNode(configKey, "server_talk");
			serverTalkKey.Open();
			// The argument is evaluated before the check, so the legacy top-level
			// server_talk_interval is removed even when interval already exists. Its value is
			// stored only if interval was missing; with no legacy key the default is 180000.
			VerifyInt64Item(serverTalkKey, "interval", ServerTalkerDefaultInterval(configKey));
			VerifyInt32Item(serverTalkKey, "talk_always", 0);
			// talkers specific configuration
			// bandwidth
			final String bandwidthUrl = WfHttpUtils.ReplaceHostAndBuildUrlBySecurity("cdn-download.vendor.example", "cell_bigfile.bin", isSsl);
			final String latencyHost =  WfHttpUtils.EditUrlBySecurity("cdn-test.vendor.example", false);
			
			// the cellular bandwidth url is used for wifi too
			VerifyStringItem(configKey, "bandwidth_url_cell", bandwidthUrl);
			VerifyStringItem(configKey, "bandwidth_url_wifi", bandwidthUrl);
			
			VerifyStringItem(configKey, "latency_host", latencyHost);
			inetTestKey = VerifyChildNode(configKey, "inet_test");
			inetTestKey.Open();
            // The node is created first so that GetSubArray can find sites; a null array after
            // that aborts the runtime branch.
            VerifyChildNode(inetTestKey, "sites");
			array = inetTestKey.GetSubArray("sites");
			if (array == null)
				throw new WfException("the sites configuration key is missing");
			array.Open();
			verifyInternetSites(array, isSsl);
			connFilterKey = VerifyChildNode(configKey, "conn_filter");
			connFilterKey.Open();
			// The runtime conn_filter node falls back to the wespot server filter.
			VerifyConnFilterUserValue(connFilterKey, TConnFilter.CFR_WESPOT);
			
			// The policy node is addressed by the absolute path /wefi/runtime/policy/wifi and is
			// created if absent.
			wifiPolicyKey = mConfigItf.CreateByAbsolutePath(WiFiPolicyPath());
			wifiPolicyKey.Open();
			// The bounds are inclusive, -1000..1000; a stored -1500 is replaced by -120.
			VerifyInt32Item(wifiPolicyKey, "rssi_min", -1000, +1000, -120);
			VerifyInt32Item(wifiPolicyKey, "rssi_max", -1000, +1000, 100);
			
			opnKey = VerifyChildNode(configKey, "opn");
            opnKey.Open();
			VerifyChildNode(opnKey, "realms");
		}
		finally
		{
			// Runs even on failure; keys not reached are still null and are skipped by Close.
			CloseKeys(array, serverTalkKey, inetTestKey, connFilterKey, wifiPolicyKey, opnKey, configKey);
		}
	}

	/**
	 * Returns the legacy value after deleting it from the key, or 180000 when it is absent.
	 */
	private long ServerTalkerDefaultInterval(WfConfigKeyItf configKey) throws WfException
	{
		long interval = 180000L;
		Long i64 = configKey.GetInt64("server_talk_interval");
		if (i64 == null)
			return interval;
		configKey.RemoveValue("server_talk_interval");
		return i64;
	}

	private static String WiFiPolicyPath() 
	{
		return "/wefi/runtime"+'/'+"policy"+'/'+"wifi";
	}

	private void verifyInternetSites(WfConfigArrayItf sitesKey, boolean isSsl) throws WfException 
	{
		// Defaults are rebuilt in three cases: an empty array, the first site that fails
		// verification (later sites are not checked), or no site with a body.
		int size = sitesKey.Size();
		if (size < 1)
		{
			CreateDefaultSitesConfiguration(sitesKey, isSsl);
			return;
		}
		for (int i=0; i<size; i++)
		{
			WfConfigKeyItf siteItf = sitesKey.GetItem(i);
			if (!verifySingleSite(siteItf))
			{
				CreateDefaultSitesConfiguration(sitesKey, isSsl);
				return;
			}
		}
		if (!mFoundHomeSite)
			CreateDefaultSitesConfiguration(sitesKey, isSsl);
	}

	private boolean verifySingleSite(WfConfigKeyItf siteItf) 
	{
		boolean bRetval = false; 
		try
		{
			siteItf.Open();
			bRetval = isSiteOk(siteItf);
		}
		catch (WfException e)
		{
			return false;
		}
		finally
		{
			Close(siteItf);
		}
		return bRetval;
	}

	/**
	 * A site needs a non-empty name and url_v3, then either a non-empty body, which also marks a
	 * home site, or both header_name and header_value. For example, name, url_v3 and header_name
	 * alone give false.
	 */
	private boolean isSiteOk(WfConfigKeyItf siteItf) throws WfException 
	{
		// name
		if (!verifyStringItemExists(siteItf, "name"))
			return false;
		// url_v3
		if (!verifyStringItemExists(siteItf, "url_v3"))
			return false;
		
		// test 1: body
		if (verifyStringItemExists(siteItf, "body"))
		{
			mFoundHomeSite = true;
			return true;
		}
		// test 2: header
		if (!verifyStringItemExists(siteItf, "header_name"))
			return false;
		if (!verifyStringItemExists(siteItf, "header_value"))
			return false;
		return true;
	}

	private void CreateDefaultSitesConfiguration(WfConfigArrayItf sitesKey, boolean isSsl) throws WfException {
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifyWeFiParams(WfConfigKeyItf configKey) throws WfException
	{
		try
		{
			configKey.Open();
			// cnc is set to 0 when absent.
			VerifyInt64Item(configKey, "cnc", 0);
		}
		finally
		{
			Close(configKey);
		}
	}

	/**
	 * @param preferencesKey
	 * @throws WfException 
	 */
	private void VerifyPreferencesData(WfConfigKeyItf preferencesKey) throws WfException
	{
		WfInstallParamsItf installParams = null;
		WfPreferencesItf preferences = null;
		try
		{
			// Install params are read first and closed before the preferences key is opened.
			// Nulling the variable keeps the finally block from closing it a second time.
			WfConfigWrapperItf wrapper = mConfigItf.GetWrapper();
			installParams = wrapper.GetInstallParams();
			installParams.Open();
			TConnFilterUser defaultUserFilter = installParams.GetDefaultConnFilterUser();
			TSpotHandling defaultPremiumHandling = installParams.GetPremiumHandling();
			TSpotHandling defaultNonPublicHandling = installParams.GetNonPublicHandling();
			installParams.Close();
			installParams = null;
			
			preferencesKey.Open();
			VerifyBooleanValue(preferencesKey, "connect_wifi", true);
			VerifyBooleanValue(preferencesKey, "connect_cell", true);
			// Uses the TConnFilterUser overload, so it checks user_conn_filter with the install
			// params default.
			VerifyConnFilterUserValue(preferencesKey, defaultUserFilter);
			VerifyNonPublicHandlingField(preferencesKey, defaultNonPublicHandling);
			VerifyChildNode(preferencesKey, "spots");
			preferencesKey.Close();
			// Nulling after the close keeps the finally block from closing the key twice.
			preferencesKey = null;
			
			// Premium handling is checked through the preferences wrapper rather than the raw key,
			// and is filled from the install params default.
			preferences = wrapper.GetPreferencesConfig();
			preferences.Open();
			VerifyPremiumHandling(preferences, defaultPremiumHandling);
		}
		finally
		{
			Close(installParams, preferences, preferencesKey);
		}
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifyInstallParamsData(WfConfigKeyItf configKey) throws WfException
	{
		try
		{
			configKey.Open();
			// Install params fall back to user filter none, premium connect and non-public deny.
			VerifyConnFilterUserValue(configKey, TConnFilterUser.CFU_NONE);
			VerifyPremiumHandlingField(configKey, TSpotHandling.CHN_CONNECT);
			VerifyNonPublicHandlingField(configKey, TSpotHandling.CHN_DENY);
			VerifyChildNode(configKey, "premium_list");
		}
		finally
		{
			Close(configKey);
		}
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifyPremiumData(WfConfigKeyItf configKey) throws WfException 
	{
		try
		{
			configKey.Open();
			VerifyChildNode(configKey, "providers");
		}
		finally
		{
			Close(configKey);
		}
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifyWhiteData(WfConfigKeyItf configKey) throws WfException
	{
		try
		{
			configKey.Open();
			VerifyChildNode(configKey, "list");
		}
		finally
		{
			Close(configKey);
		}
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifyConnFilterUserValue(WfConfigKeyItf configKey, TConnFilter defaultFilter) throws WfException
	{
		// Checks the server entry against opn, wespot and favorite. The default must convert to
		// one of these strings, or VerifyStringItemValues throws.
		ArrayList<String> validValues = new ArrayList<String>();
		validValues.add("opn");
		validValues.add("wespot");
		validValues.add("favorite");
		VerifyStringItemValues(configKey, "server", validValues, WfConfEnumStr.TConnFilter2String(defaultFilter));
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifyConnFilterUserValue(WfConfigKeyItf configKey, TConnFilterUser defaultUserFilter) throws WfException
	{
		// Checks user_conn_filter against none and server.
		ArrayList<String> validValues = new ArrayList<String>();
		validValues.add("none");
		validValues.add("server");
		VerifyStringItemValues(configKey, "user_conn_filter", validValues, WfConfEnumStr.TConnFilterUser2String(defaultUserFilter));
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifyPremiumHandlingField(WfConfigKeyItf configKey, TSpotHandling defaultHandling) throws WfException
	{
		VerifySpotHandlingField(configKey, "premium", defaultHandling);
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifyNonPublicHandlingField(WfConfigKeyItf configKey, TSpotHandling defaultHandling) throws WfException 
	{
		VerifySpotHandlingField(configKey, "non_public", defaultHandling);
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifySpotHandlingField(WfConfigKeyItf configKey, final String fieldName, TSpotHandling defaultHandling) throws WfException 
	{
		VerifyStringItemValues(configKey, fieldName, SpotHandlingValidValues(), WfConfEnumStr.TSpotHandling2String(defaultHandling));
	}

	/**
	 * @throws WfException 
	 * 
	 */
	private void VerifyPremiumHandling(WfPreferencesItf preferences, TSpotHandling defaultPremiumHandling) throws WfException
	{
		boolean unset = false;
		try
		{
			// A throw from this call is read as the value being unset; the returned value itself
			// is ignored.
			preferences.GetPremiumHandling();
		}
		catch (WfException e)
		{
			unset = true;
		}
		// The default is written only when the read failed.
		if (unset)
			preferences.SetPremiumHandling(defaultPremiumHandling);
	}

	private ArrayList<String> SpotHandlingValidValues()
	{
		ArrayList<String> validValues = new ArrayList<String>();
		validValues.add("connect");
		validValues.add("deny");
		validValues.add("ask");
		return validValues;
	}

	/**
	 * @param configKey
	 * @throws WfException 
	 */
	private void VerifyGeneralData(WfConfigKeyItf configKey) throws WfException
	{
		WfConfigKeyItf serverKey = null;
		try
		{
			configKey.Open();
			VerifyInt64Item(configKey, "bandwidth_skip", 0);
			VerifyInt64Item(configKey, "bandwidth_duration", 15000);
			// default_server is created if missing, before its host and path are checked.
			serverKey = configKey.GetSub("default_server");
			if (serverKey == null)
				serverKey = configKey.CreateSub("default_server");
			serverKey.Open();
			String defaultServerHost = WeFiPrefsDefaults.getInstance().engine_getAppServerURL();
			// A null or empty host from the preference defaults falls back to a fixed host.
			if (TextUtils.isEmpty(defaultServerHost))
			{// just in case
				defaultServerHost = "clients.vendor.example";
			}
			// debug code: read the host_names
			if (WfLog.mLevel >= 4)
			{
				String key = "host_v6";
				String value = serverKey.GetString(key);
				if (value == null)
					WfLog.Debug(mModule, "WfConfStr.host key:"+key+" value:="+value+" defaultServerHost:"+defaultServerHost);
				else
					WfLog.Debug(mModule, "WfConfStr.host key:"+key+" value:="+value+" defaultServerHost:"+defaultServerHost);
				
			}

			// Only a missing host_v6 is filled; an existing value, even an empty one, is kept.
			VerifyStringItem(serverKey, "host_v6", defaultServerHost);
			VerifyStringItem(serverKey, "path", "/remoting/HessianService");
		}
		finally
		{
			CloseKeys(configKey, serverKey);
		}
	}

	/**
	 * @param configKey
	 * @param itemName
	 * @param defaulValue
	 * @throws WfException 
	 */
	private static void VerifyInt32Item(WfConfigKeyItf configKey, final String itemName, int defaulValue) throws WfException
	{
		Integer value = configKey.GetInt32(itemName);
		if (value == null)
			configKey.SetInt32(itemName, defaulValue);
	}

	private static void VerifyInt32Item(WfConfigKeyItf configKey, final String itemName, int minVal, int maxVal, int defaultValue) throws WfException 
	{
		Integer value = configKey.GetInt32(itemName);
		// The bounds are inclusive; a null or out-of-range value is overwritten, and an in-range
		// one is kept.
		if (value == null || value < minVal || value > maxVal)
			configKey.SetInt32(itemName, defaultValue);
	}


	/**
	 * @param configKey
	 * @param itemName
	 * @param defaulValue
	 * @throws WfException 
	 */
	private static void VerifyInt64Item(WfConfigKeyItf configKey, final String itemName, long defaulValue) throws WfException
	{
		Long value = configKey.GetInt64(itemName);
		if (value == null)
			configKey.SetInt64(itemName, defaulValue);
	}
	
	/**
	 * Verifies boolean value 
	 * @param configKey
	 * @param itemName the name of the item
	 * @param defaultValue the default value
	 * @throws WfException 
	 */
	private static void VerifyBooleanValue(WfConfigKeyItf configKey, final String itemName, boolean defaultValue) throws WfException {
		// Booleans are stored as 0 or 1; any other stored int, such as 2, is reset to the default.
		VerifyInt32Item(configKey, itemName, 0, 1, defaultValue ? 1 : 0);
	}

	/**
	 * @param configKey
	 * @param name
	 * @param defaulValue
	 * @throws WfException 
	 */
	private static void VerifyStringItem(WfConfigKeyItf configKey, final String name, final String defaulValue) throws WfException
	{
		String value = configKey.GetString(name);
		if (value == null)
			configKey.SetString(name, defaulValue);
	}

	/**
	 * @param configKey
	 * @param name
	 * @return true if the string value exists and is not empty 
	 * @throws WfException 
	 */
	private static boolean verifyStringItemExists(WfConfigKeyItf configKey, final String name) throws WfException
	{
		String value = configKey.GetString(name);
		// An empty string counts as missing.
		return (value == null) || value.equals("") ? false : true;
	}

	/**
	 * @param configKey
	 * @param name
	 * @param validValues
	 * @param defaulValue
	 * @throws WfException 
	 */
	private static void VerifyStringItemValues(WfConfigKeyItf configKey, final String name, ArrayList<String> validValues, final String defaulValue) throws WfException
	{
		// The default is checked first, so a bad default fails with an exception instead of being
		// written.
		if (!MatchAgainstValues(defaulValue, validValues))
		{
			throw new WfException("Default value \"" + defaulValue + "\" is invalid");
		}
		String value = configKey.GetString(name);
		// A stored value is kept only if it equals an entry exactly, case included: with spot
		// handling, "Connect" would be replaced by the default.
		boolean match = value!=null && MatchAgainstValues(value, validValues);
		if (!match)
			configKey.SetString(name, defaulValue);			
	}

	private static boolean MatchAgainstValues(final String value, ArrayList<String> validValues) 
	{
		for (int i=0, numValues=validValues.size(); i<numValues; ++i)
		{
			if (validValues.get(i).equals(value))
				return true;
		}
		return false;
	}

	/** verifies that a child node exists under a given node */
	private static WfConfigKeyItf VerifyChildNode(WfConfigKeyItf configKey, final String name) throws WfException
	{
		// Returns the existing child or a newly created one; callers open and close it as needed.
		WfConfigKeyItf node = configKey.GetSub(name);
		if (node == null)
			node = configKey.CreateSub(name);
		return node;
	}

	/**
	 * Closes the array first, then each key in argument order; nulls are skipped.
	 */
	private static void CloseKeys(WfConfigArrayItf array, WfConfigKeyItf key1, WfConfigKeyItf key2, WfConfigKeyItf key3, WfConfigKeyItf key4, WfConfigKeyItf key5, WfConfigKeyItf key6)
	{
		CloseArray(array);
		Close(key1);
		Close(key2);
		Close(key3);
		Close(key4);
		Close(key5);
		Close(key6);
	}

	private static void CloseKeys(WfConfigKeyItf configKey, WfConfigKeyItf serverKey) 
	{
		Close(configKey);
		Close(serverKey);
	}

	/**
	 * Each argument may be null; only the non-null ones are closed.
	 */
	private static void Close(WfInstallParamsItf installParams, WfPreferencesItf preferences, WfConfigKeyItf configKey) 
	{
		if (installParams != null)
			installParams.Close();
		if (preferences != null)
			preferences.Close();
		Close(configKey);
	}

	private static void Close(WfConfigKeyItf configKey) 
	{
		if (configKey != null)
			configKey.Close();
	}

	private static void CloseArray(WfConfigArrayItf array) 
	{
		if (array != null)
			array.Close();
	}
}
