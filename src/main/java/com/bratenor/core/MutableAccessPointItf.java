/*
 * Extends AccessPointItf with the getters and setters the core uses for one access point's state:
 * captive and login data, category, premium and OPN details, cache origin, signal thresholds,
 * quality scores and platform opaque objects.
 */
package com.bratenor.core;

import cache.type.TLocalCacheEffect;

import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.AccessPointWisprItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.core.WfPublicDataItf;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

/**
 * An access point as the core keeps it: what the caches restore into it, and what the core
 * itself reads and sets beyond AccessPointItf. The setters that take a TLocalCacheEffect return
 * true when the value changed.
 */
public interface MutableAccessPointItf extends AccessPointItf
{
	Bssid GetBssid();
	Ssid GetSsid();
	boolean IsCaptive();
	WfOpnWifiItf GetOpnDetails();
	Wf3rdPartyInfoItf Get3rdPartyInfo();
	int GetNumSpocClicksEver();

	boolean SetIsCaptive(boolean isCaptive, TLocalCacheEffect localCacheEffect);
	boolean SetLoginType(TCaptiveLoginType loginType, TLocalCacheEffect localCacheEffect);
	boolean SetWispr(boolean isWispr, TLocalCacheEffect localCacheEffect);
	boolean SetInternetVerified(boolean flag, TLocalCacheEffect localCacheEffect);
	boolean SetCategory(TCategory category, TLocalCacheEffect localCacheEffect);
	boolean SetWeFiOpnBypassStatus(TWeFiOpnBypassStatus status, TLocalCacheEffect localCacheEffect);
	/**
	 * SetOpn takes a TLocalCacheEffect like the boolean setters but returns nothing, so its result
	 * cannot show whether the OPN details changed.
	 */
	void SetOpn(WfOpnWifiItf opnWifi, TLocalCacheEffect localCacheEffect);
	void SetNumSpocClicks(int spocClicks);
	/**
	 * Both scores are set in a single call; there is no setter for either one alone.
	 */
	void SetHistoricQuality(int wifiScore, int cellScore);
	/**
	 * Paired with IsFromCache, which asks about one TCacheType at a time.
	 */
	void AddCacheType(TCacheType cacheType);
	void SetSuccessfullyLoggedInBefore();

	boolean IsFromCache(TCacheType cacheType);
	boolean IsConnectionCandidate();
	boolean IsAccessMeasuredLocally();
	boolean HasTopology();
	boolean IsSpoc();
	TSpotHandling GetPremiumDisclaimerStatus();
	TSpotHandling GetNonPublicDisclaimerStatus();
	AccessPointWisprItf GetWisprDetails();
	WfPublicDataItf GetPublic();
	int GetLastRssi_dBm();
	int GetMinRssiToRemainConnected();
	int GetMinRssiForConnecting();
	int GetNaturalPositionInList();
	WfUnknownItf GetSharedOpaque();
	WfUnknownItf GetBssidSpecificOpaque();
	/**
	 * SetPremium, SetPremiumCredsKnown and SetConnectionOrder return a boolean but take no
	 * TLocalCacheEffect, unlike the setters above.
	 */
	boolean SetPremium(boolean premium);
	boolean SetPremiumCredsKnown(boolean premiumCredsKnown);
	/**
	 * Only the BSSID-specific opaque object has a setter here; GetSharedOpaque has no matching
	 * setter in this interface.
	 */
	void SetBssidSpecificOpaque(final WfUnknownItf opaqueObj);
	boolean SetConnectionOrder(int connectionOrder);
	void SetUserPreference(TUserPreference preference);
	void SetAffinity(TAffinity affinity);
	void ResetHistoricQuality();
	/**
	 * Both clone methods return the read-only types BeaconItf and AccessPointItf, not this mutable
	 * interface.
	 */
	BeaconItf CloneBeacon();
	AccessPointItf CloneAccessPoint();
}
