/*
 * Callbacks for system state changes, one for each kind of state, each given the new value. The
 * two card callbacks also carry the byte counts received and sent plus usedApi, matching the
 * arguments of SetWiFiCardState and SetCellCardState. OnBatteryChargeRate receives a charge
 * percent, not a state.
 */
package com.bratenor.types.sys;

import com.bratenor.types.hes.TBatteryChargingState;

public interface WfSystemStateMgrObserverItf
{
	void SystemStateMgr_OnNewPowerSupply(TPowerSupply powerSupply);

	void SystemStateMgr_OnNewScreenState(TScreenState screenState);

	void SystemStateMgr_OnNewScreenLock(TScreenLock screenLock);

	void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState wiFiCardState, long bytesReceived, long bytesSent, int usedApi);

	void SystemStateMgr_OnNewCellCardState(TCellCardState cellCardState, long bytesReceived, long bytesSent, int usedApi);

	void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode deviceOperationMode);

	void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState mobileHotspotState);

	void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState state);

	void SystemStateMgr_OnBatteryChargeRate(int chargePercent);
}
