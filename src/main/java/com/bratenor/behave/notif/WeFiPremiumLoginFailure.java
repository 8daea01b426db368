/*
 * Reports a failed premium login under TCode.EPremiumLoginFailure with the spot's cnr and id; the
 * fail reason is a bare int, not an enum.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * Login to a premium spot failed.
 */
public class WeFiPremiumLoginFailure extends BaseNotif
{
	private final long mCnr;
	private final String mSpotId;
	private final int mFailReason;

	public WeFiPremiumLoginFailure(long localTimeMs, long cnr, String spotId, int failReason)
	{
		super(TCode.EPremiumLoginFailure, localTimeMs);
		mCnr = cnr;
		mSpotId = spotId;
		mFailReason = failReason;
	}

	public long Cnr()
	{
		return mCnr;
	}

	public String SpotId()
	{
		return mSpotId;
	}

	public int FailReason()
	{
		return mFailReason;
	}
}
