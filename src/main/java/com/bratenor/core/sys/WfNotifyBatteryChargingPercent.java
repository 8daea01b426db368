/*
 * Wraps one int captured by the static Create factory and, on TellObserver, hands it to the
 * observer's SystemStateMgr_OnBatteryChargeRate callback. The private constructor makes Create the
 * only way to build one, and no setter exists, so the value stays as created.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/*****************************************************************************************************************
 *                                               CLASS WfNotifyBatteryChargingPercent
 *****************************************************************************************************************/
public class WfNotifyBatteryChargingPercent implements WfNotifySystemStateItf
{
	/**
	 * Stored exactly as passed to Create; no range check is made, so a value such as 150 or -1
	 * reaches the observer unchanged.
	 */
	private int mPercent;
	
	public static WfNotifyBatteryChargingPercent Create (int value)
	{
		return new WfNotifyBatteryChargingPercent(value);
	}
	private WfNotifyBatteryChargingPercent (int value)
	{
		mPercent = value;
	}
	/*****************************************************************************************************************
	 *                                  WfNotifySystemStateItf   Overrides
	 *****************************************************************************************************************/
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		// Dispatch is a direct, synchronous call on the caller's thread; passing a null observer
		// throws NullPointerException here.
		observer.SystemStateMgr_OnBatteryChargeRate (mPercent);
	}

}
