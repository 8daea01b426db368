/*
 * Holds the engine's view of the current connection as plain mutable fields, plus per-type traffic
 * histories in an EnumMap that is fixed at construction. The constructor decides which data
 * connection types get a history. addTrafficMeasurement and getTrafficData then work only on those
 * types and quietly skip the rest. resetWiFiConnectionParameters clears only the Wi-Fi part. It
 * leaves the end reason, server progress, cell flag, round end time and location as they were. No
 * method is synchronized, so callers on several threads must coordinate access themselves.
 */
package com.bratenor.engine;

import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.types.Bssid;

import java.util.ArrayList;
import java.util.EnumMap;

import srvr.TServerTalkerProgress;

/**
 * The engine's own state of the current connection: the internet test result, how the last
 * connect ended, the server conversation progress, the cell decision, the last location and the
 * recent traffic measurements per data connection type.
 */
public class EngineState {

    /**
     * Only the types the constructor added are keys. A missing key means the type is not measured,
     * and every reader checks for that by testing for null.
     */
    private final EnumMap<WeFiDataConnectionType, TrafficData> m_trafficData =
            new EnumMap<WeFiDataConnectionType, TrafficData>(WeFiDataConnectionType.class);

    private WeANDSFInternetStatus m_inetRes = WeANDSFInternetStatus.WF_INTERNET_UNKNOWN;
    private WeFiConnectEndReason m_connectEndReason;
    private Bssid m_lastConnectAttemptBssid;
    private long m_lastRoundEndTime;
    private TServerTalkerProgress m_srvrState;
    private boolean m_stayingOnCell;
    private WeFiLocation m_location;

    /**
     * Traffic is kept for each type up to maxType, in the enum's order, as the engine context
     * reads them.
     */
    public EngineState(WeFiDataConnectionType maxType) {
        // Walks the enum in declaration order and stops after adding maxType, so with an order A,
        // B, C and maxType B, A and B get histories and C gets none.
        for (WeFiDataConnectionType dt : WeFiDataConnectionType.values()) {
            m_trafficData.put(dt, new TrafficData());
            // A null maxType never equals any constant, so in that case every type gets a history.
            if (dt.equals(maxType)) {
                break;
            }
        }
    }

    public void addTrafficMeasurement(WeFiDataConnectionType dt, TrafficMeasurement m) {
        TrafficData data = m_trafficData.get(dt);
        if (data != null) {
            data.add(m);
        }
    }

    /**
     * Returns the TrafficData of the type, or null for a type that is not measured.
     */
    public ArrayList<TrafficMeasurement> getTrafficData(WeFiDataConnectionType dt) {
        // This is the stored list itself, not a copy, so changes made by the caller change the
        // engine's history.
        return m_trafficData.get(dt);
    }

    /**
     * Forgets what belongs to the Wi-Fi connection that ended: the internet result, the BSSID of
     * the connect attempt and the Wi-Fi traffic history.
     */
    public void resetWiFiConnectionParameters() {
        m_inetRes = WeANDSFInternetStatus.WF_INTERNET_UNKNOWN;
        m_lastConnectAttemptBssid = null;
        TrafficData wifi = m_trafficData.get(WeFiDataConnectionType.WIFI);
        // WIFI has no entry when it comes after maxType in the enum order.
        if (wifi != null) {
            wifi.clear();
        }
    }

    public WeANDSFInternetStatus inetRes() {
        return m_inetRes;
    }

    public void setInetRes(WeANDSFInternetStatus inetRes) {
        m_inetRes = inetRes;
    }

    public WeFiConnectEndReason connectEndReason() {
        return m_connectEndReason;
    }

    public void setConnectEndReason(WeFiConnectEndReason connectEndReason) {
        m_connectEndReason = connectEndReason;
    }

    public Bssid lastConnectAttemptBssid() {
        return m_lastConnectAttemptBssid;
    }

    public void setLastConnectAttemptBssid(Bssid bssid) {
        m_lastConnectAttemptBssid = bssid;
    }

    public long lastRoundEndTime() {
        return m_lastRoundEndTime;
    }

    public void setLastRoundEndTime(long lastRoundEndTime) {
        m_lastRoundEndTime = lastRoundEndTime;
    }

    public TServerTalkerProgress srvrState() {
        return m_srvrState;
    }

    public void setSrvrState(TServerTalkerProgress srvrState) {
        m_srvrState = srvrState;
    }

    public boolean stayingOnCell() {
        return m_stayingOnCell;
    }

    public void setStayingOnCell(boolean stayingOnCell) {
        m_stayingOnCell = stayingOnCell;
    }

    public WeFiLocation getLocation() {
        return m_location;
    }

    public void setLocation(WeFiLocation location) {
        m_location = location;
    }

    @Override
    public String toString() {
        return "inet=" + m_inetRes +
                ",endReason=" + m_connectEndReason +
                ",lastAttempt=" + m_lastConnectAttemptBssid +
                ",srvr=" + m_srvrState +
                ",onCell=" + m_stayingOnCell +
                ",lastRoundEnd=" + m_lastRoundEndTime +
                ",loc=" + m_location;
    }
}
