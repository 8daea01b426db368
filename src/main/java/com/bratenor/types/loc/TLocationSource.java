/*
 * Source of a location fix: GPS, cellular, Wi-Fi or an unspecified network.
 */
package com.bratenor.types.loc;

public enum TLocationSource
{
    LSC_GPS,
    LSC_CELLULAR,
    LSC_WIFI,
    LSC_SOME_NETWORK
}
