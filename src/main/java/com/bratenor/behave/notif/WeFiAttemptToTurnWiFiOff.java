/*
 * The reasons arrive as a single int bit field and are stored unchanged; this class defines no
 * meaning for any bit.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * WeFi asked to switch Wi-Fi off, for the reasons in the bit field.
 */
public class WeFiAttemptToTurnWiFiOff extends BaseNotif
{
	private final int mReasonBitField;

	public WeFiAttemptToTurnWiFiOff(long localTimeMs, int reasonBitField)
	{
		super(TCode.EWeFiAttemptToTurnWiFiOff, localTimeMs);
		mReasonBitField = reasonBitField;
	}

	public int ReasonBitField()
	{
		return mReasonBitField;
	}
}
