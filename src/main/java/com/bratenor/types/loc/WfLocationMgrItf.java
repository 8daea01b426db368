/*
 * Holds the latest location fix: SetLocation stores one and may reject values with
 * IllegalArgumentException, and the getters read it back with its local time and source.
 * HasFreshLocation asks whether that fix is younger than the given age. Observers added here
 * receive location reports through WfLocationMgrObserverItf.
 */
package com.bratenor.types.loc;

public interface WfLocationMgrItf
{
	void AddObserver(WfLocationMgrObserverItf observer);

	void RemoveObserver(WfLocationMgrObserverItf observer);

	void SetLocation(double latitude, double longitude, int accuracyMeters, TLocationSource locationSource,
			boolean hasSpeed, float speed, float bearing, boolean hasAltitude, double altitude)
			throws IllegalArgumentException;

	boolean HasFreshLocation(long ageMilliseconds);

	long GetLocationLocalTime();

	double GetLatitude();

	double GetLongitude();

	int GetAccuracyMeters();

	TLocationSource GetSource();

	boolean hasSpeed();

	float GetSpeed();

	boolean hasBearing();

	float GetBearing();

	boolean hasAltitude();

	double getAltitude();
}
