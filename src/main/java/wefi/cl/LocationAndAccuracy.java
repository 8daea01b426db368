/*
 * Holds one location fix: coordinates, an int accuracy, an int millisecond offset, and three
 * optional readings (bearing, speed and altitude), each paired with its own boolean has-flag.
 * Flags and values are separate fields, so a bearing stored without setHasBearing(true) still
 * reads back with hasBearing() false. Objects are built either with the ten-argument constructor
 * or empty and then filled through the setters.
 */
package wefi.cl;

import java.io.Serializable;

public class LocationAndAccuracy implements Serializable {
	private static final long serialVersionUID = 1L;
	private double lat;
	private double longt;
	private int accuracy;
	/**
	 * As an int, msSinceStart holds at most 2,147,483,647; read as milliseconds, that is about
	 * 24.8 days.
	 */
	private int msSinceStart;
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
	public int getMsSinceStart() {
		return msSinceStart;
	}
	public void setMsSinceStart(int msSinceStart) {
		this.msSinceStart = msSinceStart;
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

	/**
	 * Declaring the ten-argument constructor removes the implicit no-arg one, so this constructor
	 * keeps new LocationAndAccuracy() available, with every field at 0, 0.0 or false.
	 */
	public LocationAndAccuracy() {
	}
	/**
	 * Arguments are taken in field order; lat and longt are both doubles, so swapping them still
	 * compiles and silently stores each coordinate in the other's field.
	 */
	public LocationAndAccuracy(double lat, double longt, int accuracy, int msSinceStart, boolean hasBearing, float bearing,
			boolean hasSpeed, float speed, boolean hasAltitude, double altitude) {
		this.lat = lat;
		this.longt = longt;
		this.accuracy = accuracy;
		this.msSinceStart = msSinceStart;
		this.hasBearing = hasBearing;
		this.bearing = bearing;
		this.hasSpeed = hasSpeed;
		this.speed = speed;
		this.hasAltitude = hasAltitude;
		this.altitude = altitude;
	}
	@Override
	public String toString() {
		return "LocationAndAccuracy{" +
				"lat=" + lat +
				", longt=" + longt +
				", accuracy=" + accuracy +
				", msSinceStart=" + msSinceStart +
				", hasBearing=" + hasBearing +
				", bearing=" + bearing +
				", hasSpeed=" + hasSpeed +
				", speed=" + speed +
				", hasAltitude=" + hasAltitude +
				", altitude=" + altitude +
				'}';
	}
}
