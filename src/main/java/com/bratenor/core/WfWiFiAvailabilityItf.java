/*
 * Query for the outcome of the last scan's availability ranking and the access point behind it.
 */
package com.bratenor.core;

import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.types.core.AccessPointItf;

/**
 * The most important Wi-Fi availability of the last scan, and the access point that gave it.
 */
public interface WfWiFiAvailabilityItf
{
	TWiFiAvailability MostImportant();
	/** The recommended access point, or null. */
	AccessPointItf RecommendedAccessPoint();
}
