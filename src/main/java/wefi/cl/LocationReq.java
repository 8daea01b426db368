/*
 * Carries a location in a request: the same coordinate, accuracy and optional bearing, speed and
 * altitude fields as LocationAndAccuracy, plus an int mapType, with msSince in place of
 * msSinceStart. Neither class converts to the other. This one has only the implicit no-arg
 * constructor, so each field is filled through its setter.
 */
package wefi.cl;

import java.io.Serializable;

public class LocationReq implements Serializable {
	private static final long serialVersionUID = 1L;
	private double lat;
	private double longt;
	private int accuracy;
	private int mapType;
	private int msSince;
	/**
	 * Each has-flag is independent of its value: setSpeed(3.5f) leaves hasSpeed() false until
	 * setHasSpeed(true) is called, and an unset value reads as 0.
	 */
	private boolean hasBearing;
	private float bearing;
	private boolean hasSpeed;
	private float speed;
	private boolean hasAltitude;
	private double altitude;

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
	public int getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
	public int getMapType() {
		return mapType;
	}
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
	public int getMsSince() {
		return msSince;
	}
	public void setMsSince(int msSince) {
		this.msSince = msSince;
	}
	public boolean hasBearing() {
		return hasBearing;
	}
	public void setHasBearing(boolean hasBearing) {
		this.hasBearing = hasBearing;
	}
	public float getBearing() {
		return bearing;
	}
	public void setBearing(float bearing) {
		this.bearing = bearing;
	}
	public boolean hasSpeed() {
		return hasSpeed;
	}
	public void setHasSpeed(boolean hasSpeed) {
		this.hasSpeed = hasSpeed;
	}
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public boolean hasAltitude() {
		return hasAltitude;
	}
	public void setHasAltitude(boolean hasAltitude) {
		this.hasAltitude = hasAltitude;
	}
	public double getAltitude() {
		return altitude;
	}
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
	@Override
	public String toString() {
		// Floats and doubles print in Java's default form, so an unset altitude shows as
		// altitude=0.0.
		return "LocationReq{" +
				"lat=" + lat +
				", longt=" + longt +
				", accuracy=" + accuracy +
				", mapType=" + mapType +
				", msSince=" + msSince +
				", hasBearing=" + hasBearing +
				", bearing=" + bearing +
				", hasSpeed=" + hasSpeed +
				", speed=" + speed +
				", hasAltitude=" + hasAltitude +
				", altitude=" + altitude +
				'}';
	}
}
