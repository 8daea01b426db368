/*
 * Wraps one TWiFiSwitchRestriction value; ShouldSwitchOn and ShouldSwitchOff fill lists of these.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TWiFiSwitchRestriction;

/**
 * One condition that keeps the Wi-Fi controller from switching the Wi-Fi card.
 */
public interface WfWiFiSwitchRestrictionItf
{
	TWiFiSwitchRestriction Type();
}
