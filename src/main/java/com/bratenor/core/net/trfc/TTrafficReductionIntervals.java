/*
 * Keys for SetInterval, which WfTrafficReductionIntervalsConfigObserver calls once a config name
 * maps to one of them. They cover bandwidth intervals per connection kind, cellular behavior
 * reports and server talk bounds.
 */
package com.bratenor.core.net.trfc;

/**
 * The intervals traffic reduction keeps between bandwidth tests, behavior reports and server
 * conversations. Their config names are in WfTrafficReductionConfigStr.
 */
public enum TTrafficReductionIntervals
{
	TRI_BW_INTERVAL_CELL,
	TRI_BW_INTERVAL_WIFI,
	TRI_BW_INTERVAL_AP,
	TRI_BEHAVIOR_INTERVAL_CELL,
	TRI_SRVR_INTERVAL_MAX_LOCATION,
	TRI_SRVR_INTERVAL_MAX_TIME_CELL,
	TRI_SRVR_INTERVAL_MAX_TIME_WIFI,
	TRI_SRVR_INTERVAL_MIN_TIME
}
