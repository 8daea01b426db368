/*
 * Immutable notification coded ECnrChange pairing an access point's BSSID with the CNR value now
 * assigned to it.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.util.behave.notif.TCode;

/**
 * The server assigned a new CNR to the connected access point.
 */
public class CnrChange extends BaseNotif
{
	private final Bssid mBssid;
	private final long mCnr;

	public CnrChange(long localTimeMs, Bssid bssid, long cnr)
	{
		super(TCode.ECnrChange, localTimeMs);
		mBssid = bssid;
		mCnr = cnr;
	}

	public Bssid GetBssid()
	{
		return mBssid;
	}

	public long Cnr()
	{
		return mCnr;
	}
}
