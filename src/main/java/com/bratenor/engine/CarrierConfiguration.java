/*
 * Mutable holder that a provisioning reader fills field by field; a caller must test each value
 * against -1, or DONT_CARE for the mode, before using it.
 */
package com.bratenor.engine;

import com.bratenor.sdk.common.ProvisionClientMode;

/**
 * The values a carrier provisioning file gives: the traffic and latency thresholds with their
 * times, and the client mode. A value the file does not give stays -1 (DONT_CARE for the mode).
 */
public class CarrierConfiguration {

    /**
     * The rx and latency thresholds each pair with a time field; this class does not fix their
     * units.
     */
    private long m_rxTrsh = -1;
    private long m_rxTrshTime = -1;
    private long m_latencyTrsh = -1;
    private long m_latencyTrshTime = -1;
    /**
     * DONT_CARE plays the part for the mode that -1 plays for the numbers.
     */
    private ProvisionClientMode m_monitorMode = ProvisionClientMode.DONT_CARE;

    public long getRxTrsh() {
        return m_rxTrsh;
    }

    public void setRxTrsh(long rxTrsh) {
        m_rxTrsh = rxTrsh;
    }

    public long getRxTrshTime() {
        return m_rxTrshTime;
    }

    public void setRxTrshTime(long rxTrshTime) {
        m_rxTrshTime = rxTrshTime;
    }

    public long getLatencyTrsh() {
        return m_latencyTrsh;
    }

    public void setLatencyTrsh(long latencyTrsh) {
        m_latencyTrsh = latencyTrsh;
    }

    public long getLatencyTrshTime() {
        return m_latencyTrshTime;
    }

    public void setLatencyTrshTime(long latencyTrshTime) {
        m_latencyTrshTime = latencyTrshTime;
    }

    public ProvisionClientMode getMonitorMode() {
        return m_monitorMode;
    }

    public void setMonitorMode(ProvisionClientMode monitorMode) {
        m_monitorMode = monitorMode;
    }

    @Override
    public String toString() {
        // Example: with only rx set, to 5000 and 10, the text starts
        // "rx=5000/10,latency=-1/-1,mode=".
        return "rx=" + m_rxTrsh + "/" + m_rxTrshTime + ",latency=" + m_latencyTrsh + "/" + m_latencyTrshTime
                + ",mode=" + m_monitorMode;
    }
}
