/*
 * Names the five cellular data activity states, with no numeric codes attached.
 */
package com.bratenor.sdk.common;

/**
 * Cellular data traffic direction, as the TelephonyManager DATA_ACTIVITY_* values.
 */
public enum WeFiCellDataActivity
{
	NONE,
	IN,
	OUT,
	INOUT,
	DORMANT
}
