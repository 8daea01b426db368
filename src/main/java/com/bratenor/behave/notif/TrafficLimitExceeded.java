/*
 * Reports which TTrafficLimit was crossed, under TCode.ETrafficLimitExceeded; neither the limit's
 * value nor the amount used is carried.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TTrafficLimit;
import com.bratenor.util.behave.notif.TCode;

/**
 * A traffic limit was exceeded.
 */
public class TrafficLimitExceeded extends BaseNotif
{
	private final TTrafficLimit mLimitType;

	public TrafficLimitExceeded(long localTimeMs, TTrafficLimit limitType)
	{
		super(TCode.ETrafficLimitExceeded, localTimeMs);
		mLimitType = limitType;
	}

	public TTrafficLimit GetLimitType()
	{
		return mLimitType;
	}
}
