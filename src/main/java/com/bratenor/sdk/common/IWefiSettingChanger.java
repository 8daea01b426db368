/*
 * Declares the read and write accessors for a large set of client settings, mostly getter/setter
 * pairs over int, long, boolean, String and enum values, plus registration of
 * SettingChangeLstnrItf listeners and one generic setProperty entry point keyed by
 * SettingsProperties. Some setters return boolean while others return void, and the interface
 * leaves the meaning of that boolean to the implementation. A number of values are read-only here,
 * among them the version strings, the installation tag, the server provision mode, the domain,
 * server and group ids, and getRemoveFromBlacklistSeconds. The interface itself imposes no order
 * of calls; isReady is the only readiness signal it offers.
 */
package com.bratenor.sdk.common;

public interface IWefiSettingChanger  
{
	/**
	 * A readiness flag only; no method here refuses to run when it returns false, so any guarding
	 * is up to callers and implementations.
	 */
	boolean isReady();
	
	int getMaxProfiles();
	void setMaxProfiles(int maxProfiles);
	
	// controls importance of log entries to be written into log file
	int getMinLogLevel();
	void setMinLogLevel(int minLogLevel);
	
	// log level of CrossSDK logs
	int getRealTimeCrossLogLevel();
	
	/**
	 * The SSIDs are carried as one String, not a collection, so how several SSIDs are separated is
	 * left to the implementation and its callers.
	 */
	String getWelcomeMessageSsids();
	void setWelcomeMessageSsids(String welcomeMessageSsids);
	
	/**
	 * The setter takes a boolean; its getter below uses a get prefix rather than is.
	 */
	void setUseZipedFileLogger(boolean bEnableZip);
	boolean getUseZipedFileLogger();
	
	// if this menu item needs to be removed
	void setEnableQuitMenu(boolean bEnableQuitMenu);
	boolean getEnableQuitMenu();
	
	/**
	 * Kept as a setting so later code can read whether the button was pressed through
	 * isQuitButtonWasPressed.
	 */
	void setQuitButtonWasPressed(boolean bQuitButtonWasPressed);
	boolean isQuitButtonWasPressed();
	
	/**
	 * This stay-connected threshold and the connecting threshold below are separate ints, and
	 * nothing in the interface requires any order between them.
	 */
	public int getMinRssiToRemainConnected();
	public void setMinRssiToRemainConnected(int minRssiToRemainConnected);
	
	public int getMinRssiForConnecting();
	public void setMinRssiForConnecting(int _minRssiForConnecting);
	
	/**
	 * Read-only in this interface; no setter is declared.
	 */
	long getRemoveFromBlacklistSeconds();
	
	/**
	 * Setting that indicates whether WeFi toasts (notifications) are shown 
	 * @return WeFi toast level
	 */
	public WeFiToastLevel getToastsLevel();
	
	/**
	 * Setting that indicates whether WeFi toasts (notifications) are shown 
	 * @param toastsLevel
	 * 
	 */
	public void setToastsLevel (WeFiToastLevel toastsLevel);
	
	
	public String getWefiVersion();
	NotificationPref getNotifPref();
	/**
	 * Stored apart from getServerProvisionClientMode, which has no setter here, so the two
	 * ProvisionClientMode values are independent of each other.
	 */
	void setLastClientModeRequestedByApi(ProvisionClientMode lastClientModeRequestedByApi);
	ProvisionClientMode getLastClientModeRequestedByApi();
	/**
	 * Same pattern as the client-mode pair above: a value last requested through the API, with its
	 * own getter.
	 */
	void setLastBatteryOptRequestedByApi(BatteryOptimizationStatus lastBatteryOptRequestedByApi);
	BatteryOptimizationStatus getLastBatteryOptRequestedByApi();
	ProvisionClientMode getServerProvisionClientMode();
	/**
	 * The interval is a long here, while the traffic-measure timeouts below are ints.
	 */
	long getDebugInfoInterval();
	void setDebugInfoInterval(long debugInfoInterval);
	int getTrafficMeasureTimeoutScreenOn();
	/**
	 * Unlike setDebugInfoInterval, this setter returns a boolean result.
	 */
	boolean setTrafficMeasureTimeoutScreenOn(int _trafficMeasureTimeoutScreenOn);
	int getTrafficMeasureTimeoutScreenOff();
	boolean setTrafficMeasureTimeoutScreenOff(int _trafficMeasureTimeoutScreenOff);
	public String getInstallationTag();
	public String getCrossVersion();
	public String getCurInetNotif();
	public void setCurInetNotif(String _curInetNotif);
	/**
	 * Returns boolean; the matching getter has no is prefix.
	 */
	boolean setBehaviorDataSaveMode(boolean behaviorDataSaveMode);
	boolean getBehaviorDataSaveMode();
	boolean getWfSPOCSettingEnabled();
	void setWfSPOCSettingEnabled(boolean wfSPOCSettingEnabled);
	boolean getWfAutomaticWiFiOnEnabled();
	boolean getWfCarrierAutomaticWiFiOnEnabled();
	int getWfSwitchWiFiOnSuspendMinutesAuto();
	boolean setWfSwitchWiFiOnSuspendMinutesAuto(int automaticWiFiOnTime);
	int getWfSwitchWiFiOffSuspendMinutesAuto();
	boolean setWfSwitchWiFiOffSuspendMinutesAuto(int automaticWiFiOffTime);
	boolean setWfAutomaticWiFiOnEnabled(boolean automaticWiFiOnEnabledId);
	int getWfSwitchWiFiSuspendMinutes();
	boolean setWfSwitchWiFiSuspendMinutes(int _wfSwitchWiFiSuspendMinutes);
	boolean getWfSwitchWiFiFavoriteLocation();
	boolean setWfSwitchWiFiFavoriteLocation(boolean _wfSwitchWiFiFavoriteLocation);
	boolean setWfSwitchWiFiPluggedIn(boolean _wfSwitchWiFiPluggedIn);
	boolean getWfSwitchWiFiPluggedIn();
	void setWfNotifBehaviorRequestSent (boolean _wfNotifBehaviorRequestSent);
	boolean getWfNotifBehaviorRequestSent();
	void setWfNotifUxtFileUploaded (boolean _wfNotifUxtFileUploaded);
	boolean getWfNotifUxtFileUploaded();
	int getWfBehaviorFileAlmostFullPercent();
	boolean setWfBehaviorFileAlmostFullPercent(int behaviorFileAlmostFullPercent);
	int getWfBehaviorFileMaxItems();
	boolean setWfBehaviorFileMaxItems(int behaviorFileMaxItems);
	int getWfBehaviorMaxSeesionMinutes();
	boolean setWfBehaviorMaxSeesionMinutes(int behaviorMaxSessionMinutes);
	long getWfConfidentialCnc();
	/**
	 * A void setter, unlike most of the int setters around it, which return boolean.
	 */
	void setWfForceTalkMinTimeSecs(int _wfForceTalkMinTimeSecs);
	int getWfForceTalkMinTimeSecs();	
	int getWfUxtCreationInterval();
	boolean setWfUxtCreationInterval(int wfUxtCreationInterval);
	boolean getWeFiOnStartup();
	boolean setWeFiOnStartup(boolean weFiOnStartup);
	boolean getWfApproveOpenNetworksEnabled();
	boolean setWfApproveOpenNetworksEnabled(boolean wfApproveOpenNetworksEnabled);
	boolean getSendCrossInternalLogs();
	boolean setSendCrossInternalLogs(boolean sendCrossInternalLogs);
	int getWfWifiMetersFromAutoOff();
	boolean setWfWifiMetersFromAutoOff(int wfWifiMetersFromAutoOffId);
	String getWfWifiLookupRadiusMode();
	void setWfWifiLookupRadiusMode(String wfWifiLookupRadiusMode);
	int getWfWifiLookupRadiusMeters();
	void setWfWifiLookupRadiusMeters(int wfWifiLookupRadiusMeters);
	int getWfWifiMarkingRadiusMeters();
	void setWfWifiMarkingRadiusMeters(int wfWifiMarkingRadiusMeters);
	int getWfWifiWorseMarkAccuracyMeters();
	void setWfWifiWorseMarkAccuracyMeters(int wfWifiWorseMarkAccuracyMeters);
	int getWfWifiWorseLookupAccuracyMeters();
	void setWfWifiWorseLookupAccuracyMeters(int wfWifiWorseLookupAccuracyMeters);
	int getWfWifiSupportPredefined();
	void setWfWifiSupportPredefined(int wfWifiSupportPredefined);
	int getWfWifiNotMovingMeters();
	boolean setWfWifiNotMovingMeters(int notMovingMeters);
	int getWfWifiSecondsAfterExhausted();
	boolean setWfWifiSecondsAfterExhausted(int secondsAfterExhausted);
	int getWfWifiMaxMinutesWiFiOff();
	void setWfWifiMaxMinutesWiFiOff(int _wfWifiMaxMinutesWiFiOff);
	int getWfWifiMinBatteryWhileCharging();
	boolean setWfWifiMinBatteryWhileCharging(int wfWifiMinBatteryWhileCharging);
	int getWfWifiMinBatteryWhileNotCharging();
	boolean setWfWifiMinBatteryWhileNotCharging(int wfWifiMinBatteryWhileNotCharging);
	int getWfWifiNotMovingSeconds();
	boolean setWfWifiNotMovingSeconds(int wfWifiNotMovingSeconds);
	boolean getWifiControl();
	void setWifiControl(boolean wifiControl);	
	/**
	 * Listeners are added and removed as SettingChangeLstnrItf instances; how duplicates or
	 * unregistered instances are treated is decided by the implementation.
	 */
	void addSettingChangeLstnrItf(SettingChangeLstnrItf settingChangeLstnrItf);
	void removeSettingChangeLstnrItf(SettingChangeLstnrItf settingChangeLstnrItf);
	/**
	 * The getter for this flag has no get or is prefix, while its setter returns boolean.
	 */
	boolean playSound();
	boolean setPlaySound(boolean playSound);
	boolean getDiagnosticMode();
	void setDiagnosticMode(boolean diagnosticMode);
	/**
	 * The duration travels as a String, so any numeric parsing or checking of the minutes happens
	 * outside this interface.
	 */
	void setDiagnosticDurationInMinutes(String diagnosticDurationInMinutes);
	String getDiagnosticDurationInMinutes();
	void setShowCredentialsDialog(boolean showCredentialsDialog);
	boolean getShowCredentialsDialog();
	public String getConnectivityServerUrl();
	public String getCrashServerUrl();
	public void setCrashServerUrl(String crashServerUrl);
	public String getConnectivityServerGroup();
	public String getFindWifiServerUrl();
	public void setFindWifiServerUrl(String findWifiServerUrl);
	boolean getShowUGMDialogForUserProfiles();
	void setSendBehaviorFtp(boolean sendBehaviorFtp);
	boolean getSendBehaviorFtp();
	String getDomainId();
	void setWfCarrierCustomization(int wfCarrierCustomization);
	int getWfCarrierCustomization();
	void setWfCarrierCustomizationCellIdMax(int wfCarrierCustomizationCellIdMax);
	int getWfCarrierCustomizationCellIdMax();
	void setWfCarrierCustomizationCellIdMin(int wfCarrierCustomizationCellIdMin);
	int getWfCarrierCustomizationCellIdMin();
	void setWfCarrierCustomizationPlmn(int wfCarrierCustomizationPlmn);
	int getWfCarrierCustomizationPlmn();
	/**
	 * The Detaction spelling is part of the method names, so implementations and callers must
	 * match it exactly.
	 */
	boolean setWfServiceDetactionExtraLogs(boolean wfExtraLogs);
	boolean getWfServiceDetactionExtraLogs();
	
	boolean getWatchDogEnabled();
	void setWatchDogEnable(boolean bWatchDogEnbale);
	
	boolean getWatchDogAlarmEnabled();
	void setWatchDogAlarmEnable(boolean bWatchDogAlarmEnbale);
	
	boolean getShowWakeupWifiDisabledNotif();
	void setshowWakeupWifiDisabledNotif(boolean _wfShowWakeupWifiDisabledNotif);
	
	/**
	 * This Opn pair is distinct from the getWfShowOpenNetworkNotif pair below; nothing in the
	 * interface ties the two values together.
	 */
	public int getWfShowOpnNetworkNotif();
	public boolean setWfShowOpnNetworkNotif(int wfShowOpnNetworkNotif);
	public int getWfShowUgmNotif();
	public boolean setWfShowUgmNotif(int wfShowUgmNotif);
	
	public int getWfShowConnectedWiFiNotif();
	public boolean setWfShowConnectedWiFiNotif(int wfShowConnectedWiFiNotif);
	
	public int getWfShowOpenNetworkNotif();
	public boolean setWfShowOpenNetworkNotif(int wfShowOpenNetworkNotif);
	
	public int getWfShowCaptiveNetworkNotif();
	public boolean setWfShowCaptiveNetworkNotif(int wfShowCaptiveNetworkNotif);
	
	/**
	 * The getter lacks the Wf prefix that its setter setWfTurnWiFiOnStartup carries.
	 */
	TurnWiFiOnPref getTurnWiFiOnStartup();
	boolean setWfTurnWiFiOnStartup(TurnWiFiOnPref turnWiFiOnStartup);
	
	/**
	 * The permitted cells are held as one String; its format is not defined here.
	 */
	void setWfServerTalkPermittedCells(String wfServerTalkPermittedCells);
	String getWfServerTalkPermittedCells();
	
	void setWfBandwidthRssi(int _wfBandwidthRssi);
	int getWfBandwidthRssi();
	
	int getWfClearNotificationInterval();
	boolean setWfClearNotificationInterval(int clearNotificationInterval);
			
	void setWfApSelectCarrierCustomization(int wfApSelectCarrierCustomization);
	int getWfApSelectCarrierCustomization();

	/**
	 * Prohibited SSIDs are likewise a single String rather than a list.
	 */
	void setWfApSelectCarrierProhibitedSsids(String prohibitedSsids);
	String getWfApSelectCarrierProhibitedSsids();
	
	/**
	 * Read through monitorMode and written through setMonitorMode further down.
	 */
	ProvisionClientMode monitorMode();
	
	public String getSocialServerUrl();
	public void setSocialServerUrl(String socialServerUrl);
	
	/**
	 * These setters pair with getConnectivityServerGroup and getConnectivityServerUrl declared
	 * earlier.
	 */
	void setConnectivityServerGroup(String connectivityServerGroup);
	void setConnectivityServerUrl(String connectivityServerUrl);
	String getWfServerId();
	
	
	String getWfUxtExternalStoragePath();
	void setWfUxtExternalStoragePath(String str);
	/**
	 * Paired with the UXT external storage path above; both are plain values with no checks
	 * declared here.
	 */
	boolean getCpUseExternalStorage();
	void setCpUseExternalStorage(boolean b);
	
	String getWfGroupIds();
	
	
	void setMonitorMode(ProvisionClientMode mode);
	
	boolean getDebugInfoSaveExtStorage();
	void setDebugInfoSaveExtStorage(boolean val);
	/**
	 * The status is a bare int with no enum or range stated in the interface.
	 */
	void setDebugInfoStatus(int state); 
	int getDebugInfoStatus();
	// set log level of logs for CrossSDK
	void setCrossLogLevel(int level);
	int getWfServerTalkAlwaysTalk();
	boolean setWfServerTalkAlwaysTalk(int _wfServerTalkAlwaysTalk);
	int getWfServerTalkOnFirstLocation();
	boolean setWfServerTalkOnFirstLocation(int _wfServerTalkOnFirstLocation);
	int getWfServerTalkOnLocationChange();
	boolean setWfServerTalkOnLocationChange(int _wfServerTalkOnLocationChange);
	/**
	 * A second, generic way to write a setting: the SettingsProperties key selects the setting and
	 * the WeFiSettingsData carries the value, alongside the typed setters.
	 */
	boolean setProperty(SettingsProperties property, WeFiSettingsData data);

	/**
	 * Write-only here; no getter for the token is declared.
	 */
	void setFcnToken(String token);

	
}
