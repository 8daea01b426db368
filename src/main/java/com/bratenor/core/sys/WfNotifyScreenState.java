/*
 * Captures one TScreenState through Create and forwards it, when TellObserver is called, to the
 * observer's SystemStateMgr_OnNewScreenState callback. The constructor is private and the field is
 * assigned only there, so the state cannot drift between observers.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/*****************************************************************************************************************
 *                                               CLASS WfNotifyScreenState
 *****************************************************************************************************************/
public class WfNotifyScreenState implements WfNotifySystemStateItf
{
	/**
	 * Set once in the constructor; null is accepted and forwarded as is.
	 */
	private TScreenState mValue;
	
	public static WfNotifyScreenState Create (TScreenState value)
	{
		return new WfNotifyScreenState(value);
	}
	private WfNotifyScreenState (TScreenState value)
	{
		mValue = value;
	}
	/*****************************************************************************************************************
	 *                                  WfNotifySystemStateItf   Overrides
	 *****************************************************************************************************************/
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		// Direct call with no queueing, so the observer runs before TellObserver returns.
		observer.SystemStateMgr_OnNewScreenState (mValue);
	}

}
