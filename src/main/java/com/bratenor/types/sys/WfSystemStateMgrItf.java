/*
 * Holds the device's system state (power supply, screen state and lock, Wi-Fi and cell cards,
 * operation mode, hotspot and battery). A setter takes each value the platform reports, and a
 * getter returns the current one. Observers added through AddObserver are told of changes through
 * WfSystemStateMgrObserverItf. The card setters also take received and sent byte counts and a
 * usedApi value.
 */
package com.bratenor.types.sys;

import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnType;

public interface WfSystemStateMgrItf
{
	void AddObserver(WfSystemStateMgrObserverItf observer);

	void RemoveObserver(WfSystemStateMgrObserverItf observer);

	TPowerSupply GetPowerSupply();

	void SetPowerSupply(TPowerSupply value);

	TScreenState GetScreenState();

	TScreenLock GetScreenLock();

	/**
	 * Screen state and lock arrive together here, while SetScreenLock changes the lock alone.
	 */
	void SetScreenState(TScreenState state, TScreenLock lock);

	void SetScreenLock(TScreenLock lock);

	long GetLastScreenSwitchLocalTime();

	TWiFiCardState GetWiFiCardState();

	void SetWiFiCardState(TWiFiCardState value, long rx, long tx, int usedApi);

	long GetLastWifiSwitchLocalTime();

	TCellCardState GetCellCardState();

	void SetCellCardState(TCellCardState value, long rx, long tx, int usedApi);

	void SetMobileDataAvailable(boolean dataAvailable);

	TDeviceOperationMode GetDeviceOperationMode();

	void SetDeviceOperationMode(TDeviceOperationMode value);

	TMobileHotspotState GetMobileHotspotState();

	TBatteryChargingState GetBatteryCharge();

	void SetBatteryCharge(TBatteryChargingState state);

	int GetBatteryChargePercent();

	void SetBatteryChargePercent(int percent);

	TConnType GetDeviceActiveConnectionType();
}
