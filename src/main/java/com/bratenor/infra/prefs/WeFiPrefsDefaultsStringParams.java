/*
 * Declares 28 text defaults in slots 0 to 27, each slot equal to its declaration position. Every
 * value is a non-null string literal, several of them empty, so getVal never returns null for any
 * constant listed. Numeric-looking values such as DOMAIN_ID's "0" and the dotted ENGINE_VERSION
 * text stay strings, and nothing here parses or checks them.
 */
package com.bratenor.infra.prefs;

/**
 * The String defaults of the build. Each constant holds its key in the configuration JSON, its
 * built-in value and its slot in WeFiPrefsDefaultsParamsMgr's array (0..values().length-1).
 */
public enum WeFiPrefsDefaultsStringParams
{
    AP_SELECT_CARRIER_PROHIBITED_SSIDS("WeFiDefaults_engine_ApSelectCarrierProhibitedSsids", "", 0),
    APP_SERVER_GROUP("WeFiDefaults_engine_AppServerGroup", "", 1),
    APP_SERVER_URL("WeFiDefaults_engine_AppServerURL", "clients.server.example", 2),
    CHANGE_ENV_IN_UPDATE("WeFiDefaults_engine_ChangeEnvInUpdate", "0.0.0.0", 3),
    CRASH_SERVER_URL("WeFiDefaults_engine_CrashServerUrl", "", 4),
    DOMAIN_ID("WeFiDefaults_engine_DomainId", "0", 5),
    ENGINE_VERSION("WeFiDefaults_engine_EngineVersion", "1.0.0.0", 6),
    ENVIRONMENT_NAME("WeFiDefaults_engine_EnvironmentName", "production", 7),
    EXTERNAL_CM_LIST("WeFiDefaults_engine_ExternalCmList", "", 8),
    FIND_WIFI_EXCLUDED_SSIDS("WeFiDefaults_engine_FindWiFiExcludedSsids", "", 9),
    FIND_WIFI_SERVER_URL("WeFiDefaults_engine_FindWiFiServerUrl", "clients.server.example", 10),
    HOME_CARRIER_NAME("WeFiDefaults_engine_HomeCarrierName", "", 11),
    INSTALLATION_TAG_SUFFIX("WeFiDefaults_engine_InstallationTagSuffix", "NONE", 12),
    MI_REMOTE_ACTION_NAME("WeFiDefaults_engine_MIRemoteActionName", "com.bratenor.sdk.REMOTE_SERVICE", 13),
    MARKET_REFERENCE_URL("WeFiDefaults_engine_MarketReferenceUrl", "market://details?id=CAMPAIGN_SOURCE", 14),
    NOTIFICATION_SETTING("WeFiDefaults_engine_NotificationSetting", "1", 15),
    OPT_IN_URL("WeFiDefaults_engine_OptInUrl", "", 16),
    PREFS_KEYS_TO_REMOVE("WeFiDefaults_engine_PrefsKeysToRemove", "", 17),
    PRODUCT_NAME("WeFiDefaults_engine_ProductName", "WeANDSF", 18),
    TARGET_CARRIER_ALIASES("WeFiDefaults_engine_TargetCarrierAliases", "", 19),
    WEB_SERVER_URL("WeFiDefaults_engine_WebServerUrl", "", 20),
    WELCOME_MESSAGE_SSIDS("WeFiDefaults_engine_WelcomeMessageSsids", "", 21),
    WF_BANDWIDTH_URL_STATIC("WeFiDefaults_engine_WfBandwidthUrlStatic", "", 22),
    WF_FIND_WIFI_SEARCH_TYPE("WeFiDefaults_engine_WfFindWiFiSearchType", "", 23),
    WF_SERVER_ID("WeFiDefaults_engine_WfServerId", "0", 24),
    WF_SERVER_TALK_PERMITTED_CELLS("WeFiDefaults_engine_WfServerTalkPermittedCells", "", 25),
    WF_UXT_EXTERNAL_STORAGE_PATH("WeFiDefaults_engine_WfUxtExternalStoragePath", "", 26),
    /**
     * The last constant takes slot 27, which is values().length-1. One appended after it takes 28.
     */
    WF_WIFI_LOOKUP_RADIUS_MODE("WeFiDefaults_engine_WfWifiLookupRadiusMode", "", 27);

    private final String m_key;
    /**
     * Final and set once from a literal, so the value cannot change after the enum is initialised.
     */
    private final String m_val;
    private final int m_index;

    /**
     * The index argument is written by hand. Keeping it equal to the constant's position is what
     * holds the slots to the 0..values().length-1 range.
     */
    WeFiPrefsDefaultsStringParams(String key, String val, int index)
    {
        m_key = key;
        m_val = val;
        m_index = index;
    }

    public String getKey()
    {
        return m_key;
    }

    public String getVal()
    {
        return m_val;
    }

    public int getIndex()
    {
        return m_index;
    }
}
