/*
 * Keeps one TPowerSupply passed to Create and, on TellObserver, forwards it to the observer's
 * SystemStateMgr_OnNewPowerSupply callback. Create is the only public way to build one, and
 * nothing changes the value later.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/*****************************************************************************************************************
 *                                               CLASS WfNotifyPowerSupply
 *****************************************************************************************************************/
public class WfNotifyPowerSupply implements WfNotifySystemStateItf
{
	/**
	 * Stored as given; a null reference is accepted and passed on unchanged.
	 */
	private TPowerSupply mValue;
	
	public static WfNotifyPowerSupply Create (TPowerSupply value)
	{
		return new WfNotifyPowerSupply(value);
	}
	private WfNotifyPowerSupply (TPowerSupply value)
	{
		mValue = value;
	}
	/*****************************************************************************************************************
	 *                                  WfNotifySystemStateItf   Overrides
	 *****************************************************************************************************************/
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		// A plain synchronous call, so exceptions thrown by the observer surface from
		// TellObserver.
		observer.SystemStateMgr_OnNewPowerSupply (mValue);
	}

}
