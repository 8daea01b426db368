/*
 * Reports where WeFi's connection search found Internet, with the cnr, BSSID and signal in dBm of
 * the access point involved. These values are fixed at construction; only the virtual-session mark
 * can change later, through SetVirtualSession.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.TVirtualSession;
import com.bratenor.types.Bssid;
import com.bratenor.util.behave.notif.TCode;

/**
 * The result of WeFi's search for a connection.
 */
public class WeFiConnectingResult extends BaseNotif
{
	private final TConnectingResult mResult;
	private final long mCnr;
	private final Bssid mBssid;
	private final int mRssi_dBm;
	/**
	 * Defaults to VS_NON_VIRTUAL_SESSION, so IsVirtualSession stays false unless a setter marks
	 * the notification virtual.
	 */
	private TVirtualSession mVirtualSession = TVirtualSession.VS_NON_VIRTUAL_SESSION;

	public WeFiConnectingResult(long localTimeMs, TConnectingResult result, long cnr, Bssid bssid, int rssi_dBm)
	{
		super(TCode.EWeFiConnectingResult, localTimeMs);
		mResult = result;
		mCnr = cnr;
		mBssid = bssid;
		mRssi_dBm = rssi_dBm;
	}

	public TConnectingResult Result()
	{
		return mResult;
	}

	public long GetCnr()
	{
		return mCnr;
	}

	public Bssid GetBssid()
	{
		return mBssid;
	}

	public int GetRssi_dBm()
	{
		return mRssi_dBm;
	}

	/**
	 * Marks whether this notification ends or starts a virtual session; platform notifications
	 * are non-virtual.
	 */
	public void SetVirtualSession(TVirtualSession virtualSession)
	{
		mVirtualSession = virtualSession;
	}

	public TVirtualSession VirtualSession()
	{
		return mVirtualSession;
	}

	public boolean IsVirtualSession()
	{
		// Only VS_VIRTUAL_SESSION counts; every other TVirtualSession value gives false.
		return mVirtualSession == TVirtualSession.VS_VIRTUAL_SESSION;
	}
}
