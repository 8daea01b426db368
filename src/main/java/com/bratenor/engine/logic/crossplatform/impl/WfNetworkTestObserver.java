/*
 * Receives the core's network test callbacks and writes each one to the flow log. It also keeps
 * the last bandwidth, latency and peer count in volatile fields, which the last* getters read from
 * any thread. Connecting, measuring and failure events only log, so a failed test leaves the
 * previous result in place.
 */
package com.bratenor.engine.logic.crossplatform.impl;

import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.core.net.tests.WfNetworkTestObserverItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Records the core's network tests (bandwidth, latency, peers) in the flow log, with the last
 * results kept for the engine's diagnostics.
 */
public class WfNetworkTestObserver implements WfNetworkTestObserverItf {

    /**
     * -1 means no result yet; each value is replaced only by a later success and is never reset.
     */
    private volatile long m_lastBandwidth = -1;
    private volatile long m_lastLatency = -1;
    private volatile int m_lastPeers = -1;

    @Override
    public void NetworkTester_BandwidthOnConnecting(String urlLink, TConnType connType, WfUnknownItf platformData) {
        FlowLogger.i("Bandwidth test connecting: ", urlLink, ", ", connType);
    }

    @Override
    public void NetworkTester_BandwidthOnStartMeasuring(String urlLink, TConnType connType, WfUnknownItf platformData) {
        FlowLogger.i("Bandwidth test measuring: ", urlLink, ", ", connType);
    }

    @Override
    public void NetworkTester_BandwidthOnSuccess(long bandwidth, TConnType connType, WfUnknownItf platformData) {
        m_lastBandwidth = bandwidth;
        FlowLogger.i("Bandwidth test result: ", bandwidth, " bits/sec, ", connType);
    }

    @Override
    public void NetworkTester_BandwidthOnFailure(TBandwidthFailure failure, TConnType connType, WfUnknownItf platformData) {
        // A failure keeps the last successful bandwidth, so lastBandwidth can be older than the
        // latest test.
        FlowLogger.i("Bandwidth test failed: ", failure, ", ", connType);
    }

    @Override
    public void NetworkTester_OnLatencyResults(long latencyDuration, TConnType connType) {
        m_lastLatency = latencyDuration;
        FlowLogger.i("Latency test result: ", latencyDuration, " ms, ", connType);
    }

    @Override
    public void NetworkTester_OnConnectedPeersResults(int peersNum) {
        m_lastPeers = peersNum;
        FlowLogger.i("Connected peers: ", peersNum);
    }

    /**
     * Each getter reads its own volatile field, so the three values may come from different tests.
     */
    public long lastBandwidth() {
        return m_lastBandwidth;
    }

    public long lastLatency() {
        return m_lastLatency;
    }

    public int lastPeers() {
        return m_lastPeers;
    }
}
