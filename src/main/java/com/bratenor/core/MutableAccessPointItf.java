package com.bratenor.core;

import cache.type.TLocalCacheEffect;

import com.bratenor.types.Bssid;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.util.types.Ssid;

/**
 * An access point the caches may write to when they restore what they know about it. The setters
 * that take a TLocalCacheEffect return true when the value changed.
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
	void SetOpn(WfOpnWifiItf opnWifi, TLocalCacheEffect localCacheEffect);
	void SetNumSpocClicks(int spocClicks);
	void SetHistoricQuality(int wifiScore, int cellScore);
	void AddCacheType(TCacheType cacheType);
	void SetSuccessfullyLoggedInBefore();
}
