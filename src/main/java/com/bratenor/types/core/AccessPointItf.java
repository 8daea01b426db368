/*
 * Joins beacon scan data with the shared ranking view and adds what the engine has worked out
 * about the access point. That covers affinity, category, user preference, internet and
 * captive-portal state, OPN details, address and location. NaiveAccessPoint implements it with
 * fixed defaults for everything beyond the scan data.
 */
package com.bratenor.types.core;

import com.bratenor.types.BeaconItf;
import com.bratenor.types.TAffinity;
import com.bratenor.types.WfNetworkItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfAddressItf;
import com.bratenor.types.loc.WfLocationItf;
import com.bratenor.types.opn.WfOpnWifiItf;

/**
 * What the engine knows about one Wi-Fi access point: the scan data and its own findings.
 */
public interface AccessPointItf extends BeaconItf, WfNetworkItf
{
	/**
	 * Connection number: identifies one connection of the device to this access point.
	 */
	long GetCnr();

	boolean IsConnected();

	TAffinity GetAffinity();

	TCategory GetCategory();

	TGuiGroup GetGuiGroup();

	TUserPreference GetUserPreference();

	TUgmStatus GetUgmStatus();

	TProfileStatus GetProfileStatus();

	int GetWiFiQuality();

	int GetCellQuality();

	/**
	 * Gives a plain yes or no, while InternetStatus below can also say the state is still unknown.
	 */
	boolean HasInternet();

	TInternetStatus InternetStatus();

	/**
	 * The result's own hasInternet and isCaptive helpers fold its many outcomes into yes or no.
	 */
	TServiceDetectorResult GetLastServiceDetectorResult();

	boolean IsCaptive();

	boolean IsOpenCaptive();

	boolean IsWispr();

	TCaptiveLoginType GetLoginType();

	TWeFiOpnBypassStatus GetWeFiOpnBypassStatus();

	boolean IsPremium();

	boolean IsInWhiteList();

	boolean LostAlternativeConnectionStatus();

	WfOpnWifiItf GetOpnDetails();

	WfAddressItf GetAddress();

	WfLocationItf GetLocation();
}
