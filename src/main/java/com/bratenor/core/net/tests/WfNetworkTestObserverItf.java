/*
 * The bandwidth callbacks carry the URL or result, the connection type and the platform data given
 * for the test. Latency and peer results come through callbacks of their own, and only the latency
 * callback carries the connection type.
 */
package com.bratenor.core.net.tests;

import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * The platform's side of the network tests: it is told of each step and result.
 */
public interface WfNetworkTestObserverItf
{
	void NetworkTester_BandwidthOnConnecting(final String urlLink, TConnType connType, WfUnknownItf platformData);
	void NetworkTester_BandwidthOnStartMeasuring(final String urlLink, TConnType connType, WfUnknownItf platformData);
	/** The bandwidth in bits per second. */
	void NetworkTester_BandwidthOnSuccess(long bandwidth, TConnType connType, WfUnknownItf platformData);
	/**
	 * The reason comes as a TBandwidthFailure, with no bandwidth value.
	 */
	void NetworkTester_BandwidthOnFailure(TBandwidthFailure failure, TConnType connType, WfUnknownItf platformData);
	/** The latency in milliseconds, negative on failure. */
	void NetworkTester_OnLatencyResults(long latency, TConnType connType);
	/** The number of peers found on the network, or -1 on error. */
	void NetworkTester_OnConnectedPeersResults(int peers);
}
