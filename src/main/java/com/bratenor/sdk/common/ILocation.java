/*
 * Read-only view of a location: three getters and no setters.
 */
package com.bratenor.sdk.common;

/**
 * A position fix: latitude and longitude in degrees, accuracy in meters.
 */
public interface ILocation
{
	double getLatitude();

	double getLongitude();

	float getAccuracy();
}
