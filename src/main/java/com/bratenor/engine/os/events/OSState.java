/*
 * Holds the last seen OS values in package-private fields with public read-only accessors. It
 * starts from screen off, unlocked, airplane mode off and Wi-Fi UNKNOWN, with empty battery and
 * cell info, no scan time, and a null BSSID, call state and WiMAX info.
 */
package com.bratenor.engine.os.events;

import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiBatteryInfo;
import com.bratenor.sdk.common.WeFiCallState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.types.Bssid;

/**
 * The OS state as the receivers of this package last saw it. The fields are written by the
 * receivers and OsContext (through InnerOSState); everyone else reads them through the accessors.
 * The engine holds the same object the receivers update, so a reference always shows the latest
 * values.
 */
public class OSState {

    boolean m_screenIsOn;
    boolean m_screenIsLocked;
    boolean m_airplaneMode;
    WiFiState m_wifiState = WiFiState.UNKNOWN;
    Bssid m_activeBssid;
    WeFiBatteryInfo m_batteryInfo = new WeFiBatteryInfo();
    WeFiCellInfo m_cellInfo = new WeFiCellInfo();
    WeFiCallState m_callState;
    WeFiWimaxInfo m_wimaxInfo;
    /**
     * Set by ScanReceiver from WeFiTimeType.currentTimeMillis.
     */
    long m_lastScanArrivedTime;

    /**
     * Package-private, so only this package, through InnerOSState, creates instances.
     */
    OSState() {
    }

    public boolean screenIsOn() {
        return m_screenIsOn;
    }

    public boolean screenIsLocked() {
        return m_screenIsLocked;
    }

    public boolean airplaneMode() {
        return m_airplaneMode;
    }

    public WiFiState wifiState() {
        return m_wifiState;
    }

    /**
     * On means any state but UNKNOWN, DISABLED, DISABLING and ENABLING.
     */
    public boolean wifiIsOn() {
        // A null state is off as well; every other value, including any not listed here, counts as
        // on.
        return m_wifiState != null
                && m_wifiState != WiFiState.UNKNOWN
                && m_wifiState != WiFiState.DISABLED
                && m_wifiState != WiFiState.DISABLING
                && m_wifiState != WiFiState.ENABLING;
    }

    public Bssid activeBssid() {
        return m_activeBssid;
    }

    public WeFiBatteryInfo batteryInfo() {
        // The field object itself, not a copy.
        return m_batteryInfo;
    }

    /**
     * Returned as the getter type, so callers get no setters through this accessor; it is the live
     * field object, not a copy.
     */
    public WeFiCellInfoGetter cellInfo() {
        return m_cellInfo;
    }

    public WeFiCallState lastCallState() {
        return m_callState;
    }

    public WeFiWimaxInfo wimaxInfo() {
        return m_wimaxInfo;
    }

    /**
     * Local time in ms of the last scan results broadcast; 0 before the first one.
     */
    public long lastScanArrivedTime() {
        return m_lastScanArrivedTime;
    }

    @Override
    public String toString() {
        // Leaves out the WiMAX info.
        return "wifi=" + m_wifiState +
                ",bssid=" + m_activeBssid +
                ",screenOn=" + m_screenIsOn +
                ",locked=" + m_screenIsLocked +
                ",airplane=" + m_airplaneMode +
                ",call=" + m_callState +
                ",lastScan=" + m_lastScanArrivedTime +
                ",battery=" + m_batteryInfo +
                ",cell=" + m_cellInfo;
    }
}
