/*
 * Allowed, not allowed, or not yet known; NaiveAccessPoint reports the last.
 */
package com.bratenor.types.core;

public enum TUgmStatus
{
    UGMS_UNKNOWN_YET,
    UGMS_ALLOWED,
    UGMS_NOT_ALLOWED
}
