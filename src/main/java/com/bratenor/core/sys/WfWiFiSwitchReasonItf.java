/*
 * Wraps one TWiFiSwitchReason value so that reasons can be collected in lists.
 */
package com.bratenor.core.sys;

import com.bratenor.types.hes.TWiFiSwitchReason;

/**
 * One reason the Wi-Fi controller found for switching the Wi-Fi card.
 */
public interface WfWiFiSwitchReasonItf
{
	TWiFiSwitchReason Type();
}
