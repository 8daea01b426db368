/*
 * Holds one TBatteryChargingState captured at creation and forwards it to the observer's
 * SystemStateMgr_OnBatteryChargeState callback whenever TellObserver runs. Construction goes only
 * through the static Create factory, and nothing reassigns the field afterwards, so one instance
 * can be told to several observers and each sees the same state.
 */
package com.bratenor.core.sys;

import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/*****************************************************************************************************************
 *                                               CLASS WfNotifyBatteryChargingState
 *****************************************************************************************************************/
public class WfNotifyBatteryChargingState implements WfNotifySystemStateItf
{
	/**
	 * Kept as the reference handed to Create; a null is accepted and would be forwarded as null.
	 */
	private TBatteryChargingState mBatteryChargeState;
	
	public static WfNotifyBatteryChargingState Create (TBatteryChargingState value)
	{
		return new WfNotifyBatteryChargingState(value);
	}
	private WfNotifyBatteryChargingState (TBatteryChargingState value)
	{
		mBatteryChargeState = value;
	}
	/*****************************************************************************************************************
	 *                                  WfNotifySystemStateItf   Overrides
	 *****************************************************************************************************************/
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		// Called synchronously on the caller's thread, so any exception from the observer
		// propagates out of TellObserver.
		observer.SystemStateMgr_OnBatteryChargeState (mBatteryChargeState);
	}

}
