/*
 * Bounds a rectangle by minimum and maximum longitude and latitude as doubles. Nothing here checks
 * that each minimum lies below its maximum, and a new instance has all four at 0.0, a zero-size
 * rectangle at longitude 0, latitude 0.
 */
package wefi.cl;

import java.io.Serializable;

public class SessionRect implements Serializable {
	private static final long serialVersionUID = 1L;
	private double minLongt;
	private double minLat;
	private double maxLongt;
	private double maxLat;

	public double getMinLongt() {
		return minLongt;
	}
	public void setMinLongt(double minLongt) {
		this.minLongt = minLongt;
	}
	public double getMinLat() {
		return minLat;
	}
	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}
	public double getMaxLongt() {
		return maxLongt;
	}
	public void setMaxLongt(double maxLongt) {
		this.maxLongt = maxLongt;
	}
	public double getMaxLat() {
		return maxLat;
	}
	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}
	@Override
	public String toString() {
		return "SessionRect{" +
				"minLongt=" + minLongt +
				", minLat=" + minLat +
				", maxLongt=" + maxLongt +
				", maxLat=" + maxLat +
				'}';
	}
}
