/*
 * Stores one TMobileHotspotState given to Create and relays it to
 * SystemStateMgr_OnMobileHotspotState on the observer passed to TellObserver. The private
 * constructor forces all creation through Create, and the field is set only once, so every
 * observer told by one instance receives the same state.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/*****************************************************************************************************************
 *                                               CLASS WfNotifyMobileHotspotState
 *****************************************************************************************************************/
public class WfNotifyMobileHotspotState implements WfNotifySystemStateItf
{
	/**
	 * Accepts null without a check; the observer then receives null.
	 */
	private TMobileHotspotState mValue;
	
	public static WfNotifyMobileHotspotState Create (TMobileHotspotState value)
	{
		return new WfNotifyMobileHotspotState(value);
	}
	private WfNotifyMobileHotspotState (TMobileHotspotState value)
	{
		mValue = value;
	}
	/*****************************************************************************************************************
	 *                                  WfNotifySystemStateItf   Overrides
	 *****************************************************************************************************************/
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		// Runs on the caller's thread; a null observer throws NullPointerException.
		observer.SystemStateMgr_OnMobileHotspotState (mValue);
	}

}
