/*
 * Exposes the client's settings through the IWefiSettingChanger interface. Getters read values
 * straight from the settings object held by the wrapped WeFiBaseClient. Most setters instead write
 * the new value into one shared WeFiSettingsData and send that object, tagged with a
 * SettingsProperties key, as a SetClientPropertyCallable through the client's
 * executeRemoteRequest. Each of these setters goes through the public setProperty, which adopts
 * its data argument and then calls the private overload that validates initialisation and builds
 * the request. setMonitorMode is the one setter that writes m_client.m_settings directly, and
 * setWfAutomaticWiFiOnEnabled only files an error report.
 */
package com.bratenor.sdk.client;

import com.bratenor.base.BaseLogger;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.NotificationPref;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingChangeLstnrItf;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiToastLevel;
import com.bratenor.util.base.LogChannel;
import com.bratenor.util.infra.log.FlowLogger;

/**
 * Apart from setMonitorMode, no setter here touches m_client.m_settings itself. A getter therefore
 * returns whatever that settings object currently holds, not the value most recently passed to the
 * matching setter.
 */
public class ClientSettingChanger implements IWefiSettingChanger {

    /**
     * Channel logger used for the debug traces in monitorMode, setMonitorMode and
     * setWfApproveOpenNetworksEnabled.
     */
    private static final LogChannel LOG = BaseLogger.getLogger();
    /**
     * Client whose settings are read and through which change requests are executed. It is
     * assigned only in the constructor and may be null, in which case isReady returns false and
     * the getters without a guard throw NullPointerException.
     */
    private WeFiBaseClient m_client;
    /**
     * One data object reused by every sending setter. Each setter sets its own field and sends the
     * whole object, so fields written by earlier calls stay set when later properties are sent.
     * The public setProperty replaces this reference with the caller's object, and later setter
     * calls then write into that object.
     */
    private WeFiSettingsData m_newData = new WeFiSettingsData();

    /**
     * Only stores the reference; nothing is checked here, so passing null gives a changer whose
     * isReady returns false.
     */
    public ClientSettingChanger(WeFiBaseClient client) {
        m_client = client;
    }

    @Override
    public boolean isReady() {
        // Both references must be non-null because most getters dereference m_client.m_settings
        // with no check. For example, a client whose m_settings is still null gives false here,
        // and getMaxProfiles would throw NullPointerException.
        return (m_client != null && m_client.m_settings != null);
    }

    private void setProperty(SettingsProperties pro)
            throws WeFiNotInitializedException, WeFiInvalidClientException{
        // validateInit runs first, so a request is built and handed to executeRemoteRequest only
        // after that check returns without throwing. A null m_client surfaces here as
        // NullPointerException, which neither setProperty overload catches.
        m_client.validateInit();
        // The callable is given the client, the property key and the current m_newData, so the
        // data object must already hold the new value before this line runs; every setter sets the
        // field first and only then calls setProperty.
        SetClientPropertyCallable task = new SetClientPropertyCallable(m_client,pro,m_newData);
        m_client.executeRemoteRequest(task);
    }

    /**
     * @param pro   property to change
     * @param newData WeFiSettingsData with the new value
     * @return  was change successful
     */
    @Override
    public boolean setProperty(SettingsProperties pro, WeFiSettingsData newData) {
        // Starts as true and is cleared only when one of the two checked exceptions is caught. A
        // true result means the request reached executeRemoteRequest without those exceptions, not
        // that the setting has been applied; runtime exceptions pass straight through to the
        // caller.
        boolean res = true;

        // The setters in this class pass m_newData itself, so for them this is a self-assignment.
        // An external caller's object replaces the shared one and is the object that this request
        // and later setter calls use.
        m_newData = newData;

        // Worked trace: setMaxProfiles(5) sets 5 on m_newData, arrives here with MAX_PROFILES,
        // validates, queues a callable carrying the key and the data, and returns true unless
        // validation threw one of the caught exceptions.
        try{
            setProperty(pro);
        }catch (WeFiNotInitializedException e) {
            res = false;
        }
        catch (WeFiInvalidClientException e) {
            res = false;
        }

        return res;
    }

    @Override
    public ProvisionClientMode monitorMode() {
        // getClientMode is read twice, once for the log line and once for the result. With a null
        // client or null settings this throws NullPointerException before anything is logged.
        LOG.ds("ClientSettingsSetter - getMonitorMode = ", m_client.m_settings.getClientMode());
        return m_client.m_settings.getClientMode();
    }

    @Override
    public void setMonitorMode(ProvisionClientMode monMode) {
        // monitorMode() is evaluated as an argument before the assignment below, so the log shows
        // the previous mode; that call also writes its own log line.
        LOG.ds("ClientSettingsSetter - setMonitorMode = ", monMode, " from : ", monitorMode());
        // Writes the settings object directly, with no validateInit and no remote request, so this
        // change takes effect in m_client.m_settings immediately and never goes through
        // executeRemoteRequest.
        m_client.m_settings.setClientMode(monMode);
    }

    @Override
    public boolean getWfApproveOpenNetworksEnabled() {
        return (m_client.m_settings.isApproveOpenNetworks());
    }

    @Override
    public boolean setWfApproveOpenNetworksEnabled(boolean newValue) {
        // The value is logged to both the flow logger and the channel logger before it is stored
        // and sent.
        FlowLogger.i("ClientSettingChanger::setWfApproveOpenNetworksEnabled - newVal=",newValue);
        LOG.ds("setWfApproveOpenNetworksEnabled - newVal=",newValue);
        m_newData.setApproveOpenNetwrorks(newValue);
        setProperty(SettingsProperties.CROSS_WfApproveOpenNetworksEnabled,m_newData);
        // The result of setProperty is not used, and true is returned whether or not an exception
        // was caught. This holds for every boolean setter here that calls setProperty except
        // setWfUxtCreationInterval, setWfClearNotificationInterval and setSendCrossInternalLogs,
        // which return that result.
        return true;
    }

    @Override
    public boolean getWatchDogEnabled() {
        return m_client.m_settings.isWatchdogEnable();
    }

    @Override
    public void setWatchDogEnable(boolean newVal) {
        // This is the shape shared by the void setters: store the value on the shared data object,
        // then send it under the matching key. The caller gets no result either way.
        m_newData.setWatchdogEnable(newVal);
        setProperty(SettingsProperties.WATCHDOG_ENABLED,m_newData);
    }

    @Override
    public boolean getWatchDogAlarmEnabled() {
        return m_client.m_settings.isWatchdogAlarmEnable();
    }

    @Override
    public void setWatchDogAlarmEnable(boolean newVal) {
        m_newData.setWatchdogAlarmEnable(newVal);
        setProperty(SettingsProperties.WATCHDOG_ALARM_ENABLED,m_newData);
    }

    @Override
    public int getMinLogLevel() {
        return Integer.valueOf(m_client.m_settings.getLogLevel());
    }

    @Override
    public void setMinLogLevel(int newMinLevel) {
        // The level is forwarded exactly as given; no range check is made here, so any int,
        // including negative ones, is sent.
        m_newData.setLogLevel(newMinLevel);
        setProperty(SettingsProperties.LOG_LEVEL,m_newData);
    }

    @Override
    public int getRealTimeCrossLogLevel() {
        // Pairs with setCrossLogLevel below; both work on the cross log level, not on the level
        // returned by getMinLogLevel.
        return Integer.valueOf(m_client.m_settings.getCrossLogLevel());
    }

    @Override
    public void setCrossLogLevel(int newMinLevel) {
        m_newData.setCrossLogLevel(newMinLevel);
        setProperty(SettingsProperties.CROSS_LOG_LEVEL,m_newData);
    }

    @Override
    public boolean getCpUseExternalStorage() {
        return m_client.m_settings.isCpUseExternalStorage();
    }

    @Override
    public void setCpUseExternalStorage(boolean useExternal) {
        m_newData.setCpUseExternalStorage(useExternal);
        setProperty(SettingsProperties.CP_USE_EXTERNAL_STORAGE,m_newData);
    }

    @Override
    public int getMaxProfiles() {
        return m_client.m_settings.getMaxProfiles();
    }

    @Override
    public void setMaxProfiles(int maxProfiles) {
        // The count is not checked here, so zero or a negative number is sent unchanged.
        m_newData.setMaxProfiles(maxProfiles);
        setProperty(SettingsProperties.MAX_PROFILES,m_newData);
    }

    @Override
    public boolean getUseZipedFileLogger() {
        return m_client.m_settings.isUseZipedFileLogger();
    }

    @Override
    public void setUseZipedFileLogger(boolean useZip) {
        m_newData.setUseZipedFileLogger(useZip);
        setProperty(SettingsProperties.USE_ZIPPED_FILE_LOGGER,m_newData);
    }

    @Override
    public TurnWiFiOnPref getTurnWiFiOnStartup() {
        return m_client.m_settings.getTurnWifiOn();
    }

    @Override
    public boolean setWfTurnWiFiOnStartup(TurnWiFiOnPref newSetting) {
        // Sent under TURN_WIFI_ON_STARTUP; the getter for this value is getTurnWiFiOnStartup,
        // which reads getTurnWifiOn from the settings object.
        m_newData.setTurnWifiOn(newSetting);
        setProperty(SettingsProperties.TURN_WIFI_ON_STARTUP,m_newData);
        return true;
    }

    @Override
    public String getConnectivityServerUrl() {
        return m_client.m_settings.getConnectivityServerUrl();
    }

    @Override
    public void setConnectivityServerUrl(String connectivyServerUrl) {
        // The URL string is forwarded unchanged; no format check or null check is made, so a null
        // reaches the data object as null.
        m_newData.setConnectivityServerUrl(connectivyServerUrl);
        setProperty(SettingsProperties.CONNECTIVITY_SERVER_URL,m_newData);
    }

    @Override
    public String getConnectivityServerGroup() {
        return m_client.m_settings.getConnectivityServerGroup();
    }

    @Override
    public void setConnectivityServerGroup(String connectivyServerGroup) {
        m_newData.setConnectivityServerGroup(connectivyServerGroup);
        setProperty(SettingsProperties.CONNECTIVITY_SERVER_GROUP,m_newData);
    }

    @Override
    public String getSocialServerUrl() {
        return m_client.m_settings.getSocialServerUrl();
    }

    @Override
    public void setSocialServerUrl(String socialServerUrl) {
        m_newData.setSocialServerUrl(socialServerUrl);
        setProperty(SettingsProperties.SOCIAL_SERVER_URL,m_newData);
    }

    @Override
    public String getCrashServerUrl() {
        return m_client.m_settings.getCrashServerUrl();
    }

    @Override
    public void setCrashServerUrl(String url) {
        m_newData.setCrashServerUrl(url);
        setProperty(SettingsProperties.CRASH_SERVER_URL, m_newData);
    }

    @Override
    public WeFiToastLevel getToastsLevel() {
        // Unlike most getters, this one applies the same guard as isReady and falls back to NONE.
        // It can therefore be called before the client or its settings exist.
        WeFiToastLevel res = WeFiToastLevel.NONE;

        if(m_client != null && m_client.m_settings != null)
            res = m_client.m_settings.getToastsLevel();

        return res;
    }

    @Override
    public void setToastsLevel(WeFiToastLevel level) {

        m_newData.setToastsLevel(level);
        setProperty(SettingsProperties.ENABLE_TOAST,m_newData);

    }

    @Override
    public boolean getDiagnosticMode() {

        // Defaults to false when the client or its settings are missing. getToastsLevel and
        // getEnableQuitMenu use the same guard.
        boolean res = false;

        if(m_client != null && m_client.m_settings != null)
            res = m_client.m_settings.isDiagnosticModeEnable();

        return res;
    }

    @Override
    public void setDiagnosticMode(boolean enable) {

        m_newData.setDiagnosticModeEnable(enable);
        setProperty(SettingsProperties.DIAGNOSTIC_MODE_ENABLE,m_newData);

    }

    @Override
    public String getDiagnosticDurationInMinutes() {
        // The duration is kept as a String and is not parsed here; any numeric interpretation
        // happens in the code that consumes the setting.
        return m_client.m_settings.getDiagnosticDurationInMinutes();
    }

    @Override
    public void setDiagnosticDurationInMinutes(String diagnosticDurationInMinutes) {
        // The string is sent as given, so a non-numeric value is not rejected at this point.
        m_newData.setDiagnosticDurationInMinutes(diagnosticDurationInMinutes);
        setProperty(SettingsProperties.DIAGNOSTIC_DURATION_IN_MINUTES,m_newData);
    }

    @Override
    public String getCurInetNotif() {
        // Returns the raw string that getNotifPref parses as an integer code.
        return m_client.m_settings.getCurInetNotif();
    }

    @Override
    public void setCurInetNotif(String curInetNotif) {

        // getNotifPref reads m_client.m_settings, not this pending data object, so it reflects
        // this call only once the settings object holds the new string.
        m_newData.setCurInetNotif(curInetNotif);
        setProperty(SettingsProperties.CUR_INET_NOTIF,m_newData);
    }

    @Override
    public boolean getWeFiOnStartup() {
        return m_client.m_settings.getWeFiOnStartup();
    }

    @Override
    public boolean setWeFiOnStartup(boolean on) {

        m_newData.setWeFiOnStartup(on);
        // Sent under WEFI_ON_STARTUP and read back through getWeFiOnStartup; the result is always
        // true here.
        setProperty(SettingsProperties.WEFI_ON_STARTUP,m_newData);
        return true;
    }

    @Override
    public boolean playSound() {
        return m_client.m_settings.getPlaySound();
    }

    @Override
    public boolean setPlaySound(boolean newState) {
        m_newData.setPlaySound(newState);
        setProperty(SettingsProperties.PLAY_SOUND,m_newData);
        return true;
    }

    @Override
    public boolean getWfAutomaticWiFiOnEnabled() {
        return m_client.m_settings.getWfAutomaticWiFiOnEnabled();
    }

    @Override
    public boolean setWfAutomaticWiFiOnEnabled(boolean enabled) {

        // This setter neither stores nor sends the value. It only files an error report built from
        // a new Exception and returns true, so m_client.m_settings is left unchanged by this call.
        ErrorReportsMngr.errorReport(new Exception("NOT ALLOWED TO CHANGE BATTERY OPTIMIZATION FROM CLIENT"));

        return true;
    }

    @Override
    public boolean getWfSwitchWiFiFavoriteLocation() {
        return m_client.m_settings.getWfSwitchWiFiFavoriteLocation();
    }

    @Override
    public boolean setWfSwitchWiFiFavoriteLocation(boolean val) {
        m_newData.setWfSwitchWiFiFavoriteLocation(val);
        // This setter and setWfSwitchWiFiPluggedIn below each send one boolean under their own
        // key; setting one does not clear the other, because both fields stay on the shared data
        // object.
        setProperty(SettingsProperties.CROSS_WfSwitchWiFiFavoriteLocation,m_newData);
        return true;
    }

    @Override
    public boolean getWfSwitchWiFiPluggedIn() {
        return m_client.m_settings.getWfSwitchWiFiPluggedIn();
    }

    @Override
    public boolean setWfSwitchWiFiPluggedIn(boolean val) {
        m_newData.setWfSwitchWiFiPluggedIn(val);
        setProperty(SettingsProperties.CROSS_WfSwitchWiFiPluggedIn,m_newData);
        return true;
    }

    @Override
    public int getWfSwitchWiFiSuspendMinutes() {
        return m_client.m_settings.getWfSwitchWiFiSuspendMinutes();
    }

    @Override
    public boolean setWfSwitchWiFiSuspendMinutes(int val) {
        // The minutes value is passed through as given; zero or negative values are not filtered
        // here.
        m_newData.setWfSwitchWiFiSuspendMinutes(val);
        setProperty(SettingsProperties.CROSS_WfSwitchWiFiSuspendMinutes,m_newData);
        return true;
    }

    @Override
    public int getWfSwitchWiFiOnSuspendMinutesAuto() {
        return m_client.m_settings.getWfSwitchWiFiOnSuspendMinutesAuto();
    }

    @Override
    public boolean setWfSwitchWiFiOnSuspendMinutesAuto(int val) {
        // The auto-on and auto-off suspend minutes use separate keys and separate setters, and
        // this class does not relate the two values.
        m_newData.setWfSwitchWiFiOnSuspendMinutesAuto(val);
        setProperty(SettingsProperties.CROSS_WfSwitchWiFiOnSuspendMinutesAuto,m_newData);
        return true;
    }

    @Override
    public boolean getWfSPOCSettingEnabled() {
        return m_client.m_settings.getWfSPOCSettingEnabled();
    }

    @Override
    public void setWfSPOCSettingEnabled(boolean suggestOffload) {
        m_newData.setWfSPOCSettingEnabled(suggestOffload);
        setProperty(SettingsProperties.CROSS_WfSPOCSettingEnabled,m_newData);
    }

    @Override
    public int getWfBehaviorFileMaxItems() {
        return m_client.m_settings.getWfBehaviorFileMaxItems();
    }

    @Override
    public boolean setWfBehaviorFileMaxItems(int val) {
        // The item limit is forwarded unchecked.
        m_newData.setWfBehaviorFileMaxItems(val);
        setProperty(SettingsProperties.CROSS_WfBehaviorFileMaxItems,m_newData);
        return true;
    }

    @Override
    public int getWfBehaviorFileAlmostFullPercent() {
        return m_client.m_settings.getWfBehaviorFileAlmostFullPercent();
    }

    @Override
    public boolean setWfBehaviorFileAlmostFullPercent(int val) {
        // The percent is not range-checked here. For example, 150 would be sent unchanged and is
        // left for the receiving side to handle.
        m_newData.setWfBehaviorFileAlmostFullPercent(val);
        setProperty(SettingsProperties.CROSS_WfBehaviorFileAlmostFullPercent,m_newData);
        return true;
    }

    @Override
    public int getWfSwitchWiFiOffSuspendMinutesAuto() {
        return m_client.m_settings.getWfSwitchWiFiOffSuspendMinutesAuto();
    }

    @Override
    public boolean setWfSwitchWiFiOffSuspendMinutesAuto(int val) {
        m_newData.setWfSwitchWiFiOffSuspendMinutesAuto(val);
        setProperty(SettingsProperties.CROSS_WfSwitchWiFiOffSuspendMinutesAuto,m_newData);
        return true;
    }

    @Override
    public int getWfWifiNotMovingSeconds() {
        return m_client.m_settings.getWfWifiNotMovingSeconds();
    }

    @Override
    public boolean setWfWifiNotMovingSeconds(int val) {
        // The seconds and meters thresholds for not moving are set by separate calls, each sending
        // the whole data object under its own key.
        m_newData.setWfWifiNotMovingSeconds(val);
        setProperty(SettingsProperties.CROSS_WfWifiNotMovingSeconds,m_newData);
        return true;
    }

    @Override
    public int getWfWifiNotMovingMeters() {
        return m_client.m_settings.getWfWifiNotMovingMeters();
    }

    @Override
    public boolean setWfWifiNotMovingMeters(int val) {
        m_newData.setWfWifiNotMovingMeters(val);
        setProperty(SettingsProperties.CROSS_WfWifiNotMovingMeters,m_newData);
        return true;
    }

    @Override
    public int getWfWifiSecondsAfterExhausted() {
        return m_client.m_settings.getWfWifiSecondsAfterExhausted();
    }

    @Override
    public boolean setWfWifiSecondsAfterExhausted(int val) {
        m_newData.setWfWifiSecondsAfterExhausted(val);
        setProperty(SettingsProperties.CROSS_WfWifiSecondsAfterExhausted,m_newData);
        return true;
    }

    @Override
    public int getWfWifiMinBatteryWhileCharging() {
        return m_client.m_settings.getWfWifiMinBatteryWhileCharging();
    }

    @Override
    public boolean setWfWifiMinBatteryWhileCharging(int val) {
        // The charging and not-charging battery minimums are independent settings. Nothing here
        // checks their order against each other, or checks them against 0 to 100.
        m_newData.setWfWifiMinBatteryWhileCharging(val);
        setProperty(SettingsProperties.CROSS_WfWifiMinBatteryWhileCharging,m_newData);
        return true;
    }

    @Override
    public int getWfWifiMinBatteryWhileNotCharging() {
        return m_client.m_settings.getWfWifiMinBatteryWhileNotCharging();
    }

    @Override
    public boolean setWfWifiMinBatteryWhileNotCharging(int val) {
        m_newData.setWfWifiMinBatteryWhileNotCharging(val);
        setProperty(SettingsProperties.CROSS_WfWifiMinBatteryWhileNotCharging,m_newData);
        return true;
    }

    @Override
    public int getWfWifiMetersFromAutoOff() {
        return m_client.m_settings.getWfWifiMetersFromAutoOff();
    }

    @Override
    public boolean setWfWifiMetersFromAutoOff(int val) {
        m_newData.setWfWifiMetersFromAutoOff(val);
        setProperty(SettingsProperties.CROSS_WfWifiMetersFromAutoOff,m_newData);
        return true;
    }

    @Override
    public int getWfShowOpenNetworkNotif() {
        return m_client.m_settings.getWfShowOpenNetworkNotif();
    }

    @Override
    public boolean setWfShowOpenNetworkNotif(int toShow) {
        // This setter and setWfShowOpnNetworkNotif use different data-object setters and different
        // keys (SHOW_OPEN_NETWORK_NOTIF and SHOW_OPN_NETWORK_NOTIF), so each needs its own call.
        m_newData.setWfShowOpenNetworkNotif(toShow);
        setProperty(SettingsProperties.SHOW_OPEN_NETWORK_NOTIF,m_newData);
        return true;
    }

    @Override
    public int getWfShowOpnNetworkNotif() {
        return m_client.m_settings.getWfShowOpnNetworkNotif();
    }

    @Override
    public boolean setWfShowOpnNetworkNotif(int toShow) {
        m_newData.setWfShowOpnNetworkNotif(toShow);
        setProperty(SettingsProperties.SHOW_OPN_NETWORK_NOTIF,m_newData);
        return true;
    }

    @Override
    public int getWfShowCaptiveNetworkNotif() {
        return m_client.m_settings.getWfShowCaptiveNetworkNotif();
    }

    @Override
    public boolean setWfShowCaptiveNetworkNotif(int toShow) {
        // The int flag is forwarded unchanged; this class gives no meaning to particular values.
        m_newData.setWfShowCaptiveNetworkNotif(toShow);
        setProperty(SettingsProperties.SHOW_CAPTIVE_NETWORK_NOTIF,m_newData);
        return true;
    }

    @Override
    public int getWfShowConnectedWiFiNotif() {
        return m_client.m_settings.getWfShowConnectedWiFiNotif();
    }

    @Override
    public boolean setWfShowConnectedWiFiNotif(int toShow) {
        m_newData.setWfShowConnectedWiFiNotif(toShow);
        setProperty(SettingsProperties.SHOW_CONNECTED_WIFI_NOTIF,m_newData);
        return true;
    }

    @Override
    public int getWfShowUgmNotif() {
        return m_client.m_settings.getWfShowUgmNotif();
    }

    @Override
    public boolean setWfShowUgmNotif(int toShow) {
        m_newData.setWfShowUgmNotif(toShow);
        setProperty(SettingsProperties.SHOW_UGM_NOTIF,m_newData);
        return true;
    }

    @Override
    public boolean getShowUGMDialogForUserProfiles() {
        return m_client.m_settings.getShowUGMDialogForUserProfiles();
    }

    @Override
    public int getWfUxtCreationInterval() {
        return m_client.m_settings.getWfUxtCreationInterval();
    }

    @Override
    public boolean setWfUxtCreationInterval(int minutes) {
        m_newData.setWfUxtCreationInterval(minutes);
        // Unlike most setters, this returns setProperty's result, so false here means validateInit
        // threw one of the two caught exceptions.
        return setProperty(SettingsProperties.UXT_CREATION_INTERVAL, m_newData);
    }

    @Override
    public int getWfClearNotificationInterval() {
        return m_client.m_settings.getWfClearNotificationInterval();
    }

    @Override
    public boolean setWfClearNotificationInterval(int minutes) {
        m_newData.setWfClearNotificationInterval(minutes);
        // Also returns setProperty's result, with the same meaning as in setWfUxtCreationInterval.
        return setProperty(SettingsProperties.CLEAR_NOTIFICATION_INTERVAL, m_newData);
    }

    @Override
    public boolean getShowCredentialsDialog() {
        return m_client.m_settings.getShowCredentialsDialog();
    }

    @Override
    public void setShowCredentialsDialog(boolean toShow)  {
        m_newData.setshowCredentialsDialog(toShow);
        setProperty(SettingsProperties.SHOW_CREDENTIAL_DIALOG,m_newData);
    }

    @Override
    public boolean getEnableQuitMenu() {

        // Same null guard as getDiagnosticMode, returning false when the client or its settings
        // are missing.
        boolean res = false;

        if(m_client != null && m_client.m_settings != null)
            res = m_client.m_settings.getEnableQuitMenu();

        return res;
    }

    @Override
    public void setEnableQuitMenu(boolean newVal) {

        m_newData.setEnableQuitMenu(newVal);
        setProperty(SettingsProperties.ENABLE_QUIT_MENU,m_newData);

    }

    @Override
    public boolean getShowWakeupWifiDisabledNotif() {
        return m_client.m_settings.getShowWakeupWifiDisabledNotif();
    }

    @Override
    public void setshowWakeupWifiDisabledNotif(boolean toShow) {
        m_newData.setShowWakeupWifiDisabledNotif(toShow);
        setProperty(SettingsProperties.SHOW_WAKEUP_WIFI_DISABLED_NOTIF,m_newData);
    }

    @Override
    public int getTrafficMeasureTimeoutScreenOn() {
        return m_client.m_settings.getTrafficMeasureTimeoutScreenOn();
    }

    @Override
    public boolean setTrafficMeasureTimeoutScreenOn(int timeout) {

        // The screen-on and screen-off timeouts use separate keys and are set independently; both
        // setters return true whatever setProperty reports.
        m_newData.setTrafficMeasureTimeoutScreenOn(timeout);
        setProperty(SettingsProperties.TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON,m_newData);
        return true;
    }

    @Override
    public int getTrafficMeasureTimeoutScreenOff() {
        return m_client.m_settings.getTrafficMeasureTimeoutScreenOff();
    }

    @Override
    public boolean setTrafficMeasureTimeoutScreenOff(int timeout) {

        m_newData.setTrafficMeasureTimeoutScreenOff(timeout);
        setProperty(SettingsProperties.TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF,m_newData);
        return true;
    }

    @Override
    public NotificationPref getNotifPref() {

        // Integer.parseInt throws NumberFormatException for a null or non-numeric stored string,
        // and this method does not catch it. Any other integer falls through to DEFAULT_VALUE; for
        // example, "1" gives SHOW_RECOMMENDED_OR_REQUIRED while "3" or "-1" gives DEFAULT_VALUE.
        NotificationPref res;

        // stored value: 0 = always, 1 = recommended or required, 2 = never
        switch (Integer.parseInt(getCurInetNotif())) {
            case 0:
                res = NotificationPref.ALWAYS_SHOW;
                break;
            case 1:
                res = NotificationPref.SHOW_RECOMMENDED_OR_REQUIRED;
                break;
            case 2:
                res = NotificationPref.NEVER_SHOW;
                break;
            // Reached for every parsed integer other than 0, 1 and 2.
            default:
                res = NotificationPref.DEFAULT_VALUE;
                break;
        }

        return res;
    }

    @Override
    public boolean getWfCarrierAutomaticWiFiOnEnabled() {
        return m_client.m_settings.isWfCarrierAutomaticWiFiOnEnabled();
    }

    @Override
    public String getWefiVersion() {
        return m_client.m_settings.getWefiVersion();
    }

    @Override
    public String getCrossVersion() {
        return m_client.m_settings.getCrossVersion();
    }

    @Override
    public boolean isQuitButtonWasPressed() {
        return m_client.m_settings.isQuitButtonWasPressed();
    }

    @Override
    public void setQuitButtonWasPressed(boolean quitButtonWasPressed) {
        // Recorded through the same remote-request path as the other settings rather than being
        // written to m_client.m_settings locally.
        m_newData.setQuitButtonWasPressed(quitButtonWasPressed);
        setProperty(SettingsProperties.QUIT_BUTTON_WAS_PRESSED,m_newData);
    }

    @Override
    public int getWfServerTalkAlwaysTalk() {
        return m_client.m_settings.getWfServerTalkAlwaysTalk();
    }

    @Override
    public boolean setWfServerTalkAlwaysTalk(int serverTalkOverWifi) {

        // The three server-talk values below are each sent under their own key; the int is
        // forwarded unchanged and the result is always true.
        m_newData.setWfServerTalkAlwaysTalk(serverTalkOverWifi);
        setProperty(SettingsProperties.CROSS_WfServerTalkAlwaysTalk,m_newData);
        return true;
    }

    @Override
    public int getWfServerTalkOnLocationChange() {
        return m_client.m_settings.getWfServerTalkOnLocationChange();
    }

    @Override
    public boolean setWfServerTalkOnLocationChange(int serverTalkOnLocationChange) {

        m_newData.setWfServerTalkOnLocationChange(serverTalkOnLocationChange);
        setProperty(SettingsProperties.CROSS_WfServerTalkOnLocationChange,m_newData);

        return true;
    }

    @Override
    public int getWfServerTalkOnFirstLocation() {
        return m_client.m_settings.getWfServerTalkOnFirstLocation();
    }

    @Override
    public boolean setWfServerTalkOnFirstLocation(int serverTalkOnFirstLocation) {

        m_newData.setWfServerTalkOnFirstLocation(serverTalkOnFirstLocation);
        setProperty(SettingsProperties.CROSS_WfServerTalkOnFirstLocation,m_newData);

        return true;
    }

    @Override
    public int getWfBehaviorMaxSeesionMinutes() {
        return m_client.m_settings.getWfBehaviorMaxSeesionMinutes();
    }

    @Override
    public boolean setWfBehaviorMaxSeesionMinutes(int wfBehaviorMaxSeesionMinutes) {

        m_newData.setWfBehaviorMaxSeesionMinutes(wfBehaviorMaxSeesionMinutes);
        setProperty(SettingsProperties.CROSS_WfBehaviorMaxSeesionMinutes,m_newData);

        return true;
    }

    @Override
    public boolean getWfServiceDetactionExtraLogs() {
        return m_client.m_settings.isWfServiceDetactionExtraLogs();
    }

    @Override
    public boolean setWfServiceDetactionExtraLogs(boolean newValue) {

        m_newData.setWfServiceDetactionExtraLogs(newValue);
        setProperty(SettingsProperties.CROSS_WfServiceDetactionExtraLogs,m_newData);

        return true;
    }

    @Override
    public ProvisionClientMode getServerProvisionClientMode() {
        // This reads getServerProvisionClientMode, a different accessor from the getClientMode
        // value that monitorMode returns and setMonitorMode writes.
        return m_client.m_settings.getServerProvisionClientMode();
    }

    @Override
    public long getRemoveFromBlacklistSeconds() {
        return m_client.m_settings.getRemoveFromBlacklistSeconds();
    }

    @Override
    public String getFindWifiServerUrl() {
        return m_client.m_settings.getFindWifiServerUrl();
    }

    @Override
    public void setFindWifiServerUrl(String url) {
        m_newData.setFindWifiServerUrl(url);
        setProperty(SettingsProperties.FIND_WIFI_SERVER_URL,m_newData);
    }

    @Override
    public boolean getSendCrossInternalLogs() {
        return m_client.m_settings.getSendCrossInternalLogs();
    }

    @Override
    public boolean setSendCrossInternalLogs(boolean sendCrossInternalLogs) {

        m_newData.setSendCrossInternalLogs(sendCrossInternalLogs);
        return setProperty(SettingsProperties.SEND_CROSS_INTERNAL_LOGS, m_newData);
    }

    @Override
    public ProvisionClientMode getLastClientModeRequestedByApi() {
        return m_client.m_settings.getLastClientModeRequestedByApi();
    }

    @Override
    public void setLastClientModeRequestedByApi(ProvisionClientMode lastClientModeRequestedByApi) {
        // Sent through the remote-request path under LAST_CLIENT_MODE_REQUESTED_BY_API, unlike
        // setMonitorMode, which writes the client mode directly and calls a different setter on
        // the settings object.
        m_newData.setLastClientModeRequestedByApi(lastClientModeRequestedByApi);
        setProperty(SettingsProperties.LAST_CLIENT_MODE_REQUESTED_BY_API,m_newData);
    }

    @Override
    public BatteryOptimizationStatus getLastBatteryOptRequestedByApi() {
        return m_client.m_settings.getLastBatteryOptRequestedByApi();
    }

    @Override
    public void setLastBatteryOptRequestedByApi(BatteryOptimizationStatus lastBatteryOptRequestedByApi) {
        // The status enum is stored on the shared data object and sent under
        // LAST_OPTIMIZE_BATTERY_REQUESTED_BY_API.
        m_newData.setLastBatteryOptRequestedByApi(lastBatteryOptRequestedByApi);
        setProperty(SettingsProperties.LAST_OPTIMIZE_BATTERY_REQUESTED_BY_API,m_newData);
    }

    @Override
    public String getWelcomeMessageSsids() {
        return m_client.m_settings.getWelcomeMessageSsids();
    }

    @Override
    public void setWelcomeMessageSsids(String ssids) {
        // The SSIDs travel as one string; nothing here splits or validates the list.
        m_newData.setWelcomeMessageSsids(ssids);
        setProperty(SettingsProperties.WELCOME_MESSAGE_SSIDS,m_newData);
    }

    @Override
    public int getWfWifiWorseLookupAccuracyMeters() {
        return m_client.m_settings.getWfWifiWorseLookupAccuracyMeters();
    }

    @Override
    public void setWfWifiWorseLookupAccuracyMeters(int wfWifiWorseLookupAccuracyMeters) {
        m_newData.setWfWifiWorseLookupAccuracyMeters(wfWifiWorseLookupAccuracyMeters);
        setProperty(SettingsProperties.CROSS_WfWifiWorseLookupAccuracyMeters,m_newData);
    }

    @Override
    public int getWfWifiMarkingRadiusMeters() {
        return m_client.m_settings.getWfWifiMarkingRadiusMeters();
    }

    @Override
    public void setWfWifiMarkingRadiusMeters(int wfWifiMarkingRadiusMeters) {
        m_newData.setWfWifiMarkingRadiusMeters(wfWifiMarkingRadiusMeters);
        setProperty(SettingsProperties.CROSS_WfWifiMarkingRadiusMeters,m_newData);
    }

    @Override
    public String getWfWifiLookupRadiusMode() {
        return m_client.m_settings.getWfWifiLookupRadiusMode();
    }

    @Override
    public void setWfWifiLookupRadiusMode(String wfWifiLookupRadiusMode) {
        // The mode is a free-form string forwarded as given; the radius in meters is set
        // separately through setWfWifiLookupRadiusMeters.
        m_newData.setWfWifiLookupRadiusMode(wfWifiLookupRadiusMode);
        setProperty(SettingsProperties.CROSS_WfWifiLookupRadiusMode,m_newData);
    }

    @Override
    public int getWfWifiLookupRadiusMeters() {
        return m_client.m_settings.getWfWifiLookupRadiusMeters();
    }

    @Override
    public void setWfWifiLookupRadiusMeters(int wfWifiLookupRadiusMeters) {
        m_newData.setWfWifiLookupRadiusMeters(wfWifiLookupRadiusMeters);
        setProperty(SettingsProperties.CROSS_WfWifiLookupRadiusMeters,m_newData);
    }

    @Override
    public int getWfWifiSupportPredefined() {
        return m_client.m_settings.getWfWifiSupportPredefined();
    }

    @Override
    public void setWfWifiSupportPredefined(int wfWifiSupportPredefined) {
        m_newData.setWfWifiSupportPredefined(wfWifiSupportPredefined);
        setProperty(SettingsProperties.CROSS_WfWifiSupportPredefined,m_newData);
    }

    @Override
    public int getWfBandwidthRssi() {
        return m_client.m_settings.getWfBandwidthRssi();
    }

    @Override
    public void setWfBandwidthRssi(int wfBandwidthRssi) {
        m_newData.setWfBandwidthRssi(wfBandwidthRssi);
        // The RSSI threshold is a plain int forwarded as given, with no range check.
        setProperty(SettingsProperties.CROSS_WfBandwidthRssi,m_newData);
    }

    @Override
    public int getWfWifiWorseMarkAccuracyMeters() {
        return m_client.m_settings.getWfWifiWorseMarkAccuracyMeters();
    }

    @Override
    public void setWfWifiWorseMarkAccuracyMeters(int wfWifiWorseMarkAccuracyMeters) {
        m_newData.setWfWifiWorseMarkAccuracyMeters(wfWifiWorseMarkAccuracyMeters);
        setProperty(SettingsProperties.CROSS_WfWifiWorseMarkAccuracyMeters,m_newData);
    }

    @Override
    public int getWfWifiMaxMinutesWiFiOff() {
        return m_client.m_settings.getWfWifiMaxMinutesWiFiOff();
    }

    @Override
    public void setWfWifiMaxMinutesWiFiOff(int WfWifiMaxMinutesWiFiOff) {
        m_newData.setWfWifiMaxMinutesWiFiOff(WfWifiMaxMinutesWiFiOff);
        setProperty(SettingsProperties.CROSS_WfWifiMaxMinutesWiFiOff,m_newData);
    }

    @Override
    public int getWfApSelectCarrierCustomization() {
        return m_client.m_settings.getWfApSelectCarrierCustomization();
    }

    @Override
    public void setWfApSelectCarrierCustomization(int wfApSelectCarrierCustomization) {
        m_newData.setWfApSelectCarrierCustomization(wfApSelectCarrierCustomization);
        setProperty(SettingsProperties.CROSS_WfApSelectCarrierCustomization,m_newData);
    }

    @Override
    public String getWfApSelectCarrierProhibitedSsids() {
        return m_client.m_settings.getWfApSelectCarrierProhibitedSsids();
    }

    @Override
    public void setWfApSelectCarrierProhibitedSsids(String wfApSelectCarrierProhibitedSsids) {
        m_newData.setWfApSelectCarrierProhibitedSsids(wfApSelectCarrierProhibitedSsids);
        setProperty(SettingsProperties.CROSS_WfApSelectCarrierProhibitedSsids,m_newData);
    }

    @Override
    public int getWfForceTalkMinTimeSecs() {
        return m_client.m_settings.getWfForceTalkMinTimeSecs();
    }

    @Override
    public void setWfForceTalkMinTimeSecs(int wfForceTalkMinTimeSecs) {
        m_newData.setWfForceTalkMinTimeSecs(wfForceTalkMinTimeSecs);
        setProperty(SettingsProperties.CROSS_WfForceTalkMinTimeSecs,m_newData);
    }

    @Override
    public int getMinRssiForConnecting() {
        return m_client.m_settings.getMinRssiForConnecting();
    }

    @Override
    public void setMinRssiForConnecting(int minRssiForConnecting) {
        // The connect and remain-connected thresholds are sent separately, and nothing here checks
        // the order of one against the other.
        m_newData.setMinRssiForConnecting(minRssiForConnecting);
        setProperty(SettingsProperties.CROSS_MinRssiForConnecting,m_newData);
    }

    @Override
    public int getMinRssiToRemainConnected() {
        return m_client.m_settings.getMinRssiToRemainConnected();
    }

    @Override
    public void setMinRssiToRemainConnected(int minRssiToRemainConnected) {
        m_newData.setMinRssiToRemainConnected(minRssiToRemainConnected);
        setProperty(SettingsProperties.CROSS_MinRssiToRemainConnected,m_newData);
    }

    @Override
    public int getWfCarrierCustomization() {
        return m_client.m_settings.getWfCarrierCustomization();
    }

    @Override
    public void setWfCarrierCustomization(int wfCarrierCustomization) {
        m_newData.setWfCarrierCustomization(wfCarrierCustomization);
        setProperty(SettingsProperties.CROSS_WfCarrierCustomization,m_newData);
    }

    @Override
    public int getWfCarrierCustomizationPlmn() {
        return m_client.m_settings.getWfCarrierCustomizationPlmn();
    }

    @Override
    public void setWfCarrierCustomizationPlmn(int wfCarrierCustomizationPlmn) {
        m_newData.setWfCarrierCustomizationPlmn(wfCarrierCustomizationPlmn);
        setProperty(SettingsProperties.CROSS_WfCarrierCustomizationPlmn,m_newData);
    }

    @Override
    public int getWfCarrierCustomizationCellIdMin() {
        return m_client.m_settings.getWfCarrierCustomizationCellIdMin();
    }

    @Override
    public void setWfCarrierCustomizationCellIdMin(int wfCarrierCustomizationCellIdMin) {
        // The minimum and maximum cell ids are sent as independent requests; nothing here checks
        // that the minimum does not exceed the maximum.
        m_newData.setWfCarrierCustomizationCellIdMin(wfCarrierCustomizationCellIdMin);
        setProperty(SettingsProperties.CROSS_WfCarrierCustomizationCellIdMin,m_newData);
    }

    @Override
    public int getWfCarrierCustomizationCellIdMax() {
        return m_client.m_settings.getWfCarrierCustomizationCellIdMax();
    }

    @Override
    public void setWfCarrierCustomizationCellIdMax(int wfCarrierCustomizationCellIdMax) {
        m_newData.setWfCarrierCustomizationCellIdMax(wfCarrierCustomizationCellIdMax);
        setProperty(SettingsProperties.CROSS_WfCarrierCustomizationCellIdMax,m_newData);
    }

    @Override
    public String getWfServerTalkPermittedCells() {
        return m_client.m_settings.getWfServerTalkPermittedCells();
    }

    @Override
    public void setWfServerTalkPermittedCells(String wfServerTalkPermittedCells) {
        // The permitted cells travel as one string and are not parsed here.
        m_newData.setWfServerTalkPermittedCells(wfServerTalkPermittedCells);
        setProperty(SettingsProperties.CROSS_WfServerTalkPermittedCells,m_newData);
    }

    @Override
    public boolean getWfNotifBehaviorRequestSent() {
        return m_client.m_settings.getWfNotifBehaviorRequestSent();
    }

    @Override
    public void setWfNotifBehaviorRequestSent(boolean wfNotifBehaviorRequestSent) {
        m_newData.setWfNotifBehaviorRequestSent(wfNotifBehaviorRequestSent);
        setProperty(SettingsProperties.CROSS_WfNotifBehaviorRequestSent,m_newData);
    }

    @Override
    public boolean getSendBehaviorFtp() {
        return m_client.m_settings.getSendBehaviorFtp();
    }

    @Override
    public void setSendBehaviorFtp(boolean sendBehaviorFtp) {
        m_newData.setSendBehaviorFtp(sendBehaviorFtp);
        setProperty(SettingsProperties.SEND_BEHAVIOR_FTP,m_newData);
    }

    @Override
    public String getWfUxtExternalStoragePath() {
        return m_client.m_settings.getWfUxtExternalStoragePath();
    }

    @Override
    public void setWfUxtExternalStoragePath(String wfUxtExternalStoragePath) {
        m_newData.setWfUxtExternalStoragePath(wfUxtExternalStoragePath);
        setProperty(SettingsProperties.CROSS_WfUxtExternalStoragePath,m_newData);
    }

    @Override
    public boolean getWfNotifUxtFileUploaded() {
        return m_client.m_settings.getWfNotifUxtFileUploaded();
    }

    @Override
    public void setWfNotifUxtFileUploaded(boolean wfNotifUxtFileUploaded) {
        m_newData.setWfNotifUxtFileUploaded(wfNotifUxtFileUploaded);
        setProperty(SettingsProperties.CROSS_WfNotifUxtFileUploaded,m_newData);
    }

    @Override
    public int getDebugInfoStatus() {
        return m_client.m_settings.getDebugInfoStatus();
    }

    @Override
    public void setDebugInfoStatus(int debugInfoStatus) {
        m_newData.setDebugInfoStatus(debugInfoStatus);
        setProperty(SettingsProperties.DEBUG_INFO_STATUS,m_newData);
    }

    @Override
    public long getDebugInfoInterval() {
        return m_client.m_settings.getDebugInfoInterval();
    }

    @Override
    public void setDebugInfoInterval(long debugInfoInterval) {
        // The interval is a long, matching the return type of getDebugInfoInterval.
        m_newData.setDebugInfoInterval(debugInfoInterval);
        setProperty(SettingsProperties.DEBUG_INFO_INTERVAL,m_newData);
    }

    @Override
    public boolean getDebugInfoSaveExtStorage() {
        return m_client.m_settings.getDebugInfoSaveExtStorage();
    }

    @Override
    public void setDebugInfoSaveExtStorage(boolean debugInfoSaveExtStorage) {
        m_newData.setDebugInfoSaveExtStorage(debugInfoSaveExtStorage);
        setProperty(SettingsProperties.DEBUG_INFO_SAVE_EXT_STORAGE,m_newData);
    }

    @Override
    public void  setWifiControl(boolean wifiControl) {
        // Stored through setAllowWifiControl and sent under CROSS_WfAllowWifiControl, following
        // the same store-then-send order as the other setters.
        m_newData.setAllowWifiControl(wifiControl);
        setProperty(SettingsProperties.CROSS_WfAllowWifiControl,m_newData);
    }

    @Override
    public void setFcnToken(String token) {
        // The token string is forwarded as-is through the same request path and is left on the
        // shared data object for later requests.
        m_newData.setFcnToken(token);
        setProperty(SettingsProperties.CROSS_FcnToken,m_newData);
    }


    @Override
    public long getWfConfidentialCnc() {
        return 0;
    }

    @Override
    public String getWfServerId() {
        return "";
    }

    @Override
    public String getWfGroupIds() {
        return "";
    }

    @Override
    public void addSettingChangeLstnrItf(SettingChangeLstnrItf setChLstnr) {
    }

    @Override
    public void removeSettingChangeLstnrItf(SettingChangeLstnrItf setChLstnr) {
    }

    @Override
    public String getDomainId() {
        return "";
    }

    @Override
    public boolean getBehaviorDataSaveMode() {
        return false;
    }

    @Override
    public boolean setBehaviorDataSaveMode(boolean behaviorDataSaveMode) {
        return false;
    }

    @Override
    public String getInstallationTag() {
        return "";
    }

    @Override
    public boolean getWifiControl() {
        return false;
    }
}
