/*
 * Immutable notification coded EOpnLoginSuccessful that records the BSSID and SSID of the access
 * point the login succeeded on, with its local time.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;

/**
 * Login to an operator network succeeded.
 */
public class OpnLoginSuccessful extends BaseNotif
{
	private final Bssid mBssid;
	private final Ssid mSsid;

	public OpnLoginSuccessful(long localTimeMs, Bssid bssid, Ssid ssid)
	{
		super(TCode.EOpnLoginSuccessful, localTimeMs);
		mBssid = bssid;
		mSsid = ssid;
	}

	public Bssid GetBssid()
	{
		return mBssid;
	}

	public Ssid GetSsid()
	{
		return mSsid;
	}
}
