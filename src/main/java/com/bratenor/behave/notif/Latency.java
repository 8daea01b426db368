/*
 * Immutable notification coded ELatency holding the connection type and a millisecond value.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TConnType;
import com.bratenor.util.behave.notif.TCode;

/**
 * A latency measurement; values beyond the int range are latency-unavailability codes.
 */
public class Latency extends BaseNotif
{
	private final TConnType mConnType;
	/**
	 * A long rather than an int, so values above 2147483647 can be carried alongside ordinary
	 * millisecond counts.
	 */
	private final long mMilliSeconds;

	public Latency(long localTimeMs, TConnType connType, long milliSeconds)
	{
		super(TCode.ELatency, localTimeMs);
		mConnType = connType;
		mMilliSeconds = milliSeconds;
	}

	public TConnType ConnType()
	{
		return mConnType;
	}

	public long MilliSeconds()
	{
		return mMilliSeconds;
	}
}
