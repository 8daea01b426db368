/*
 * Key methods are constants of the form WeFiDefaults_<area>_<Name>, where the area is engine, host
 * or ui, and they need no instance. Each default getter asks the one WeFiPrefsDefaultsParamsMgr
 * for a single enum entry through a typed accessor, and a few convert the result into engine types
 * or arrays. The singleton is built once, at the first getInstance call, with whatever context is
 * known then, so setContext has to come first for its context to be used.
 */
package com.bratenor.infra.prefs;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.InstallationTagSuffix;
import com.bratenor.sdk.common.WeFiAnalyticsEvents;
import com.bratenor.sdk.common.WeFiToastLevel;

/**
 * The defaults of the build: the keys the preferences are stored under (static), and the default
 * values (instance), read from the WeFiPrefsDefaults*Params enums through
 * WeFiPrefsDefaultsParamsMgr, where the application configuration may override them.
 * The context comes from setContext, else from SingleWeFiApp.
 */
public class WeFiPrefsDefaults
{
    /**
     * setContext stores the application context rather than the context it is given, so an
     * activity passed in is not held by this static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context s_ctx = null;
    /**
     * Created by the first getInstance call and never replaced.
     */
    private static WeFiPrefsDefaults s_instance = null;

    /**
     * Every default getter reads through this field; the class keeps no copy of any result, so
     * each call asks the manager again.
     */
    private final WeFiPrefsDefaultsParamsMgr m_params;

    private WeFiPrefsDefaults(Context ctx)
    {
        // ctx is passed on unchecked and may be null when neither setContext nor SingleWeFiApp
        // supplied one.
        m_params = new WeFiPrefsDefaultsParamsMgr(ctx);
    }

    /** Only the first context is kept. */
    public static synchronized void setContext(Context ctx)
    {
        // A null ctx is ignored and only the first non-null one counts: setContext(a) followed by
        // setContext(b) keeps a's application context.
        if (s_ctx == null && ctx != null)
        {
            s_ctx = ctx.getApplicationContext();
        }
    }

    public static synchronized WeFiPrefsDefaults getInstance()
    {
        if (s_instance == null)
        {
            // Falls back to SingleWeFiApp only when no context was set. Once the instance exists,
            // a later setContext can still fill s_ctx but never reaches the instance already
            // built.
            if (s_ctx == null && SingleWeFiApp.getInstance() != null)
            {
                s_ctx = SingleWeFiApp.getInstance().App();
            }
            s_instance = new WeFiPrefsDefaults(s_ctx);
        }
        return s_instance;
    }

    /** A comma-separated list; an empty one gives no items. */
    private static String[] splitList(String list)
    {
        // Both the whole string and each separator lose their spaces: " a , b,c " gives [a, b, c],
        // ",a" gives ["", a], and "a," gives [a] because split drops trailing empty strings; null
        // or blank input gives an empty array, never null.
        return (list == null || list.trim().isEmpty()) ? new String[0] : list.trim().split("\\s*,\\s*");
    }

    // ---- keys

    public static String engine_getAnalyticsEventsKey()
    {
        // Its default is engine_getAnalyticsEvents(). Changing any key string here leaves values
        // saved under the old string unread.
        return "WeFiDefaults_engine_AnalyticsEvents";
    }

    public static String engine_getAppTrafficMeasureTimeoutScreenOnKey()
    {
        // The int default of the same name is engine_getAppTrafficMeasureTimeoutScreenOn().
        return "WeFiDefaults_engine_AppTrafficMeasureTimeoutScreenOn";
    }

    public static String engine_getApprovedEulaVersionKey()
    {
        // This class has no default getter of this name; only the key is defined here.
        return "WeFiDefaults_engine_ApprovedEulaVersion";
    }

    public static String engine_getAutomaticWifiOnKey()
    {
        // The boolean default of the same name is engine_getAutomaticWifiOn().
        return "WeFiDefaults_engine_AutomaticWifiOn";
    }

    public static String engine_getCPUseExternalStorageKey()
    {
        // Pairs by name with the boolean engine_getCPUseExternalStorage().
        return "WeFiDefaults_engine_CPUseExternalStorage";
    }

    public static String engine_getCallTimeKey()
    {
        // Only the key; this class has no default of this name.
        return "WeFiDefaults_engine_CallTime";
    }

    public static String engine_getCampaignIdKey()
    {
        // Only the key; the nearest default, engine_getNoCampaign(), has a different name, and
        // nothing here links the two.
        return "WeFiDefaults_engine_CampaignId";
    }

    public static String engine_getChannelIdKey()
    {
        // Only the key; engine_getNoChannel() is named differently and is not tied to it here.
        return "WeFiDefaults_engine_ChannelId";
    }

    public static String engine_getConnectionManagerKey()
    {
        // The boolean default of the same name is engine_getConnectionManager().
        return "WeFiDefaults_engine_ConnectionManager";
    }

    public static String engine_getCrashIndicatorKey()
    {
        // The boolean default of the same name is engine_getCrashIndicator().
        return "WeFiDefaults_engine_CrashIndicator";
    }

    public static String engine_getCrashServerUrlKey()
    {
        // The string default of the same name is engine_getCrashServerUrl().
        return "WeFiDefaults_engine_CrashServerUrl";
    }

    public static String engine_getCrossLogLevelKey()
    {
        // The int default of the same name is engine_getCrossLogLevel().
        return "WeFiDefaults_engine_CrossLogLevel";
    }

    public static String engine_getDiagnosticDurationKey()
    {
        // The default engine_getDiagnosticModeDuration() has a different name, and nothing here
        // links it to this key.
        return "WeFiDefaults_engine_DiagnosticDuration";
    }

    public static String engine_getDiagnosticModeKey()
    {
        // Its default, engine_getDiagnosticMode(), comes through the manager's app-param accessor,
        // not getBoolean.
        return "WeFiDefaults_engine_DiagnosticMode";
    }

    public static String engine_getDoScanWhenWifiConnectedScreenOnKey()
    {
        // The boolean default of the same name is engine_getDoScanWhenWifiConnectedScreenOn().
        return "WeFiDefaults_engine_DoScanWhenWifiConnectedScreenOn";
    }

    public static String engine_getEnableQuitMenuKey()
    {
        // The boolean default of the same name is engine_getEnableQuitMenu().
        return "WeFiDefaults_engine_EnableQuitMenu";
    }

    public static String engine_getEnableWatchDogAlarmKey()
    {
        // Only the key; the defaults engine_getWatchDogAlarmEnable() and
        // engine_getWatchDogEnable() use other names, and the next key is in the same position.
        return "WeFiDefaults_engine_EnableWatchDogAlarm";
    }

    public static String engine_getEnableWatchDogKey()
    {
        return "WeFiDefaults_engine_EnableWatchDog";
    }

    public static String engine_getExternalCmListKey()
    {
        // The string default of the same name, engine_getExternalCmList(), is returned unsplit.
        return "WeFiDefaults_engine_ExternalCmList";
    }

    public static String engine_getForegroundServiceKey()
    {
        // The boolean default of the same name is engine_getForegroundService().
        return "WeFiDefaults_engine_ForegroundService";
    }

    public static String engine_getHideToastsBlacklistKey()
    {
        // The boolean default of the same name is engine_getHideToastsBlacklist().
        return "WeFiDefaults_engine_HideToastsBlacklist";
    }

    public static String engine_getHomeCarrierSettingKey()
    {
        // Only the key is defined in this class.
        return "WeFiDefaults_engine_HomeCarrierSetting";
    }

    public static String engine_getInetNotifKey()
    {
        return "WeFiDefaults_engine_InetNotif";
    }

    public static String engine_getInstallEventSentKey()
    {
        return "WeFiDefaults_engine_InstallEventSent";
    }

    public static String engine_getInstallTimeKey()
    {
        // Its default, engine_getInstallTime(), is a static long getter.
        return "WeFiDefaults_engine_InstallTime";
    }

    public static String engine_getInstallationCarrierKey()
    {
        return "WeFiDefaults_engine_InstallationCarrier";
    }

    public static String engine_getInstallationTagKey()
    {
        // Only the key; the defaults engine_getInstallationTagSuffix() and
        // engine_getStaticInstallationTag() have other names.
        return "WeFiDefaults_engine_InstallationTag";
    }

    public static String engine_getInstalledAppsOsVersionKey()
    {
        return "WeFiDefaults_engine_InstalledAppsOsVersion";
    }

    public static String engine_getKeepAliveEventSentMsKey()
    {
        return "WeFiDefaults_engine_KeepAliveEventSentMs";
    }

    public static String engine_getLastOptInReportTimeKey()
    {
        return "WeFiDefaults_engine_LastOptInReportTime";
    }

    public static String engine_getLastUnseccessfullCrashSentKey()
    {
        // The long default of the same name is engine_getLastUnseccessfullCrashSent().
        return "WeFiDefaults_engine_LastUnseccessfullCrashSent";
    }

    public static String engine_getMarketReferenceUrlKey()
    {
        // The string default of the same name is engine_getMarketReferenceUrl().
        return "WeFiDefaults_engine_MarketReferenceUrl";
    }

    public static String engine_getMaxProfilesKey()
    {
        // The int default of the same name is engine_getMaxProfiles().
        return "WeFiDefaults_engine_MaxProfiles";
    }

    public static String engine_getMeasurerKey()
    {
        return "WeFiDefaults_engine_Measurer";
    }

    public static String engine_getMinimumLogLevelKey()
    {
        // Its default, engine_getMinimumLogLevel(), comes from the app-param accessor.
        return "WeFiDefaults_engine_MinimumLogLevel";
    }

    public static String engine_getNextInstalledAppsNotifTimeKey()
    {
        return "WeFiDefaults_engine_NextInstalledAppsNotifTime";
    }

    public static String engine_getPreExistingProfilesCheckKey()
    {
        return "WeFiDefaults_engine_PreExistingProfilesCheck";
    }

    public static String engine_getPrmsnActivityDontShowKey()
    {
        return "WeFiDefaults_engine_PrmsnActivityDontShow";
    }

    public static String engine_getPrmsnActivityLastTimeKey()
    {
        return "WeFiDefaults_engine_PrmsnActivityLastTime";
    }

    public static String engine_getProfileLastUpdateTimeKey()
    {
        return "WeFiDefaults_engine_ProfileLastUpdateTime";
    }

    public static String engine_getQuitButtonPressedKey()
    {
        // The boolean default of the same name is engine_getQuitButtonPressed().
        return "WeFiDefaults_engine_QuitButtonPressed";
    }

    public static String engine_getSavedVersionKey()
    {
        return "WeFiDefaults_engine_SavedVersion";
    }

    public static String engine_getSendBehaviorFtpKey()
    {
        // The boolean default of the same name is engine_getSendBehaviorFtp().
        return "WeFiDefaults_engine_SendBehaviorFtp";
    }

    public static String engine_getSendCrossInternalLogsKey()
    {
        // The boolean default of the same name is engine_getSendCrossInternalLogs().
        return "WeFiDefaults_engine_SendCrossInternalLogs";
    }

    public static String engine_getShowSaveCredsDialogKey()
    {
        // The boolean default of the same name is engine_getShowSaveCredsDialog().
        return "WeFiDefaults_engine_ShowSaveCredsDialog";
    }

    public static String engine_getShowToastsKey()
    {
        // Only the key; there is no ShowToasts default here, though engine_getToastsLevel() exists
        // under another name.
        return "WeFiDefaults_engine_ShowToasts";
    }

    public static String engine_getShowUGMDialogForUserProfilesKey()
    {
        // The boolean default of the same name is engine_getShowUGMDialogForUserProfiles().
        return "WeFiDefaults_engine_ShowUGMDialogForUserProfiles";
    }

    public static String engine_getShowWakeupWifiDisabledNotifKey()
    {
        // The boolean default of the same name is engine_getShowWakeupWifiDisabledNotif().
        return "WeFiDefaults_engine_ShowWakeupWifiDisabledNotif";
    }

    public static String engine_getSocialServerUrlKey()
    {
        return "WeFiDefaults_engine_SocialServerUrl";
    }

    public static String engine_getSoundKey()
    {
        // The boolean default of the same name is engine_getSound().
        return "WeFiDefaults_engine_Sound";
    }

    public static String engine_getSrvElapsedRealTimeKey()
    {
        return "WeFiDefaults_engine_SrvElapsedRealTime";
    }

    public static String engine_getStaticInstallationTagKey()
    {
        // Its default, engine_getStaticInstallationTag(), comes from the app-param accessor.
        return "WeFiDefaults_engine_StaticInstallationTag";
    }

    public static String engine_getTargetCarrierAliasesKey()
    {
        // The string default of the same name, engine_getTargetCarrierAliases(), is returned
        // without splitting.
        return "WeFiDefaults_engine_TargetCarrierAliases";
    }

    public static String engine_getTopologyOverCellKey()
    {
        return "WeFiDefaults_engine_TopologyOverCell";
    }

    public static String engine_getTrafficMeasureTimeoutScreenOffKey()
    {
        // The int default of the same name is engine_getTrafficMeasureTimeoutScreenOff().
        return "WeFiDefaults_engine_TrafficMeasureTimeoutScreenOff";
    }

    public static String engine_getTrafficMeasureTimeoutScreenOnKey()
    {
        // The int default for screen on; the app-level screen-on key above has a default of its
        // own.
        return "WeFiDefaults_engine_TrafficMeasureTimeoutScreenOn";
    }

    public static String engine_getUpgradeEventSentKey()
    {
        return "WeFiDefaults_engine_UpgradeEventSent";
    }

    public static String engine_getUpgradeTimeKey()
    {
        // Its default, engine_getUpgradeTime(), is a static long getter.
        return "WeFiDefaults_engine_UpgradeTime";
    }

    public static String engine_getUseZipedFileLoggerKey()
    {
        // The boolean default of the same name is engine_getUseZipedFileLogger().
        return "WeFiDefaults_engine_UseZipedFileLogger";
    }

    public static String engine_getVersionCodeKey()
    {
        return "WeFiDefaults_engine_VersionCode";
    }

    public static String engine_getWefiOnStartupKey()
    {
        // Pairs with the boolean engine_getWefiOnStartup(), not with the int
        // engine_getWiFiOnStartup(), whose name is similar but different.
        return "WeFiDefaults_engine_WefiOnStartup";
    }

    public static String engine_getWefiUserIdKey()
    {
        return "WeFiDefaults_engine_WefiUserId";
    }

    public static String engine_getWefiUuidKey()
    {
        return "WeFiDefaults_engine_WefiUuid";
    }

    public static String engine_getWelcomeMessageSsidsKey()
    {
        // The string default of the same name is engine_getWelcomeMessageSsids().
        return "WeFiDefaults_engine_WelcomeMessageSsids";
    }

    public static String engine_getWimaxWasConnectedKey()
    {
        // The boolean default of the same name is engine_getWimaxWasConnected().
        return "WeFiDefaults_engine_WimaxWasConnected";
    }

    public static String host_setApkOptInKey()
    {
        // Returns the key only; like the other host methods, it writes nothing and has no default
        // in this class.
        return "WeFiDefaults_host_ApkOptIn";
    }

    public static String host_setApkSha256()
    {
        return "WeFiDefaults_host_ApkSha256";
    }

    public static String host_setApkUpdateDownloadReference()
    {
        return "WeFiDefaults_host_ApkUpdateDownloadReference";
    }

    public static String host_setApkUpdateStatusKey()
    {
        return "WeFiDefaults_host_ApkUpdateStatus";
    }

    public static String host_setApkUpdateUrlKey()
    {
        return "WeFiDefaults_host_ApkUpdateUrl";
    }

    public static String host_setFcnTokenKey()
    {
        return "WeFiDefaults_host_FcnToken";
    }

    public static String ui_getUseCaptiveBrowserActivityKey()
    {
        // The only ui-area key; its default is the boolean ui_getUseCaptiveBrowserActivity().
        return "WeFiDefaults_ui_UseCaptiveBrowserActivity";
    }

    // ---- defaults

    public boolean engine_getApproveOpenNetworks()
    {
        // Boolean defaults read their WeFiPrefsDefaultsBooleanParams entry through getBoolean;
        // this one has no key method in this class.
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.APPROVE_OPEN_NETWORKS);
    }

    public boolean engine_getAutomaticWifiOn()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.AUTOMATIC_WIFI_ON);
    }

    public boolean engine_getCPUseExternalStorage()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.CP_USE_EXTERNAL_STORAGE);
    }

    public boolean engine_getConnectionManager()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.CONNECTION_MANAGER);
    }

    public boolean engine_getCrashIndicator()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.CRASH_INDICATOR);
    }

    public boolean engine_getDoScanWhenWifiConnectedScreenOn()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.DO_SCAN_WHEN_WIFI_CONNECTED_SCREEN_ON);
    }

    public boolean engine_getEnableQuitMenu()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.ENABLE_QUIT_MENU);
    }

    public boolean engine_getForegroundService()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.FOREGROUND_SERVICE);
    }

    public boolean engine_getGenerateNotifStates()
    {
        // GENERATE_NOTIF_STATES has no key method here; only the default is read.
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.GENERATE_NOTIF_STATES);
    }

    public boolean engine_getHideToastsBlacklist()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.HIDE_TOASTS_BLACKLIST);
    }

    public boolean engine_getKeepAliveEnableForever()
    {
        // The three keep-alive entries are read independently, and nothing here chooses between
        // them.
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.KEEP_ALIVE_ENABLE_FOREVER);
    }

    public boolean engine_getKeepAliveEnableIfBatteryNotOptimized()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.KEEP_ALIVE_ENABLE_IF_BATTERY_NOT_OPTIMIZED);
    }

    public boolean engine_getKeepAliveEnableIfScreenOff()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.KEEP_ALIVE_ENABLE_IF_SCREEN_OFF);
    }

    public boolean engine_getPartialDataCollection()
    {
        // OsObjects.getPartialDataCollection() reads EnginePrefs rather than calling this getter.
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.PARTIAL_DATA_COLLECTION);
    }

    public boolean engine_getQuitButtonPressed()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.QUIT_BUTTON_PRESSED);
    }

    public boolean engine_getSendBehaviorFtp()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.SEND_BEHAVIOR_FTP);
    }

    public boolean engine_getSendCrossInternalLogs()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.SEND_CROSS_INTERNAL_LOGS);
    }

    public boolean engine_getShowSaveCredsDialog()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.SHOW_SAVE_CREDS_DIALOG);
    }

    public boolean engine_getShowSuggestedSpots()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.SHOW_SUGGESTED_SPOTS);
    }

    public boolean engine_getShowUGMDialogForUserProfiles()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.SHOW_UGM_DIALOG_FOR_USER_PROFILES);
    }

    public boolean engine_getShowWakeupWifiDisabledNotif()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.SHOW_WAKEUP_WIFI_DISABLED_NOTIF);
    }

    public boolean engine_getSound()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.SOUND);
    }

    public boolean engine_getUseZipedFileLogger()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.USE_ZIPED_FILE_LOGGER);
    }

    public boolean engine_getWatchDogAlarmEnable()
    {
        // The name puts Enable last, unlike engine_getEnableWatchDogAlarmKey(); nothing here ties
        // the two together.
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.WATCH_DOG_ALARM_ENABLE);
    }

    public boolean engine_getWatchDogEnable()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.WATCH_DOG_ENABLE);
    }

    public boolean engine_getWefiOnStartup()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.WEFI_ON_STARTUP);
    }

    public boolean engine_getWfIgnorePlatformLimitations()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.WF_IGNORE_PLATFORM_LIMITATIONS);
    }

    public boolean engine_getWfNotifBehaviorRequestSent()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.WF_NOTIF_BEHAVIOR_REQUEST_SENT);
    }

    public boolean engine_getWfNotifUxtFileUploaded()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.WF_NOTIF_UXT_FILE_UPLOADED);
    }

    public boolean engine_getWimaxWasConnected()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.WIMAX_WAS_CONNECTED);
    }

    public boolean ui_ShowEulaReminder()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.SHOW_EULA_REMINDER);
    }

    public boolean ui_getIsEulaRequired()
    {
        // Read separately from ui_ShowEulaReminder() above; the two entries do not depend on each
        // other here.
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.IS_EULA_REQUIRED);
    }

    public boolean ui_getUseCaptiveBrowserActivity()
    {
        return m_params.getBoolean(WeFiPrefsDefaultsBooleanParams.USE_CAPTIVE_BROWSER_ACTIVITY);
    }

    public WeFiAnalyticsEvents engine_getAnalyticsEvents()
    {
        // The int from ANALYTICS_EVENTS becomes a WeFiAnalyticsEvents through fromInt; how an
        // unknown number maps is up to that enum.
        return WeFiAnalyticsEvents.fromInt(m_params.getInt(WeFiPrefsDefaultsIntParams.ANALYTICS_EVENTS));
    }

    public int engine_getAppTrafficMeasureTimeoutScreenOn()
    {
        // Int defaults read their WeFiPrefsDefaultsIntParams entry through getInt and return it
        // unchanged; no unit is applied here.
        return m_params.getInt(WeFiPrefsDefaultsIntParams.APP_TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON);
    }

    public int engine_getApSelectionCustomization()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.AP_SELECTION_CUSTOMIZATION);
    }

    public int engine_getClearNotificationInterval()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.CLEAR_NOTIFICATION_INTERVAL);
    }

    public int engine_getCrossLogLevel()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.CROSS_LOG_LEVEL);
    }

    public int engine_getDcLevel()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.DC_LEVEL);
    }

    public int engine_getGuestUserId()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.GUEST_USER_ID);
    }

    public int engine_getMaxProfiles()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.MAX_PROFILES);
    }

    public int engine_getMinRssiForConnecting()
    {
        // Read independently of engine_getMinRssiToRemainConnected(); nothing here orders the two
        // values.
        return m_params.getInt(WeFiPrefsDefaultsIntParams.MIN_RSSI_FOR_CONNECTING);
    }

    public int engine_getMinRssiToRemainConnected()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.MIN_RSSI_TO_REMAIN_CONNECTED);
    }

    public int engine_getMotionRecognitionIntervalSec()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.MOTION_RECOGNITION_INTERVAL_SEC);
    }

    public int engine_getNoCampaign()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.NO_CAMPAIGN);
    }

    public int engine_getNoChannel()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.NO_CHANNEL);
    }

    public int engine_getNotMovingMeters()
    {
        // Read separately from engine_getNotMovingSeconds(); this class never combines the two.
        return m_params.getInt(WeFiPrefsDefaultsIntParams.NOT_MOVING_METERS);
    }

    public int engine_getNotMovingSeconds()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.NOT_MOVING_SECONDS);
    }

    public int engine_getShowCaptiveNetworksAvlNotification()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SHOW_CAPTIVE_NETWORKS_AVL_NOTIFICATION);
    }

    public int engine_getShowConnectedWiFiNotification()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SHOW_CONNECTED_WIFI_NOTIFICATION);
    }

    public int engine_getShowOpenNetworksAvlNotification()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SHOW_OPEN_NETWORKS_AVL_NOTIFICATION);
    }

    /**
     * Opn, not Open: a separate entry from SHOW_OPEN_NETWORKS_AVL_NOTIFICATION above.
     */
    public int engine_getShowOpnNetworksAvlNotification()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SHOW_OPN_NETWORKS_AVL_NOTIFICATION);
    }

    public int engine_getShowUgmNotification()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SHOW_UGM_NOTIFICATION);
    }

    public int engine_getSwitchWifiMetersFromAutoOff()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SWITCH_WIFI_METERS_FROM_AUTO_OFF);
    }

    /**
     * The charging and not-charging minimums are separate entries, and neither is checked against
     * the other.
     */
    public int engine_getSwitchWifiMinBatteryWhileCharging()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SWITCH_WIFI_MIN_BATTERY_WHILE_CHARGING);
    }

    public int engine_getSwitchWifiMinBatteryWhileNotCharging()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SWITCH_WIFI_MIN_BATTERY_WHILE_NOT_CHARGING);
    }

    public int engine_getSwitchWifiOffSuspendMinutesAuto()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SWITCH_WIFI_OFF_SUSPEND_MINUTES_AUTO);
    }

    public int engine_getSwitchWifiOnSuspendMinutesAuto()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SWITCH_WIFI_ON_SUSPEND_MINUTES_AUTO);
    }

    public int engine_getSwitchWifiSuspendMinutes()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.SWITCH_WIFI_SUSPEND_MINUTES);
    }

    public WeFiToastLevel engine_getToastsLevel()
    {
        // TOASTS_LEVEL goes through WeFiToastLevel.fromInt, so callers get the enum and not the
        // int.
        return WeFiToastLevel.fromInt(m_params.getInt(WeFiPrefsDefaultsIntParams.TOASTS_LEVEL));
    }

    public int engine_getTrafficMeasureTimeoutScreenOff()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF);
    }

    public int engine_getTrafficMeasureTimeoutScreenOn()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON);
    }

    public int engine_getUxtCreationInterval()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.UXT_CREATION_INTERVAL);
    }

    public int engine_getWfBandwidthRssi()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_BANDWIDTH_RSSI);
    }

    public int engine_getWfCollectTelephonyInfo()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_COLLECT_TELEPHONY_INFO);
    }

    public int engine_getWfCreateExtraVirtualSessions()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_CREATE_EXTRA_VIRTUAL_SESSIONS);
    }

    public int engine_getWfForceTalkMinTimeSecs()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_FORCE_TALK_MIN_TIME_SECS);
    }

    public int engine_getWfMaxReportedAps()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_MAX_REPORTED_APS);
    }

    public int engine_getWfServerTalkAlwaysTalk()
    {
        // The server-talk entries are independent ints; none limits another here.
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_SERVER_TALK_ALWAYS_TALK);
    }

    public int engine_getWfServerTalkMinInterval()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_SERVER_TALK_MIN_INTERVAL);
    }

    public int engine_getWfServerTalkOnFirstLocation()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_SERVER_TALK_ON_FIRST_LOCATION);
    }

    public int engine_getWfServerTalkOnLocationChange()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_SERVER_TALK_ON_LOCATION_CHANGE);
    }

    public int engine_getWfServiceDetactionExtraLogs()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_SERVICE_DETACTION_EXTRA_LOGS);
    }

    public int engine_getWfUserApprovalForAcceptTerms()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_USER_APPROVAL_FOR_ACCEPT_TERMS);
    }

    public int engine_getWfWifiMarkingRadiusMeters()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_WIFI_MARKING_RADIUS_METERS);
    }

    public int engine_getWfWifiSupportPredefined()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WF_WIFI_SUPPORT_PREDEFINED);
    }

    /**
     * Reads the int entry WIFI_ON_STARTUP, which is distinct from the boolean WEFI_ON_STARTUP read
     * by engine_getWefiOnStartup().
     */
    public int engine_getWiFiOnStartup()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WIFI_ON_STARTUP);
    }

    public int engine_getWifiControllerCustomization()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WIFI_CONTROLLER_CUSTOMIZATION);
    }

    public int engine_getWifiControllerCustomizationCellIdMax()
    {
        // The minimum and maximum cell ids are separate entries; this class does not check that
        // the minimum is at most the maximum.
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WIFI_CONTROLLER_CUSTOMIZATION_CELL_ID_MAX);
    }

    public int engine_getWifiControllerCustomizationCellIdMin()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WIFI_CONTROLLER_CUSTOMIZATION_CELL_ID_MIN);
    }

    public int engine_getWifiControllerCustomizationPlmn()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WIFI_CONTROLLER_CUSTOMIZATION_PLMN);
    }

    public int engine_getWifiOffSecondsAfterExhausted()
    {
        return m_params.getInt(WeFiPrefsDefaultsIntParams.WIFI_OFF_SECONDS_AFTER_EXHAUSTED);
    }

    public long engine_getLastUnseccessfullCrashSent()
    {
        // The only instance long default; the other two long getters below are static.
        return m_params.getLong(WeFiPrefsDefaultsLongParams.LAST_UNSECCESSFULL_CRASH_SENT);
    }

    public static long engine_getInstallTime()
    {
        // Static, so it calls getInstance(), which may build the singleton at this moment and so
        // fix the context that m_params is made with.
        return getInstance().m_params.getLong(WeFiPrefsDefaultsLongParams.INSTALL_TIME);
    }

    public static long engine_getUpgradeTime()
    {
        // Takes the same static path as engine_getInstallTime().
        return getInstance().m_params.getLong(WeFiPrefsDefaultsLongParams.UPGRADE_TIME);
    }

    public String engine_getApSelectCarrierProhibitedSsids()
    {
        // String defaults read their WeFiPrefsDefaultsStringParams entry through getString and
        // return it unchanged, with no splitting or trimming.
        return m_params.getString(WeFiPrefsDefaultsStringParams.AP_SELECT_CARRIER_PROHIBITED_SSIDS);
    }

    public String engine_getAppServerGroup()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.APP_SERVER_GROUP);
    }

    public String engine_getAppServerURL()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.APP_SERVER_URL);
    }

    public String engine_getChangeEnvInUpdate()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.CHANGE_ENV_IN_UPDATE);
    }

    public String engine_getCrashServerUrl()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.CRASH_SERVER_URL);
    }

    public String engine_getDomainId()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.DOMAIN_ID);
    }

    public String engine_getEngineVersion()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.ENGINE_VERSION);
    }

    public String engine_getEnvironmentName()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.ENVIRONMENT_NAME);
    }

    public String engine_getExternalCmList()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.EXTERNAL_CM_LIST);
    }

    public String engine_getFindWiFiExcludedSsids()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.FIND_WIFI_EXCLUDED_SSIDS);
    }

    public String engine_getFindWiFiServerUrl()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.FIND_WIFI_SERVER_URL);
    }

    public String engine_getHomeCarrierName()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.HOME_CARRIER_NAME);
    }

    public InstallationTagSuffix engine_getInstallationTagSuffix()
    {
        // The INSTALLATION_TAG_SUFFIX string is converted by InstallationTagSuffix.fromString; the
        // result for an unknown or null string depends on that type.
        return InstallationTagSuffix.fromString(m_params.getString(WeFiPrefsDefaultsStringParams.INSTALLATION_TAG_SUFFIX));
    }

    public String engine_getMIRemoteActionName()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.MI_REMOTE_ACTION_NAME);
    }

    public String engine_getMarketReferenceUrl()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.MARKET_REFERENCE_URL);
    }

    public String engine_getNotificationSetting()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.NOTIFICATION_SETTING);
    }

    public String engine_getOptInUrl()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.OPT_IN_URL);
    }

    public String[] engine_getPrefsKeysToRemove()
    {
        // The only string default that is split: an entry of "k1, k2" gives [k1, k2], and a null
        // or blank entry gives an empty array.
        return splitList(m_params.getString(WeFiPrefsDefaultsStringParams.PREFS_KEYS_TO_REMOVE));
    }

    public String engine_getProductName()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.PRODUCT_NAME);
    }

    public String engine_getTargetCarrierAliases()
    {
        // Returned as one raw string, unlike engine_getPrefsKeysToRemove().
        return m_params.getString(WeFiPrefsDefaultsStringParams.TARGET_CARRIER_ALIASES);
    }

    public String engine_getWebServerUrl()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.WEB_SERVER_URL);
    }

    public String engine_getWelcomeMessageSsids()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.WELCOME_MESSAGE_SSIDS);
    }

    public String engine_getWfBandwidthUrlStatic()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.WF_BANDWIDTH_URL_STATIC);
    }

    public String engine_getWfFindWiFiSearchType()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.WF_FIND_WIFI_SEARCH_TYPE);
    }

    public String engine_getWfServerId()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.WF_SERVER_ID);
    }

    public String engine_getWfServerTalkPermittedCells()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.WF_SERVER_TALK_PERMITTED_CELLS);
    }

    public String engine_getWfUxtExternalStoragePath()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.WF_UXT_EXTERNAL_STORAGE_PATH);
    }

    public String engine_getWfWifiLookupRadiusMode()
    {
        return m_params.getString(WeFiPrefsDefaultsStringParams.WF_WIFI_LOOKUP_RADIUS_MODE);
    }

    public boolean engine_getDiagnosticMode()
    {
        // Each app-param default has its own accessor on the manager, which is given the
        // WeFiPrefsDefaultsAppParams entry, instead of a typed getX.
        return m_params.getDiagnosticMode(WeFiPrefsDefaultsAppParams.DIAGNOSTIC_MODE);
    }

    public String engine_getDiagnosticModeDuration()
    {
        // The duration comes back as a String; no parsing happens here.
        return m_params.getDiagnosticDuration(WeFiPrefsDefaultsAppParams.DIAGNOSTIC_MODE_DURATION);
    }

    public int engine_getMinimumLogLevel()
    {
        // The only app-param default returned as an int.
        return m_params.getMinimumLogLevel(WeFiPrefsDefaultsAppParams.MINIMUM_LOG_LEVEL);
    }

    public String engine_getStaticInstallationTag()
    {
        // The static installation tag comes back as a String from the app-param accessor; the
        // installation tag key above has no default here.
        return m_params.getStaticInstallationTag(WeFiPrefsDefaultsAppParams.STATIC_INSTALLATION_TAG);
    }
}
