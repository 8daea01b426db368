/*
 * After a scan, asks each visible access point in the map to recompute its quality against the
 * current cell. Access points that are not visible are skipped and keep whatever quality they had.
 */
package com.bratenor.core.impl;

import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellItf;

import java.util.Map;

/**
 * Recomputes the real-time quality of the visible access points against the current cell after a
 * scan. Aged access points keep the quality reset before the merge.
 */
class AccessPointShadower
{
	private final WfCellMgr mCellMgr;

	public static AccessPointShadower Create(WfCellMgr cellMgr, AccessPointSorter sorter)
	{
		return new AccessPointShadower(cellMgr);
	}

	private AccessPointShadower(WfCellMgr cellMgr)
	{
		mCellMgr = cellMgr;
	}

	public void RecalculateQuality(Map<Bssid, AccessPoint> accessPoints)
	{
		// The cell is read once, so every access point is graded against the same cell data.
		WfCellItf cell = mCellMgr.GetCellData();
		for (AccessPoint ap : accessPoints.values()) {
			if (ap.IsVisible()) {
				ap.RecalculateQuality(cell);
			}
		}
	}
}
