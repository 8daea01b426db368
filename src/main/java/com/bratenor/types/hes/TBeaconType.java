/*
 * Kind of beacon; NaiveAccessPoint always reports infrastructure.
 */
package com.bratenor.types.hes;

public enum TBeaconType
{
    WF_BEACON_UNKNOWN,
    WF_BEACON_INFRASTRUCTRE,
    WF_BEACON_AD_HOC
}
