/*
 * Carries what a Wi-Fi broadcast resolved to, a BSSID and a WiFiState, plus the log line and
 * ignore flag handled by BroadcastLogData; equality and hashing use only the state and the BSSID
 * text.
 */
package com.bratenor.engine;

import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.types.Bssid;

/**
 * The Wi-Fi state and BSSID a broadcast resolved to, with its log line. Two instances are equal
 * when state and BSSID are equal, which is how repeated broadcasts are recognised.
 */
public class BroadcastWiFiData extends BroadcastLogData {

    private final Bssid m_bssid;
    /**
     * Mutable and part of equals and hashCode, so changing it while the object is a key in a
     * hash-based collection makes it impossible to find there.
     */
    private WiFiState m_wifiState;
    private boolean m_ignore;

    public BroadcastWiFiData(Bssid bssid, WiFiState wifiState) {
        this(bssid, wifiState, "");
    }

    public BroadcastWiFiData(Bssid bssid, WiFiState wifiState, String logLine) {
        this(bssid, wifiState, logLine, false);
    }

    public BroadcastWiFiData(Bssid bssid, WiFiState wifiState, String logLine, boolean ignoreEvent) {
        super(logLine, ignoreEvent);
        m_bssid = bssid;
        m_wifiState = wifiState;
        m_ignore = ignoreEvent;
    }

    public Bssid bssid() {
        return m_bssid;
    }

    public WiFiState wifiState() {
        return m_wifiState;
    }

    public void setWifiState(WiFiState wifiState) {
        m_wifiState = wifiState;
    }

    @Override
    public boolean ignoreThisEvent() {
        return m_ignore;
    }

    /**
     * Changes only m_ignore, which the override above returns; nothing is passed on to
     * BroadcastLogData.
     */
    public void ignoreThisEvent(boolean ignore) {
        m_ignore = ignore;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BroadcastWiFiData)) return false;
        BroadcastWiFiData other = (BroadcastWiFiData) o;
        // Comparing BSSIDs by their text makes two Bssid objects with the same text equal,
        // whatever Bssid.equals does; the log line and the ignore flag do not count.
        String b1 = m_bssid != null ? m_bssid.toString() : null;
        String b2 = other.m_bssid != null ? other.m_bssid.toString() : null;
        return m_wifiState == other.m_wifiState && (b1 == null ? b2 == null : b1.equals(b2));
    }

    @Override
    public int hashCode() {
        int h = m_wifiState != null ? m_wifiState.hashCode() : 0;
        // Hashes the same BSSID text that equals compares, so equal objects get equal hashes.
        return 31 * h + (m_bssid != null ? m_bssid.toString().hashCode() : 0);
    }

    @Override
    public String toString() {
        return "WiFiData{state=" + m_wifiState + ",bssid=" + m_bssid + ",ignore=" + m_ignore + "} " + super.toString();
    }
}
