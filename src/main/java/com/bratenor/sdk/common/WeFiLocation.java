/*
 * Copies an android Location into plain fields and maps its provider name to a
 * WeFiLocationProvider. It can also travel across a Parcel: CREATOR calls the private Parcel
 * constructor, which fills the fields through the inherited readFromParcel.
 */
package com.bratenor.sdk.common;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device location as the SDK keeps it: the fix read from an android Location, the provider it
 * came from, the fix time (original time) and the time WeFi received it (WeFi time).
 */
public class WeFiLocation extends WeFiParcelable implements ILocation, Parcelable
{
	private double               m_latitude;
	private double               m_longitude;
	private float                m_accuracy;
	private double               m_altitude;
	private float                m_bearing;
	private float                m_speed;
	private boolean              m_hasAltitude;
	private boolean              m_hasBearing;
	private boolean              m_hasSpeed;
	/**
	 * The no-argument constructor leaves this at NOT_SUPPORTED.
	 */
	private WeFiLocationProvider m_locationProvider = WeFiLocationProvider.NOT_SUPPORTED;
	private long                 m_originalTime;
	/**
	 * Stays 0 until setWeFiTime is called; no constructor takes it from the Location.
	 */
	private long                 m_weFiTime;

	public WeFiLocation()
	{
	}

	/**
	 * Takes every value from loc once, so later changes to loc are not reflected. A provider name
	 * the enum does not know, such as "custom", maps to NOT_SUPPORTED.
	 */
	public WeFiLocation(Location loc)
	{
		m_latitude = loc.getLatitude();
		m_longitude = loc.getLongitude();
		m_accuracy = loc.getAccuracy();
		m_altitude = loc.getAltitude();
		m_bearing = loc.getBearing();
		m_speed = loc.getSpeed();
		// The has-flags are kept beside the values because Location returns 0 for an altitude,
		// bearing or speed it lacks, so 0 alone can't mean absent.
		m_hasAltitude = loc.hasAltitude();
		m_hasBearing = loc.hasBearing();
		m_hasSpeed = loc.hasSpeed();
		m_locationProvider = WeFiLocationProvider.fromName(loc.getProvider());
		m_originalTime = loc.getTime();
	}

	/**
	 * Field initializers run first, so m_locationProvider stays NOT_SUPPORTED unless
	 * readFromParcel replaces it.
	 */
	private WeFiLocation(Parcel in)
	{
		readFromParcel(in);
	}

	@Override
	public double getLatitude()
	{
		return m_latitude;
	}

	@Override
	public double getLongitude()
	{
		return m_longitude;
	}

	@Override
	public float getAccuracy()
	{
		return m_accuracy;
	}

	public double getAltitude()
	{
		return m_altitude;
	}

	public float getBearing()
	{
		return m_bearing;
	}

	public float getSpeed()
	{
		return m_speed;
	}

	public boolean hasAltitude()
	{
		return m_hasAltitude;
	}

	public boolean hasBearing()
	{
		return m_hasBearing;
	}

	public boolean hasSpeed()
	{
		return m_hasSpeed;
	}

	public WeFiLocationProvider getLocationProvider()
	{
		return m_locationProvider;
	}

	/**
	 * Time of the fix, in milliseconds since the epoch.
	 */
	public long getOriginalTime()
	{
		return m_originalTime;
	}

	/**
	 * Time WeFi received the fix.
	 */
	public long getWeFiTime()
	{
		return m_weFiTime;
	}

	public void setWeFiTime(long weFiTime)
	{
		m_weFiTime = weFiTime;
	}

	/**
	 * Copies every field into other.
	 */
	public void shallowCloneInto(WeFiLocation other)
	{
		// Every field is a primitive or an enum, so the copy shares no mutable state with this
		// object.
		other.m_latitude = m_latitude;
		other.m_longitude = m_longitude;
		other.m_accuracy = m_accuracy;
		other.m_altitude = m_altitude;
		other.m_bearing = m_bearing;
		other.m_speed = m_speed;
		other.m_hasAltitude = m_hasAltitude;
		other.m_hasBearing = m_hasBearing;
		other.m_hasSpeed = m_hasSpeed;
		other.m_locationProvider = m_locationProvider;
		other.m_originalTime = m_originalTime;
		other.m_weFiTime = m_weFiTime;
	}

	@Override
	public String toString()
	{
		// Leaves out altitude, bearing, speed and their has-flags.
		return "{lat=" + m_latitude + ",lon=" + m_longitude + ",acc=" + m_accuracy + ",prvdr=" + m_locationProvider
				+ ",time=" + m_originalTime + ",wefiTime=" + m_weFiTime + "}";
	}

	public static final Parcelable.Creator<WeFiLocation> CREATOR = new Parcelable.Creator<WeFiLocation>()
	{
		@Override
		public WeFiLocation createFromParcel(Parcel in)
		{
			return new WeFiLocation(in);
		}

		@Override
		public WeFiLocation[] newArray(int size)
		{
			return new WeFiLocation[size];
		}
	};
}
