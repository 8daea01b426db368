/*
 * Immutable notification coded EOpnConnectFailed holding the access point's BSSID and SSID, an
 * integer WISPr status and a TOpnConnectFailReason value.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;

/**
 * Connecting to an operator network failed.
 */
public class OpnConnectFailed extends BaseNotif
{
	/**
	 * Unlike the CnrEventBase subclasses, this class keeps its own BSSID and SSID and carries no
	 * CNR.
	 */
	private final Bssid mBssid;
	private final Ssid mSsid;
	private final int mWisprStatus;
	private final TOpnConnectFailReason mFailReason;

	public OpnConnectFailed(long localTimeMs, Bssid bssid, Ssid ssid, int wisprStatus, TOpnConnectFailReason failReason)
	{
		super(TCode.EOpnConnectFailed, localTimeMs);
		mBssid = bssid;
		mSsid = ssid;
		mWisprStatus = wisprStatus;
		mFailReason = failReason;
	}

	public Bssid GetBssid()
	{
		return mBssid;
	}

	public Ssid GetSsid()
	{
		return mSsid;
	}

	public int GetWisprStatus()
	{
		return mWisprStatus;
	}

	public TOpnConnectFailReason GetFailReason()
	{
		return mFailReason;
	}
}
