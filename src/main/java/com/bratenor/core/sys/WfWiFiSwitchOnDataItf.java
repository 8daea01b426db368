/*
 * Exposes the switch-on verdict together with the thresholds and triggers it weighs, such as the
 * minimum battery level and the distance from the last automatic switch-off.
 */
package com.bratenor.core.sys;

import java.util.ArrayList;

/**
 * The Wi-Fi controller's switch-on decision and what it depends on.
 */
public interface WfWiFiSwitchOnDataItf
{
	/** Fills the lists with what holds switching on back and what asks for it; true when it should be switched on. */
	boolean ShouldSwitchOn(ArrayList<WfWiFiSwitchRestrictionItf> restrictions, ArrayList<WfWiFiSwitchReasonItf> reasons);
	int MinBatteryPercent();
	boolean TriggerPluginEnabled();
	boolean TriggerWeFiStartEnabled();
	boolean IsFarEnoughFromLastAutoWiFiOff();
	boolean IsStationaryLongEnough();
	boolean SpocAvailable();
	boolean ExternalProfileAvailable();
}
