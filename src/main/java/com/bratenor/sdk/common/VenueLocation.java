/*
 * Mutable holder of a venue's address parts and coordinates, filled through setters that check
 * nothing. Every field, even latitude, longitude and distance, stays a String, so no parsing or
 * range checks happen here and any field not set stays null.
 */
package com.bratenor.sdk.common;

/**
 * Address and position of a venue, as the venue service sends them (all as text).
 */
public class VenueLocation extends WeFiParcelable
{
	private String m_address;
	private String m_city;
	private String m_state;
	private String m_postalCode;
	/**
	 * Kept as text exactly as received; a caller that needs a number must parse it and cope with
	 * null or malformed text.
	 */
	private String m_lat;
	private String m_lng;
	private String m_distance;

	public VenueLocation()
	{
	}

	public String getAddress()
	{
		return m_address;
	}

	public void setAddress(String address)
	{
		m_address = address;
	}

	public String getCity()
	{
		return m_city;
	}

	public void setCity(String city)
	{
		m_city = city;
	}

	public String getState()
	{
		return m_state;
	}

	public void setState(String state)
	{
		m_state = state;
	}

	public String getPostalCode()
	{
		return m_postalCode;
	}

	public void setPostalCode(String postalCode)
	{
		m_postalCode = postalCode;
	}

	public String getLat()
	{
		return m_lat;
	}

	public void setLat(String lat)
	{
		m_lat = lat;
	}

	public String getLng()
	{
		return m_lng;
	}

	public void setLng(String lng)
	{
		m_lng = lng;
	}

	public String getDistance()
	{
		return m_distance;
	}

	public void setDistance(String distance)
	{
		m_distance = distance;
	}

	@Override
	public String toString()
	{
		// Prints "null" for each field never set, e.g. "{address=null,city=Rome,...}".
		return "{address=" + m_address + ",city=" + m_city + ",state=" + m_state + ",postalCode=" + m_postalCode + ",lat=" + m_lat
				+ ",lng=" + m_lng + ",distance=" + m_distance + "}";
	}
}
