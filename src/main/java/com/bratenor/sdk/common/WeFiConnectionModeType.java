/*
 * Names the engine's manual, automatic, monitor and foreign connection modes.
 */
package com.bratenor.sdk.common;

/**
 * Connection mode of the engine.
 */
public enum WeFiConnectionModeType
{
	MANUAL_ON_CELL,
	MANUAL_ON_WIFI,
	AUTO_ON_SCRN_OFF,
	AUTO_ON_SCRN_ON,
	MONITOR,
	FOREIGN,
	NOT_SUPPORTED
}
