/*
 * Takes a one-time snapshot of what a WiMAX supplier reports and keeps it in an immutable object,
 * so later reads never go back to the source.
 */
package com.bratenor.types;

import com.bratenor.types.hes.TWimaxState;

/**
 * An own copy of the WiMAX data a supplier reports.
 */
public class WfWimax implements WfWimaxItf
{
	private final TWimaxState mWimaxState;
	private final String mBsid;
	private final String mNap;
	private final String mNsp;
	private final int mRssi_dBm;

	/**
	 * Null gives null.
	 */
	public static WfWimaxItf CopyInterface(final WfWimaxItf other)
	{
		if (other == null)
			return null;
		// Reads each getter of the source once. Strings are kept by reference, and since String is
		// immutable they cannot change afterwards.
		return new WfWimax(other.GetWimaxState(), other.GetBsid(), other.GetNap(), other.GetNsp(), other.GetRssi_dBm());
	}

	/**
	 * Private, so CopyInterface is the only way to build one.
	 */
	private WfWimax(TWimaxState wimaxState, final String bsid, final String nap, final String nsp, int rssi_dBm)
	{
		mWimaxState = wimaxState;
		mBsid = bsid;
		mNap = nap;
		mNsp = nsp;
		mRssi_dBm = rssi_dBm;
	}

	@Override
	public TWimaxState GetWimaxState()
	{
		return mWimaxState;
	}

	@Override
	public String GetBsid()
	{
		return mBsid;
	}

	@Override
	public String GetNap()
	{
		return mNap;
	}

	@Override
	public String GetNsp()
	{
		return mNsp;
	}

	@Override
	public int GetRssi_dBm()
	{
		return mRssi_dBm;
	}
}
