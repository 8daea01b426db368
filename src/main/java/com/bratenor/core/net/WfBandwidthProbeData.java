/*
 * Holds only the connection status it was given. The URL and the duration are looked up in
 * CoreFactory's config on every call, with nothing cached.
 */
package com.bratenor.core.net;

import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.types.hes.TConnType;

/**
 * What a bandwidth measurement needs: the file to download for the connection type
 * (/wefi/runtime bandwidth_url_cell or bandwidth_url_wifi), how long to measure
 * (/wefi/general bandwidth_duration) and the current connections. The config is read on each
 * call, so a value the server changes applies to the next measurement.
 */
public class WfBandwidthProbeData
{
	private static final String RUNTIME = "/wefi/runtime";
	private static final String GENERAL = "/wefi/general";
	/**
	 * 15,000 ms, that is 15 seconds, when the config has no bandwidth_duration.
	 */
	private static final long DEFAULT_DURATION_MILLI = 15000;

	private final WfCurrentConnectionsStatusItf mCurrentConnectionsStatus;

	public static WfBandwidthProbeData Create(BehaviorMgrInternalItf behaviorMgr, WfCurrentConnectionsStatusItf currentConnectionsStatus)
	{
		return new WfBandwidthProbeData(currentConnectionsStatus);
	}

	private WfBandwidthProbeData(WfCurrentConnectionsStatusItf currentConnectionsStatus)
	{
		mCurrentConnectionsStatus = currentConnectionsStatus;
	}

	/** The URL to measure with, or null when none is configured. */
	public String GetUrl(TConnType connType)
	{
		// Only CNT_CELL reads the cell URL; every other type, null included, reads the wifi one,
		// since == on null simply fails.
		String name = (connType == TConnType.CNT_CELL) ? "bandwidth_url_cell" : "bandwidth_url_wifi";
		return CoreFactory.GetConfig().GetString(RUNTIME, name, null);
	}

	public long GetMeasurementDurationInMilli()
	{
		// The value is in milliseconds and is read fresh each time, so a server change applies to
		// the next measurement.
		return CoreFactory.GetConfig().GetInt64(GENERAL, "bandwidth_duration", DEFAULT_DURATION_MILLI);
	}

	public WfCurrentConnectionsStatusItf GetCurrentConnectionsStatus()
	{
		return mCurrentConnectionsStatus;
	}
}
