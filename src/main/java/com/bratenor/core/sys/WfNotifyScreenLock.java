/*
 * Holds a TScreenLock set once by the static Create factory and delivers it to
 * SystemStateMgr_OnNewScreenLock on whichever observer TellObserver receives. No setter exists, so
 * the instance can be passed to several observers with a stable value.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/*****************************************************************************************************************
 *                                               CLASS WfNotifyScreenLock
 *****************************************************************************************************************/
public class WfNotifyScreenLock implements WfNotifySystemStateItf
{
	/**
	 * Whatever reference Create was given, including null, is stored without a check.
	 */
	private TScreenLock mValue;
	
	public static WfNotifyScreenLock Create (TScreenLock value)
	{
		return new WfNotifyScreenLock(value);
	}
	private WfNotifyScreenLock (TScreenLock value)
	{
		mValue = value;
	}
	/*****************************************************************************************************************
	 *                                  WfNotifySystemStateItf   Overrides
	 *****************************************************************************************************************/
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		// Invoked synchronously on the caller's thread; a null observer throws
		// NullPointerException.
		observer.SystemStateMgr_OnNewScreenLock (mValue);
	}

}
