/*
 * Reports a Wi-Fi connection under TCode.EWiFiNetworkConnected with the AccessPointItf joined and
 * two Traffic snapshots, the Wi-Fi counters and WeFi's own.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.Traffic;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.behave.notif.TCode;

/**
 * Wi-Fi connected, with the Wi-Fi counters and WeFi's own traffic at that time.
 */
public class WiFiNetworkConnected extends BaseNotif
{
	private final AccessPointItf mAccessPoint;
	private final Traffic mTraffic;
	private final Traffic mWefiOwnTraffic;

	public WiFiNetworkConnected(long localTimeMs, AccessPointItf accessPoint, Traffic traffic, Traffic wefiOwnTraffic)
	{
		super(TCode.EWiFiNetworkConnected, localTimeMs);
		mAccessPoint = accessPoint;
		// Both Traffic objects are stored by reference, not copied, so a caller that reuses them
		// for later counts changes what this notification reports.
		mTraffic = traffic;
		mWefiOwnTraffic = wefiOwnTraffic;
	}

	public AccessPointItf GetAccessPoint()
	{
		return mAccessPoint;
	}

	public Traffic GetTraffic()
	{
		return mTraffic;
	}

	public Traffic GetWefiOwnTraffic()
	{
		return mWefiOwnTraffic;
	}
}
