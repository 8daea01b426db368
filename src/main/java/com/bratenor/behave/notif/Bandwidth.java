/*
 * Immutable notification coded EBandwidth holding the connection type, the kind of bandwidth
 * measured and the rate in bits per second.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TConnType;
import com.bratenor.util.behave.notif.TCode;

/**
 * A bandwidth measurement. Negative values carry the tester's error codes.
 */
public class Bandwidth extends BaseNotif
{
	private final TConnType mConnType;
	private final TBandwidthType mBandwidthType;
	/**
	 * As an int it holds at most 2147483647 bits per second, about 2.1 Gbit/s; the sign is passed
	 * through untouched.
	 */
	private final int mBitsPerSecond;

	public Bandwidth(long localTimeMs, TConnType connType, TBandwidthType bandwidthType, int bitsPerSecond)
	{
		super(TCode.EBandwidth, localTimeMs);
		mConnType = connType;
		mBandwidthType = bandwidthType;
		mBitsPerSecond = bitsPerSecond;
	}

	public TConnType ConnType()
	{
		return mConnType;
	}

	public TBandwidthType GetBandwidthType()
	{
		return mBandwidthType;
	}

	public int BitsPerSecond()
	{
		return mBitsPerSecond;
	}
}
