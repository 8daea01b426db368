/*
 * Holds the full set of engine settings as plain fields with one getter and setter each, on top of
 * what WeANDSFSetting carries, and moves them between processes as a Parcelable. A new object
 * starts with Java defaults (null, false, 0) in every field; the service fills all of them, a
 * client only the one it changes. The Parcel constructor hands reading to the inherited
 * readFromParcel, CREATOR wraps that constructor for Android, and toString prints the whole object
 * as JSON through GsonConvert.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The engine settings as the SDK exchanges them: the service sends all of them at init and after
 * every change, and a client sends a change in one property (see SettingsProperties) through the
 * matching field. Fields a sender did not fill keep their defaults. The client mode and the
 * approval of open networks are the ones of WeANDSFSetting.
 */
public class WeFiSettingsData extends WeANDSFSetting implements Parcelable
{
	/**
	 * Like every enum field here, null until a setter or the parcel fills it, so check for null
	 * before switching on it.
	 */
	private ProvisionClientMode        m_serverProvisionClientMode;
	/**
	 * Stored apart from m_serverProvisionClientMode; setting one never touches the other, so the
	 * two may disagree.
	 */
	private ProvisionClientMode        m_lastClientModeRequestedByApi;
	/**
	 * Null until set, like the client-mode fields above.
	 */
	private BatteryOptimizationStatus  m_lastBatteryOptRequestedByApi;
	/**
	 * A long, unlike most numeric settings here, so values past the int range are carried whole.
	 */
	private long                       m_removeFromBlacklistSeconds;
	/**
	 * Version text is stored as given and never parsed here; plain String order would put "4.10"
	 * before "4.9".
	 */
	private String                     m_wefiVersion;
	private String                     m_crossVersion;
	/**
	 * A primitive boolean cannot show whether a sender filled it: false sent on purpose reads the
	 * same as an unfilled field.
	 */
	private boolean                    m_watchdogEnable;
	private boolean                    m_watchdogAlarmEnable;
	/**
	 * Raw int with no range check; any value, negative included, is stored as given.
	 */
	private int                        m_logLevel;
	private int                        m_crossLogLevel;
	private boolean                    m_cpUseExternalStorage;
	/**
	 * Reads 0 in a new object, which is also what a client that did not fill it sends.
	 */
	private int                        m_maxProfiles;
	private boolean                    m_useZipedFileLogger;
	/**
	 * Null when unset, so a receiver cannot tell an omitted value from an explicit null.
	 */
	private TurnWiFiOnPref             m_turnWifiOn;
	/**
	 * The server strings below are not validated; null and empty text pass through unchanged.
	 */
	private String                     m_connectivityServerUrl;
	private String                     m_connectivityServerGroup;
	private String                     m_socialServerUrl;
	private String                     m_crashServerUrl;
	private String                     m_findWifiServerUrl;
	private WeFiToastLevel             m_toastsLevel;
	private boolean                    m_diagnosticModeEnable;
	/**
	 * A duration kept as text, not a number: readers must parse it and cope with null or
	 * non-numeric text.
	 */
	private String                     m_diagnosticDurationInMinutes;
	private String                     m_curInetNotif;
	private boolean                    m_playSound;
	private boolean                    m_quitButtonWasPressed;
	private boolean                    m_weFiOnStartup;
	private boolean                    m_wfAutomaticWiFiOnEnabled;
	private boolean                    m_wfSwitchWiFiFavoriteLocation;
	private boolean                    m_wfSwitchWiFiPluggedIn;
	/**
	 * These three minute counts are independent; setting one never adjusts the others or checks
	 * them against each other.
	 */
	private int                        m_wfSwitchWiFiSuspendMinutes;
	private int                        m_wfSwitchWiFiOnSuspendMinutesAuto;
	private int                        m_wfSwitchWiFiOffSuspendMinutesAuto;
	/**
	 * Independent of m_wfWifiNotMovingMeters; the two are set and stored separately.
	 */
	private int                        m_wfWifiNotMovingSeconds;
	private int                        m_wfWifiNotMovingMeters;
	private int                        m_wfWifiSecondsAfterExhausted;
	/**
	 * Battery thresholds are stored unclamped: nothing here keeps them within 0 to 100 or orders
	 * the charging and not-charging values.
	 */
	private int                        m_wfWifiMinBatteryWhileCharging;
	private int                        m_wfWifiMinBatteryWhileNotCharging;
	private int                        m_wfWifiMetersFromAutoOff;
	private boolean                    m_wfSPOCSettingEnabled;
	private int                        m_wfBehaviorFileMaxItems;
	/**
	 * A percentage only by name; the setter accepts any int, so 150 or -5 is kept as given.
	 */
	private int                        m_wfBehaviorFileAlmostFullPercent;
	private int                        m_wfShowOpenNetworkNotif;
	/**
	 * A separate field from m_wfShowOpenNetworkNotif with its own accessors; writing one never
	 * changes the other.
	 */
	private int                        m_wfShowOpnNetworkNotif;
	private int                        m_wfShowCaptiveNetworkNotif;
	private int                        m_wfShowConnectedWiFiNotif;
	private int                        m_wfShowUgmNotif;
	private boolean                    m_showUGMDialogForUserProfiles;
	/**
	 * Held as a single string that this class never splits or checks.
	 */
	private String                     m_welcomeMessageSsids;
	private int                        m_wfUxtCreationInterval;
	private int                        m_wfClearNotificationInterval;
	private int                        m_trafficMeasureTimeoutScreenOn;
	private int                        m_trafficMeasureTimeoutScreenOff;
	/**
	 * The server-talk values are plain ints with no range; 0 is also what an unfilled field
	 * carries.
	 */
	private int                        m_wfServerTalkAlwaysTalk;
	private int                        m_wfServerTalkOnLocationChange;
	private int                        m_wfServerTalkOnFirstLocation;
	private int                        m_wfBehaviorMaxSeesionMinutes;
	private boolean                    m_wfServiceDetactionExtraLogs;
	private boolean                    m_sendCrossInternalLogs;
	/**
	 * Accuracy and radius values below are stored unchecked, so a negative meter count is kept as
	 * sent.
	 */
	private int                        m_wfWifiWorseLookupAccuracyMeters;
	private int                        m_wfWifiWorseMarkAccuracyMeters;
	private int                        m_wfWifiMarkingRadiusMeters;
	/**
	 * Free text, unlike the enum-typed settings, so any string is accepted, including one no
	 * reader recognises.
	 */
	private String                     m_wfWifiLookupRadiusMode;
	private int                        m_wfWifiLookupRadiusMeters;
	private int                        m_wfWifiSupportPredefined;
	private int                        m_wfBandwidthRssi;
	/**
	 * Stored without a bound; any int is kept.
	 */
	private int                        m_wfWifiMaxMinutesWiFiOff;
	private int                        m_wfApSelectCarrierCustomization;
	private String                     m_wfApSelectCarrierProhibitedSsids;
	private boolean                    m_showCredentialsDialog;
	private boolean                    m_enableQuitMenu;
	private boolean                    m_showWakeupWifiDisabledNotif;
	private boolean                    m_wfCarrierAutomaticWiFiOnEnabled;
	private int                        m_wfForceTalkMinTimeSecs;
	/**
	 * This and m_minRssiToRemainConnected are independent ints; no check keeps one above or below
	 * the other.
	 */
	private int                        m_minRssiForConnecting;
	private int                        m_minRssiToRemainConnected;
	private int                        m_wfCarrierCustomization;
	private int                        m_wfCarrierCustomizationPlmn;
	/**
	 * Minimum and maximum are set separately and never compared, so a minimum above the maximum is
	 * stored as sent.
	 */
	private int                        m_wfCarrierCustomizationCellIdMin;
	private int                        m_wfCarrierCustomizationCellIdMax;
	/**
	 * Kept as one string; the class does not parse it.
	 */
	private String                     m_wfServerTalkPermittedCells;
	private boolean                    m_wfNotifBehaviorRequestSent;
	private boolean                    m_sendBehaviorFtp;
	private String                     m_wfUxtExternalStoragePath;
	private boolean                    m_wfNotifUxtFileUploaded;
	private int                        m_debugInfoStatus;
	/**
	 * A long, like m_removeFromBlacklistSeconds.
	 */
	private long                       m_debugInfoInterval;
	private boolean                    m_debugInfoSaveExtStorage;
	private boolean                    m_allowWifiControl;
	/**
	 * Plain text like every other field; toString includes it in its JSON.
	 */
	private String                     m_fcnToken;

	/**
	 * Leaves every field at its Java default; a client builds one this way and fills only the
	 * property it changes.
	 */
	public WeFiSettingsData()
	{
	}

	/**
	 * Only CREATOR calls this; reading is left to the inherited readFromParcel, so the field order
	 * on the wire is set there, not here.
	 */
	private WeFiSettingsData(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * Returns the stored value, null if no one set it.
	 */
	public ProvisionClientMode getServerProvisionClientMode()
	{
		return m_serverProvisionClientMode;
	}

	/**
	 * Accepts null, which clears the value; no check is made against the other client-mode field.
	 */
	public void setServerProvisionClientMode(ProvisionClientMode serverProvisionClientMode)
	{
		m_serverProvisionClientMode = serverProvisionClientMode;
	}

	public ProvisionClientMode getLastClientModeRequestedByApi()
	{
		return m_lastClientModeRequestedByApi;
	}

	/**
	 * Stores whatever mode the caller passes, null included; the server-side field is untouched.
	 */
	public void setLastClientModeRequestedByApi(ProvisionClientMode lastClientModeRequestedByApi)
	{
		m_lastClientModeRequestedByApi = lastClientModeRequestedByApi;
	}

	/**
	 * Null unless a sender filled it; this class never derives it from other fields.
	 */
	public BatteryOptimizationStatus getLastBatteryOptRequestedByApi()
	{
		return m_lastBatteryOptRequestedByApi;
	}

	public void setLastBatteryOptRequestedByApi(BatteryOptimizationStatus lastBatteryOptRequestedByApi)
	{
		m_lastBatteryOptRequestedByApi = lastBatteryOptRequestedByApi;
	}

	/**
	 * Returns 0 in a new object.
	 */
	public long getRemoveFromBlacklistSeconds()
	{
		return m_removeFromBlacklistSeconds;
	}

	/**
	 * Accepts any long, negative or zero included, without a check.
	 */
	public void setRemoveFromBlacklistSeconds(long removeFromBlacklistSeconds)
	{
		m_removeFromBlacklistSeconds = removeFromBlacklistSeconds;
	}

	public String getWefiVersion()
	{
		return m_wefiVersion;
	}

	public void setWefiVersion(String wefiVersion)
	{
		m_wefiVersion = wefiVersion;
	}

	public String getCrossVersion()
	{
		return m_crossVersion;
	}

	public void setCrossVersion(String crossVersion)
	{
		m_crossVersion = crossVersion;
	}

	public boolean isWatchdogEnable()
	{
		return m_watchdogEnable;
	}

	public void setWatchdogEnable(boolean watchdogEnable)
	{
		m_watchdogEnable = watchdogEnable;
	}

	public boolean isWatchdogAlarmEnable()
	{
		return m_watchdogAlarmEnable;
	}

	public void setWatchdogAlarmEnable(boolean watchdogAlarmEnable)
	{
		m_watchdogAlarmEnable = watchdogAlarmEnable;
	}

	/**
	 * Returns the int as stored; nothing here maps it to a level or bounds it.
	 */
	public int getLogLevel()
	{
		return m_logLevel;
	}

	public void setLogLevel(int logLevel)
	{
		m_logLevel = logLevel;
	}

	public int getCrossLogLevel()
	{
		return m_crossLogLevel;
	}

	public void setCrossLogLevel(int crossLogLevel)
	{
		m_crossLogLevel = crossLogLevel;
	}

	public boolean isCpUseExternalStorage()
	{
		return m_cpUseExternalStorage;
	}

	public void setCpUseExternalStorage(boolean cpUseExternalStorage)
	{
		m_cpUseExternalStorage = cpUseExternalStorage;
	}

	public int getMaxProfiles()
	{
		return m_maxProfiles;
	}

	public void setMaxProfiles(int maxProfiles)
	{
		m_maxProfiles = maxProfiles;
	}

	public boolean isUseZipedFileLogger()
	{
		return m_useZipedFileLogger;
	}

	public void setUseZipedFileLogger(boolean useZipedFileLogger)
	{
		m_useZipedFileLogger = useZipedFileLogger;
	}

	public TurnWiFiOnPref getTurnWifiOn()
	{
		return m_turnWifiOn;
	}

	/**
	 * Stores the enum as given; passing null makes the field read as unset again.
	 */
	public void setTurnWifiOn(TurnWiFiOnPref turnWifiOn)
	{
		m_turnWifiOn = turnWifiOn;
	}

	public String getConnectivityServerUrl()
	{
		return m_connectivityServerUrl;
	}

	/**
	 * Stores the URL text as given; nothing checks its form.
	 */
	public void setConnectivityServerUrl(String connectivityServerUrl)
	{
		m_connectivityServerUrl = connectivityServerUrl;
	}

	public String getConnectivityServerGroup()
	{
		return m_connectivityServerGroup;
	}

	public void setConnectivityServerGroup(String connectivityServerGroup)
	{
		m_connectivityServerGroup = connectivityServerGroup;
	}

	public String getSocialServerUrl()
	{
		return m_socialServerUrl;
	}

	public void setSocialServerUrl(String socialServerUrl)
	{
		m_socialServerUrl = socialServerUrl;
	}

	public String getCrashServerUrl()
	{
		return m_crashServerUrl;
	}

	public void setCrashServerUrl(String crashServerUrl)
	{
		m_crashServerUrl = crashServerUrl;
	}

	public String getFindWifiServerUrl()
	{
		return m_findWifiServerUrl;
	}

	public void setFindWifiServerUrl(String findWifiServerUrl)
	{
		m_findWifiServerUrl = findWifiServerUrl;
	}

	/**
	 * Null in a new object, so callers that pick behaviour from the toast level need a fallback
	 * for null.
	 */
	public WeFiToastLevel getToastsLevel()
	{
		return m_toastsLevel;
	}

	public void setToastsLevel(WeFiToastLevel toastsLevel)
	{
		m_toastsLevel = toastsLevel;
	}

	public boolean isDiagnosticModeEnable()
	{
		return m_diagnosticModeEnable;
	}

	public void setDiagnosticModeEnable(boolean diagnosticModeEnable)
	{
		m_diagnosticModeEnable = diagnosticModeEnable;
	}

	/**
	 * Returns raw text such as "30", which the caller must still parse; null means never set.
	 */
	public String getDiagnosticDurationInMinutes()
	{
		return m_diagnosticDurationInMinutes;
	}

	public void setDiagnosticDurationInMinutes(String diagnosticDurationInMinutes)
	{
		m_diagnosticDurationInMinutes = diagnosticDurationInMinutes;
	}

	public String getCurInetNotif()
	{
		return m_curInetNotif;
	}

	public void setCurInetNotif(String curInetNotif)
	{
		m_curInetNotif = curInetNotif;
	}

	public boolean getPlaySound()
	{
		return m_playSound;
	}

	public void setPlaySound(boolean playSound)
	{
		m_playSound = playSound;
	}

	public boolean isQuitButtonWasPressed()
	{
		return m_quitButtonWasPressed;
	}

	public void setQuitButtonWasPressed(boolean quitButtonWasPressed)
	{
		m_quitButtonWasPressed = quitButtonWasPressed;
	}

	public boolean getWeFiOnStartup()
	{
		return m_weFiOnStartup;
	}

	public void setWeFiOnStartup(boolean weFiOnStartup)
	{
		m_weFiOnStartup = weFiOnStartup;
	}

	public boolean getWfAutomaticWiFiOnEnabled()
	{
		return m_wfAutomaticWiFiOnEnabled;
	}

	public void setWfAutomaticWiFiOnEnabled(boolean wfAutomaticWiFiOnEnabled)
	{
		m_wfAutomaticWiFiOnEnabled = wfAutomaticWiFiOnEnabled;
	}

	public boolean getWfSwitchWiFiFavoriteLocation()
	{
		return m_wfSwitchWiFiFavoriteLocation;
	}

	public void setWfSwitchWiFiFavoriteLocation(boolean wfSwitchWiFiFavoriteLocation)
	{
		m_wfSwitchWiFiFavoriteLocation = wfSwitchWiFiFavoriteLocation;
	}

	public boolean getWfSwitchWiFiPluggedIn()
	{
		return m_wfSwitchWiFiPluggedIn;
	}

	public void setWfSwitchWiFiPluggedIn(boolean wfSwitchWiFiPluggedIn)
	{
		m_wfSwitchWiFiPluggedIn = wfSwitchWiFiPluggedIn;
	}

	/**
	 * Returns the count as stored, 0 when unset; no unit conversion happens here.
	 */
	public int getWfSwitchWiFiSuspendMinutes()
	{
		return m_wfSwitchWiFiSuspendMinutes;
	}

	public void setWfSwitchWiFiSuspendMinutes(int wfSwitchWiFiSuspendMinutes)
	{
		m_wfSwitchWiFiSuspendMinutes = wfSwitchWiFiSuspendMinutes;
	}

	public int getWfSwitchWiFiOnSuspendMinutesAuto()
	{
		return m_wfSwitchWiFiOnSuspendMinutesAuto;
	}

	public void setWfSwitchWiFiOnSuspendMinutesAuto(int wfSwitchWiFiOnSuspendMinutesAuto)
	{
		m_wfSwitchWiFiOnSuspendMinutesAuto = wfSwitchWiFiOnSuspendMinutesAuto;
	}

	public int getWfSwitchWiFiOffSuspendMinutesAuto()
	{
		return m_wfSwitchWiFiOffSuspendMinutesAuto;
	}

	public void setWfSwitchWiFiOffSuspendMinutesAuto(int wfSwitchWiFiOffSuspendMinutesAuto)
	{
		m_wfSwitchWiFiOffSuspendMinutesAuto = wfSwitchWiFiOffSuspendMinutesAuto;
	}

	public int getWfWifiNotMovingSeconds()
	{
		return m_wfWifiNotMovingSeconds;
	}

	public void setWfWifiNotMovingSeconds(int wfWifiNotMovingSeconds)
	{
		m_wfWifiNotMovingSeconds = wfWifiNotMovingSeconds;
	}

	public int getWfWifiNotMovingMeters()
	{
		return m_wfWifiNotMovingMeters;
	}

	public void setWfWifiNotMovingMeters(int wfWifiNotMovingMeters)
	{
		m_wfWifiNotMovingMeters = wfWifiNotMovingMeters;
	}

	public int getWfWifiSecondsAfterExhausted()
	{
		return m_wfWifiSecondsAfterExhausted;
	}

	public void setWfWifiSecondsAfterExhausted(int wfWifiSecondsAfterExhausted)
	{
		m_wfWifiSecondsAfterExhausted = wfWifiSecondsAfterExhausted;
	}

	/**
	 * Returns the threshold as stored; nothing clamps it to a battery range.
	 */
	public int getWfWifiMinBatteryWhileCharging()
	{
		return m_wfWifiMinBatteryWhileCharging;
	}

	public void setWfWifiMinBatteryWhileCharging(int wfWifiMinBatteryWhileCharging)
	{
		m_wfWifiMinBatteryWhileCharging = wfWifiMinBatteryWhileCharging;
	}

	public int getWfWifiMinBatteryWhileNotCharging()
	{
		return m_wfWifiMinBatteryWhileNotCharging;
	}

	public void setWfWifiMinBatteryWhileNotCharging(int wfWifiMinBatteryWhileNotCharging)
	{
		m_wfWifiMinBatteryWhileNotCharging = wfWifiMinBatteryWhileNotCharging;
	}

	public int getWfWifiMetersFromAutoOff()
	{
		return m_wfWifiMetersFromAutoOff;
	}

	public void setWfWifiMetersFromAutoOff(int wfWifiMetersFromAutoOff)
	{
		m_wfWifiMetersFromAutoOff = wfWifiMetersFromAutoOff;
	}

	public boolean getWfSPOCSettingEnabled()
	{
		return m_wfSPOCSettingEnabled;
	}

	public void setWfSPOCSettingEnabled(boolean wfSPOCSettingEnabled)
	{
		m_wfSPOCSettingEnabled = wfSPOCSettingEnabled;
	}

	public int getWfBehaviorFileMaxItems()
	{
		return m_wfBehaviorFileMaxItems;
	}

	public void setWfBehaviorFileMaxItems(int wfBehaviorFileMaxItems)
	{
		m_wfBehaviorFileMaxItems = wfBehaviorFileMaxItems;
	}

	/**
	 * Returns the stored int, which may lie outside 0 to 100.
	 */
	public int getWfBehaviorFileAlmostFullPercent()
	{
		return m_wfBehaviorFileAlmostFullPercent;
	}

	public void setWfBehaviorFileAlmostFullPercent(int wfBehaviorFileAlmostFullPercent)
	{
		m_wfBehaviorFileAlmostFullPercent = wfBehaviorFileAlmostFullPercent;
	}

	/**
	 * Reads only m_wfShowOpenNetworkNotif, never the similarly named m_wfShowOpnNetworkNotif.
	 */
	public int getWfShowOpenNetworkNotif()
	{
		return m_wfShowOpenNetworkNotif;
	}

	public void setWfShowOpenNetworkNotif(int wfShowOpenNetworkNotif)
	{
		m_wfShowOpenNetworkNotif = wfShowOpenNetworkNotif;
	}

	/**
	 * Reads only m_wfShowOpnNetworkNotif.
	 */
	public int getWfShowOpnNetworkNotif()
	{
		return m_wfShowOpnNetworkNotif;
	}

	public void setWfShowOpnNetworkNotif(int wfShowOpnNetworkNotif)
	{
		m_wfShowOpnNetworkNotif = wfShowOpnNetworkNotif;
	}

	public int getWfShowCaptiveNetworkNotif()
	{
		return m_wfShowCaptiveNetworkNotif;
	}

	public void setWfShowCaptiveNetworkNotif(int wfShowCaptiveNetworkNotif)
	{
		m_wfShowCaptiveNetworkNotif = wfShowCaptiveNetworkNotif;
	}

	public int getWfShowConnectedWiFiNotif()
	{
		return m_wfShowConnectedWiFiNotif;
	}

	public void setWfShowConnectedWiFiNotif(int wfShowConnectedWiFiNotif)
	{
		m_wfShowConnectedWiFiNotif = wfShowConnectedWiFiNotif;
	}

	public int getWfShowUgmNotif()
	{
		return m_wfShowUgmNotif;
	}

	public void setWfShowUgmNotif(int wfShowUgmNotif)
	{
		m_wfShowUgmNotif = wfShowUgmNotif;
	}

	public boolean getShowUGMDialogForUserProfiles()
	{
		return m_showUGMDialogForUserProfiles;
	}

	public void setShowUGMDialogForUserProfiles(boolean showUGMDialogForUserProfiles)
	{
		m_showUGMDialogForUserProfiles = showUGMDialogForUserProfiles;
	}

	/**
	 * Returns the whole string; a caller wanting separate SSIDs must split it itself.
	 */
	public String getWelcomeMessageSsids()
	{
		return m_welcomeMessageSsids;
	}

	public void setWelcomeMessageSsids(String welcomeMessageSsids)
	{
		m_welcomeMessageSsids = welcomeMessageSsids;
	}

	public int getWfUxtCreationInterval()
	{
		return m_wfUxtCreationInterval;
	}

	public void setWfUxtCreationInterval(int wfUxtCreationInterval)
	{
		m_wfUxtCreationInterval = wfUxtCreationInterval;
	}

	public int getWfClearNotificationInterval()
	{
		return m_wfClearNotificationInterval;
	}

	public void setWfClearNotificationInterval(int wfClearNotificationInterval)
	{
		m_wfClearNotificationInterval = wfClearNotificationInterval;
	}

	public int getTrafficMeasureTimeoutScreenOn()
	{
		return m_trafficMeasureTimeoutScreenOn;
	}

	public void setTrafficMeasureTimeoutScreenOn(int trafficMeasureTimeoutScreenOn)
	{
		m_trafficMeasureTimeoutScreenOn = trafficMeasureTimeoutScreenOn;
	}

	public int getTrafficMeasureTimeoutScreenOff()
	{
		return m_trafficMeasureTimeoutScreenOff;
	}

	public void setTrafficMeasureTimeoutScreenOff(int trafficMeasureTimeoutScreenOff)
	{
		m_trafficMeasureTimeoutScreenOff = trafficMeasureTimeoutScreenOff;
	}

	public int getWfServerTalkAlwaysTalk()
	{
		return m_wfServerTalkAlwaysTalk;
	}

	public void setWfServerTalkAlwaysTalk(int wfServerTalkAlwaysTalk)
	{
		m_wfServerTalkAlwaysTalk = wfServerTalkAlwaysTalk;
	}

	public int getWfServerTalkOnLocationChange()
	{
		return m_wfServerTalkOnLocationChange;
	}

	public void setWfServerTalkOnLocationChange(int wfServerTalkOnLocationChange)
	{
		m_wfServerTalkOnLocationChange = wfServerTalkOnLocationChange;
	}

	public int getWfServerTalkOnFirstLocation()
	{
		return m_wfServerTalkOnFirstLocation;
	}

	public void setWfServerTalkOnFirstLocation(int wfServerTalkOnFirstLocation)
	{
		m_wfServerTalkOnFirstLocation = wfServerTalkOnFirstLocation;
	}

	public int getWfBehaviorMaxSeesionMinutes()
	{
		return m_wfBehaviorMaxSeesionMinutes;
	}

	public void setWfBehaviorMaxSeesionMinutes(int wfBehaviorMaxSeesionMinutes)
	{
		m_wfBehaviorMaxSeesionMinutes = wfBehaviorMaxSeesionMinutes;
	}

	public boolean isWfServiceDetactionExtraLogs()
	{
		return m_wfServiceDetactionExtraLogs;
	}

	public void setWfServiceDetactionExtraLogs(boolean wfServiceDetactionExtraLogs)
	{
		m_wfServiceDetactionExtraLogs = wfServiceDetactionExtraLogs;
	}

	public boolean getSendCrossInternalLogs()
	{
		return m_sendCrossInternalLogs;
	}

	public void setSendCrossInternalLogs(boolean sendCrossInternalLogs)
	{
		m_sendCrossInternalLogs = sendCrossInternalLogs;
	}

	public int getWfWifiWorseLookupAccuracyMeters()
	{
		return m_wfWifiWorseLookupAccuracyMeters;
	}

	public void setWfWifiWorseLookupAccuracyMeters(int wfWifiWorseLookupAccuracyMeters)
	{
		m_wfWifiWorseLookupAccuracyMeters = wfWifiWorseLookupAccuracyMeters;
	}

	public int getWfWifiWorseMarkAccuracyMeters()
	{
		return m_wfWifiWorseMarkAccuracyMeters;
	}

	public void setWfWifiWorseMarkAccuracyMeters(int wfWifiWorseMarkAccuracyMeters)
	{
		m_wfWifiWorseMarkAccuracyMeters = wfWifiWorseMarkAccuracyMeters;
	}

	public int getWfWifiMarkingRadiusMeters()
	{
		return m_wfWifiMarkingRadiusMeters;
	}

	public void setWfWifiMarkingRadiusMeters(int wfWifiMarkingRadiusMeters)
	{
		m_wfWifiMarkingRadiusMeters = wfWifiMarkingRadiusMeters;
	}

	/**
	 * Returns the free-text mode as stored, possibly null.
	 */
	public String getWfWifiLookupRadiusMode()
	{
		return m_wfWifiLookupRadiusMode;
	}

	public void setWfWifiLookupRadiusMode(String wfWifiLookupRadiusMode)
	{
		m_wfWifiLookupRadiusMode = wfWifiLookupRadiusMode;
	}

	public int getWfWifiLookupRadiusMeters()
	{
		return m_wfWifiLookupRadiusMeters;
	}

	public void setWfWifiLookupRadiusMeters(int wfWifiLookupRadiusMeters)
	{
		m_wfWifiLookupRadiusMeters = wfWifiLookupRadiusMeters;
	}

	public int getWfWifiSupportPredefined()
	{
		return m_wfWifiSupportPredefined;
	}

	public void setWfWifiSupportPredefined(int wfWifiSupportPredefined)
	{
		m_wfWifiSupportPredefined = wfWifiSupportPredefined;
	}

	public int getWfBandwidthRssi()
	{
		return m_wfBandwidthRssi;
	}

	public void setWfBandwidthRssi(int wfBandwidthRssi)
	{
		m_wfBandwidthRssi = wfBandwidthRssi;
	}

	public int getWfWifiMaxMinutesWiFiOff()
	{
		return m_wfWifiMaxMinutesWiFiOff;
	}

	public void setWfWifiMaxMinutesWiFiOff(int wfWifiMaxMinutesWiFiOff)
	{
		m_wfWifiMaxMinutesWiFiOff = wfWifiMaxMinutesWiFiOff;
	}

	public int getWfApSelectCarrierCustomization()
	{
		return m_wfApSelectCarrierCustomization;
	}

	public void setWfApSelectCarrierCustomization(int wfApSelectCarrierCustomization)
	{
		m_wfApSelectCarrierCustomization = wfApSelectCarrierCustomization;
	}

	public String getWfApSelectCarrierProhibitedSsids()
	{
		return m_wfApSelectCarrierProhibitedSsids;
	}

	public void setWfApSelectCarrierProhibitedSsids(String wfApSelectCarrierProhibitedSsids)
	{
		m_wfApSelectCarrierProhibitedSsids = wfApSelectCarrierProhibitedSsids;
	}

	public boolean getShowCredentialsDialog()
	{
		return m_showCredentialsDialog;
	}

	public void setshowCredentialsDialog(boolean showCredentialsDialog)
	{
		m_showCredentialsDialog = showCredentialsDialog;
	}

	public boolean getEnableQuitMenu()
	{
		return m_enableQuitMenu;
	}

	public void setEnableQuitMenu(boolean enableQuitMenu)
	{
		m_enableQuitMenu = enableQuitMenu;
	}

	public boolean getShowWakeupWifiDisabledNotif()
	{
		return m_showWakeupWifiDisabledNotif;
	}

	public void setShowWakeupWifiDisabledNotif(boolean showWakeupWifiDisabledNotif)
	{
		m_showWakeupWifiDisabledNotif = showWakeupWifiDisabledNotif;
	}

	public boolean isWfCarrierAutomaticWiFiOnEnabled()
	{
		return m_wfCarrierAutomaticWiFiOnEnabled;
	}

	public void setWfCarrierAutomaticWiFiOnEnabled(boolean wfCarrierAutomaticWiFiOnEnabled)
	{
		m_wfCarrierAutomaticWiFiOnEnabled = wfCarrierAutomaticWiFiOnEnabled;
	}

	public int getWfForceTalkMinTimeSecs()
	{
		return m_wfForceTalkMinTimeSecs;
	}

	public void setWfForceTalkMinTimeSecs(int wfForceTalkMinTimeSecs)
	{
		m_wfForceTalkMinTimeSecs = wfForceTalkMinTimeSecs;
	}

	/**
	 * Returns the stored int; nothing here compares it with getMinRssiToRemainConnected().
	 */
	public int getMinRssiForConnecting()
	{
		return m_minRssiForConnecting;
	}

	public void setMinRssiForConnecting(int minRssiForConnecting)
	{
		m_minRssiForConnecting = minRssiForConnecting;
	}

	public int getMinRssiToRemainConnected()
	{
		return m_minRssiToRemainConnected;
	}

	public void setMinRssiToRemainConnected(int minRssiToRemainConnected)
	{
		m_minRssiToRemainConnected = minRssiToRemainConnected;
	}

	public int getWfCarrierCustomization()
	{
		return m_wfCarrierCustomization;
	}

	public void setWfCarrierCustomization(int wfCarrierCustomization)
	{
		m_wfCarrierCustomization = wfCarrierCustomization;
	}

	public int getWfCarrierCustomizationPlmn()
	{
		return m_wfCarrierCustomizationPlmn;
	}

	public void setWfCarrierCustomizationPlmn(int wfCarrierCustomizationPlmn)
	{
		m_wfCarrierCustomizationPlmn = wfCarrierCustomizationPlmn;
	}

	/**
	 * Returns the lower bound as stored, without comparing it to the maximum.
	 */
	public int getWfCarrierCustomizationCellIdMin()
	{
		return m_wfCarrierCustomizationCellIdMin;
	}

	public void setWfCarrierCustomizationCellIdMin(int wfCarrierCustomizationCellIdMin)
	{
		m_wfCarrierCustomizationCellIdMin = wfCarrierCustomizationCellIdMin;
	}

	public int getWfCarrierCustomizationCellIdMax()
	{
		return m_wfCarrierCustomizationCellIdMax;
	}

	public void setWfCarrierCustomizationCellIdMax(int wfCarrierCustomizationCellIdMax)
	{
		m_wfCarrierCustomizationCellIdMax = wfCarrierCustomizationCellIdMax;
	}

	/**
	 * Returns the raw string; it is never parsed here.
	 */
	public String getWfServerTalkPermittedCells()
	{
		return m_wfServerTalkPermittedCells;
	}

	public void setWfServerTalkPermittedCells(String wfServerTalkPermittedCells)
	{
		m_wfServerTalkPermittedCells = wfServerTalkPermittedCells;
	}

	public boolean getWfNotifBehaviorRequestSent()
	{
		return m_wfNotifBehaviorRequestSent;
	}

	public void setWfNotifBehaviorRequestSent(boolean wfNotifBehaviorRequestSent)
	{
		m_wfNotifBehaviorRequestSent = wfNotifBehaviorRequestSent;
	}

	public boolean getSendBehaviorFtp()
	{
		return m_sendBehaviorFtp;
	}

	public void setSendBehaviorFtp(boolean sendBehaviorFtp)
	{
		m_sendBehaviorFtp = sendBehaviorFtp;
	}

	/**
	 * Returns the path text as stored; nothing checks that it names a real location.
	 */
	public String getWfUxtExternalStoragePath()
	{
		return m_wfUxtExternalStoragePath;
	}

	public void setWfUxtExternalStoragePath(String wfUxtExternalStoragePath)
	{
		m_wfUxtExternalStoragePath = wfUxtExternalStoragePath;
	}

	public boolean getWfNotifUxtFileUploaded()
	{
		return m_wfNotifUxtFileUploaded;
	}

	public void setWfNotifUxtFileUploaded(boolean wfNotifUxtFileUploaded)
	{
		m_wfNotifUxtFileUploaded = wfNotifUxtFileUploaded;
	}

	public int getDebugInfoStatus()
	{
		return m_debugInfoStatus;
	}

	public void setDebugInfoStatus(int debugInfoStatus)
	{
		m_debugInfoStatus = debugInfoStatus;
	}

	/**
	 * Returns 0 in a new object, like every numeric setting here.
	 */
	public long getDebugInfoInterval()
	{
		return m_debugInfoInterval;
	}

	/**
	 * Accepts any long; 0 is the value of a new object.
	 */
	public void setDebugInfoInterval(long debugInfoInterval)
	{
		m_debugInfoInterval = debugInfoInterval;
	}

	public boolean getDebugInfoSaveExtStorage()
	{
		return m_debugInfoSaveExtStorage;
	}

	public void setDebugInfoSaveExtStorage(boolean debugInfoSaveExtStorage)
	{
		m_debugInfoSaveExtStorage = debugInfoSaveExtStorage;
	}

	public boolean getAllowWifiControl()
	{
		return m_allowWifiControl;
	}

	public void setAllowWifiControl(boolean allowWifiControl)
	{
		m_allowWifiControl = allowWifiControl;
	}

	/**
	 * Returns the token as stored, null until set.
	 */
	public String getFcnToken()
	{
		return m_fcnToken;
	}

	/**
	 * Stores the token as given; it then appears in toString output.
	 */
	public void setFcnToken(String fcnToken)
	{
		m_fcnToken = fcnToken;
	}

	/**
	 * Delegates to GsonConvert.writeToJson, so the text is JSON built from the object rather than
	 * a hand-kept list of fields.
	 */
	@Override
	public String toString()
	{
		return GsonConvert.writeToJson(this);
	}

	/**
	 * Android looks up a public static field named CREATOR to rebuild the object on the receiving
	 * side; it goes through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<WeFiSettingsData> CREATOR = new Parcelable.Creator<WeFiSettingsData>()
	{
		@Override
		public WeFiSettingsData createFromParcel(Parcel in)
		{
			// Each call builds a new object from the parcel's current read position.
			return new WeFiSettingsData(in);
		}

		@Override
		public WeFiSettingsData[] newArray(int size)
		{
			// Returns an array of nulls that Android fills as it reads each element.
			return new WeFiSettingsData[size];
		}
	};
}
