/*
 * Holds a set of integer settings: an enable value, size and age limits, and choices about cells,
 * reported networks, app sessions and precise locations. Every field is an int, even those that
 * read as switches, and a new instance has all of them at 0 until the setters run.
 */
package wefi.cl;

import java.io.Serializable;

public class Uxt implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as an int; nothing in this class reads it as on or off, so whatever number was set is
	 * kept and returned unchanged.
	 */
	private int enable;
	private int maxSize;
	/**
	 * maxAgeHours counts hours while maxSize has no unit fixed in this class; neither is checked
	 * against zero or negative values.
	 */
	private int maxAgeHours;
	private int useCell;
	private int reportedNetworksType;
	private int appsSessions;
	private int collectPreciseLocations;
	private int preciseLocationMinAccuracy;

	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public int getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public int getMaxAgeHours() {
		return maxAgeHours;
	}
	public void setMaxAgeHours(int maxAgeHours) {
		this.maxAgeHours = maxAgeHours;
	}
	public int getUseCell() {
		return useCell;
	}
	public void setUseCell(int useCell) {
		this.useCell = useCell;
	}
	public int getReportedNetworksType() {
		return reportedNetworksType;
	}
	public void setReportedNetworksType(int reportedNetworksType) {
		this.reportedNetworksType = reportedNetworksType;
	}
	public int getAppsSessions() {
		return appsSessions;
	}
	public void setAppsSessions(int appsSessions) {
		this.appsSessions = appsSessions;
	}
	public int getCollectPreciseLocations() {
		return collectPreciseLocations;
	}
	public void setCollectPreciseLocations(int collectPreciseLocations) {
		this.collectPreciseLocations = collectPreciseLocations;
	}
	public int getPreciseLocationMinAccuracy() {
		return preciseLocationMinAccuracy;
	}
	public void setPreciseLocationMinAccuracy(int preciseLocationMinAccuracy) {
		this.preciseLocationMinAccuracy = preciseLocationMinAccuracy;
	}
	@Override
	public String toString() {
		return "Uxt{" +
				"enable=" + enable +
				", maxSize=" + maxSize +
				", maxAgeHours=" + maxAgeHours +
				", useCell=" + useCell +
				", reportedNetworksType=" + reportedNetworksType +
				", appsSessions=" + appsSessions +
				", collectPreciseLocations=" + collectPreciseLocations +
				", preciseLocationMinAccuracy=" + preciseLocationMinAccuracy +
				'}';
	}
}
