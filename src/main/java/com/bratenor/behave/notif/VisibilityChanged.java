/*
 * Carries only the state just entered; the previous state is not kept, so a listener must remember
 * it to see the transition.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * The hosting application moved between foreground and background.
 */
public class VisibilityChanged extends BaseNotif
{
	private final TVisibilityState mNewState;

	public VisibilityChanged(long localTimeMs, TVisibilityState newState)
	{
		super(TCode.EVisibilityChanged, localTimeMs);
		mNewState = newState;
	}

	public TVisibilityState NewState()
	{
		return mNewState;
	}
}
