/*
 * Holds an immutable latitude and longitude together with a map type. Instances come only from
 * Create, and Duplicate copies another one field by field into a new object.
 */
package com.bratenor.core.loc;

import com.bratenor.types.hes.TMapType;
import com.bratenor.types.loc.WfLocationItf;

/**
 * Where the server places a network, and how it came to know.
 */
public class WfLocation implements WfLocationItf
{
	private final double mLatitude;
	private final double mLongitude;
	private final TMapType mMapType;

	public static WfLocation Create(double latitude, double longitude, TMapType mapType)
	{
		return new WfLocation(latitude, longitude, mapType);
	}

	/** Null gives null. */
	public static WfLocation Duplicate(final WfLocation other)
	{
		if (other == null) {
			return null;
		}
		return Create(other.mLatitude, other.mLongitude, other.mMapType);
	}

	/**
	 * Private, so every instance is made through Create, which Duplicate also uses.
	 */
	private WfLocation(double latitude, double longitude, TMapType mapType)
	{
		mLatitude = latitude;
		mLongitude = longitude;
		mMapType = mapType;
	}

	@Override
	public double GetLatitude()
	{
		return mLatitude;
	}

	@Override
	public double GetLongitude()
	{
		return mLongitude;
	}

	public TMapType GetMapType()
	{
		return mMapType;
	}
}
