/*
 * Captures one location report at queue time and replays it to any number of observers through
 * TellObserver. All fields are final, so the same notification can be handed to several observers
 * and each gets identical values. Create takes speed before bearing, but TellObserver passes
 * bearing before speed, matching the observer callback's order. A missing optional value reaches
 * the observer as 0 with its flag false, never as null.
 */
package com.bratenor.core.loc;

import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfLocationMgrObserverItf;

/**
 * One location report queued by WfLocationMgr for its observers. Speed, bearing and altitude may
 * be null when the report has none; observers then get 0 with the matching flag false.
 */
class WfLocationNotification
{
	private final long mTime;
	private final double mLatitude;
	private final double mLongitude;
	private final int mAccuracyMeters;
	private final TLocationSource mSource;
	private final boolean mHasSpeed;
	private final Float mSpeed;
	private final boolean mHasBearing;
	private final Float mBearing;
	private final boolean mHasAltitude;
	private final Double mAltitude;

	public static WfLocationNotification Create(long time, double latitude, double longitude, int accuracyMeters,
			TLocationSource source, boolean hasSpeed, Float speed, boolean hasBearing, Float bearing,
			boolean hasAltitude, Double altitude)
	{
		return new WfLocationNotification(time, latitude, longitude, accuracyMeters, source, hasSpeed, speed,
				hasBearing, bearing, hasAltitude, altitude);
	}

	private WfLocationNotification(long time, double latitude, double longitude, int accuracyMeters,
			TLocationSource source, boolean hasSpeed, Float speed, boolean hasBearing, Float bearing,
			boolean hasAltitude, Double altitude)
	{
		mTime = time;
		mLatitude = latitude;
		mLongitude = longitude;
		mAccuracyMeters = accuracyMeters;
		mSource = source;
		// The flag is true only when the caller set it and the value exists, so TellObserver never
		// unboxes a null; e.g. hasSpeed true with speed null gives false and 0f.
		mHasSpeed = hasSpeed && speed != null;
		mSpeed = speed;
		mHasBearing = hasBearing && bearing != null;
		mBearing = bearing;
		mHasAltitude = hasAltitude && altitude != null;
		mAltitude = altitude;
	}

	public void TellObserver(WfLocationMgrObserverItf observer)
	{
		// Bearing goes before speed here, the reverse of the constructor's order.
		observer.LocationMgr_OnLocationReportReceived(mTime, mLatitude, mLongitude, mAccuracyMeters, mSource,
				mHasBearing, mHasBearing ? mBearing : 0f,
				mHasSpeed, mHasSpeed ? mSpeed : 0f,
				mHasAltitude, mHasAltitude ? mAltitude : 0d);
	}
}
