/*
 * Keeps the single best Wi-Fi availability seen since the last Reset, together with the access
 * point that earned it. Candidates are filtered by the notification preferences and by whether
 * notifications are suspended at the current location. Construct loads the preferences from the
 * notif config key, storing defaults where values are missing. It then creates WfNotifControl with
 * the clear distance and time, registers for config changes and runs Reset. Reset captures a fresh
 * location, if one exists, and decides suspension. Set then ranks each candidate by availability
 * and then Wi-Fi quality, and its results build up until the next Reset.
 */
package com.bratenor.core.impl;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.logger.WfLog;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.WfConfigItf;
import conf.WfConfigKeyItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;
import conf.type.TServerClientSetting;

/**
 * Tracks the most important Wi-Fi availability and the recommended access point,
 * honouring the notification preferences kept in WfConfig.
 */
public class WfWiFiAvailability implements WfWiFiAvailabilityItf
	,WfConfigObserverItf
{
	//This class:
	private StringBuilder mContributorsForDebug;
	/**
	 * Kept in step with mTopAvailabilityInt and mTopAccessPoint only through SetTop.
	 */
	private TWiFiAvailability mTopAvailability = TWiFiAvailability.WFA_NONE;
	/**
	 * Cached int rank of mTopAvailability, so ShouldReplaceRecommendedAccessPoint compares plain
	 * ints on every candidate.
	 */
	private int mTopAvailabilityInt = mTopAvailability.FromEnumToInt();
	/**
	 * Null means no recommendation yet, and ShouldReplaceRecommendedAccessPoint then accepts any
	 * candidate.
	 */
	private AccessPoint mTopAccessPoint;
	//Notification preferences:
	private boolean mShowCaptive = true;
	private boolean mShowOpen    = true;
	private boolean mShowOpn     = true;
	/**
	 * True only when Reset found a location no older than LOCATION_FRESHNESS_SECONDS; it gates
	 * both the suspension check and OnNotificationCleared.
	 */
	private boolean mFreshLocation = false;
	/**
	 * Recomputed on each Reset; while true, Set drops every captive, open and OPN candidate.
	 */
	private boolean mSuspendedLocation;
	/**
	 * One object reused across Resets; its coordinates are overwritten in place and then passed to
	 * WfNotifControl.
	 */
	private WfCoordinates mLocation = null;

	public static WfWiFiAvailability Create()	{
		WfWiFiAvailability self = new WfWiFiAvailability();
		self.Construct();
		return self;
	}

	/**
	 * Order matters: the builder and mLocation must exist before Reset writes to them, and
	 * RegisterWiFiConfig must create WfNotifControl before Reset asks it about suspension.
	 */
	private void Construct(){
		mContributorsForDebug = new StringBuilder("");
		mLocation = WfCoordinates.Create(0.0,0.0);
		mFreshLocation = false;
		RegisterWiFiConfig();
		Reset();
	}

	private WfWiFiAvailability(){}

	public void Reset(){
		mContributorsForDebug.setLength(0);
		SetTop(TWiFiAvailability.WFA_NONE, null);
		WfLocationMgrItf loc = CoreFactory.GetLocationMgr();
		mFreshLocation = false;
		// 540 seconds times 1000L gives 540000 milliseconds; the long literal keeps the product in
		// long arithmetic.
		if (loc.HasFreshLocation(LOCATION_FRESHNESS_SECONDS * 1000L)){
			mFreshLocation = true;
			mLocation.SetLatitude(loc.GetLatitude());
			mLocation.SetLongitude(loc.GetLongitude());
		}//if fresh location
		// Must follow the location update, because LocationSuspended reads mFreshLocation and
		// mLocation.
		mSuspendedLocation = LocationSuspended();
		WfLog.Debug(module, "Notifications (captive,open,OPN) are " + (mSuspendedLocation?"":"not ") + "suspended in this location");
	}

	public void Set
		(TWiFiAvailability availability
		,AccessPoint ap)
	{
		// Only these five availabilities are filtered, each by its own show flag or by location
		// suspension; any other value goes straight to the comparison.
		switch (availability){
		case WFA_CAPTIVE:				if (!mShowCaptive || mSuspendedLocation) return;	break;
		case WFA_OPEN:					if (!mShowOpen || mSuspendedLocation) return;		break;
		case WFA_OPN_ACCEPT_TERMS_REQUIRED:
		case WFA_OPN_AVAILABLE:
		case WFA_OPN_WRONG_CREDENTIALS:
										if (!mShowOpn || mSuspendedLocation) return;			 
		}
		// The debug log dereferences ap, so a replacing candidate needs a non-null access point.
		if (ShouldReplaceRecommendedAccessPoint(availability,ap)){
			WfLog.Debug(module,"Set recommended ap: " + ap.ApString() + ", availability=" + availability);
			SetTop(availability, ap);
		}//if

		// The contributor list is built only at log level 4 or higher. It records candidates that
		// lost the comparison too, but not those dropped by the filter above, as comma-separated
		// "ssid:availability" entries.
		if(WfLog.mLevel >= 4){
			if (mContributorsForDebug.length() > 0){
				mContributorsForDebug.append(",");//separate entries
			}
			mContributorsForDebug.append(ap.GetSsid().toString() + ':' + availability);
		}//if
	}//Set
	
	public String GetContributorsForDebug(){
		return mContributorsForDebug.toString();
	}

	/**
	 * Forwards the location to WfNotifControl only when Reset captured a fresh one; otherwise the
	 * call does nothing.
	 */
	public void OnNotificationCleared(){
		if (!mFreshLocation){
			return;
		}
		WfNotifControl nc = WfNotifControl.GetInstance();
		nc.OnNotificationCleared(mLocation);
	}

	/**
	 * Get the most important availability considering all access points.
	 * @return Most important availability.
	 */
	@Override
	public TWiFiAvailability MostImportant(){
		return mTopAvailability;
	}

	/**
	 * Get recommended access point.
	 * @return The recommended access point, or null if there is none.
	 */
	@Override
	public AccessPointItf RecommendedAccessPoint(){
		return mTopAccessPoint == null ? null: (AccessPointItf) mTopAccessPoint;	 
	}

	
	
	
	//
	//Implements WfConfigObserverItf:
	//

	@Override
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {
		HandleWfConfigValueChange(fullPath,value);		
	}

	@Override
	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {
		// Removal leaves the matching flag or clear value at whatever it last held.
		WfLog.Warn(module, fullPath + " removed. Highly unexpected. Ignoring.");
		
	}
	@Override
	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
		HandleWfConfigValueChange(fullPath, newValue);		
	}
	
	//Is notifications at this location are suspended?
	private boolean LocationSuspended(){
		if (!mFreshLocation){
			return false;
		}
		WfNotifControl nc = WfNotifControl.GetInstance();
		boolean suspended = nc.IsSuspendedLocation(mLocation);
		return suspended;
	}
	
	/**
	 * Paths must match exactly; changes to any other value under the key are ignored.
	 */
	private void HandleWfConfigValueChange(String fullPath, WfConfigValueItf value){
		if(IsNotifPrefValue(fullPath,"captive")) mShowCaptive = UpdateServerClientSetting(value,"Show captive");
		else if(IsNotifPrefValue(fullPath,"open"))   mShowOpen    = UpdateServerClientSetting(value,"Show open");
		else if(IsNotifPrefValue(fullPath,"opn"))  	 mShowOpn     = UpdateServerClientSetting(value,"Show OPN");
		else if(IsNotifPrefValue(fullPath,"clear_meters"))  	 UpdateClearMeters(value);
		else if(IsNotifPrefValue(fullPath,"clear_minutes"))  	 UpdateClearMinutes(value);
	}
	/**
	 * The current WfNotifControl value serves as the fallback, so a missing or unreadable value
	 * leaves the clear distance unchanged.
	 */
	private void UpdateClearMeters(WfConfigValueItf value){
		WfNotifControl nc = WfNotifControl.GetInstance();
		if(nc == null) return;
		int old = nc.GetClearMeters();
		int nue = GetInt32Value(value,old,"Clear - meters");
		nc.SetClearMeters(nue);
	}
	private void UpdateClearMinutes(WfConfigValueItf value){
		WfNotifControl nc = WfNotifControl.GetInstance();
		if(nc == null) return;
		int old = nc.GetClearMinutes();
		int nue = GetInt32Value(value,old,"Clear - minutes");
		nc.SetClearMinutes(nue);
	}
	
	
	
	//
	//Constants:
	private static final String module = "WfWiFiAvailability";
	private static final String NOTIF_PREFS_KEY = "/wefi/preferences/notif";
		//defaults:
	private static final int DEFAULT_CLEAR_MINUTES = 10080;//Seven days;
	private static final int DEFAULT_CLEAR_METERS = 500;
	private static final int LOCATION_FRESHNESS_SECONDS = 540;
	
	
	//Returns true if the new value is server or user enabled.
	private boolean UpdateServerClientSetting(WfConfigValueItf value, final String debugString){
		// An unset or unreadable value falls back to enabled-by-server, so the flag becomes true.
		int scsAsInt = GetInt32Value(value,TServerClientSetting.SCS_ENABLED_BY_SERVER.FromEnumToInt(), debugString);
		boolean scs = UserServerSetting(scsAsInt);
		return scs;
	}

	//Returns true if the new value is server or user enabled.
	private static boolean GetOrSetServerClientSetting(WfConfigKeyItf key, final String valueName) throws WfException{
		// A missing value is written back as enabled-by-server, so a fresh config shows every kind
		// of notification.
		int scsAsInt = GetOrSetInt32(key,valueName,TServerClientSetting.SCS_ENABLED_BY_SERVER.FromEnumToInt());	
		boolean scs = UserServerSetting(scsAsInt);
		return scs;
	}

	//Returns true if the new value is server or user enabled.
	private static boolean UserServerSetting(int scsAsInt){
		// Only the two enabled values count; any other int gives false.
		boolean scs = ((scsAsInt == TServerClientSetting.SCS_ENABLED_BY_SERVER.FromEnumToInt())||
				(scsAsInt == TServerClientSetting.SCS_ENABLED_BY_USER.FromEnumToInt()));	
		return scs;
	}
		

	//Register as an observer of WfConfig:
	private void AddAsWfConfigObserver(){
		WfConfigItf wfcfg = CoreFactory.GetConfig();
		try{
			wfcfg.AddObserver(NOTIF_PREFS_KEY,this);
		} catch (WfException e) {
			WfLog.Warn(module, "Failed to register for WfConfig changes: " + e.toString());
		}		
	}

	//Loads the notification preferences, creates WfNotifControl and registers for changes
	private void RegisterWiFiConfig(){
		WfConfigItf wfcfg = CoreFactory.GetConfig();
		WfConfigKeyItf key = null;
		int conf_meters = DEFAULT_CLEAR_METERS;
		int conf_minutes = DEFAULT_CLEAR_MINUTES;
		// If an exception strikes partway, values already read are kept, and the rest keep their
		// field initialisers or the defaults above.
		try{
			key = wfcfg.CreateByAbsolutePath(NOTIF_PREFS_KEY);
			key.Open();
			mShowCaptive = GetOrSetServerClientSetting(key,"captive");
			mShowOpen    = GetOrSetServerClientSetting(key,"open");
			mShowOpn     = GetOrSetServerClientSetting(key,"opn");
			conf_meters = GetOrSetInt32(key,"clear_meters",DEFAULT_CLEAR_METERS);
			conf_minutes = GetOrSetInt32(key,"clear_minutes",DEFAULT_CLEAR_MINUTES);
		}catch (WfException e){
			WfLog.Warn(module, "Failed to load settings. All or some settings will use defaults. Error: " + e.toString());
		}finally{
			// Runs even on failure; key stays null if CreateByAbsolutePath threw, which Close
			// tolerates.
			Close(key);
		}
		// WfNotifControl is created even after a load failure, then with the default 500 meters
		// and 10080 minutes.
		WfNotifControl.Create(CoreFactory.GetWeFiRootDir(),conf_meters,conf_minutes);
		AddAsWfConfigObserver();
	}
	
	
	/**
	 * A higher rank always wins, and equal rank wins only on strictly higher quality. For example,
	 * with the top at rank 2 and quality 50, a rank 2 candidate at quality 60 replaces it, one at
	 * 50 does not, and rank 1 never does.
	 */
	private boolean ShouldReplaceRecommendedAccessPoint(TWiFiAvailability avail, AccessPoint ap) {
		if(mTopAccessPoint == null)	return true;
		int nav = avail.FromEnumToInt();
		if(nav > mTopAvailabilityInt)	return true;
		if((nav == mTopAvailabilityInt) && ap.GetWiFiQuality() > mTopAccessPoint.GetWiFiQuality())
			return true;
		return false;
	}

	private void SetTop(TWiFiAvailability avail, AccessPoint ap){
		mTopAvailability = avail;
		mTopAvailabilityInt = avail.FromEnumToInt();
		mTopAccessPoint = ap;
	}

	//Reads an int value; if it is missing, stores and returns the default:
	private static int GetOrSetInt32(WfConfigKeyItf key, final String name, int defaultVal) throws WfException{
		// A null result is treated as a missing value, which is then stored, so later reads find
		// it.
		Integer val = key.GetInt32(name);
		if (val == null){
			key.SetInt32(name, defaultVal);
			return defaultVal;
		}
		return val.intValue();
	}

	/**
	 * Returns defaultVal both when the value is unset and when reading it throws WfException,
	 * logging which case happened.
	 */
	private static int GetInt32Value(WfConfigValueItf cfv, int defaultVal, final String paramDesc){
		int val;
		try{
			Integer x = cfv.GetInt32();
			if (x == null){
				WfLog.Debug(module,paramDesc + ": Value not set. Using default: " + defaultVal);
				return defaultVal;
			}
			val = x.intValue();
			WfLog.Debug(module,paramDesc + ": " + val);
			return val;
		}catch(WfException e){
			WfLog.Warn(module, paramDesc + ": Could not set value. Using default: " + defaultVal + ". Error was: " + e.toString());
		}
		return defaultVal;
	}
	
	//If the passed key is non-null, calls its Close()
	private static void Close(WfConfigKeyItf key){
		if (key != null){
			key.Close();
		}
	}

	//True if fullPath is the notification preference named valueName,
	//e.g. "captive" matches "/wefi/preferences/notif/captive"
	private static boolean IsNotifPrefValue(final String fullPath, final String valueName){
		// Exact, case-sensitive equality; a trailing slash or other prefix does not match.
		return 0 == fullPath.compareTo(NOTIF_PREFS_KEY + "/" + valueName);
	}
}//class WfWiFiAvailability
