/*
 * Stores spot preferences as items of a configuration array and rebuilds them into
 * WfSpotPreference objects. Create wraps the array and fills three static lookup tables that map
 * the preference, affinity and encryption enums to the strings written in each item. Writing scans
 * a table for the enum and reading scans it for the string, and either direction throws
 * WfException when nothing matches. Every add, get and remove first checks that the wrapped array
 * is open, while Open, Close, IsOpen and Size pass straight through. Each item key is opened for
 * one operation and closed in a finally block.
 */
package conf.wrap;

import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.WfConfigArrayItf;
import conf.WfConfigKeyItf;

import java.util.ArrayList;

public class WfSpotPreferenceArray implements WfSpotPreferenceArrayItf
{
	private WfConfigArrayItf  mConfigArray;
	/**
	 * Static, so the tables are shared by every instance and filled only by the first Construct
	 * call; the static ConfigValue2* readers depend on that having run.
	 */
	static private ArrayList<WfSpotPrefAttr> mPrefAttrs;
	static private ArrayList<WfAffinityString> mAffinityStrings;
	static private ArrayList<WfEncModeString> mEncModeStrings;
	
	/**
	 * Construct must run before the instance is used, since the ConfigValue lookups and
	 * PrefFromKey call size() on the static lists and would get a NullPointerException on a list
	 * that was never built.
	 */
	public static WfSpotPreferenceArray Create(WfConfigArrayItf configArray)
	{ 
		WfSpotPreferenceArray array= new WfSpotPreferenceArray(configArray);
		array.Construct();
		return array; 
	}

	public void AddSpotPreference(Ssid ssid,
		  TUserPreference pref,
		  boolean	 expireBlacklisted,
		  long		 prefTime,
		  TAffinity affinity,
		  TEncMode encMode) throws WfException {
		// An SSID item stores the preference, the expire flag as 1 or 0, the time and the string
		// forms of affinity and encryption mode; a WfException from any step is rethrown with a
		// prefix, and the key is still closed.
		VerifyOpen("Add");
		WfConfigKeyItf pk=null;
		try {
			pk=mConfigArray.AddItem();
			pk.Open();
			pk.SetString("ssid", ssid.toString());
			// For UPRF_NONE the table holds both "none" and "home"; the scan stops at the first
			// match, so "none" is written.
			String cv = ConfigValue(pref);
			pk.SetString("attr", cv);
            pk.SetInt32("expire_blacklisted", expireBlacklisted?1:0);
            pk.SetInt64("attr_time", prefTime);
            pk.SetString("affinity"	,ConfigValue(affinity));
            pk.SetString("enc_mode"	,ConfigValue(encMode));
		} catch (WfException e) {
			throw new WfException("Failed to add preference: " + e.toString());
		} finally {
			SafeCloseKey(pk);
		}
	}

	public void AddSpotPreferenceBc(Bssid bssid, TUserPreference pref, long prefTime) throws WfException {
		VerifyOpen("Add (BC)");
		
		// Rejected before any item is added; among the mappings built in Construct, only
		// UPRF_BLACKLIST passes.
		if (pref==TUserPreference.UPRF_NONE)
			throw new WfException("Cannot add preference \"NONE\"");
		
		WfConfigKeyItf pk=null;
		try {
			pk=mConfigArray.AddItem();
			pk.Open();
			// No expire flag, affinity or encryption mode is written, so on reading the flag
			// defaults to true and the item takes the BSSID branch of PrefFromKey.
			pk.SetString("bssid", bssid.toString());
			String cv = ConfigValue(pref);
			pk.SetString("attr", cv);
			pk.SetInt64("attr_time", prefTime);
		} catch (WfException e) {
			throw new WfException("Failed to add preference: " + e.toString());
		} finally {
			SafeCloseKey(pk);
		}
	}

	public void Close() {
		mConfigArray.Close();
	}

	/**
	 * PrefFromKey may set a missing time on the key while it is still open; the finally block
	 * closes the key on both success and failure.
	 */
	public WfSpotPreferenceItf GetSpotPreference(int inx) throws WfException {
		VerifyOpen("get");		
		WfConfigKeyItf pk=null;
		try {
			pk = mConfigArray.GetItem(inx);
			pk.Open();
			return PrefFromKey(pk);
		} finally {
			SafeCloseKey(pk);
		}
	}

	public boolean IsOpen() {
		return mConfigArray.IsOpen();
	}

	public void Open() throws WfException {
		mConfigArray.Open();
	}

	public void RemoveAll() throws WfException {
		VerifyOpen("RemoveAll");		
		mConfigArray.RemoveAll();
	}

	public void RemoveSpotPreference(int inx) throws WfException {
		VerifyOpen("RemoveSpotPreference");
		mConfigArray.RemoveItem(inx);
	}
	public int Size() {
		return mConfigArray.Size();
	}

	  // Implementation 
	private WfSpotPreferenceArray(WfConfigArrayItf configArray)
	{ mConfigArray=configArray; }
	
	private void				 Construct()
	{
		// Each table is built only while it is still null, so later Create calls reuse the
		// existing one.
		if (mPrefAttrs==null) // Preference-Attribute mapping is a singleton
		{
			mPrefAttrs=new ArrayList<WfSpotPrefAttr>();
			AddPrefAttr(TUserPreference.UPRF_NONE, "none");
			// "home" is read back as no preference
			AddPrefAttr(TUserPreference.UPRF_NONE, "home");
			AddPrefAttr(TUserPreference.UPRF_BLACKLIST, "deny");
		}
		if (mAffinityStrings==null)
		{
		    mAffinityStrings = new ArrayList<WfAffinityString>();
		    // Add strings for affinity settings
		    AddAffinityString(TAffinity.APA_HOME_OR_FRIEND, "home");
		    AddAffinityString(TAffinity.APA_PUBLIC, "public");
		    AddAffinityString(TAffinity.APA_WORKPLACE, "work");
		    AddAffinityString(TAffinity.APA_NONE, "none");
		    AddAffinityString(TAffinity.APA_MY_MOBILE_HOTSPOT, "mobile_hotspot");
		    AddAffinityString(TAffinity.APA_LOCAL_OTHER, "other");
		}
		if (mEncModeStrings==null) {
		    mEncModeStrings = new ArrayList<WfEncModeString>();
		    // Add strings for encryption mode settings
	        AddEncModeString(TEncMode.ENC_NONE, "none");
	        AddEncModeString(TEncMode.ENC_WEP, "wep");
	        AddEncModeString(TEncMode.ENC_WPA, "wpa");
	        AddEncModeString(TEncMode.ENC_WPA2, "wpa2");
	        AddEncModeString(TEncMode.ENC_WPA2_ENTERPRISE, "wpa2-enterprise");
	        AddEncModeString(TEncMode.ENC_UNKNOWN, "unknown");
		}
	}
	private void					 AddPrefAttr(TUserPreference pref, final String configAttr) {
		WfSpotPrefAttr attr=WfSpotPrefAttr.Create(pref, configAttr);
		mPrefAttrs.add(attr);
	}
	
	private void AddAffinityString(TAffinity affinity, final String configValue) {
	    WfAffinityString affinityString=WfAffinityString.Create(affinity, configValue);
	    mAffinityStrings.add(affinityString);		
	}
	   private void AddEncModeString(TEncMode encMode, final String configValue) {
	        WfEncModeString encModeString=WfEncModeString.Create(encMode, configValue);
	        mEncModeStrings.add(encModeString);     
	    }
	/**
	 * Linear scan that returns the string of the first entry whose enum matches; an enum value not
	 * listed in Construct throws.
	 */
	private String   ConfigValue(TUserPreference pref) throws WfException
	{ 
		int count=mPrefAttrs.size();
		for(int inx=0;inx<count;inx++) {
			WfSpotPrefAttr attr=mPrefAttrs.get(inx);
			if (attr.GetPref()==pref)
				return attr.GetConfigAttr();
		}
		throw new WfException("UserPreference "+pref+" does not have a configuration value");
	}

    private String		ConfigValue(TAffinity affinity) throws WfException {
        int count = mAffinityStrings.size();
        for (int inx = 0; inx < count; inx++)
        {
            WfAffinityString affinityString = mAffinityStrings.get(inx);
            if (affinityString.GetAffinity() == affinity)
                return affinityString.GetConfigValue();
        }
        throw new WfException("Affinity " + affinity + " does not have a configuration value");
    }

    private String		ConfigValue(TEncMode encMode) throws WfException {
        int count = mEncModeStrings.size();
        for (int inx = 0; inx < count; inx++)
        {
            WfEncModeString encModeString = mEncModeStrings.get(inx);
            if (encModeString.GetEncMode() == encMode)
                return encModeString.GetConfigValue();
        }
        throw new WfException("TEncMode " + encMode + " does not have a configuration value");
    }

	/**
	 * Reverse lookup by exact, case-sensitive string match: for example, "home" yields UPRF_NONE
	 * and "Deny" throws.
	 */
	private static TUserPreference ConfigValue2TUserPreference(final String configValue) throws WfException
	{ 
		int count=mPrefAttrs.size();
		for(int inx=0;inx<count;inx++) {
			WfSpotPrefAttr attr=mPrefAttrs.get(inx);
			if (configValue.equals(attr.GetConfigAttr()))
				return attr.GetPref();
		}
		throw new WfException("Unknown user preference attribute: "+configValue);
	}

    private static TAffinity ConfigValue2TAffinity(final String configValue) throws WfException
    {
        int count = mAffinityStrings.size();
        for (int inx = 0; inx < count; inx++)
        {
            WfAffinityString affinityString = mAffinityStrings.get(inx);
            if (configValue.equals(affinityString.GetConfigValue()))
                return affinityString.GetAffinity();
        }
        throw new WfException("Unknown affinity value: " + configValue);
    }

    private static TEncMode ConfigValue2TEncMode(final String configValue) throws WfException
    {
        int count = mEncModeStrings.size();
        for (int inx = 0; inx < count; inx++)
        {
            WfEncModeString encModeString = mEncModeStrings.get(inx);
            if (configValue.equals(encModeString.GetConfigValue()))
                return encModeString.GetEncMode();
        }
        throw new WfException("Unknown EncMode value: " + configValue);
    }
	
	private static void					SafeCloseKey(WfConfigKeyItf key)
	{ if (key!=null) key.Close(); }
	
	/**
	 * The who text names the calling operation in the exception message.
	 */
	private void					VerifyOpen(final String who) throws WfException
	{ 
		if (!mConfigArray.IsOpen())
			throw new WfException("Verification array is not open ("+who+")");
	}

	/**
	 * Missing fields take defaults: no attr gives UPRF_NONE, no expire_blacklisted gives true, and
	 * no attr_time gives the current local time, which is also set on the key so later reads see
	 * the same value.
	 */
	private static WfSpotPreferenceItf PrefFromKey(WfConfigKeyItf pk) throws WfException
	{ 
		String bssid	=pk.GetString("bssid");
		String ssid		=pk.GetString("ssid");
		String pref		=pk.GetString("attr");
		Integer expireBl=pk.GetInt32("expire_blacklisted");
		String affinityCfg   = pk.GetString("affinity");
        String encModeCfg    = pk.GetString("enc_mode");
		Long prefret_t = pk.GetInt64("attr_time");
		long prefet_t = prefret_t!=null?
								prefret_t:
								LocalTime();
		if (prefret_t==null) // fix missing time
			pk.SetInt64("attr_time", prefet_t); 
		// At least one identifier is required; when both are present the bssid wins and the ssid
		// and its fields are ignored.
		if (bssid==null && ssid==null)
			throw new WfException("Preference: both bssid and ssid are missing");
		TUserPreference pt=TUserPreference.UPRF_NONE;
		if (pref!=null)
			pt=ConfigValue2TUserPreference(pref);
		boolean expbk=true;
		if (expireBl!=null) 
			expbk=expireBl.intValue()!=0;
		// SSID items must carry enc_mode, while affinity is optional and defaults to APA_NONE; an
		// unknown string in either field throws.
		if (bssid==null)
		{
			Ssid sid=Ssid.FromString(ssid);
			TAffinity affinity = TAffinity.APA_NONE; // Default affinity of AP in configuration file
			if (affinityCfg!=null)
			    affinity = ConfigValue2TAffinity(affinityCfg);
		    TEncMode encMode = TEncMode.ENC_UNKNOWN;
			if(encModeCfg!=null)
			    encMode = ConfigValue2TEncMode(encModeCfg);
			else
			    throw new WfException("Preference for SSID " + sid.toString()+ " has no encryption type");
			return WfSpotPreference.Create(Ssid.FromString(ssid), pt,expbk,prefet_t,affinity,encMode);
		}
		return WfSpotPreference.Create(Bssid.FromString(bssid), pt,expbk,prefet_t); // SPONTANEOUS PREFERENCES, which contain Bssid, have no Ssid, Affinity, EncryptionMode
	}
    private static long             LocalTime() {
        return TimeGlobals.GetFactory().LocalTime();
    }

}
