/*
 * Stores the reasons as one unchanged int bit field; no bit meanings are defined in this class.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * WeFi asked to switch Wi-Fi on, for the reasons in the bit field.
 */
public class WeFiAttemptToTurnWiFiOn extends BaseNotif
{
	private final int mReasonBitField;

	public WeFiAttemptToTurnWiFiOn(long localTimeMs, int reasonBitField)
	{
		super(TCode.EWeFiAttemptToTurnWiFiOn, localTimeMs);
		mReasonBitField = reasonBitField;
	}

	public int ReasonBitField()
	{
		return mReasonBitField;
	}
}
