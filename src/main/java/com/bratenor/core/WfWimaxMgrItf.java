/*
 * Keeps WiMAX state from platform reports and answers the core's questions about it. Connect,
 * disconnect and signal reports each carry a timestamp.
 */
package com.bratenor.core;

import com.bratenor.behave.Traffic;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.WfWimaxItf;

/**
 * WiMAX manager that is also a WfWimaxDataSupplierItf. The platform reports connects,
 * disconnects and signal changes; the rest of the core asks whether WiMAX is connected.
 */
public interface WfWimaxMgrItf extends WfWimaxDataSupplierItf
{
	void SetWimaxConnected(long timeStamp, WfWimaxItf wimaxData, final Traffic traffic, final Traffic wefiTraffic);
	void SetWimaxDisconnected(long timeStamp);
	/**
	 * The new signal strength is in dBm.
	 */
	void NotifyRssiChanged(long timeStamp, int newRssi_dBm);
	WfWimaxItf GetWimaxData();
	int GetWimaxQuality();
	boolean IsWimaxConnected();
}
