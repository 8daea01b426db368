/*
 * A callback for one location report: its time, position, accuracy and source, with a flag before
 * each optional value.
 */
package com.bratenor.types.loc;

public interface WfLocationMgrObserverItf
{
	void LocationMgr_OnLocationReportReceived(long timestamp, double latitude, double longitude, int accuracyMeters,
			TLocationSource source, boolean hasBearing, float bearing, boolean hasSpeed, float speed,
			boolean hasAltitude, double altitude);
}
