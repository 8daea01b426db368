/*
 * Carries a new Wi-Fi signal in dBm and a link speed under TCode.EWiFiRssiChanged; both are stored
 * as given ints, and the speed's unit is not stated here.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * Wi-Fi signal and link speed change.
 */
public class WifiRssiChanged extends BaseNotif
{
	private final int mRssi_dBm;
	private final int mLinkSpeed;

	public WifiRssiChanged(long localTimeMs, int rssi_dBm, int linkSpeed)
	{
		super(TCode.EWiFiRssiChanged, localTimeMs);
		mRssi_dBm = rssi_dBm;
		mLinkSpeed = linkSpeed;
	}

	public int GetRssi_dBm()
	{
		return mRssi_dBm;
	}

	public int GetLinkSpeed()
	{
		return mLinkSpeed;
	}
}
