/*
 * Gathers in one place the inputs the controller decides from: enablement, timers, radio, card,
 * screen, power, hotspot and location state. Through it a caller also reaches the last-switch
 * record and the two decision objects. One reader can therefore show both the inputs and the
 * switch-on and switch-off verdicts.
 */
package com.bratenor.core.sys;

import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;

/**
 * What the Wi-Fi controller knows and decides, for display and reports: whether control is on,
 * the state it decides from, the last switch it recorded, and its switch-on and switch-off
 * queries.
 */
public interface WfWiFiControllerDataItf
{
	boolean EnabledByCarrier();
	boolean EnabledByUser();
	/**
	 * Both durations are in milliseconds, like those of the last-switch record.
	 */
	long MillisSuspendEnabling();
	long MillisSinceUserDisable();
	TConnMode ConnMode();
	TCellNetworkType CellNetworkType();
	TDeviceOperationMode DeviceOperationMode();
	TWiFiCardState WiFiCardState();
	TScreenState ScreenState();
	TPowerSupply PowerSupply();
	int BatteryPercent();
	TMobileHotspotState MobileHotspotState();
	WfCellItf GetCellData();
	boolean HasFreshLocation();
	/**
	 * The same question is also asked of ApMgr through WfWiFiControllerApSupplierItf.
	 */
	boolean IsConnectedToWiFi();
	/** The last switch of the Wi-Fi card, or null when it does not match the card's state. */
	WfWiFiLastSwitchItf GetLastSwitch();
	WfWiFiSwitchOnDataItf GetSwitchOnData();
	WfWiFiSwitchOffDataItf GetSwitchOffData();
}
