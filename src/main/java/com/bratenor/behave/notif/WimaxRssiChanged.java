/*
 * Carries only the new WiMAX signal in dBm; unlike WifiRssiChanged, it has no link speed.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * WiMAX signal change.
 */
public class WimaxRssiChanged extends BaseNotif
{
	private final int mRssi_dBm;

	public WimaxRssiChanged(long localTimeMs, int rssi_dBm)
	{
		super(TCode.EWimaxRssiChanged, localTimeMs);
		mRssi_dBm = rssi_dBm;
	}

	public int GetRssi_dBm()
	{
		return mRssi_dBm;
	}
}
