/*
 * Read-only view that Beacon implements; ranking comes from GetPriorityIndex and
 * GetNumReselectRecommendations, for which Beacon reports -1 and 0.
 */
package com.bratenor.types;

import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

/**
 * One Wi-Fi access point as a scan reports it.
 */
public interface BeaconItf
{
	TBeaconType GetType();

	Bssid GetBssid();

	Ssid GetSsid();

	String getApIpAddress();

	TEncMode GetEncMode();

	int GetRssi_dBm();

	boolean HasProfile();

	int GetWiFiFrequency();

	String GetWiFiVenueName();

	String GetWiFiOperatorFriendlyName();

	Wf3rdPartyInfoItf Get3rdPartyInfo();

	/**
	 * Beacon returns null, so treat null as no extra data.
	 */
	WfUnknownItf GetPlatformSpecificData();

	int GetPriorityIndex();

	int GetNumReselectRecommendations();
}
