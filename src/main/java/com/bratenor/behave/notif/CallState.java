/*
 * Immutable notification coded ECallState holding the new call state as a TCallState value, with
 * its local time.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.TCallState;
import com.bratenor.util.behave.notif.TCode;

/**
 * A phone call state change.
 */
public class CallState extends BaseNotif
{
	private final TCallState mCallState;

	public CallState(long localTimeMs, TCallState callState)
	{
		super(TCode.ECallState, localTimeMs);
		mCallState = callState;
	}

	public TCallState GetCallState()
	{
		return mCallState;
	}
}
