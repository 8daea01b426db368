/*
 * Source of the access point map, keyed by BSSID, that the AP sorter orders.
 */
package com.bratenor.core.impl;

import com.bratenor.types.Bssid;

import java.util.Map;

/**
 * Gives the AP sorter the access points to order.
 */
public interface AccessPointSorterSupplierItf
{
	Map<Bssid, AccessPoint> AccessPointSorter_GetAccessPointMap();
}
