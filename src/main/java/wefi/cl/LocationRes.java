/*
 * Carries a location answer of two double coordinates and an int mapType, a subset of
 * LocationReq's fields; all three are zero until set, and nothing here checks their ranges.
 */
package wefi.cl;

import java.io.Serializable;

public class LocationRes implements Serializable {
	private static final long serialVersionUID = 1L;
	private double lat;
	private double longt;
	private int mapType;

	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLongt() {
		return longt;
	}
	public void setLongt(double longt) {
		this.longt = longt;
	}
	public int getMapType() {
		return mapType;
	}
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
	@Override
	public String toString() {
		return "LocationRes{" +
				"lat=" + lat +
				", longt=" + longt +
				", mapType=" + mapType +
				'}';
	}
}
