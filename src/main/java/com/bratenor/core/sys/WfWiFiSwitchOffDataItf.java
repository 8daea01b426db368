/*
 * Exposes the switch-off verdict together with the separate conditions behind it, so callers can
 * show why Wi-Fi was or was not turned off.
 */
package com.bratenor.core.sys;

import java.util.ArrayList;

/**
 * The Wi-Fi controller's switch-off decision and what it depends on.
 */
public interface WfWiFiSwitchOffDataItf
{
	/** Fills the lists with what holds switching off back and what asks for it; true when it should be switched off. */
	boolean ShouldSwitchOff(ArrayList<WfWiFiSwitchRestrictionItf> restrictions, ArrayList<WfWiFiSwitchReasonItf> reasons);
	boolean LocationForbidsSwitchOff();
	boolean ScreenSwitchedOnRecently();
	/**
	 * These durations are counted in seconds, unlike the millisecond values of the last-switch
	 * record.
	 */
	long SecondsInScreenOnAfterWiFiOptionsExhausted();
	boolean GotLocationInScreenOn();
	long GraceSecondsSinceExhausted();
	boolean IsFavoriteLocation();
}
