/*
 * Names the home and roaming cases, with UNKNOWN and NOT_SUPPORTED as fallbacks.
 */
package com.bratenor.sdk.common;

/**
 * Whether the cellular network is the home network or a roaming one.
 */
public enum WeFiCellRoamingType
{
	UNKNOWN,
	HOME_NETWORK,
	ROAMING_UNKNOWN_TYPE,
	ROAMING_INTERNATIONAL,
	ROAMING_NATIONAL,
	NOT_SUPPORTED
}
