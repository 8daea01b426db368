/*
 * Orders tied access points by signal strength, strongest first.
 */
package com.bratenor.core.impl;

/**
 * The default order: within a group, the stronger signal first.
 */
class AccessPointComparatorLargerRssiFirst extends AccessPointComparator
{
	@Override
	protected int CompareInGroup(AccessPoint first, AccessPoint second)
	{
		// For example, first at -50 dBm and second at -70 dBm give -20, so first sorts ahead.
		return second.GetRssi_dBm() - first.GetRssi_dBm();
	}
}
