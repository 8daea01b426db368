/*
 * Carries the same cnr and spot id as WeFiPremiumLoginFailure, but under
 * TCode.EPremiumLoginSuccess and with no fail reason.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * Login to a premium spot succeeded.
 */
public class WeFiPremiumLoginSuccess extends BaseNotif
{
	private final long mCnr;
	private final String mSpotId;

	public WeFiPremiumLoginSuccess(long localTimeMs, long cnr, String spotId)
	{
		super(TCode.EPremiumLoginSuccess, localTimeMs);
		mCnr = cnr;
		mSpotId = spotId;
	}

	public long Cnr()
	{
		return mCnr;
	}

	public String SpotId()
	{
		return mSpotId;
	}
}
