/*
 * Battery state: unknown, charging or not charging.
 */
package com.bratenor.types.hes;

public enum TBatteryChargingState
{
    BCH_UNKNOWN,
    BCH_CHARGING,
    BCH_NOT_CHARGING
}
