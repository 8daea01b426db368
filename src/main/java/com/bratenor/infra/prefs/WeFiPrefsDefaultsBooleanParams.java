/*
 * Lists 35 on/off defaults, each pairing a key string with a primitive boolean and a slot number.
 * All fields are final and set only in the constructor, so each getter returns exactly what the
 * declaration fixed. Slots run 0 to 34 and equal each constant's position in the list.
 */
package com.bratenor.infra.prefs;

/**
 * The boolean defaults of the build. Each constant holds its key in the configuration JSON, its
 * built-in value and its slot in WeFiPrefsDefaultsParamsMgr's array (0..values().length-1).
 */
public enum WeFiPrefsDefaultsBooleanParams
{
    APPROVE_OPEN_NETWORKS("WeFiDefaults_engine_ApproveOpenNetworks", false, 0),
    AUTOMATIC_WIFI_ON("WeFiDefaults_engine_AutomaticWifiOn", false, 1),
    CP_USE_EXTERNAL_STORAGE("WeFiDefaults_engine_CPUseExternalStorage", false, 2),
    CONNECTION_MANAGER("WeFiDefaults_engine_ConnectionManager", true, 3),
    CRASH_INDICATOR("WeFiDefaults_engine_CrashIndicator", false, 4),
    DO_SCAN_WHEN_WIFI_CONNECTED_SCREEN_ON("WeFiDefaults_engine_DoScanWhenWifiConnectedScreenOn", true, 5),
    ENABLE_QUIT_MENU("WeFiDefaults_engine_EnableQuitMenu", false, 6),
    FOREGROUND_SERVICE("WeFiDefaults_engine_ForegroundService", false, 7),
    GENERATE_NOTIF_STATES("WeFiDefaults_engine_GenerateNotifStates", true, 8),
    HIDE_TOASTS_BLACKLIST("WeFiDefaults_engine_HideToastsBlacklist", false, 9),
    KEEP_ALIVE_ENABLE_FOREVER("WeFiDefaults_engine_KeepAliveEnableForever", false, 10),
    KEEP_ALIVE_ENABLE_IF_BATTERY_NOT_OPTIMIZED("WeFiDefaults_engine_KeepAliveEnableIfBatteryNotOptimized", false, 11),
    KEEP_ALIVE_ENABLE_IF_SCREEN_OFF("WeFiDefaults_engine_KeepAliveEnableIfScreenOff", false, 12),
    PARTIAL_DATA_COLLECTION("WeFiDefaults_engine_PartialDataCollection", false, 13),
    QUIT_BUTTON_PRESSED("WeFiDefaults_engine_QuitButtonPressed", false, 14),
    SEND_BEHAVIOR_FTP("WeFiDefaults_engine_SendBehaviorFtp", false, 15),
    SEND_CROSS_INTERNAL_LOGS("WeFiDefaults_engine_SendCrossInternalLogs", false, 16),
    SHOW_SAVE_CREDS_DIALOG("WeFiDefaults_engine_ShowSaveCredsDialog", true, 17),
    SHOW_SUGGESTED_SPOTS("WeFiDefaults_engine_ShowSuggestedSpots", false, 18),
    SHOW_UGM_DIALOG_FOR_USER_PROFILES("WeFiDefaults_engine_ShowUGMDialogForUserProfiles", false, 19),
    SHOW_WAKEUP_WIFI_DISABLED_NOTIF("WeFiDefaults_engine_ShowWakeupWifiDisabledNotif", true, 20),
    SOUND("WeFiDefaults_engine_Sound", false, 21),
    USE_ZIPED_FILE_LOGGER("WeFiDefaults_engine_UseZipedFileLogger", false, 22),
    WATCH_DOG_ALARM_ENABLE("WeFiDefaults_engine_WatchDogAlarmEnable", true, 23),
    WATCH_DOG_ENABLE("WeFiDefaults_engine_WatchDogEnable", true, 24),
    WEFI_ON_STARTUP("WeFiDefaults_engine_WefiOnStartup", true, 25),
    WF_IGNORE_PLATFORM_LIMITATIONS("WeFiDefaults_engine_WfIgnorePlatformLimitations", false, 26),
    WF_NOTIF_BEHAVIOR_REQUEST_SENT("WeFiDefaults_engine_WfNotifBehaviorRequestSent", false, 27),
    WF_NOTIF_UXT_FILE_UPLOADED("WeFiDefaults_engine_WfNotifUxtFileUploaded", false, 28),
    WIMAX_WAS_CONNECTED("WeFiDefaults_engine_WimaxWasConnected", false, 29),
    /**
     * These three keys use the WeFiDefaults_ui_ prefix instead of _engine_, but they share this
     * enum's index sequence. That keeps slots 30 to 32 contiguous with the engine ones.
     */
    SHOW_EULA_REMINDER("WeFiDefaults_ui_ShowEulaReminder", false, 30),
    IS_EULA_REQUIRED("WeFiDefaults_ui_IsEulaRequired", true, 31),
    USE_CAPTIVE_BROWSER_ACTIVITY("WeFiDefaults_ui_UseCaptiveBrowserActivity", false, 32),
    /**
     * The last two constants return to the engine prefix and take slots 33 and 34. A constant
     * appended after them takes 35, which equals values().length before the addition and keeps the
     * slots gap-free.
     */
    DEBUG_MODE("WeFiDefaults_engine_DebugMode", false, 33),
    BEHAVIOR_DATA_SAVE_MODE("WeFiDefaults_engine_BehaviorDataSaveMode", false, 34);

    private final String m_key;
    /**
     * Primitive, so a boolean default can never be null, unlike the String-valued params.
     */
    private final boolean m_val;
    private final int m_index;

    /**
     * The index is passed in by hand rather than taken from ordinal(). A duplicated or skipped
     * number would make two constants share a slot or push one past values().length-1.
     */
    WeFiPrefsDefaultsBooleanParams(String key, boolean val, int index)
    {
        m_key = key;
        m_val = val;
        m_index = index;
    }

    public String getKey()
    {
        return m_key;
    }

    public boolean getVal()
    {
        return m_val;
    }

    public int getIndex()
    {
        return m_index;
    }
}
