/*
 * Shared base for notifications about one access point. The subclass chooses the code, and this
 * class stores the CNR, BSSID and SSID for their common getters.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;

/**
 * Base of the notifications about a given access point: its CNR, BSSID and SSID. The BSSID and
 * SSID may be null.
 */
public abstract class CnrEventBase extends BaseNotif
{
	private final long mCnr;
	private final Bssid mBssid;
	private final Ssid mSsid;

	protected CnrEventBase(TCode code, long localTimeMs, long cnr, Bssid bssid, Ssid ssid)
	{
		super(code, localTimeMs);
		mCnr = cnr;
		mBssid = bssid;
		// References are kept as passed, so a null BSSID or SSID comes back null from the getters.
		mSsid = ssid;
	}

	public long GetCnr()
	{
		return mCnr;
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
