/*
 * Supplies the configuration defaults the core asks for. Counts, penalties and scan intervals are
 * fixed constants. RSSI thresholds and several switches are read from the build's preference
 * defaults. Preference-backed getters read the preferences on each call, so they reflect whatever
 * those preferences hold at that moment. toString calls every getter to produce a one-line
 * snapshot of all values.
 */
package com.bratenor.engine.logic;

import com.bratenor.infra.prefs.WeFiPrefsDefaults;

import conf.WfConfDefaultsItf;

/**
 * The engine's defaults for configuration values the server has not set: the build's preference
 * defaults where it has them, the engine's own otherwise.
 */
public class WfConfDefaults implements WfConfDefaultsItf {

    /**
     * Added to both RSSI thresholds for OPN networks. With a preference of -80, the OPN threshold
     * becomes -75, which demands a stronger signal.
     */
    private static final int OPN_RSSI_MARGIN = 5;
    private static final int NUM_INET_TESTS = 3;
    private static final int COUNT_MIN_RSSI_SCANS = 3;
    private static final int COUNT_BAD_RSSI_SCANS = 3;
    private static final int COUNT_BETTER_WIFI_SCANS = 2;
    private static final int SIGNIF_RSSI_CHANGE_TO_SCAN = 10;
    /**
     * 600 seconds, or ten minutes; the connection penalty below is half that, 300 seconds.
     */
    private static final long INET_PENALTY_PERIOD_SEC = 10 * 60;
    private static final long CONN_PENALTY_PERIOD_SEC = 5 * 60;
    /**
     * 86,400 seconds, one day.
     */
    private static final long TM_REMOVE_FROM_BLACKLIST_SEC = 24 * 60 * 60;
    private static final int DEBUG_INFO_ENABLED = 0;
    private static final long DEBUG_INFO_INTERVAL_SEC = 24 * 60 * 60;
    /**
     * Screen-on intervals are shorter than screen-off ones: Wi-Fi 30 versus 300 seconds, cell 60
     * versus 600 seconds.
     */
    private static final long SCAN_INTERVAL_WIFI_SCRN_ON_SEC = 30;
    private static final long SCAN_INTERVAL_CELL_SCRN_ON_SEC = 60;
    private static final long SCAN_INTERVAL_WIFI_SCRN_OFF_SEC = 5 * 60;
    private static final long SCAN_INTERVAL_CELL_SCRN_OFF_SEC = 10 * 60;

    /**
     * Shared preference-defaults instance; the getters query it every time instead of caching
     * values in this class.
     */
    private final WeFiPrefsDefaults m_prefs = WeFiPrefsDefaults.getInstance();

    @Override
    public boolean IsSslProtocol() {
        return true;
    }

    /**
     * The core may switch Wi-Fi off only where the carrier's settings allow it.
     */
    @Override
    public boolean IsControlWifiOffAllowed() {
        // Returns false for every caller, so these defaults never allow it.
        return false;
    }

    @Override
    public int GetNumInetTests() {
        return NUM_INET_TESTS;
    }

    /**
     * The build's minimal interval between server talks, in minutes.
     */
    @Override
    public int GetSrvrIntervalMinTime() {
        return m_prefs.engine_getWfServerTalkMinInterval();
    }

    @Override
    public int GetCollectTelephonyInfo() {
        return m_prefs.engine_getWfCollectTelephonyInfo();
    }

    @Override
    public int GetMinRssiForConnecting() {
        return m_prefs.engine_getMinRssiForConnecting();
    }

    @Override
    public int GetMinRssiToRemainConnected() {
        return m_prefs.engine_getMinRssiToRemainConnected();
    }

    /**
     * OPN networks are joined a little stronger than others, since a login follows.
     */
    @Override
    public int GetOpnMinRssiForConnecting() {
        return m_prefs.engine_getMinRssiForConnecting() + OPN_RSSI_MARGIN;
    }

    @Override
    public int GetOpnMinRssiToRemainConnected() {
        // The same margin applies to staying connected, so the OPN stay threshold is always 5
        // above the general one.
        return m_prefs.engine_getMinRssiToRemainConnected() + OPN_RSSI_MARGIN;
    }

    @Override
    public int GetCountMinRssiScans() {
        return COUNT_MIN_RSSI_SCANS;
    }

    @Override
    public int GetCountBadRssiScans() {
        return COUNT_BAD_RSSI_SCANS;
    }

    @Override
    public int GetCountBetterWifiScans() {
        return COUNT_BETTER_WIFI_SCANS;
    }

    @Override
    public int GetSignifRssiChangeToScan() {
        return SIGNIF_RSSI_CHANGE_TO_SCAN;
    }

    @Override
    public long GetInetPenaltyPeriodSec() {
        return INET_PENALTY_PERIOD_SEC;
    }

    @Override
    public long GetConnPenaltyPeriodSec() {
        return CONN_PENALTY_PERIOD_SEC;
    }

    @Override
    public long GetTmRemoveFromBlacklistSec() {
        return TM_REMOVE_FROM_BLACKLIST_SEC;
    }

    public int GetDebugInfoEnabled() {
        return DEBUG_INFO_ENABLED;
    }

    public long GetDebugInfoInterval() {
        return DEBUG_INFO_INTERVAL_SEC;
    }

    public boolean GetDebugInfoSaveToExtDir() {
        // Whether debug info is saved externally follows the preference for external storage use.
        return m_prefs.engine_getCPUseExternalStorage();
    }

    /**
     * Data collection levels 0 and 1 include the advertising id (as EnginePrefs.setDcLevel sets).
     */
    public boolean GetSendAdvertisingId() {
        int dcLevel = m_prefs.engine_getDcLevel();
        // For example, level 1 gives true, while level 2 or any other value gives false.
        return dcLevel == 0 || dcLevel == 1;
    }

    public long GetScanIntervalWifiScrnOnSec() {
        return SCAN_INTERVAL_WIFI_SCRN_ON_SEC;
    }

    public long GetScanIntervalCellScrnOnSec() {
        return SCAN_INTERVAL_CELL_SCRN_ON_SEC;
    }

    public long GetScanIntervalWifiScrnOffSec() {
        return SCAN_INTERVAL_WIFI_SCRN_OFF_SEC;
    }

    public long GetScanIntervalCellScrnOffSec() {
        return SCAN_INTERVAL_CELL_SCRN_OFF_SEC;
    }

    public boolean GetBackgroundConnectivity() {
        // Taken from the preference for scanning while Wi-Fi is connected and the screen is on.
        return m_prefs.engine_getDoScanWhenWifiConnectedScreenOn();
    }

    @Override
    public String toString() {
        // Pairs are shown as connect/remain. Scan counts are min/bad/better, penalties are
        // inet/conn, and intervals are Wi-Fi on/cell on/Wi-Fi off/cell off.
        return "ssl=" + IsSslProtocol() +
                ",controlWifiOff=" + IsControlWifiOffAllowed() +
                ",inetTests=" + GetNumInetTests() +
                ",srvrMinInterval=" + GetSrvrIntervalMinTime() +
                ",telephony=" + GetCollectTelephonyInfo() +
                ",rssi=" + GetMinRssiForConnecting() + "/" + GetMinRssiToRemainConnected() +
                ",opnRssi=" + GetOpnMinRssiForConnecting() + "/" + GetOpnMinRssiToRemainConnected() +
                ",scans=" + GetCountMinRssiScans() + "/" + GetCountBadRssiScans() + "/" + GetCountBetterWifiScans() +
                ",penalty=" + GetInetPenaltyPeriodSec() + "/" + GetConnPenaltyPeriodSec() +
                ",blacklist=" + GetTmRemoveFromBlacklistSec() +
                ",scanIntervals=" + GetScanIntervalWifiScrnOnSec() + "/" + GetScanIntervalCellScrnOnSec() + "/"
                + GetScanIntervalWifiScrnOffSec() + "/" + GetScanIntervalCellScrnOffSec() +
                ",background=" + GetBackgroundConnectivity() +
                ",advertisingId=" + GetSendAdvertisingId();
    }
}
