/*
 * Requests the core makes of the platform: switching the Wi-Fi card on or off, and polling WiMAX
 * data and the mobile hotspot state.
 */
package com.bratenor.core;

import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.sys.TMobileHotspotState;

/**
 * What the core asks of the platform: to switch the Wi-Fi card, and the state it cannot follow
 * from events. The reason strings are for the platform's log.
 */
public interface WfSystemRequestProviderItf
{
	void SwitchWiFiOn(final String reason);
	void SwitchWiFiOff(final String reason);
	/** The WiMAX data, or null when there is no WiMAX. */
	WfWimaxItf GetWimaxData();
	/**
	 * Polled rather than reported through an event.
	 */
	TMobileHotspotState GetMobileHotspotState();
}
