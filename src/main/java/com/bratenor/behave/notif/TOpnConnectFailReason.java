/*
 * Each reason carries a fixed int code from 0 to 4, which FromEnumToInt returns, so stored codes
 * do not depend on declaration order.
 */
package com.bratenor.behave.notif;

/**
 * Why connecting to an operator network failed; its code is stored as the event's fail reason.
 */
public enum TOpnConnectFailReason
{
	OCFR_NO_RESPONSE(0),
	OCFR_WISPR_TIMEOUT(1),
	OCFR_WISPR_OK_NO_INET(2),
	OCFR_CAPTIVE_NO_WISPR(3),
	OCFR_WISPR_ERROR(4);

	private final int mId;

	TOpnConnectFailReason(int id)
	{
		mId = id;
	}

	public int FromEnumToInt()
	{
		return mId;
	}
}
