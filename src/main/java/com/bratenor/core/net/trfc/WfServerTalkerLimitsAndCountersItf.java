/*
 * Setters only: one for the limits object the talker consults, and four for the gaps since the
 * last conversation, in minutes or meters.
 */
package com.bratenor.core.net.trfc;

/**
 * The server talker's traffic settings that traffic reduction keeps up to date from the config.
 */
public interface WfServerTalkerLimitsAndCountersItf
{
	void SetServerTalkerLimitsItf(WfServerTalkerLimitsItf limits);
	void SetMaxTimeSinceLastTalkCellMins(int maxTime);
	void SetMaxTimeSinceLastTalkWifiMins(int maxTime);
	void SetMaxDstSinceLastTalkMeters(int maxDst);
	void SetMinTimeSinceLastTalkMins(int minTime);
}
