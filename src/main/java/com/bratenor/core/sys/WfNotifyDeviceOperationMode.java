/*
 * Captures a TDeviceOperationMode at creation and passes it to the observer's
 * SystemStateMgr_OnNewDeviceOperatorMode callback on TellObserver. Instances come only from the
 * static Create factory, and the mode is never reassigned, so one notification can be replayed to
 * several observers with the same value.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/*****************************************************************************************************************
 *                                               CLASS WfNotifyDeviceOperationMode
 *****************************************************************************************************************/
public class WfNotifyDeviceOperationMode implements WfNotifySystemStateItf
{
	/**
	 * Holds the reference passed to Create; a null is stored and forwarded without a check.
	 */
	private TDeviceOperationMode mValue;
	
	public static WfNotifyDeviceOperationMode Create (TDeviceOperationMode value)
	{
		return new WfNotifyDeviceOperationMode(value);
	}
	private WfNotifyDeviceOperationMode (TDeviceOperationMode value)
	{
		mValue = value;
	}
	/*****************************************************************************************************************
	 *                                  WfNotifySystemStateItf   Overrides
	 *****************************************************************************************************************/
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		// The callback is named OnNewDeviceOperatorMode, not OperationMode, so a search on the
		// class name alone will not find it.
		observer.SystemStateMgr_OnNewDeviceOperatorMode (mValue);
	}

}
