/*
 * Both static checks read PermissionType on every call, so the results follow the current grants;
 * nothing is cached here.
 */
package com.bratenor.infra.permissions;

import com.bratenor.datapolling.permissions.PermissionType;

/**
 * The location permission checks of the location, telephony and Wi-Fi wrappers.
 */
public class WeFiPermissionMgr
{
    /** Fine or coarse location is granted. */
    public static boolean isLocationPermitted()
    {
        // Either grant is enough: coarse alone yields true.
        return PermissionType.ACCESS_FINE_LOCATION.enabled() || PermissionType.ACCESS_COARSE_LOCATION.enabled();
    }

    /** The OS gives this app Wi-Fi scan results. */
    public static boolean isWifiScanPermitted()
    {
        return PermissionType.canReceiveScan();
    }
}
