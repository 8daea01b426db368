/*
 * Mutable latitude/longitude pair with no range checks. A fresh instance reads 0.0, 0.0, so an
 * unset location cannot be told apart from that real point.
 */
package com.bratenor.sdk.common;

/**
 * A position (degrees) a network search is centered on.
 */
public class WeANDSFLocation
{
	private double m_latitude;
	private double m_longitude;

	public double getLatitude()
	{
		return m_latitude;
	}

	public void setLatitude(double latitude)
	{
		m_latitude = latitude;
	}

	public double getLongitude()
	{
		return m_longitude;
	}

	public void setLongitude(double longitude)
	{
		m_longitude = longitude;
	}

	@Override
	public String toString()
	{
		return "{lat=" + m_latitude + ",lon=" + m_longitude + "}";
	}
}
