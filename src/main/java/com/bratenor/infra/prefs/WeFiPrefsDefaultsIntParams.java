/*
 * Declares 49 integer defaults in slots 0 through 48, each slot equal to its declaration position.
 * Values are plain ints with no range check. Three of them, MIN_RSSI_FOR_CONNECTING,
 * MIN_RSSI_TO_REMAIN_CONNECTED and WF_BANDWIDTH_RSSI, are negative, so code using getVal must not
 * assume zero or more. The getters only return the final fields set by the constructor.
 */
package com.bratenor.infra.prefs;

/**
 * The int defaults of the build. Each constant holds its key in the configuration JSON, its
 * built-in value and its slot in WeFiPrefsDefaultsParamsMgr's array (0..values().length-1).
 */
public enum WeFiPrefsDefaultsIntParams
{
    ANALYTICS_EVENTS("WeFiDefaults_engine_AnalyticsEvents", 0, 0),
    APP_TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON("WeFiDefaults_engine_AppTrafficMeasureTimeoutScreenOn", 60, 1),
    AP_SELECTION_CUSTOMIZATION("WeFiDefaults_engine_ApSelectionCustomization", 0, 2),
    CLEAR_NOTIFICATION_INTERVAL("WeFiDefaults_engine_ClearNotificationInterval", 0, 3),
    CROSS_LOG_LEVEL("WeFiDefaults_engine_CrossLogLevel", 4, 4),
    DC_LEVEL("WeFiDefaults_engine_DcLevel", 1, 5),
    GUEST_USER_ID("WeFiDefaults_engine_GuestUserId", 0, 6),
    MAX_PROFILES("WeFiDefaults_engine_MaxProfiles", 50, 7),
    /**
     * The default here is -80 and the next line's is -85, so the remain-connected default sits 5
     * lower than the connecting one.
     */
    MIN_RSSI_FOR_CONNECTING("WeFiDefaults_engine_MinRssiForConnecting", -80, 8),
    MIN_RSSI_TO_REMAIN_CONNECTED("WeFiDefaults_engine_MinRssiToRemainConnected", -85, 9),
    MOTION_RECOGNITION_INTERVAL_SEC("WeFiDefaults_engine_MotionRecognitionIntervalSec", 60, 10),
    NO_CAMPAIGN("WeFiDefaults_engine_NoCampaign", 0, 11),
    NO_CHANNEL("WeFiDefaults_engine_NoChannel", 0, 12),
    NOT_MOVING_METERS("WeFiDefaults_engine_NotMovingMeters", 100, 13),
    NOT_MOVING_SECONDS("WeFiDefaults_engine_NotMovingSeconds", 300, 14),
    SHOW_CAPTIVE_NETWORKS_AVL_NOTIFICATION("WeFiDefaults_engine_ShowCaptiveNetworksAvlNotification", 1, 15),
    SHOW_CONNECTED_WIFI_NOTIFICATION("WeFiDefaults_engine_ShowConnectedWiFiNotification", 1, 16),
    /**
     * This constant and the next are separate, with distinct keys and slots 17 and 18. Changing
     * one default leaves the other at 1.
     */
    SHOW_OPEN_NETWORKS_AVL_NOTIFICATION("WeFiDefaults_engine_ShowOpenNetworksAvlNotification", 1, 17),
    SHOW_OPN_NETWORKS_AVL_NOTIFICATION("WeFiDefaults_engine_ShowOpnNetworksAvlNotification", 1, 18),
    SHOW_UGM_NOTIFICATION("WeFiDefaults_engine_ShowUgmNotification", 1, 19),
    SWITCH_WIFI_METERS_FROM_AUTO_OFF("WeFiDefaults_engine_SwitchWifiMetersFromAutoOff", 500, 20),
    SWITCH_WIFI_MIN_BATTERY_WHILE_CHARGING("WeFiDefaults_engine_SwitchWifiMinBatteryWhileCharging", 0, 21),
    SWITCH_WIFI_MIN_BATTERY_WHILE_NOT_CHARGING("WeFiDefaults_engine_SwitchWifiMinBatteryWhileNotCharging", 20, 22),
    /**
     * These three suspend-minute defaults are independent constants that each happen to hold 30.
     * Editing one does not change the others.
     */
    SWITCH_WIFI_OFF_SUSPEND_MINUTES_AUTO("WeFiDefaults_engine_SwitchWifiOffSuspendMinutesAuto", 30, 23),
    SWITCH_WIFI_ON_SUSPEND_MINUTES_AUTO("WeFiDefaults_engine_SwitchWifiOnSuspendMinutesAuto", 30, 24),
    SWITCH_WIFI_SUSPEND_MINUTES("WeFiDefaults_engine_SwitchWifiSuspendMinutes", 30, 25),
    TOASTS_LEVEL("WeFiDefaults_engine_ToastsLevel", 0, 26),
    TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF("WeFiDefaults_engine_TrafficMeasureTimeoutScreenOff", 300, 27),
    TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON("WeFiDefaults_engine_TrafficMeasureTimeoutScreenOn", 60, 28),
    /**
     * At 1440 this is the largest int default here, far inside the 32-bit int range.
     */
    UXT_CREATION_INTERVAL("WeFiDefaults_engine_UxtCreationInterval", 1440, 29),
    WF_BANDWIDTH_RSSI("WeFiDefaults_engine_WfBandwidthRssi", -75, 30),
    WF_COLLECT_TELEPHONY_INFO("WeFiDefaults_engine_WfCollectTelephonyInfo", 1, 31),
    WF_CREATE_EXTRA_VIRTUAL_SESSIONS("WeFiDefaults_engine_WfCreateExtraVirtualSessions", 0, 32),
    WF_FORCE_TALK_MIN_TIME_SECS("WeFiDefaults_engine_WfForceTalkMinTimeSecs", 60, 33),
    WF_MAX_REPORTED_APS("WeFiDefaults_engine_WfMaxReportedAps", 100, 34),
    WF_SERVER_TALK_ALWAYS_TALK("WeFiDefaults_engine_WfServerTalkAlwaysTalk", 0, 35),
    WF_SERVER_TALK_MIN_INTERVAL("WeFiDefaults_engine_WfServerTalkMinInterval", 60, 36),
    WF_SERVER_TALK_ON_FIRST_LOCATION("WeFiDefaults_engine_WfServerTalkOnFirstLocation", 1, 37),
    WF_SERVER_TALK_ON_LOCATION_CHANGE("WeFiDefaults_engine_WfServerTalkOnLocationChange", 1, 38),
    WF_SERVICE_DETACTION_EXTRA_LOGS("WeFiDefaults_engine_WfServiceDetactionExtraLogs", 0, 39),
    WF_USER_APPROVAL_FOR_ACCEPT_TERMS("WeFiDefaults_engine_WfUserApprovalForAcceptTerms", 0, 40),
    WF_WIFI_MARKING_RADIUS_METERS("WeFiDefaults_engine_WfWifiMarkingRadiusMeters", 100, 41),
    WF_WIFI_SUPPORT_PREDEFINED("WeFiDefaults_engine_WfWifiSupportPredefined", 0, 42),
    WIFI_ON_STARTUP("WeFiDefaults_engine_WiFiOnStartup", 0, 43),
    WIFI_CONTROLLER_CUSTOMIZATION("WeFiDefaults_engine_WifiControllerCustomization", 0, 44),
    WIFI_CONTROLLER_CUSTOMIZATION_CELL_ID_MAX("WeFiDefaults_engine_WifiControllerCustomizationCellIdMax", 0, 45),
    WIFI_CONTROLLER_CUSTOMIZATION_CELL_ID_MIN("WeFiDefaults_engine_WifiControllerCustomizationCellIdMin", 0, 46),
    WIFI_CONTROLLER_CUSTOMIZATION_PLMN("WeFiDefaults_engine_WifiControllerCustomizationPlmn", 0, 47),
    /**
     * The last constant takes slot 48. One appended after it takes 49, keeping indexes equal to
     * declaration positions.
     */
    WIFI_OFF_SECONDS_AFTER_EXHAUSTED("WeFiDefaults_engine_WifiOffSecondsAfterExhausted", 60, 48);

    private final String m_key;
    /**
     * An int, so each default must fit in 32 bits; values from -85 to 1440 are well inside that.
     */
    private final int m_val;
    private final int m_index;

    WeFiPrefsDefaultsIntParams(String key, int val, int index)
    {
        m_key = key;
        m_val = val;
        m_index = index;
    }

    public String getKey()
    {
        return m_key;
    }

    public int getVal()
    {
        return m_val;
    }

    public int getIndex()
    {
        return m_index;
    }
}
