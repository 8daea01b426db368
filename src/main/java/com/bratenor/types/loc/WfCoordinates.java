/*
 * Holds a mutable latitude/longitude pair. Create runs GetError's range check through
 * VerifyValidityOrThrow before building an instance, but the setters and the Add, Subtract,
 * AddLatitude and AddLongitude mutators change the fields with no check. Clone goes back through
 * Create, so it re-checks whatever the fields hold at that moment.
 */
package com.bratenor.types.loc;

import com.bratenor.util.lang.lang.WfStringUtils;

public class WfCoordinates
{
	/**
	 * The constructor is private. A validity checked entry point is static method Create().
	 */
	public static WfCoordinates Create(double latitude, double longitude) throws IllegalArgumentException
	{
		VerifyValidityOrThrow(latitude, longitude);		// May throw.
		return new WfCoordinates(latitude, longitude);
	}

	public static void VerifyValidityOrThrow(double latitude, double longitude) throws IllegalArgumentException
	{
		String err = GetError(latitude, longitude);
		if  (err != null)
			throw new IllegalArgumentException(err);
	}
	
	// Returns the error text, or WfStringUtils.NullString() if valid.
	//
	private static String GetError(double latitude, double longitude)
	{
		// A latitude of exactly 180 is accepted as well.
		if (latitude < -90 || latitude > 90 && latitude != 180)
			return "Bad latitude: " + latitude;		
		// Both ends are inclusive: -180 and 180 pass, while 180.5 fails. A NaN makes every
		// comparison false, so it passes both tests.
		if (longitude < -180 || longitude > 180)
			return	"Bad longitude: " + longitude;
		
		return WfStringUtils.NullString();
	}
	
	private WfCoordinates(double latitude, double longitude)
	{
		mLatitude = latitude;
		mLongitude = longitude;
	}
	
	public void Set(double latitude, double longitude)
	{
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public void SetLatitude(double value)
	{
		mLatitude = value;
	}
	
	public double GetLatitude()
	{
		return mLatitude;		
	}

	public void SetLongitude(double value)
	{
		mLongitude = value;
	}

	public double GetLongitude()
	{
		return mLongitude;		
	}
	
	/**
	 * Adds component-wise into this instance and leaves other untouched; other must not be null,
	 * or the getter call throws.
	 */
	public void Add(final WfCoordinates other)
	{
		mLatitude  += other.GetLatitude();
		mLongitude += other.GetLongitude();
	}

	public void Subtract(final WfCoordinates other)
	{
		mLatitude  -= other.GetLatitude();
		mLongitude -= other.GetLongitude();
	}
	
	public void AddLatitude(double value)
	{
		mLatitude += value;
	}
	
	public void AddLongitude(double value)
	{
		mLongitude += value;
	}
	
	/**
	 * Example: Create(80, 0) followed by AddLatitude(20) stores 100 without complaint, yet Clone()
	 * then throws IllegalArgumentException("Bad latitude: 100.0").
	 */
	public WfCoordinates Clone()
	{
		return Create(mLatitude, mLongitude);
	}
	
	private double mLatitude;
	private double mLongitude;
}
