/*
 * Describes the most recent switch of the card; times are in milliseconds and the location
 * accuracy is in meters.
 */
package com.bratenor.core.sys;

import com.bratenor.types.loc.WfCoordinates;

/**
 * The last time the Wi-Fi card was switched: by whom, where, how long ago, and how long the
 * controller holds off after it.
 */
public interface WfWiFiLastSwitchItf
{
	boolean WasManual();
	/** Where it happened, or null when unknown. */
	WfCoordinates Location();
	int AccuracyMeters();
	long MillisecondsSince();
	long SuspendMilliseconds();
}
