/*
 * Immutable notification coded ECellRssiChanged holding three integer readings: RSSI in dBm, bit
 * error rate and Ec/Io. Their getters return them unchanged.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * Cell signal change: RSSI, bit error rate and Ec/Io.
 */
public class CellRssiChanged extends BaseNotif
{
	private final int mRssi_dBm;
	private final int mBer;
	private final int mEcio;

	public CellRssiChanged(long localTimeMs, int rssi_dBm, int ber, int ecio)
	{
		super(TCode.ECellRssiChanged, localTimeMs);
		mRssi_dBm = rssi_dBm;
		mBer = ber;
		mEcio = ecio;
	}

	public int GetRssi_dBm()
	{
		return mRssi_dBm;
	}

	public int GetBer()
	{
		return mBer;
	}

	public int GetEcio()
	{
		return mEcio;
	}
}
