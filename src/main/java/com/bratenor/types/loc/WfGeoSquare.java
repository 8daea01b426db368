/*
 * Stores a latitude/longitude bounding box as four independent, mutable bounds.
 */
package com.bratenor.types.loc;

public class WfGeoSquare {
	/**
	 * Southern edge in degrees when WfTileUtils builds the box.
	 */
	private double m_minLat;
	private double m_maxLat;
	private double m_minLong;
	private double m_maxLong;
	
	/**
	 * Performs no check, so a minimum may exceed its maximum; WfTileUtils fills the box from tile
	 * edges, with lat_min below lat_max and lon_min below lon_max.
	 */
	public static WfGeoSquare Create(double minLat, double maxLat, double minLong, double maxLong)
	{
		return new WfGeoSquare(minLat, maxLat, minLong, maxLong);
		
	}
	
	private WfGeoSquare(double minLat, double maxLat, double minLong, double maxLong)
	{
		m_minLat = minLat;
		m_maxLat = maxLat;
		m_minLong = minLong;
		m_maxLong = maxLong;
	}

	public double GetMinLat() {
		return m_minLat;
	}

	public void SetMinLat(double minLat) {
		m_minLat = minLat;
	}

	public double GetMaxLat() {
		return m_maxLat;
	}

	public void SetMaxLat(double maxLat) {
		m_maxLat = maxLat;
	}

	public double GetMinLong() {
		return m_minLong;
	}

	public void SetMinLong(double minLong) {
		m_minLong = minLong;
	}

	public double GetMaxLong() {
		return m_maxLong;
	}

	public void SetMaxLong(double maxLong) {
		m_maxLong = maxLong;
	}
	

}
