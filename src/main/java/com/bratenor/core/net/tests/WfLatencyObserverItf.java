/*
 * One callback. The context lets the observer match a result to the test it started.
 */
package com.bratenor.core.net.tests;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Gets the result of a latency test: the time in milliseconds, or a negative value on failure,
 * with the context the test was started with.
 */
public interface WfLatencyObserverItf
{
	void Latency_OnLatencyTestResults(long latencyTimeMiliSec, WfUnknownItf context);
}
