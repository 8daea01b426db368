/*
 * Keeps the engine's settings for an Android app in two stores: a preferences file named
 * engine_prefs_file, read and written through the WfPrefs base class, and the CrossConfig
 * singleton, which many accessors here forward to. When the class is first loaded it installs the
 * global factories and compares the stored version code with the running one. If they differ, it
 * removes listed keys and writes current values back through their setters, so build defaults
 * become stored values. getInstance keeps one shared instance in GlobalFactoriesPool, and
 * setProperty applies one named setting and then notifies the registered listeners. Log levels,
 * diagnostic mode and the zipped file logger are linked, so changing one of them can change the
 * others.
 */
package com.bratenor.engine.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.cross.factories.file.FileFactory;
import com.bratenor.cross.factories.hessian.WeFiHesFactory;
import com.bratenor.cross.factories.net.NetFactory;
import com.bratenor.cross.factories.sqllite.WeFiSqlLiteFactory;
import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.factory.GlobalFactoriesPool;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.SidManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.WfPrefs;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.infra.prefs.WeFiPrefsDefaultsBooleanParams;
import com.bratenor.lang.thrd.ThreadsGlobals;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.InstallationTagSuffix;
import com.bratenor.sdk.common.NotificationPref;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingChangeLstnrItf;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.sdk.common.WeFiAnalyticsEvents;
import com.bratenor.sdk.common.WeFiConnModeReason;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiToastLevel;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.File;
import java.sql.Timestamp;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements EnginePrefsItf on top of WfPrefs. Methods that call getX or setX with a key persist
 * in the engine file. Methods that call CrossConfig.unique() keep nothing in that file. A few
 * others read or write state held by SingleWeFiApp.
 */
public class EnginePrefs extends WfPrefs
    implements
        EnginePrefsItf {
  private static final LoggerWrapper LOG =
      LoggerWrapper.getLogger(LogSection.Engine);
  /**
   * Tag passed to WfLog.Debug by the server URL getters when they log the raw and the rewritten
   * URL side by side.
   */
  private static final String module = "EnginePrefs";
  /**
   * Static, so every instance reports the same moment. It starts at class-load time and is
   * replaced whenever diagnostic mode is switched on, whenever its duration changes while the mode
   * is on, and whenever an instance is built with the mode already on.
   */
  private static Timestamp s_diagnosticActivateTime =
      new Timestamp(WeFiTimeType.currentTimeMillis());
  /**
   * -1 means the level has not been read yet. getMinLogLevel fills it from the file once, and
   * setMinLogLevel overwrites it, so later reads do not touch the file.
   */
  private int m_currMinLogLvl = -1;
  /**
   * Version code stored before this run, read by the static block. 0 means no code was stored. In
   * that case the static block resets several CrossConfig settings, and the Context constructor
   * looks for the EnvChanged file.
   */
  private static int s_oldVersionCode = 0;
  /**
   * Literal key in the engine prefs file; a missing entry reads as false.
   */
  private static final String QUIT_IN_PROGRESS_KEY =
      "QUIT_IN_PROGRESS_KEY";
  /**
   * Held only in memory, so it starts as false in every new instance and process, whatever was set
   * before.
   */
  private boolean m_techAppActive = false;
  /**
   * setProperty iterates over a snapshot of this copy-on-write list, so a listener can add or
   * remove listeners while being notified without breaking the loop. addIfAbsent keeps at most one
   * entry per listener object.
   */
  private final CopyOnWriteArrayList<SettingChangeLstnrItf> m_settingLstnrs = new CopyOnWriteArrayList<> ();
  /**
   * Holds ProvisionClientMode.value() as an int; a missing entry reads back as DONT_CARE.
   */
  private static final String LAST_CLIENT_MODE_REQUESTED_BY_API_KEY =
      "LAST_CLIENT_MODE_REQUESTED_BY_API_KEY";
  /**
   * Holds BatteryOptimizationStatus.value() as an int; a missing entry reads back as DONT_CARE.
   */
  private static final String LAST_BATTERY_OPT_REQUESTED_BY_API_KEY =
      "LAST_BATTERY_OPT_REQUESTED_BY_API_KEY";
  /**
   * A missing entry reads as true, so every run counts as the first one until
   * setFirstRunAfterInstall(false) stores false.
   */
  private static final String FIRST_RUN_AFTER_INSTALL_KEY =
	      "FIRST_RUN_AFTER_INSTALL_KEY";
  private ProvisionClientMode m_serverProvisionClientMode = ProvisionClientMode.DONT_CARE;
  
  /**
   * Milliseconds value; a missing entry reads back as 0.
   */
  private static final String LAST_CLICKSTREAM_READING_TIME_MILLIS =
	      "LAST_CLICKSTREAM_READING_TIME_MILLIS";
  
  /**
   * Holds the dormant end time in the same milliseconds scale as WeFiTimeType.currentTimeMillis. 0
   * or a missing entry means no dormant period is set.
   */
  private static final String DORMANT_END_TIME_KEY = "DORMANT_END_TIME_KEY";

  /**
   * Used only by the static block. It takes the app context from SingleWeFiApp and, unlike the
   * Context constructor, does not do the EnvChanged check or stamp the diagnostic time.
   */
  private EnginePrefs () {
    super (SingleWeFiApp.getInstance ().App ());
    // Logs the part of Object.toString after '@', the hash in hex, so log lines can tell instances
    // apart.
    LOG.ds ("EnginePrefs - instantiated =  instance = "
        + this.toString ().split ("@")[1]);
  }

  /**
   * Built by both getInstance methods on their first call. By then the static block has already
   * run, so s_oldVersionCode holds the code found at class load.
   */
  private EnginePrefs (Context context) {
    super (context);
    
    LOG.ds("EnginePrefs - instantiated =  instance = " + this.toString().split("@")[1] + 
    		" with context " + context);
    // s_oldVersionCode stays 0 when no version code was stored, or when the static block threw
    // before reading it. Only then is the EnvChanged file looked for.
    if (s_oldVersionCode == 0)
    {
	    // The file name is "EnvChanged." followed by the engine version string from
	    // WeFiPrefsDefaults, inside the app's home directory.
	    File envChangedFile = new File (WeFiUtil.getHomeDir (context),
	        getCurrentEnvChangedFileName ());
	    
	    LOG.d ("engine_getChangeEnvInUpdate=true, envChangedFile=", envChangedFile);
	    // When the file exists, the EULA version of the running build is written as the approved
	    // version. This overwrites any value already stored under the approved-EULA key.
	    if (envChangedFile.exists ())
	    {
	      EulaVersion (WeFiVersionManager.getEULAVersion ());
	      LOG.d ("envChangedFile.exists()=true, EulaVersion=", EulaVersion ());
	    }
    }

    // Restarts the diagnostic clock when diagnostic mode is already stored as on, so the duration
    // counts from this instance's creation.
    if (this.getDiagnosticMode ())
    {
      s_diagnosticActivateTime =
          new Timestamp (WeFiTimeType.currentTimeMillis ());
    }
  }

  /**
   * The static block calls this before it builds any instance. CrossLogger is initialized first
   * and CrossConfig.unique() is touched last, after each global factory has been set.
   */
  private static void setAllFactories () {
    CrossLogger.init ();

    // next are setting other factories
    ThreadsGlobals.SetFactory (new WfThreadFactory ());
    WfEncGlobals.SetFactory (new EncFactory ());
    FileGlobals.SetFactory (new FileFactory ());
    WfHesGlobals.SetFactory (new WeFiHesFactory ());
    WfNetGlobals.SetFactory (new NetFactory ());
    TimeGlobals.SetFactory (WeFiTimeFactory.unq ());
    WfSqliteGlobals.SetFactory (new WeFiSqlLiteFactory ());
    // Initialize the Config module
    CrossConfig.unique ();
  }

  /**
   * Joins "EnvChanged." and the engine version with BaseUtilExt.buildStr; the name changes
   * whenever the engine version changes.
   */
  private String getCurrentEnvChangedFileName () {
    return BaseUtilExt.buildStr ("EnvChanged.",
        WeFiPrefsDefaults.getInstance ()
            .engine_getEngineVersion ());
  }

  /**
   * Runs only when the static block sees a version code change. Keys come from WeFiPrefsDefaults
   * and may target either store.
   */
  private void overrideAppPreferences () {
    String[] keysArray =
        WeFiPrefsDefaults.getInstance ()
            .engine_getPrefsKeysToRemove ();
    // An empty array removes nothing. A key that is absent from this file takes the warning branch
    // instead of throwing.
    for (String prefsKeyToRemove : keysArray)
    {
      // The split is at the last slash. For example, "sect/sub/key" calls
      // removeWfConfig("sect/sub", "key") on CrossConfig, while "key" with no slash is removed
      // from this prefs file.
      int keyLastSlashIndex = prefsKeyToRemove.lastIndexOf ('/');
      if (keyLastSlashIndex != -1)
      {
        // This is CROSS data stored we call its remove specific interface for this.
        CrossConfig.unique ().removeWfConfig (
            prefsKeyToRemove.substring (0, keyLastSlashIndex),
            prefsKeyToRemove.substring (keyLastSlashIndex + 1));
      } else if (this.remove (prefsKeyToRemove))
      {
        LOG.i ("EnginePrefs removed preference ", prefsKeyToRemove);
      } else
      {
        LOG.w ("EnginePrefs cannot remove preference ", prefsKeyToRemove);
      }
    }
  }

  static {
    // Runs once per class load. Any Exception is caught below and only logged, so a step that
    // throws leaves the steps after it undone for this load.
    try
    {
      // Must come before any instance is built, because the constructors and getters below reach
      // CrossConfig and the global factories.
      setAllFactories ();

      // This instance lives only inside this block and is not put into GlobalFactoriesPool;
      // getInstance builds its own.
      EnginePrefs prefs = new EnginePrefs ();
      LOG.i ("EnginePrefs instance created: ", prefs.toString ().split ("@")[1]);
      // copies the old preference file into the new one
      SingleWeFiApp.getInstance ().copyOldPreferenceToNewFile (
          "engine_prefs_file.xml");
      // Read after the old engine_prefs_file.xml has been copied, so a code carried over in that
      // file counts. 0 means no code was stored.
      s_oldVersionCode = prefs.getVersionCode ();
      int newVersionCode = WeFiVersionManager.versionCode ();
      LOG.i ("new version code: ", newVersionCode, " old version code: ",
          s_oldVersionCode);

      // A mismatch covers a first install (old code 0), an upgrade, a downgrade, and a code
      // lowered by resetApplicationSettings.
      if (newVersionCode != s_oldVersionCode)
      {

        LOG.i ("new version code: ", newVersionCode, " old version code: ",
            s_oldVersionCode, " - set all preferences");

        // Removes the listed keys first, so the getters in the rewrite below fall back to this
        // build's defaults for those keys.
        prefs.overrideAppPreferences ();
        // Reset server settings to their defaults when no version code was stored.
        if (s_oldVersionCode == 0)
        {
          // Only when no version code was stored: these CrossConfig settings are reset before the
          // rewrite below reads them back.
          CrossConfig.unique ().resetConnectivityServer ();
          CrossConfig.unique ().resetApproveAnyOpenNetwork ();
          CrossConfig.unique ().resetWfServerTalkAlwaysTalk();
          CrossConfig.unique ().resetWfServerTalkOnFirstLocation();
          CrossConfig.unique ().resetWfServerTalkOnLocationChange();
          CrossConfig.unique ().resetFindWiFiWebServer ();
          CrossConfig.unique ().resetFindWiFiSearchType ();
          CrossConfig.unique ().resetTurnWiFiOnStartup ();
        }

        // getNotifPref parses the stored string and maps it to a NotificationPref. Writing back
        // its prefs value as a string normalizes the entry; for example, a stored "7" becomes
        // whatever DEFAULT_VALUE's prefs value is.
        prefs.setCurInetNotif (prefs.getNotifPref ().getPrefsValue () + "");
        // From here on, each line reads the current value (stored, or the default when the key is
        // absent) and writes it back. This pins defaults into the stores, so later builds with
        // different defaults keep what this build showed.
        prefs.EulaVersion (prefs.EulaVersion ());
        prefs.setCampaginID (prefs.getCampaignID ());
        prefs.setInstallationTag (prefs.getStaticInstallationTag ());
        prefs.setChannelID (prefs.getChannelID ());
        prefs.setInstallationCarrier (prefs.getInstallationCarrier ());
        prefs.setUserId(prefs.getUserId());
        prefs.setMaxProfiles(prefs.getMaxProfiles ());

        // The social and crash getters return the URL after
        // WfHttpUtils.ReplaceHostAndBuildUrlBySecurity, so the rewritten form is what gets stored
        // here.
        prefs.setSocialServerUrl (prefs.getSocialServerUrl ());
        prefs.setCrashServerUrl (prefs.getCrashServerUrl ());
        // Writing the measurer flag back also writes behaviour-enabled-locally (1 or 0) to
        // CrossConfig through setMeasurer.
        prefs.setConnectionManager (prefs.getConnectionManager ());
        prefs.setMeasurer (prefs.getMeasurer ());
        prefs.setInstallEventSent (prefs.getInstallEventSent ());

        prefs.setCrashIndicator (prefs.getCrashIndicator ());
        prefs.setUpgradeEventSent (prefs.getUpgradeEventSent ());
        prefs.setWeFiOnStartup (prefs.getWeFiOnStartup ());
        prefs.setPlaySound (prefs.playSound ());
        prefs.setForegroundServiceEnabled (prefs.isForegroundServiceEnabled());
        prefs.setToastsLevel (prefs.getToastsLevel ());
        prefs.setEnableQuitMenu (prefs.getEnableQuitMenu ());
        prefs.setWatchDogEnable (prefs.getWatchDogEnabled ());
        prefs.setWiMaxWasConnected (prefs.getWiMaxWasConnected ());
        // Monitor mode lives in SingleWeFiApp, so this line reads from and writes back to the app
        // object, not this file.
        prefs.setMonitorMode (prefs.monitorMode ());
        // setDiagnosticModeStatus also restamps the diagnostic time when the mode is on, and sets
        // the zipped file logger to the same value.
        prefs.setDiagnosticModeStatus (prefs.getDiagnosticMode ());
        // Writing the duration back restamps the diagnostic clock again when the mode is on.
        prefs.setDiagnosticDurationInMinutes (prefs.getDiagnosticDurationInMinutes ());
        prefs.setSendTopologyOverCell (prefs.getSendTopologyOverCell ());
        prefs.setCpUseExternalStorage (prefs.getCpUseExternalStorage ());
        prefs.setAutomaticWifiOnEnabled (prefs.getAutomaticWifiOnEnabled ());

        prefs.setCurInetNotif (prefs.getCurInetNotif ());
        prefs.setHomeCarrierName(prefs.getDefaultHomeCarrierName());
        prefs.setShowCredentialsDialog(prefs.getShowCredentialsDialog());
        // The zipped-logger flag was just set to the diagnostic flag by setDiagnosticModeStatus at
        // 222, so this writes that value back again.
        prefs.setUseZipedFileLogger(prefs.getUseZipedFileLogger());
        prefs.setQuitButtonWasPressed(prefs.isQuitButtonWasPressed());
        prefs.setshowWakeupWifiDisabledNotif(prefs.getShowWakeupWifiDisabledNotif());
        prefs.setWfShowOpenNetworkNotif (prefs.getWfShowOpenNetworkNotif());
        prefs.setWfShowOpnNetworkNotif (prefs.getWfShowOpnNetworkNotif());
        prefs.setWfShowCaptiveNetworkNotif (prefs.getWfShowCaptiveNetworkNotif ());
        prefs.setWfShowConnectedWiFiNotif (prefs.getWfShowConnectedWiFiNotif ());
        prefs.setWfShowUgmNotif (prefs.getWfShowUgmNotif ());
        prefs.setWfUxtCreationInterval (prefs.getWfUxtCreationInterval ());
        prefs.setWfClearNotificationInterval (prefs.getWfClearNotificationInterval ());
        prefs.setWfServerTalkAlwaysTalk (prefs.getWfServerTalkAlwaysTalk ());
        prefs.setWfServerTalkPermittedCells(prefs.getWfServerTalkPermittedCells());
        prefs.setWfServerTalkOnLocationChange (prefs.getWfServerTalkOnLocationChange ());
        prefs.setWfServerTalkOnFirstLocation (prefs.getWfServerTalkOnFirstLocation ());
        prefs.setWfForceTalkMinTimeSecs(prefs.getWfForceTalkMinTimeSecs ());
        prefs.setTrafficMeasureTimeoutScreenOn(prefs.getTrafficMeasureTimeoutScreenOn());
        prefs.setTrafficMeasureTimeoutScreenOff(prefs.getTrafficMeasureTimeoutScreenOff());
        prefs.setAppTrafficMeasureTimeoutScreenOn(prefs.getAppTrafficMeasureTimeoutScreenOn());
        prefs.setWfServiceDetactionExtraLogs (prefs.getWfServiceDetactionExtraLogs ());
        prefs.setWfBehaviorFileAlmostFullPercent(prefs.getWfBehaviorFileAlmostFullPercent());
        prefs.setWfNotifBehaviorRequestSent(prefs.getWfNotifBehaviorRequestSent());
        prefs.setSendBehaviorFtp(prefs.getSendBehaviorFtp ());
        prefs.setWfNotifUxtFileUploaded(prefs.getWfNotifUxtFileUploaded());

        prefs.setConnectivityServerUrl (prefs
            .getConnectivityServerUrl ());
        prefs.setConnectivityServerGroup (prefs
            .getConnectivityServerGroup ());
        prefs.setFindWifiServerUrl (prefs.getFindWifiServerUrl ());
        prefs.setLastClientModeRequestedByApi (prefs.getLastClientModeRequestedByApi ());
        prefs.setShowUGMDialogForUserProfiles(prefs.getShowUGMDialogForUserProfiles());

        prefs.setWelcomeMessageSsids(prefs.getWelcomeMessageSsids());

        prefs.setSendCrossInternalLogs(prefs.getSendCrossInternalLogs());
        prefs.setHideToastsBlacklist(prefs.getHideToastsBlacklist());
        prefs.setWfSwitchWiFiSuspendMinutes(prefs.getWfSwitchWiFiSuspendMinutes());
        prefs.setWfApproveOpenNetworksEnabled (prefs.getWfApproveOpenNetworksEnabled ());
        prefs.setWfSPOCSettingEnabled (prefs.getWfSPOCSettingEnabled());

        prefs.setWfTurnWiFiOnStartup(prefs.getTurnWiFiOnStartup()); 
        // Unlike its neighbours, this takes the build default from WeFiPrefsDefaults, not the
        // current value, so a stored search type is replaced on every version change.
        prefs.setWfFindWiFiSearchType(WeFiPrefsDefaults.getInstance ()
            .engine_getWfFindWiFiSearchType ());

        prefs.setWfUserApprovalForAcceptTerms(prefs.getWfUserApprovalForAcceptTerms());

        prefs.setWfWifiWorseLookupAccuracyMeters(prefs.getWfWifiWorseLookupAccuracyMeters());
        prefs.setWfWifiWorseMarkAccuracyMeters(prefs.getWfWifiWorseMarkAccuracyMeters());
        prefs.setWfWifiMarkingRadiusMeters(prefs.getWfWifiMarkingRadiusMeters());
        prefs.setWfWifiLookupRadiusMode(prefs.getWfWifiLookupRadiusMode());
        prefs.setWfWifiLookupRadiusMeters(prefs.getWfWifiLookupRadiusMeters());
        prefs.setWfWifiSupportPredefined(prefs.getWfWifiSupportPredefined());
        prefs.setWfCreateExtraVirtualSessions(prefs.getWfCreateExtraVirtualSessions());
        prefs.setWfBandwidthUrlStatic(prefs.getWfBandwidthUrlStatic());
        prefs.setWfBandwidthRssi(prefs.getWfBandwidthRssi());
        prefs.setWfMaxReportedAps(prefs.getWfMaxReportedAps());
        prefs.setWfServerTalkMinInterval(prefs.getWfServerTalkMinInterval());
        prefs.setWfWifiMaxMinutesWiFiOff(prefs.getWfWifiMaxMinutesWiFiOff());

        prefs.setWfApSelectCarrierCustomization(prefs.getWfApSelectCarrierCustomization());
        prefs.setWfApSelectCarrierProhibitedSsids(prefs.getWfApSelectCarrierProhibitedSsids());
        prefs.setMinRssiToRemainConnected(prefs.getMinRssiToRemainConnected());
        prefs.setMinRssiForConnecting(prefs.getMinRssiForConnecting());
        prefs.setWfCarrierCustomization(prefs.getWfCarrierCustomization());
        prefs.setWfCarrierCustomizationPlmn(prefs.getWfCarrierCustomizationPlmn());
        prefs.setWfCarrierCustomizationCellIdMin(prefs.getWfCarrierCustomizationCellIdMin());
        prefs.setWfCarrierCustomizationCellIdMax(prefs.getWfCarrierCustomizationCellIdMax());
        prefs.setPartialDataCollection(prefs.getPartialDataCollection());

        // This will persist version code from now on.
        prefs.setVersionCode ();

        // The version code has already been stored above, so if any following line throws, the
        // next load sees matching codes and skips this whole block. This line writes back the
        // value read from getWfIgnorePlatformLimitations.
        prefs.setWfIgnoreCellNetworkType(prefs.getWfIgnorePlatformLimitations());
        prefs.setWfUxtExternalStoragePath(prefs.getWfUxtExternalStoragePath());
        prefs.setExternalCmList (prefs.getExternalCmList ());
        prefs.setDoScanWhenWifiConnectedScreenOn(prefs.getDoScanWhenWifiConnectedScreenOn());
        
        prefs.setProfileLastUpdateTime(prefs.getProfileLastUpdateTime());
        // The permission-activity don't-show flag is cleared on every version change, whatever it
        // held before.
        prefs.setPrmsnActivityDontShow(false);

      }

      // Runs on every class load, not just on a version change. It pushes the stored minimum level
      // into LoggerWrapper, and setMinLogLevel also writes that level under the cross log level
      // key.
      prefs.setMinLogLevel (prefs.getMinLogLevel ());
      // restore last cross level
      int crossLogLevel = prefs.getPersistentCrossLogLevel ();
      // Because setMinLogLevel at 313 has just written its value to the cross key, the level read
      // at the line above and applied here equals the minimum log level.
      CrossLogger.setLoggingLevel (crossLogLevel);
    } catch (Exception ex)
    {
      // Only logged, so class initialization completes and later getInstance calls still work.
      LOG.e (Log.getStackTraceString (ex));
    }

  }

  /**
   * Returns 0 when no code has been stored, which is the first-install case in the static block.
   */
  private int getVersionCode () {
    return getInt (WeFiPrefsDefaults.engine_getVersionCodeKey (), 0);
  }

  private void setVersionCode () {
    // Stores the running build's code, so the next class load of this build skips the rewrite.
    setInt (WeFiPrefsDefaults.engine_getVersionCodeKey (), WeFiVersionManager.versionCode ());
  }

  @Override
  public void resetApplicationSettings () {
    // Stores one less than the running code so the next class load sees a mismatch and reruns the
    // rewrite. For example, running code 57 stores 56, and next load compares 57 with 56. The old
    // code is not 0, so the first-install CrossConfig resets do not run.
    setInt (WeFiPrefsDefaults.engine_getVersionCodeKey (),
        WeFiVersionManager.versionCode () - 1);
  }

  @Override
  protected String getPrefFileName () {
    // WfPrefs opens the preferences file under this name; changing it points the class at a
    // different, empty file.
    return "engine_prefs_file";
  }

  public static EnginePrefs
      getInstance () {
    // The shared instance is kept as an Object in GlobalFactoriesPool. A null result means nothing
    // has been registered yet.
    Object prefsObj = GlobalFactoriesPool.getEnginePrefFactory ();
    if (prefsObj == null)
    {
      LOG.ds ("Creating EnginePrefs");
      // The first call builds the instance with the app context from SingleWeFiApp and registers
      // it, so later calls in the process get the same object.
      EnginePrefs sp = new EnginePrefs (SingleWeFiApp.getInstance ().App ());
      GlobalFactoriesPool.setEnginePrefFactory (sp);
      LOG.i ("EnginePrefs instance created: ", sp.toString ().split ("@")[1]);
      return sp;
    } else
    {
      LOG.i ("EnginePrefs instance existed: ",
          prefsObj.toString ().split ("@")[1]);
      // Whatever was registered with setEnginePrefFactory must be an EnginePrefs, or this cast
      // throws ClassCastException.
      return (EnginePrefs) prefsObj;
    }
  }

  /**
   * Same as getInstance() except for the context used on the first call. When an instance already
   * exists, the given context is ignored.
   */
  public static EnginePrefs getInstance (Context context) {
    Object prefsObj = GlobalFactoriesPool.getEnginePrefFactory ();
    if (prefsObj == null)
    {
      LOG.ds ("Creating EnginePrefs");
      EnginePrefs sp = new EnginePrefs (context);
      GlobalFactoriesPool.setEnginePrefFactory (sp);
      LOG.i ("EnginePrefs instance created: ", sp.toString ().split ("@")[1]);
      return sp;
    } else
    {
      LOG.i ("EnginePrefs instance existed: ",
          prefsObj.toString ().split ("@")[1]);
      return (EnginePrefs) prefsObj;
    }
  }

  @Override
  public long getlastOptInReportTime () {
    // Returns 0 until setlastOptInReportTime has stored a time.
    return getLong (WeFiPrefsDefaults.engine_getLastOptInReportTimeKey (),
        0);
  }

  @Override
  public void setlastOptInReportTime (long time) {
    setLong (WeFiPrefsDefaults.engine_getLastOptInReportTimeKey (),
        time);
  }

  @Override
  public boolean isReady () {
    // Always true: this class has no asynchronous loading step to wait for.
    return true;
  }

  @Override
  public void addSettingChangeLstnrItf (SettingChangeLstnrItf arg0) {
    // A listener that is already registered is not added again, so it is notified once per
    // setProperty call.
    m_settingLstnrs.addIfAbsent (arg0);
  }

  @Override
  public void removeSettingChangeLstnrItf (SettingChangeLstnrItf arg0) {
    // Removing a listener that was never added leaves the list unchanged.
    m_settingLstnrs.remove (arg0);
  }

  @Override
  public long installTime () {
    // When nothing is stored, returns the install time default from WeFiPrefsDefaults.
    return getLong (WeFiPrefsDefaults.engine_getInstallTimeKey (),
        WeFiPrefsDefaults.engine_getInstallTime ());
  }

  @Override
  public void installTime (long arg0) {
    // Write-once: the value is stored only while installTime() reads 0. For example, with a
    // default of 0, the first call with 1000 stores it and a later call with 2000 does nothing. If
    // the default is not 0, this never writes.
    if (installTime () == 0)
    {
      setLong (WeFiPrefsDefaults.engine_getInstallTimeKey (), arg0);
    }
  }

  @Override
  public long upgradeTime () {
    return getLong (WeFiPrefsDefaults.engine_getUpgradeTimeKey (),
        WeFiPrefsDefaults.engine_getUpgradeTime ());
  }

  @Override
  public void upgradeTime (long arg0) {
    // Unlike installTime, this overwrites on every call.
    setLong (WeFiPrefsDefaults.engine_getUpgradeTimeKey (), arg0);
  }

  /**
   * Stores the one value the property names (the other fields of ud may be stale), then tells the
   * setting listeners (the connection switcher), which act on it and tell the SDK clients.
   */
  @Override
  public boolean setProperty (SettingsProperties sp, WeFiSettingsData ud) {
    // Stores only the field of ud that the enum names, through the matching setter. Several
    // setters also write to CrossConfig or change logging, as their own code shows.
    switch (sp) {
      case CROSS_WfApproveOpenNetworksEnabled: setWfApproveOpenNetworksEnabled(ud.isApproveOpenNetworks()); break;
      case WATCHDOG_ENABLED: setWatchDogEnable(ud.isWatchdogEnable()); break;
      case WATCHDOG_ALARM_ENABLED: setWatchDogAlarmEnable(ud.isWatchdogAlarmEnable()); break;
      case LOG_LEVEL: setMinLogLevel(ud.getLogLevel()); break;
      case CROSS_LOG_LEVEL: setCrossLogLevel(ud.getCrossLogLevel()); break;
      case CP_USE_EXTERNAL_STORAGE: setCpUseExternalStorage(ud.isCpUseExternalStorage()); break;
      case MAX_PROFILES: setMaxProfiles(ud.getMaxProfiles()); break;
      case USE_ZIPPED_FILE_LOGGER: setUseZipedFileLogger(ud.isUseZipedFileLogger()); break;
      case TURN_WIFI_ON_STARTUP: setWfTurnWiFiOnStartup(ud.getTurnWifiOn()); break;
      case CONNECTIVITY_SERVER_URL: setConnectivityServerUrl(ud.getConnectivityServerUrl()); break;
      case CONNECTIVITY_SERVER_GROUP: setConnectivityServerGroup(ud.getConnectivityServerGroup()); break;
      case SOCIAL_SERVER_URL: setSocialServerUrl(ud.getSocialServerUrl()); break;
      case CRASH_SERVER_URL: setCrashServerUrl(ud.getCrashServerUrl()); break;
      case ENABLE_TOAST: setToastsLevel(ud.getToastsLevel()); break;
      case DIAGNOSTIC_MODE_ENABLE: setDiagnosticMode(ud.isDiagnosticModeEnable()); break;
      case DIAGNOSTIC_DURATION_IN_MINUTES: setDiagnosticDurationInMinutes(ud.getDiagnosticDurationInMinutes()); break;
      case CUR_INET_NOTIF: setCurInetNotif(ud.getCurInetNotif()); break;
      case WEFI_ON_STARTUP: setWeFiOnStartup(ud.getWeFiOnStartup()); break;
      case PLAY_SOUND: setPlaySound(ud.getPlaySound()); break;
      case CROSS_WfSwitchWiFiFavoriteLocation: setWfSwitchWiFiFavoriteLocation(ud.getWfSwitchWiFiFavoriteLocation()); break;
      case CROSS_WfSwitchWiFiPluggedIn: setWfSwitchWiFiPluggedIn(ud.getWfSwitchWiFiPluggedIn()); break;
      case CROSS_WfSwitchWiFiSuspendMinutes: setWfSwitchWiFiSuspendMinutes(ud.getWfSwitchWiFiSuspendMinutes()); break;
      case CROSS_WfSwitchWiFiOnSuspendMinutesAuto: setWfSwitchWiFiOnSuspendMinutesAuto(ud.getWfSwitchWiFiOnSuspendMinutesAuto()); break;
      case CROSS_WfSPOCSettingEnabled: setWfSPOCSettingEnabled(ud.getWfSPOCSettingEnabled()); break;
      case CROSS_WfBehaviorFileMaxItems: setWfBehaviorFileMaxItems(ud.getWfBehaviorFileMaxItems()); break;
      case CROSS_WfBehaviorFileAlmostFullPercent: setWfBehaviorFileAlmostFullPercent(ud.getWfBehaviorFileAlmostFullPercent()); break;
      case CROSS_WfSwitchWiFiOffSuspendMinutesAuto: setWfSwitchWiFiOffSuspendMinutesAuto(ud.getWfSwitchWiFiOffSuspendMinutesAuto()); break;
      case CROSS_WfWifiNotMovingSeconds: setWfWifiNotMovingSeconds(ud.getWfWifiNotMovingSeconds()); break;
      case CROSS_WfWifiNotMovingMeters: setWfWifiNotMovingMeters(ud.getWfWifiNotMovingMeters()); break;
      case CROSS_WfWifiSecondsAfterExhausted: setWfWifiSecondsAfterExhausted(ud.getWfWifiSecondsAfterExhausted()); break;
      case CROSS_WfWifiMinBatteryWhileCharging: setWfWifiMinBatteryWhileCharging(ud.getWfWifiMinBatteryWhileCharging()); break;
      case CROSS_WfWifiMinBatteryWhileNotCharging: setWfWifiMinBatteryWhileNotCharging(ud.getWfWifiMinBatteryWhileNotCharging()); break;
      case CROSS_WfWifiMetersFromAutoOff: setWfWifiMetersFromAutoOff(ud.getWfWifiMetersFromAutoOff()); break;
      case SHOW_OPEN_NETWORK_NOTIF: setWfShowOpenNetworkNotif(ud.getWfShowOpenNetworkNotif()); break;
      case SHOW_OPN_NETWORK_NOTIF: setWfShowOpnNetworkNotif(ud.getWfShowOpnNetworkNotif()); break;
      case SHOW_CAPTIVE_NETWORK_NOTIF: setWfShowCaptiveNetworkNotif(ud.getWfShowCaptiveNetworkNotif()); break;
      case SHOW_CONNECTED_WIFI_NOTIF: setWfShowConnectedWiFiNotif(ud.getWfShowConnectedWiFiNotif()); break;
      case SHOW_UGM_NOTIF: setWfShowUgmNotif(ud.getWfShowUgmNotif()); break;
      case UXT_CREATION_INTERVAL: setWfUxtCreationInterval(ud.getWfUxtCreationInterval()); break;
      case CLEAR_NOTIFICATION_INTERVAL: setWfClearNotificationInterval(ud.getWfClearNotificationInterval()); break;
      case SHOW_CREDENTIAL_DIALOG: setShowCredentialsDialog(ud.getShowCredentialsDialog()); break;
      case ENABLE_QUIT_MENU: setEnableQuitMenu(ud.getEnableQuitMenu()); break;
      case SHOW_WAKEUP_WIFI_DISABLED_NOTIF: setshowWakeupWifiDisabledNotif(ud.getShowWakeupWifiDisabledNotif()); break;
      case TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON: setTrafficMeasureTimeoutScreenOn(ud.getTrafficMeasureTimeoutScreenOn()); break;
      case TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF: setTrafficMeasureTimeoutScreenOff(ud.getTrafficMeasureTimeoutScreenOff()); break;
      case QUIT_BUTTON_WAS_PRESSED: setQuitButtonWasPressed(ud.isQuitButtonWasPressed()); break;
      case CROSS_WfServerTalkAlwaysTalk: setWfServerTalkAlwaysTalk(ud.getWfServerTalkAlwaysTalk()); break;
      case CROSS_WfServerTalkOnLocationChange: setWfServerTalkOnLocationChange(ud.getWfServerTalkOnLocationChange()); break;
      case CROSS_WfServerTalkOnFirstLocation: setWfServerTalkOnFirstLocation(ud.getWfServerTalkOnFirstLocation()); break;
      case CROSS_WfBehaviorMaxSeesionMinutes: setWfBehaviorMaxSeesionMinutes(ud.getWfBehaviorMaxSeesionMinutes()); break;
      case CROSS_WfServiceDetactionExtraLogs: setWfServiceDetactionExtraLogs(ud.isWfServiceDetactionExtraLogs()); break;
      case FIND_WIFI_SERVER_URL: setFindWifiServerUrl(ud.getFindWifiServerUrl()); break;
      case SEND_CROSS_INTERNAL_LOGS: setSendCrossInternalLogs(ud.getSendCrossInternalLogs()); break;
      case LAST_CLIENT_MODE_REQUESTED_BY_API: setLastClientModeRequestedByApi(ud.getLastClientModeRequestedByApi()); break;
      case LAST_OPTIMIZE_BATTERY_REQUESTED_BY_API: setLastBatteryOptRequestedByApi(ud.getLastBatteryOptRequestedByApi()); break;
      case WELCOME_MESSAGE_SSIDS: setWelcomeMessageSsids(ud.getWelcomeMessageSsids()); break;
      case CROSS_WfWifiWorseLookupAccuracyMeters: setWfWifiWorseLookupAccuracyMeters(ud.getWfWifiWorseLookupAccuracyMeters()); break;
      case CROSS_WfWifiMarkingRadiusMeters: setWfWifiMarkingRadiusMeters(ud.getWfWifiMarkingRadiusMeters()); break;
      case CROSS_WfWifiLookupRadiusMode: setWfWifiLookupRadiusMode(ud.getWfWifiLookupRadiusMode()); break;
      case CROSS_WfWifiLookupRadiusMeters: setWfWifiLookupRadiusMeters(ud.getWfWifiLookupRadiusMeters()); break;
      case CROSS_WfWifiSupportPredefined: setWfWifiSupportPredefined(ud.getWfWifiSupportPredefined()); break;
      case CROSS_WfBandwidthRssi: setWfBandwidthRssi(ud.getWfBandwidthRssi()); break;
      case CROSS_WfWifiWorseMarkAccuracyMeters: setWfWifiWorseMarkAccuracyMeters(ud.getWfWifiWorseMarkAccuracyMeters()); break;
      case CROSS_WfWifiMaxMinutesWiFiOff: setWfWifiMaxMinutesWiFiOff(ud.getWfWifiMaxMinutesWiFiOff()); break;
      case CROSS_WfApSelectCarrierCustomization: setWfApSelectCarrierCustomization(ud.getWfApSelectCarrierCustomization()); break;
      case CROSS_WfApSelectCarrierProhibitedSsids: setWfApSelectCarrierProhibitedSsids(ud.getWfApSelectCarrierProhibitedSsids()); break;
      case CROSS_WfForceTalkMinTimeSecs: setWfForceTalkMinTimeSecs(ud.getWfForceTalkMinTimeSecs()); break;
      case CROSS_MinRssiForConnecting: setMinRssiForConnecting(ud.getMinRssiForConnecting()); break;
      case CROSS_MinRssiToRemainConnected: setMinRssiToRemainConnected(ud.getMinRssiToRemainConnected()); break;
      case CROSS_WfCarrierCustomization: setWfCarrierCustomization(ud.getWfCarrierCustomization()); break;
      case CROSS_WfCarrierCustomizationPlmn: setWfCarrierCustomizationPlmn(ud.getWfCarrierCustomizationPlmn()); break;
      case CROSS_WfCarrierCustomizationCellIdMin: setWfCarrierCustomizationCellIdMin(ud.getWfCarrierCustomizationCellIdMin()); break;
      case CROSS_WfCarrierCustomizationCellIdMax: setWfCarrierCustomizationCellIdMax(ud.getWfCarrierCustomizationCellIdMax()); break;
      case CROSS_WfServerTalkPermittedCells: setWfServerTalkPermittedCells(ud.getWfServerTalkPermittedCells()); break;
      case CROSS_WfNotifBehaviorRequestSent: setWfNotifBehaviorRequestSent(ud.getWfNotifBehaviorRequestSent()); break;
      case SEND_BEHAVIOR_FTP: setSendBehaviorFtp(ud.getSendBehaviorFtp()); break;
      case CROSS_WfUxtExternalStoragePath: setWfUxtExternalStoragePath(ud.getWfUxtExternalStoragePath()); break;
      case CROSS_WfNotifUxtFileUploaded: setWfNotifUxtFileUploaded(ud.getWfNotifUxtFileUploaded()); break;
      case DEBUG_INFO_STATUS: setDebugInfoStatus(ud.getDebugInfoStatus()); break;
      case DEBUG_INFO_INTERVAL: setDebugInfoInterval(ud.getDebugInfoInterval()); break;
      case DEBUG_INFO_SAVE_EXT_STORAGE: setDebugInfoSaveExtStorage(ud.getDebugInfoSaveExtStorage()); break;
      case CROSS_WfAllowWifiControl: setWifiControl(ud.getAllowWifiControl()); break;
      case CROSS_FcnToken: setFcnToken(ud.getFcnToken()); break;
      // A property with no case stores nothing, but the listeners below are still notified with
      // it.
      default: break;
    }
    // Listeners run after the value is stored, so any getter they call returns the new value. They
    // receive the whole ud, not only the changed field.
    for (SettingChangeLstnrItf lstnr : m_settingLstnrs)
      lstnr.onSettingsChanged (sp, ud);
    // Always returns true, whether or not the property had a case.
    return true;
  }

  @Override
  public NotificationPref getNotifPref () {
    // Parses the stored notification string; a value that is not an integer makes Integer.parseInt
    // throw NumberFormatException.
    int value = Integer.parseInt (getCurInetNotif ());
    switch (value)
    {
      case 0:
        return NotificationPref.ALWAYS_SHOW;
      case 1:
        return NotificationPref.SHOW_RECOMMENDED_OR_REQUIRED;
      case 2:
        return NotificationPref.NEVER_SHOW;
      // Any integer other than 0, 1 or 2, for example 5, maps to DEFAULT_VALUE.
      default:
        return NotificationPref.DEFAULT_VALUE;
    }
  }
  
  @Override
  public String getDiagnosticDurationInMinutes () {
    // The duration is kept as a string; when nothing is stored, the build's diagnostic duration is
    // returned.
    String sValueAsString =
        getString (WeFiPrefsDefaults.engine_getDiagnosticDurationKey (),
            WeFiPrefsDefaults.getInstance ().engine_getDiagnosticModeDuration ());
    return sValueAsString;
  }

  @Override
  public void setDiagnosticDurationInMinutes (String sValue) {
    // Restamps the activation time while diagnostic mode is on, so the new duration counts from
    // now.
    setString (WeFiPrefsDefaults.engine_getDiagnosticDurationKey (), sValue);   
    if(getDiagnosticMode ())
    	s_diagnosticActivateTime = new Timestamp (WeFiTimeType.currentTimeMillis ());
  }

  @Override
  public String getTargetCarrierAliases () {
    // When nothing is stored, falls back to the build's target carrier aliases.
    return getString (
        WeFiPrefsDefaults.engine_getTargetCarrierAliasesKey (),
        WeFiPrefsDefaults.getInstance ().engine_getTargetCarrierAliases ());
  }
  
  @Override
  public void setTargetCarrierAliases (String targetCarrierAliases) {
    setString (WeFiPrefsDefaults.engine_getTargetCarrierAliasesKey (),
        targetCarrierAliases);
  }

  @Override
  public String savedWeFiVer () {
    // Returns an empty string when no version has been saved.
    return getString (WeFiPrefsDefaults.engine_getSavedVersionKey (),
        "");
  }

  @Override
  public void savedWeFiVer (String version) {
    setString (WeFiPrefsDefaults.engine_getSavedVersionKey (), version);

  }

  @Override
  public String getNetworkInterfaceName (WeFiDataConnectionType type) {
    // The key is the connection type's toString, so each type has its own entry; returns null when
    // none was stored for that type.
    return getString (type.toString (), null);
  }

  @Override
  public void setNetworkInterfaceName (WeFiDataConnectionType type, String name) {
    setString (type.toString (), name);
  }

  @Override
  public int EulaVersion () {
    return getInt (
        WeFiPrefsDefaults.engine_getApprovedEulaVersionKey (),
        0, WeFiVersionManager.getEULAVersion ());

  }

  @Override
  public void EulaVersion (int eulaVersion) {
    setInt (WeFiPrefsDefaults.engine_getApprovedEulaVersionKey (),
        eulaVersion);
  }

  @Override
  public void setCurInetNotif (String value) {
    // Stores the integer code as a string; getNotifPref parses it back.
    setString (WeFiPrefsDefaults.engine_getInetNotifKey (), value);
  }

  @Override
  public String getCurInetNotif () {
    // When nothing is stored, returns the build's notification setting string, which getNotifPref
    // must also be able to parse.
    String value =
        getString (WeFiPrefsDefaults.engine_getInetNotifKey (),
            WeFiPrefsDefaults.getInstance ().engine_getNotificationSetting ());
    return value;
  }

  @Override
  public void setCampaginID (int value) {
    setInt (WeFiPrefsDefaults.engine_getCampaignIdKey (), value);
  }

  @Override
  public int getCampaignID () {
    // When nothing is stored, returns the build's no-campaign value.
    int value =
        getInt (WeFiPrefsDefaults.engine_getCampaignIdKey (),
            WeFiPrefsDefaults.getInstance ().engine_getNoCampaign ());
    return value;
  }

  @Override
  public void setInstallationTag (String value) {
    // Null, empty or blank input does not clear the tag. It stores the tag computed by
    // getInstallationTag instead, which is the static tag plus an optional carrier suffix.
    if (value != null && value.trim ().length () > 0)
    {
      setString (WeFiPrefsDefaults.engine_getInstallationTagKey (), value);
    } else
    {
      setString (WeFiPrefsDefaults.engine_getInstallationTagKey (),
          getInstallationTag ());
    }
  }

  @Override
  public void setStaticInstallationTag (String value) {

    // Null, empty or blank input is ignored, and the previous static tag stays.
    if (value != null && value.trim ().length () > 0)
    {
      setString (WeFiPrefsDefaults.engine_getStaticInstallationTagKey (),
          value);
    }
  }

  private String getStaticInstallationTag () {
    // When nothing is stored, returns the build's static installation tag.
    String value =
        getString (
            WeFiPrefsDefaults.engine_getStaticInstallationTagKey (),
            WeFiPrefsDefaults.getInstance ().engine_getStaticInstallationTag ());
    return value;
  }

  @Override
  public String getInstallationTag () {
    // The result is built from the static tag each time and is not cached or stored.
    StringBuilder sb = new StringBuilder (getStaticInstallationTag ());
    InstallationTagSuffix installationTagSuffix =
        WeFiPrefsDefaults.getInstance ().engine_getInstallationTagSuffix ();

    // Only the HOME_CARRIER suffix adds anything. For example, static tag "tag" and operator
    // essence "abc" give "tag_abc", while an empty essence gives "tag".
    if (installationTagSuffix.equals (InstallationTagSuffix.HOME_CARRIER))
    {
      String homeCarrier =
          SidManager.getOperatorNameEssence (OsObjects.factory ()
              .cellCmds ().getSimOperatorName ());
      if (!TextUtils.isEmpty (homeCarrier))
      {
        sb.append ("_");
        sb.append (homeCarrier);
      }
    }

    return sb.toString ();
  }

  @Override
  public void setChannelID (int value) {
    setInt (WeFiPrefsDefaults.engine_getChannelIdKey (), value);
  }

  @Override
  public int getChannelID () {
    // When nothing is stored, returns the build's no-channel value.
    int value =
        getInt (WeFiPrefsDefaults.engine_getChannelIdKey (),
            WeFiPrefsDefaults.getInstance ().engine_getNoChannel ());
    return value;
  }

  @Override
  public void setInstallationCarrier (String value) {
    setString (
        WeFiPrefsDefaults.engine_getInstallationCarrierKey (),
        value);
  }

  @Override
  public String getInstallationCarrier () {
    // Returns null when no installation carrier has been stored.
    String value =
        getString (
            WeFiPrefsDefaults.engine_getInstallationCarrierKey (),
            null);
    return value;
  }

  @Override
  public void setUserId (int value) {
    setInt (WeFiPrefsDefaults.engine_getWefiUserIdKey (), value);
  }

  @Override
  public int getUserId () {
    // When nothing is stored, returns the build's guest user id.
    int value =
        getInt (WeFiPrefsDefaults.engine_getWefiUserIdKey (),
            WeFiPrefsDefaults.getInstance ().engine_getGuestUserId ());
    return value;
  }

  @Override
  public void setUuid (String value) {
    setString (WeFiPrefsDefaults.engine_getWefiUuidKey (),
        value);
  }

  @Override
  public String getUuid () {
    // Returns null until setUuid has stored a value.
    String value =
        getString (WeFiPrefsDefaults.engine_getWefiUuidKey (), null);
    return value;
  }


  @Override
  public int getMaxProfiles () {
    // When nothing is stored, returns the build's maximum profile count.
    int value =
        getInt (WeFiPrefsDefaults.engine_getMaxProfilesKey (),
        	WeFiPrefsDefaults.getInstance ().engine_getMaxProfiles ());
    return value;
  }

  @Override
  public void setMaxProfiles (int value) {
    setInt (WeFiPrefsDefaults.engine_getMaxProfilesKey (), value);
  }

  @Override
  public long getNextInstalledAppsNotifTime () {
    // Returns 0 until a next notification time has been stored.
    long value =
        getLong (WeFiPrefsDefaults.engine_getNextInstalledAppsNotifTimeKey (), 0);
    return value;
  }

  @Override
  public void setNextInstalledAppsNotifTime (long value) {
    setLong (WeFiPrefsDefaults.engine_getNextInstalledAppsNotifTimeKey (), value);
  }

  @Override
  public String getOsVersion () {
	  // Returns null until an OS version has been stored.
	  return getString (WeFiPrefsDefaults.engine_getInstalledAppsOsVersionKey (), null);
  }

  @Override
  public void setOsVersion (String osVersion) {
	setString (WeFiPrefsDefaults.engine_getInstalledAppsOsVersionKey (), osVersion);	
  }
  
  @Override
  public String getConnectivityServerUrl () {
    // The connectivity server URL lives only in CrossConfig, not in this file.
    String value = CrossConfig.unique ().getConnectivityServerUrl ();
    return value;
  }

  @Override
  public void setConnectivityServerUrl (String value) {
    try
    {
      // The value is passed through WfHttpUtils.stripHttpHttps before CrossConfig gets it. Any
      // Throwable goes to ErrorReportsMngr instead of propagating, so callers such as the static
      // block continue.
      String newValue = WfHttpUtils.stripHttpHttps (value);
      CrossConfig.unique ().initConnectivityServer (newValue);
      LOG.d ("EnginePrefs.setConnectivityServerUrl: ", newValue);
    } catch (Throwable e)
    {
      ErrorReportsMngr.errorReport (e);
    }
  }

  @Override
  public String getConnectivityServerGroup () {
    String value = CrossConfig.unique ().getServerGroup ();
    return value;
  }

  @Override
  public void setConnectivityServerGroup (String value) {
    try
    {
      // Errors are reported and swallowed the same way as for the server URL.
      CrossConfig.unique ().initConnectivityServerGroup (value);
      LOG.d ("EnginePrefs.setConnectivityServerGroup: ", value);
    } catch (Throwable e)
    {
      ErrorReportsMngr.errorReport (e);
    }
  }

  @Override
  public String getFindWifiServerUrl () {
    // The stored URL comes from CrossConfig and is always returned after
    // ReplaceHostAndBuildUrlBySecurity.
    String value = CrossConfig.unique ().getFindWiFiWebServerUrl ();
    String value2 = null;
    // Both branches compute the same rewritten URL. At WfLog.mLevel 4 or higher, the raw and
    // rewritten URLs are also logged.
    if (WfLog.mLevel >= 4)
    {
      value2 = WfHttpUtils.ReplaceHostAndBuildUrlBySecurity (value);
      WfLog.Debug (module, "getFindWifiServerUrl url:" + value
          + " url2:" + value2);
    } else
    {
      value2 = WfHttpUtils.ReplaceHostAndBuildUrlBySecurity (value);
    }
    return value2;
  }

  @Override
  public void setFindWifiServerUrl (String value) {
    // Stores the value as given, without the scheme stripping used by setConnectivityServerUrl.
    CrossConfig.unique ().setFindWiFiWebServerUrl (value);
  }

  @Override
  public String getSocialServerUrl () {
    String value =
        getString (WeFiPrefsDefaults.engine_getSocialServerUrlKey (),
            null);
    // A missing key falls back to the build's web server URL, and the result is then rewritten by
    // ReplaceHostAndBuildUrlBySecurity.
    if (null == value)
    {
      value =
          WeFiPrefsDefaults.getInstance ().engine_getWebServerUrl ();
    }
    String value2 = null;
    if (WfLog.mLevel >= 4)
    {
      value2 = WfHttpUtils.ReplaceHostAndBuildUrlBySecurity (value);
      WfLog.Debug (module, "getSocialServerUrl url:" + value + " url2:"
          + value2);
    } else
    {
      value2 = WfHttpUtils.ReplaceHostAndBuildUrlBySecurity (value);
    }
    return value2;
  }

  @Override
  public void setSocialServerUrl (String value) {
    LOG.d ("EnginePrefs.setSocialServerUrl: ", value);
    setString (WeFiPrefsDefaults.engine_getSocialServerUrlKey (),
        value);
  }

  @Override
  public String getCrashServerUrl () {
    String value =
        getString (WeFiPrefsDefaults.engine_getCrashServerUrlKey (),
            null);
    // A missing key falls back to the build's crash server URL before the same rewrite.
    if (null == value)
    {
      value =
          WeFiPrefsDefaults.getInstance ().engine_getCrashServerUrl ();
    }
    String value2 = null;
    if (WfLog.mLevel >= 4)
    {
      value2 = WfHttpUtils.ReplaceHostAndBuildUrlBySecurity (value);
      WfLog.Debug (module, "EnginePrefs.getCrashServerUrl url:" + value
          + " url2:" + value2);
    } else
    {
      value2 = WfHttpUtils.ReplaceHostAndBuildUrlBySecurity (value);
    }
    return value2;
  }

  @Override
  public void setCrashServerUrl (String value) {
    LOG.d ("EnginePrefs.setCrashServerUrl: ", value);
    setString (WeFiPrefsDefaults.engine_getCrashServerUrlKey (),
        value);

  }

  @Override
  public boolean getUiDebugMode () {
    // The key comes from WeFiPrefsDefaultsBooleanParams, not WeFiPrefsDefaults, and a missing
    // entry reads as false.
    return getBoolean (WeFiPrefsDefaultsBooleanParams.DEBUG_MODE.getKey (), false);
  }

  @Override
  public boolean setUiDebugMode (boolean value) {
    return setBoolean (WeFiPrefsDefaultsBooleanParams.DEBUG_MODE.getKey (), value);
  }

  @Override
  public boolean getInstallEventSent () {
    // Returns false until setInstallEventSent(true) has been called.
    return getBoolean (WeFiPrefsDefaults.engine_getInstallEventSentKey (), false);
  }

  @Override
  public void setInstallEventSent (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getInstallEventSentKey (), value);
  }

  @Override
  public boolean getCrashIndicator () {
    return getBoolean (WeFiPrefsDefaults.engine_getCrashIndicatorKey (),
        WeFiPrefsDefaults.getInstance ().engine_getCrashIndicator ());
  }

  @Override
  public void setCrashIndicator (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getCrashIndicatorKey (), value);
  }

  @Override
  public boolean getUpgradeEventSent () {
    return getBoolean (WeFiPrefsDefaults.engine_getUpgradeEventSentKey (), false);
  }

  @Override
  public void setUpgradeEventSent (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getUpgradeEventSentKey (), value);
  }

  @Override
  public long getKeepAliveEventSentMs () {
    // Returns 0 until a keep-alive send time has been stored.
    return getLong (WeFiPrefsDefaults.engine_getKeepAliveEventSentMsKey (), 0);
  }

  @Override
  public void setKeepAliveEventSentMs (long value) {
    setLong (WeFiPrefsDefaults.engine_getKeepAliveEventSentMsKey (), value);
  }

  @Override
  public WeFiToastLevel getToastsLevel () {
    // The level is stored as its int value. When nothing is stored, the default is the int value
    // of the build's WeFiToastLevel, converted back through fromInt.
    return WeFiToastLevel.fromInt (getInt(WeFiPrefsDefaults.engine_getShowToastsKey (), 
    		WeFiPrefsDefaults.getInstance ().engine_getToastsLevel ().getValue ()));
  }

  @Override
  public void setToastsLevel (WeFiToastLevel value) {
    // Stores value.getValue(), so a null level throws NullPointerException.
    setInt (WeFiPrefsDefaults.engine_getShowToastsKey (), value.getValue ());
  }

  @Override
  public WeFiAnalyticsEvents getAnalyticsEvents () {
    // Read-only here: the analytics level comes from the stored int or the build default, and no
    // setter in this class writes it.
    return WeFiAnalyticsEvents.fromInt (getInt(WeFiPrefsDefaults.engine_getAnalyticsEventsKey (), 
    		WeFiPrefsDefaults.getInstance ().engine_getAnalyticsEvents ().getValue ()));
  }

  @Override
  public boolean getEnableQuitMenu () {
    return getBoolean (WeFiPrefsDefaults.engine_getEnableQuitMenuKey (),
        WeFiPrefsDefaults.getInstance ().engine_getEnableQuitMenu ());
  }

  @Override
  public void setEnableQuitMenu (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getEnableQuitMenuKey (), value);
  }

  @Override
  public boolean getWatchDogEnabled () {
    return getBoolean (WeFiPrefsDefaults.engine_getEnableWatchDogKey (),
        WeFiPrefsDefaults.getInstance ().engine_getWatchDogEnable ());
  }

  @Override
  public void setWatchDogEnable (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getEnableWatchDogKey (), value);
  }

  @Override
  public boolean getWatchDogAlarmEnabled () {
    return getBoolean (WeFiPrefsDefaults.engine_getEnableWatchDogAlarmKey (),
        WeFiPrefsDefaults.getInstance ().engine_getWatchDogAlarmEnable ());
  }

  @Override
  public void setWatchDogAlarmEnable (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getEnableWatchDogAlarmKey (),
        value);
  }

  @Override
  public boolean getWiMaxWasConnected () {
    return getBoolean (WeFiPrefsDefaults.engine_getWimaxWasConnectedKey (),
        WeFiPrefsDefaults.getInstance ().engine_getWimaxWasConnected ());
  }

  @Override
  public void setWiMaxWasConnected (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getWimaxWasConnectedKey (),
        value);
  }

  @Override
  public ProvisionClientMode monitorMode () {
    // Monitor mode is held by SingleWeFiApp, not by this file. getServerProvisionClientMode reads
    // the same source.
    return SingleWeFiApp.getInstance ().monitorMode ();
  }
  
  @Override
  public void setMonitorMode (ProvisionClientMode value) {
	  SingleWeFiApp.getInstance ().setMonitorMode (value);       
  }

  @Override
  public boolean getDiagnosticMode () {
    // When nothing is stored, returns the build's diagnostic-mode default.
    return getBoolean (WeFiPrefsDefaults.engine_getDiagnosticModeKey (),
        WeFiPrefsDefaults.getInstance ().engine_getDiagnosticMode ());
  }

  @Override
  public void setDiagnosticMode (boolean value) {
    // Stores the flag, stamps the time and sets the zipped file logger first, then changes the
    // minimum log level through SingleServiceContext.settingChanger().
    setDiagnosticModeStatus (value);
    if (value)
    {
      // Diagnostic mode on sets minimum log level 3; off sets 5.
      SingleServiceContext.settingChanger ().setMinLogLevel (3);
    } else
    {
      SingleServiceContext.settingChanger ().setMinLogLevel (5);
    }
  }

  private void setDiagnosticModeStatus (boolean value) {
    // Used by setDiagnosticMode and the static block. Unlike setDiagnosticMode, it does not change
    // the log level.
    setBoolean (WeFiPrefsDefaults.engine_getDiagnosticModeKey (),
        value);
    // The clock is stamped only when switching on. Switching off keeps the last activation time.
    if (value)
    {
      s_diagnosticActivateTime =
          new Timestamp (WeFiTimeType.currentTimeMillis ());
    }
    // The zipped file logger always follows the diagnostic flag, overwriting any separate setting
    // of it.
    setUseZipedFileLogger (value);
  }

  @Override
  public int getMinLogLevel () {
    // The file is read only on the first call; after that the cached field is returned.
    if (m_currMinLogLvl == -1)
    {
      m_currMinLogLvl =
          getInt (WeFiPrefsDefaults.engine_getMinimumLogLevelKey (),
              WeFiPrefsDefaults.getInstance ().engine_getMinimumLogLevel ());
    }
    return m_currMinLogLvl;
  }

  @Override
  public void setMinLogLevel (int value) {
    // The cache is updated before storing, so getMinLogLevel returns the new value at once.
    m_currMinLogLvl = value;
    setInt (WeFiPrefsDefaults.engine_getMinimumLogLevelKey (), value);
    LoggerWrapper.setMinLogLevel (m_currMinLogLvl);
    // Also writes the same value under the cross log level key and applies it to CrossLogger, so
    // the two levels end up equal.
    setCrossLogLevel (value);
    FlowLogger.i ("MinLogLevel is ", value);
  }

  private int getPersistentCrossLogLevel () {
    // When nothing is stored, returns the build's cross log level.
    int logLevel =
        getInt (WeFiPrefsDefaults.engine_getCrossLogLevelKey (),
            WeFiPrefsDefaults.getInstance ().engine_getCrossLogLevel ());
    return logLevel;
  }

  @Override
  public int getRealTimeCrossLogLevel () {
    // Returns CrossLogger's live level, which can differ from the stored one if CrossLogger was
    // set directly.
    int logLevel =
        CrossLogger.getLogLevel ();
    return logLevel;
  }

  @Override
  public void setCrossLogLevel (int value) {
    // Stores the value, applies it to CrossLogger at once, and logs the change through FlowLogger.
    setInt (WeFiPrefsDefaults.engine_getCrossLogLevelKey (), value);
    CrossLogger.setLoggingLevel (value);
    FlowLogger.i ("CrossLogLevel is ", value);
  }

  @Override
  public Timestamp getDiagnosticActivateTime () {
    // Returns the shared static timestamp, not a copy.
    return s_diagnosticActivateTime;
  }

  private boolean getSendTopologyOverCell () {
    // A missing entry reads as true, not as a WeFiPrefsDefaults value.
    return getBoolean (WeFiPrefsDefaults.engine_getTopologyOverCellKey (),
        true);
  }

  private void setSendTopologyOverCell (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getTopologyOverCellKey (),
        value);
  }

  @Override
  public boolean getCpUseExternalStorage () {
    // When nothing is stored, returns the build's external-storage default.
    return getBoolean (WeFiPrefsDefaults.engine_getCPUseExternalStorageKey (),
        WeFiPrefsDefaults.getInstance ().engine_getCPUseExternalStorage ());
  }

  @Override
  public void setCpUseExternalStorage (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getCPUseExternalStorageKey (),
        value);
  }

  private boolean getAutomaticWifiOnEnabled () {
    // Private; only the static block reads and writes this flag.
    return getBoolean (WeFiPrefsDefaults.engine_getAutomaticWifiOnKey (),
        WeFiPrefsDefaults.getInstance ().engine_getAutomaticWifiOn ());
  }

  private void setAutomaticWifiOnEnabled (boolean value) {
    setBoolean (WeFiPrefsDefaults.engine_getAutomaticWifiOnKey (),
        value);
  }

  @Override
  public boolean getWeFiOnStartup () {
    // When nothing is stored, returns the build's start-on-startup default.
    return getBoolean (WeFiPrefsDefaults.engine_getWefiOnStartupKey (),
        WeFiPrefsDefaults.getInstance ().engine_getWefiOnStartup ());
  }

  @Override
  public boolean setWeFiOnStartup (boolean enabled) {
    // Returns whatever WfPrefs.setBoolean reports.
    return setBoolean (WeFiPrefsDefaults.engine_getWefiOnStartupKey (),
        enabled);
  }

  @Override
  public boolean playSound () {
    // When nothing is stored, returns the build's sound default.
    return getBoolean (WeFiPrefsDefaults.engine_getSoundKey (),
        WeFiPrefsDefaults.getInstance ().engine_getSound ());
  }

  @Override
  public boolean setPlaySound (boolean enabled) {
    return setBoolean (WeFiPrefsDefaults.engine_getSoundKey (),
        enabled);
  }

  @Override
  public boolean getConnectionManager () {
    // getConnModeReason reads this flag to decide between the connection-manager and
    // multiple-instance cases.
    return getBoolean (WeFiPrefsDefaults.engine_getConnectionManagerKey (),
        WeFiPrefsDefaults.getInstance ().engine_getConnectionManager ());
  }

  @Override
  public boolean setConnectionManager (boolean enabled) {
    return setBoolean (WeFiPrefsDefaults.engine_getConnectionManagerKey (),
        enabled);
  }

  @Override
  public boolean getMeasurer () {
    // A missing entry reads as true, not as a WeFiPrefsDefaults value.
    return getBoolean (WeFiPrefsDefaults.engine_getMeasurerKey (), true);
  }

  @Override
  public boolean setMeasurer (boolean enabled) {
    // Kept under the measurer key that getMeasurer reads, and as behaviour enabled locally (1 or
    // 0) in CrossConfig.
    setBoolean (WeFiPrefsDefaults.engine_getMeasurerKey (), enabled);
    // Returns CrossConfig's result, so the boolean reports the behaviour-enabled write, not the
    // measurer key write.
    return enabled ? setWfBehaviorEnabledLocally (1)
        : setWfBehaviorEnabledLocally (0);
  }

  @Override
  public boolean isForegroundServiceEnabled() {
    // When nothing is stored, returns the build's foreground-service default.
    return getBoolean(WeFiPrefsDefaults.engine_getForegroundServiceKey(),
        WeFiPrefsDefaults.getInstance().engine_getForegroundService());
  }

  private void setForegroundServiceEnabled(boolean enabled) {
    setBoolean(WeFiPrefsDefaults.engine_getForegroundServiceKey(),
        enabled);
  }

  @Override
  public String getDefaultHomeCarrierName() {
    // When nothing is stored, returns the build's home carrier name.
    return getString(WeFiPrefsDefaults.engine_getHomeCarrierSettingKey (),
        WeFiPrefsDefaults.getInstance().engine_getHomeCarrierName());
  }

  private void setHomeCarrierName(String homeCarrier) {
    setString (WeFiPrefsDefaults.engine_getHomeCarrierSettingKey (),
        homeCarrier);
  }
  
  @Override
  public void setShowCredentialsDialog(boolean show) {
    setBoolean (WeFiPrefsDefaults.engine_getShowSaveCredsDialogKey (),
        show);
  }
  
  @Override
  public boolean getShowCredentialsDialog() {
    // When nothing is stored, returns the build's save-credentials-dialog default.
    return getBoolean (WeFiPrefsDefaults.engine_getShowSaveCredsDialogKey (),
        WeFiPrefsDefaults.getInstance ().engine_getShowSaveCredsDialog());
  }

  @Override
  public void setLastUnSeccessfullCrashTry (long time) {
    setLong (WeFiPrefsDefaults.engine_getLastUnseccessfullCrashSentKey (),
        time);
  }

  @Override
  public long getLastUnSeccessfullCrashTry () {
    // When nothing is stored, returns the build's default for the last unsuccessful crash send
    // time.
    return getLong (
        WeFiPrefsDefaults.engine_getLastUnseccessfullCrashSentKey (),
        WeFiPrefsDefaults.getInstance ()
            .engine_getLastUnseccessfullCrashSent ());
  }

  @Override
  public String getMarketReferenceUrl () {
    // When nothing is stored, returns the build's market reference URL template.
    String url = getString (WeFiPrefsDefaults.engine_getMarketReferenceUrlKey (),
    	WeFiPrefsDefaults.getInstance ().engine_getMarketReferenceUrl ());
    // Every occurrence of the CAMPAIGN_SOURCE placeholder is replaced with the app's package name.
    // A stored URL without the placeholder is returned unchanged.
    url =
        url.replace ("CAMPAIGN_SOURCE", SingleWeFiApp.getInstance ().App ().getPackageName ());
    return url;
  }

  @Override
  public boolean getUseZipedFileLogger () {
    // When nothing is stored, returns the build's zipped-logger default.
    return getBoolean (WeFiPrefsDefaults.engine_getUseZipedFileLoggerKey (),
        WeFiPrefsDefaults.getInstance ().engine_getUseZipedFileLogger ());
  }

  @Override
  public void setUseZipedFileLogger (boolean use) {
    setBoolean (WeFiPrefsDefaults.engine_getUseZipedFileLoggerKey (),
        use);
    // Applies the choice to the live logger at once, in addition to storing it.
    LOG.setFileLogger (use);
  }
  
  @Override
  public boolean isQuitButtonWasPressed() {
    // When nothing is stored, returns the build's quit-button default.
    return getBoolean (WeFiPrefsDefaults.engine_getQuitButtonPressedKey (),
        WeFiPrefsDefaults.getInstance ().engine_getQuitButtonPressed());
  }
  
  @Override
  public void setQuitButtonWasPressed(boolean quitWasPressed) {
    setBoolean (WeFiPrefsDefaults.engine_getQuitButtonPressedKey (),
        quitWasPressed);
  }

  @Override
  public boolean getShowWakeupWifiDisabledNotif ()
  {
    // When nothing is stored, returns the build's default for the Wi-Fi-disabled notification.
    return getBoolean (WeFiPrefsDefaults.engine_getShowWakeupWifiDisabledNotifKey (),
        WeFiPrefsDefaults.getInstance ().engine_getShowWakeupWifiDisabledNotif ());
  }

  @Override
  public void setshowWakeupWifiDisabledNotif (boolean shouldShow)
  {
    setBoolean (WeFiPrefsDefaults.engine_getShowWakeupWifiDisabledNotifKey (),
        shouldShow);
  }

  @Override
  public boolean getSendCrossInternalLogs() {
    // When nothing is stored, returns the build's default for sending cross internal logs.
    return getBoolean (WeFiPrefsDefaults.engine_getSendCrossInternalLogsKey (),
        WeFiPrefsDefaults.getInstance ().engine_getSendCrossInternalLogs ());
  }

  @Override
  public boolean setSendCrossInternalLogs(boolean enabled) {
    return setBoolean(WeFiPrefsDefaults.engine_getSendCrossInternalLogsKey (),
        enabled);
  }

  @Override
  public boolean getHideToastsBlacklist() {
    // When nothing is stored, returns the build's hide-toasts-blacklist default.
    return getBoolean (WeFiPrefsDefaults.engine_getHideToastsBlacklistKey (),
        WeFiPrefsDefaults.getInstance ().engine_getHideToastsBlacklist ());
  }

  @Override
  public void setHideToastsBlacklist(boolean enabled) {
    setBoolean(WeFiPrefsDefaults.engine_getHideToastsBlacklistKey (),
        enabled);
  }

  ///////// CONFIG SETTINGS ////////

  @Override
  public int getWfUserApprovalForAcceptTerms() {
    // From here, most accessors only delegate to CrossConfig.unique() and keep nothing in the
    // engine prefs file. The exceptions below are marked where they read or write this file.
    return CrossConfig.unique().getUserApprovalForAcceptTerms();
  }

  @Override
  public boolean setWfUserApprovalForAcceptTerms(int userApproveForAcceptTerms) {
    return CrossConfig.unique().setUserApprovalForAcceptTerms(userApproveForAcceptTerms);
  }

  @Override
  public int getWfShowOpenNetworkNotif () {
    return CrossConfig.unique().getShowOpenNetworkNotif ();
  }

  @Override
  public boolean setWfShowOpenNetworkNotif (int showOpenNetworkNotif) {
    return CrossConfig.unique().setShowOpenNetworkNotif (showOpenNetworkNotif);
  }

  @Override
  public int getWfShowOpnNetworkNotif () {
    return CrossConfig.unique ().getShowOpnNetworkNotif ();
  }

  @Override
  public boolean setWfShowOpnNetworkNotif (int showOpnNetworkNotif) {
    return CrossConfig.unique ().setShowOpnNetworkNotif (showOpnNetworkNotif);
  }

  @Override
  public int getWfShowCaptiveNetworkNotif () {
    return CrossConfig.unique ().getShowCaptiveNetworkNotif ();
  }

  @Override
  public boolean setWfShowCaptiveNetworkNotif (int showCaptiveNetworkNotif) {
    return CrossConfig.unique ().setShowCaptiveNetworkNotif (showCaptiveNetworkNotif);
  }

  @Override
  public int getWfShowConnectedWiFiNotif () {
    return CrossConfig.unique ().getShowConnectedWiFiNotif ();
  }

  @Override
  public boolean setWfShowConnectedWiFiNotif (int showConnectedWiFiNotif) {
    return CrossConfig.unique ().setShowConnectedWiFiNotif (showConnectedWiFiNotif);
  }

  @Override
  public int getWfShowUgmNotif () {
    return CrossConfig.unique ().getShowUgmNotif ();
  }

  @Override
  public boolean setWfShowUgmNotif (int showUgmNotif) {
    return CrossConfig.unique ().setShowUgmNotif (showUgmNotif);
  }

  @Override
  public int getWfUxtCreationInterval () {
    return CrossConfig.unique ().getWfUtxCreationInterval ();
  }

  @Override
  public boolean setWfUxtCreationInterval (int minutes) {
    return CrossConfig.unique ().setWfUtxCreationInterval (minutes);
  }

  @Override
  public int getWfClearNotificationInterval () {
    return CrossConfig.unique ().getWfClearNotificationInterval ();
  }

  @Override
  public boolean setWfClearNotificationInterval (int minutes) {
    return CrossConfig.unique ().setWfClearNotificationInterval (minutes);
  }
  
  @Override
  public long getWfAutomaticWiFiOnSuspendTime() {
    return CrossConfig.unique().getAutomaticWiFiOnSuspendTime();
  }

  @Override
  public void setWfSPOCSettingEnabled (boolean val) {
     // The CrossConfig result is discarded; this setter returns nothing.
     CrossConfig.unique().setSPOCSettingEnabled(val);    
  }  

  @Override
  public boolean getWfSPOCSettingEnabled () {
    return CrossConfig.unique().getSPOCSettingEnabled();
  } 
  
  @Override
  public boolean setWfAutomaticWiFiOnEnabled(boolean enabled) {
    return CrossConfig.unique().setAutomaticWiFiOnEnabled(enabled);
  }
	  
  @Override
  public boolean getWfAutomaticWiFiOnEnabled() {
      return CrossConfig.unique().getAutomaticWiFiOnEnabled();
  }

  @Override
  public boolean getWfCarrierAutomaticWiFiOnEnabled () {
    return CrossConfig.unique().getCarrierAutomaticWiFiOnEnabled ();
  }
  
  @Override
  public boolean getWfApproveOpenNetworksEnabled () {
    return CrossConfig.unique().getApproveOpenNetworksEnabled ();
  }
  
  @Override
  public boolean setWfApproveOpenNetworksEnabled (boolean enable) {
    FlowLogger.i ("EnginePrefs - set ApproveAnyOpenNetwork to ", enable);
    // Logged through FlowLogger before the CrossConfig write, whatever that write returns.
    return CrossConfig.unique().setApproveOpenNetworksEnabled (enable);
  }
   
  @Override
  public int getWfPolicyId () {
    return CrossConfig.unique().getPolicyId ();
  }
  
  @Override
  public String getWfGroupIds () {
    return CrossConfig.unique().getWfGroupIds ();
  }

  @Override
  public TurnWiFiOnPref getTurnWiFiOnStartup () {
    // ALWAYS_TURN_ON is returned when CrossConfig throws, and the error is reported.
    TurnWiFiOnPref val = TurnWiFiOnPref.ALWAYS_TURN_ON;
    try
    {      
      val = CrossConfig.unique().getTurnWiFiOnStartup ();
    } catch (Throwable e)
    {
      ErrorReportsMngr.errorReport (e);
    }
    return val;
    
  }
  
  @Override
  public boolean setWfTurnWiFiOnStartup (TurnWiFiOnPref val) {
    // Returns false when CrossConfig throws; the error is reported, not propagated.
    boolean ret = false;
    try
    {
      ret = CrossConfig.unique().setTurnWiFiOnStartup (val);
    } catch (Throwable e)
    {
      ErrorReportsMngr.errorReport (e);
    }
    
    return ret;    
  }
  
  @Override
  public String getWfConnectivitySettings () {
    return CrossConfig.unique().getConnectivitySettings ();
  }
  
  @Override
  public boolean getServerUxtEnabled () {
    return CrossConfig.unique().getServerUxtEnabled ();
  }
   
	@Override
	public boolean getWfSwitchWiFiFavoriteLocation() {
		return CrossConfig.unique().getSwitchWiFiFavoriteLocation();
	}
	
	@Override
	public boolean setWfSwitchWiFiFavoriteLocation(boolean val) {
		return  CrossConfig.unique().setSwitchWiFiFavoriteLocation(val);
	}
	
	@Override
	public boolean getWfSwitchWiFiPluggedIn() {
		return CrossConfig.unique().getSwitchWiFiPluggedIn();
	}
	
	@Override
	public boolean setWfSwitchWiFiPluggedIn(boolean val) {
		return CrossConfig.unique().setSwitchWiFiPluggedIn(val);
	}	
	
	@Override
	public int getWfSwitchWiFiSuspendMinutes() {
		return CrossConfig.unique().getSwitchWiFiSuspendMinutes();
	}

	@Override
	public boolean setWfSwitchWiFiSuspendMinutes(int val) {
		return CrossConfig.unique().setSwitchWiFiSuspendMinutes(val);
	}
	
	@Override
	public int getWfSwitchWiFiOnSuspendMinutesAuto() {
		return CrossConfig.unique().getSwitchWiFiOnSuspendMinutesAuto();
	}

	@Override
	public boolean setWfSwitchWiFiOnSuspendMinutesAuto(int val) {
		return CrossConfig.unique().setSwitchWiFiOnSuspendMinutesAuto(val);
	}
	
	@Override
	public int getWfBehaviorFileMaxItems() {
		return CrossConfig.unique().getBehaviorFileMaxItems();
	}

	@Override
	public boolean setWfBehaviorFileMaxItems(int val) {
		return CrossConfig.unique().setBehaviorFileMaxItems(val);
	}
	
	@Override
  public int getWfBehaviorFileAlmostFullPercent() {
    return CrossConfig.unique().getBehaviorFileAlmostFullPercent();
  }

  @Override
  public boolean setWfBehaviorFileAlmostFullPercent(int val) {
    return CrossConfig.unique().setBehaviorFileAlmostFullPercent(val);
  }
	
	@Override
	public int getWfSwitchWiFiOffSuspendMinutesAuto() {
		return CrossConfig.unique().getSwitchWiFiOffSuspendMinutesAuto();
	}

	@Override
	public boolean setWfSwitchWiFiOffSuspendMinutesAuto(int val) {
		return CrossConfig.unique().setSwitchWiFiOffSuspendMinutesAuto(val);
	}
	
	@Override
	public int getWfWifiNotMovingSeconds() {
		return CrossConfig.unique().getNotMovingSeconds();
	}

	@Override
	public boolean setWfWifiNotMovingSeconds(int val) {
		return CrossConfig.unique().setNotMovingSeconds(val);
	}
	
	@Override
	public int getWfWifiNotMovingMeters() {
		return CrossConfig.unique().getNotMovingMeters();
	}

	@Override
	public boolean setWfWifiNotMovingMeters(int val) {
		return CrossConfig.unique().setNotMovingMeters(val);
	}
	
	@Override
	public int getWfWifiSecondsAfterExhausted() {
		return CrossConfig.unique().getWifiOffSecondsAfterExhausted();
	}
	
	@Override
	public boolean setWfWifiSecondsAfterExhausted(int val) {
		return CrossConfig.unique().setWifiOffSecondsAfterExhausted(val);
	}
	
	@Override
	public int getWfWifiMinBatteryWhileCharging() {
		return CrossConfig.unique().getSwitchWiFiMinBatteryWhileCharging();
	}
	
	@Override
	public boolean setWfWifiMinBatteryWhileCharging(int val) {
		return CrossConfig.unique().setSwitchWiFiMinBatteryWhileCharging(val);
	}
	
	@Override
	public int getWfWifiMinBatteryWhileNotCharging() {
		return CrossConfig.unique().getSwitchWiFiMinBatteryWhileNotCharging();
	}

	@Override
	public boolean setWfWifiMinBatteryWhileNotCharging(int val) {
		return CrossConfig.unique().setSwitchWiFiMinBatteryWhileNotCharging(val);
	}
	
	@Override
	public int getWfWifiMetersFromAutoOff() {
		return CrossConfig.unique().getMetersFromAutoWifiOff();
	}

	@Override
	public boolean setWfWifiMetersFromAutoOff(int val) {
		return CrossConfig.unique().setMetersFromAutoWifiOff(val);
	}
	
	@Override
	public int getWfServerTalkAlwaysTalk() {
		return CrossConfig.unique().getWfServerTalkAlwaysTalk();
	}

	@Override
	public boolean setWfServerTalkAlwaysTalk(int serverTalkAlwaysTalk) {
		return CrossConfig.unique().setWfServerTalkAlwaysTalk(serverTalkAlwaysTalk);
	}
	
	@Override
    public void setWfForceTalkMinTimeSecs(int forceTalkMinTimeSecs) {
      CrossConfig.unique().setWfForceTalkMinTimeSecs(forceTalkMinTimeSecs);
    }

    @Override
    public int getWfForceTalkMinTimeSecs() {
      return CrossConfig.unique().getWfForceTalkMinTimeSecs();
    }

    
	@Override
	public int getWfServerTalkOnLocationChange() {
		return CrossConfig.unique().getWfServerTalkOnLocationChange();
	}

	@Override
	public boolean setWfServerTalkOnLocationChange(int serverTalkOnLocationChange) {
		return CrossConfig.unique().setWfServerTalkOnLocationChange(serverTalkOnLocationChange);
	}
	
	@Override
	public int getWfServerTalkOnFirstLocation() {
		return CrossConfig.unique().getWfServerTalkOnFirstLocation();
	}

	@Override
	public boolean setWfServerTalkOnFirstLocation(int serverTalkOnFirstLocation) {
		return CrossConfig.unique().setWfServerTalkOnFirstLocation(serverTalkOnFirstLocation);
	}
	
	@Override
	public int getWfBehaviorMaxSeesionMinutes() {
		return CrossConfig.unique().getWfBehaviorMaxSeesionMinutes();
	}

	@Override
	public boolean setWfBehaviorMaxSeesionMinutes(int wfBehaviorMaxSeesionMinutes) {
		return CrossConfig.unique().setWfBehaviorMaxSeesionMinutes(wfBehaviorMaxSeesionMinutes);
	}	
	
	@Override
	public boolean setWfConfidentialCnc(int newCnc) {
		return CrossConfig.unique().setWfConfidentialCnc(newCnc);
	}
	
	@Override
	public long getWfConfidentialCnc() {
		return CrossConfig.unique().getWfConfidentialCnc();
	}
	
	@Override
	public boolean setWfBehaviorEnabledLocally(int enableBehaviour) {
		// Stores an int: setMeasurer passes 1 or 0.
		LOG.d("MultiInst - BehaviorEnabledLocally changed to:", enableBehaviour);
		return CrossConfig.unique().setWfBehaviorEnabledLocally(enableBehaviour);
	}
	
	@Override
	public boolean getWfBehaviorEnabledLocally() {
		// Any nonzero int counts as enabled. For example, 2 gives true here, while the uxt and
		// extra-logs getters would give false for 2.
		int nVal = CrossConfig.unique().getWfBehaviorEnabledLocally();
		boolean val = (nVal != 0);		
		LOG.d("MultiInst - getWfBehaviorEnabledLocally:", val);
		return val;
	}
	
	@Override
  public String getWfServerId() {
	  return CrossConfig.unique().getWfServerId();
  }
	
	@Override
  public boolean setWfFindWiFiSearchType(String type) {
	  return CrossConfig.unique().setWfFindWiFiSearchType(type);
  }

	@Override
  public String getWfFindWiFiSearchType() {
	  return CrossConfig.unique().getWfFindWiFiSearchType();
  }
	
	@Override
	public boolean getWfServiceDetactionExtraLogs() {
		// Only 1 counts as enabled; 0, 2 and any other value give false.
		int reThresholdPeriod = CrossConfig.unique().getWfServiceDetactionExtraLogs ();
		return(reThresholdPeriod == 1);
	}
	
	@Override
	public boolean setWfServiceDetactionExtraLogs(boolean newValue) {
		// The boolean is stored in CrossConfig as 1 or 0.
		return CrossConfig.unique().setWfServiceDetactionExtraLogs (newValue ? 1 : 0);
	}
	
	 @Override
	  public boolean setWfUxtEnabledLocally(boolean enable) {
	    // The sensor manager is switched before the CrossConfig flag is written. The cast requires
	    // SingleServiceContext's cmds() to be a ServiceCmds, or it throws ClassCastException.
	    LOG.d("MultiInst - uxt enable changed to:", enable);
	    ((ServiceCmds) SingleServiceContext.getInstance().cmds()).enableSensorManager(enable);
	    return CrossConfig.unique().setWfUxtEnabledLocally(enable);
	}
	
	//Sets the end time of the dormant state
	@Override 
	public void setDormantEndTime(long endTime)
	{
		LOG.w("enginePrefs - dormant end time changed to:", endTime);
		// Pass 0 to clear the period, since isStayInDormant treats 0 as none set.
		setLong(DORMANT_END_TIME_KEY, endTime);
	}
	
    // Returns the end time of dormant state. 0 if no dormant state was set
	private long getDormantEndTime()
	{
		return getLong(DORMANT_END_TIME_KEY, 0);
	}
	
    // Returns true if current time is within a dormant interval (current time < end time of dormant)
	@Override
	public boolean isStayInDormant()
	{
		boolean ret = false;
		long endTime = getDormantEndTime();
		long currentTime = WeFiTimeType.currentTimeMillis ();
		
		// Both conditions must hold. For example, with end 5000 and now 4000, the result is true;
		// with now 5000 or later it is false; with end 0 it is false at any time.
		if ((endTime != 0) && (currentTime < endTime))
		{
			ret = true;
            LOG.d("isStayInDormant returns true,endTime=", WeFiTimeType.Y_MONTH_DAY_TIME_MS.gmtTimeFromUtcMillis(endTime),
            		",currentTime=", WeFiTimeType.Y_MONTH_DAY_TIME_MS.gmtTimeFromUtcMillis(currentTime));
		}
		
		return ret;
	}
	
	@Override
	public boolean getWfUxtEnabledLocally() {
		int ret = CrossConfig.unique().getWfUxtEnabledLocally();
		// Only 1 counts as enabled.
		boolean retVal = (ret == 1);
		LOG.d("getWfUxtEnabledLocally returns ", retVal);
		return retVal;
	}
	
	@Override
  public int getTrafficMeasureTimeoutScreenOn() {
	  // When nothing is stored, returns the build's screen-on timeout. The screen-off and app
	  // variants below follow the same pattern with their own keys and defaults.
	  return getInt (WeFiPrefsDefaults.engine_getTrafficMeasureTimeoutScreenOnKey (),
              WeFiPrefsDefaults.getInstance ().engine_getTrafficMeasureTimeoutScreenOn());
  }

	@Override
  public boolean setTrafficMeasureTimeoutScreenOn(int timeout) {
	  return setInt (WeFiPrefsDefaults.engine_getTrafficMeasureTimeoutScreenOnKey (), timeout);
  }

	@Override
  public int getTrafficMeasureTimeoutScreenOff() {
	  return getInt (WeFiPrefsDefaults.engine_getTrafficMeasureTimeoutScreenOffKey (),
        WeFiPrefsDefaults.getInstance ().engine_getTrafficMeasureTimeoutScreenOff());
  }

	@Override
  public boolean setTrafficMeasureTimeoutScreenOff(int timeout) {
	  return setInt (WeFiPrefsDefaults.engine_getTrafficMeasureTimeoutScreenOffKey (), timeout);
  }
	
	@Override
  public int getAppTrafficMeasureTimeoutScreenOn() {
	  return getInt (WeFiPrefsDefaults.engine_getAppTrafficMeasureTimeoutScreenOnKey (),
        WeFiPrefsDefaults.getInstance ().engine_getAppTrafficMeasureTimeoutScreenOn());
  }

	@Override
	public boolean setAppTrafficMeasureTimeoutScreenOn(int timeout) {
	  return setInt (WeFiPrefsDefaults.engine_getAppTrafficMeasureTimeoutScreenOnKey (), timeout);
	}
	
	@Override
	public void setPreExistingProfilesCheckDone() {
		// Once set, it stays true; no method in this class clears it.
		setBoolean (WeFiPrefsDefaults.engine_getPreExistingProfilesCheckKey(), true);
	}

	@Override
	public boolean getPreExistingProfilesCheckDone() {
		return getBoolean(WeFiPrefsDefaults.engine_getPreExistingProfilesCheckKey(), false);
	}
	
	private void setPartialDataCollection(boolean val) {
		// The CrossConfig store takes a boolean here, but the getter below compares an int with 1.
		CrossConfig.unique().setWfPartialDataCollection(val);
	}

	@Override
	public boolean getPartialDataCollection() {
		// Only a stored 1 reads as true.
		return CrossConfig.unique().getWfPartialDataCollection() == 1;
	}
	
	@Override
  public boolean getSendBehaviorFtp() {
    // When nothing is stored, returns the build's behaviour-FTP default.
    return getBoolean (WeFiPrefsDefaults.engine_getSendBehaviorFtpKey(), WeFiPrefsDefaults.getInstance().engine_getSendBehaviorFtp());
  }

	@Override
  public void setSendBehaviorFtp(boolean sendBehaviorFtp) {
    setBoolean (WeFiPrefsDefaults.engine_getSendBehaviorFtpKey(), sendBehaviorFtp);
  }

  @Override
  public boolean getDoScanWhenWifiConnectedScreenOn() {
    // When nothing is stored, returns the build's scan-while-connected default.
    return getBoolean (WeFiPrefsDefaults.engine_getDoScanWhenWifiConnectedScreenOnKey(), 
    		WeFiPrefsDefaults.getInstance().engine_getDoScanWhenWifiConnectedScreenOn());
  }

  private void setDoScanWhenWifiConnectedScreenOn(boolean val) {
    setBoolean(WeFiPrefsDefaults.engine_getDoScanWhenWifiConnectedScreenOnKey(), val);
  }

   @Override
   public void setPrmsnActivityDontShow(boolean val) {
     setBoolean(WeFiPrefsDefaults.engine_getPrmsnActivityDontShowKey(), val);
   }
 
   @Override
   public boolean getPrmsnActivityDontShow() {
    // A missing entry reads as false; the static block clears it on each version change.
    return getBoolean(WeFiPrefsDefaults.engine_getPrmsnActivityDontShowKey(), false);
  }

   @Override
   public void setProfileLastUpdateTime(long val) {
     setLong(WeFiPrefsDefaults.engine_getProfileLastUpdateTimeKey(), val);
   }
 
   @Override
   public long getProfileLastUpdateTime() {
     // Returns 0 until a profile update time has been stored.
     return getLong(WeFiPrefsDefaults.engine_getProfileLastUpdateTimeKey(), 0);
   }

   @Override
   public void setPrmsnActivityLastTime(long val) {
     setLong(WeFiPrefsDefaults.engine_getPrmsnActivityLastTimeKey(), val);
   }
 
   @Override
   public long getPrmsnActivityLastTime() {
     // Returns 0 until a permission activity time has been stored.
     return getLong(WeFiPrefsDefaults.engine_getPrmsnActivityLastTimeKey(), 0);
   }


   @Override
   public void setSrvElapsedRealTime(long srvElapsedRealTime) {
      setLong(WeFiPrefsDefaults.engine_getSrvElapsedRealTimeKey(), srvElapsedRealTime);
   }

   @Override
    public long getSrvElapsedRealTime() {
     // Returns 0 until a server elapsed real time has been stored.
     return getLong(WeFiPrefsDefaults.engine_getSrvElapsedRealTimeKey(), 0);
   }

   @Override
   public void setCallTime(long callTime) {
      // The stored call time is a running total: each call adds its argument to what is already
      // there. For example, 0 then 30 then 45 leaves 75. A negative argument lowers the total.
      callTime += getCallTime();
      setLong(WeFiPrefsDefaults.engine_getCallTimeKey(), callTime);
   }

   @Override
    public long getCallTime() {
     // Returns 0 before the first setCallTime call.
     return getLong(WeFiPrefsDefaults.engine_getCallTimeKey(), 0);
   }

   @Override
   public boolean getBackgroundConnectivityEnabled() {
      return CrossConfig.unique ().getBackgroundConnectivityEnabled();    
  }
  
  @Override
  public String getWefiVersion() {
    return WeFiVersionManager.weFiVer();
  }

  @Override
  public String getCrossVersion() {
    return CoreFactory.GetVersionObject().toString();
  }
  
  @Override
  public boolean getIsTechApplicationActive() {
    // Reflects only what setIsTechApplicationActive set on this instance during this process.
    return m_techAppActive;
  }

  @Override
  public void setIsTechApplicationActive(boolean isActive) {
    m_techAppActive = isActive;    
  }
  
  @Override
  public boolean getQuitInProgress()
  {
  	// A missing entry reads as false.
  	return getBoolean(QUIT_IN_PROGRESS_KEY, false);
  }

  @Override
  public void setQuitInProgress(boolean value)
  {
  	FlowLogger.i("setQuitInProgress - newVal:", value);
  	setBoolean(QUIT_IN_PROGRESS_KEY, value);
  }

  @Override
  public ProvisionClientMode getLastClientModeRequestedByApi() {
    // A missing entry reads as DONT_CARE's int value, converted back through
    // ProvisionClientMode.fromInt.
    return ProvisionClientMode.fromInt(getInt(LAST_CLIENT_MODE_REQUESTED_BY_API_KEY,
        ProvisionClientMode.DONT_CARE.value()));
  }
	
  @Override
  public void setLastClientModeRequestedByApi(
      ProvisionClientMode lastClientModeRequestedByApi) {
    // Stores value(), so a null mode throws NullPointerException.
    setInt(LAST_CLIENT_MODE_REQUESTED_BY_API_KEY,
        lastClientModeRequestedByApi.value());
  }

  @Override
  public BatteryOptimizationStatus getLastBatteryOptRequestedByApi()
  {
    // A missing entry reads as BatteryOptimizationStatus.DONT_CARE, converted through fromInt.
    return BatteryOptimizationStatus.fromInt (getInt (LAST_BATTERY_OPT_REQUESTED_BY_API_KEY,
        BatteryOptimizationStatus.DONT_CARE.value ()));
  }

  @Override
  public void setLastBatteryOptRequestedByApi(BatteryOptimizationStatus lastBatteryOptRequestedByApi)
  {
    setInt (LAST_BATTERY_OPT_REQUESTED_BY_API_KEY,
        lastBatteryOptRequestedByApi.value ());
  }
  
  @Override
  public void loadPrefs (Context ctx) {    
    // Adds nothing to the base class; the static block and constructors do not call it.
    super.loadPrefs (ctx);    
  }
  
  @Override
  public ProvisionClientMode getServerProvisionClientMode() {
    // Reads the same SingleWeFiApp mode as monitorMode(), so within getConnModeReason the server
    // and current modes come from one source.
    return SingleWeFiApp.getInstance ().monitorMode ();
  }
  
  @Override
  public void setServerProvisionClientMode(
      ProvisionClientMode serverProvisionClientMode) {
	  // Writes the same SingleWeFiApp value as setMonitorMode; the m_serverProvisionClientMode
	  // field is not touched.
	  SingleWeFiApp.getInstance ().setMonitorMode (serverProvisionClientMode);    
  }

  @Override
  public void setFirstRunAfterInstall(boolean value)
  {
  	setBoolean(FIRST_RUN_AFTER_INSTALL_KEY, value);
  }

  @Override
  public boolean getFirstRunAfterInstall()
  {
  	// A missing entry reads as true.
  	return getBoolean(FIRST_RUN_AFTER_INSTALL_KEY, true);
  }      
  
  @Override
  public String getDomainId() {
	  // Always the build value from WeFiPrefsDefaults; nothing is stored here.
	  return WeFiPrefsDefaults.getInstance().engine_getDomainId();
  }

	@Override
	public WeFiConnModeReason getConnModeReason() {
		// Returned when no branch below picks a reason. For example, when the connection manager
		// flag is off and the build flag is off.
		WeFiConnModeReason result = WeFiConnModeReason.CMR_BY_BUILD;

		boolean isCm = this.getConnectionManager();
		// serverMode and currentClientMode both come from SingleWeFiApp.monitorMode(). So the user
		// branch can only be reached when that mode is DONT_CARE and the last API request is also
		// DONT_CARE.
		ProvisionClientMode serverMode = this.getServerProvisionClientMode();
		ProvisionClientMode currentClientMode = this.monitorMode();
		ProvisionClientMode lastRequestedMode = this.getLastClientModeRequestedByApi();
		boolean cmEngineBuildFlag = WeFiPrefsDefaults
				.getInstance().engine_getConnectionManager();
		boolean isOtherCm = SingleServiceContext.getInstance()
				.getOtherManagerInstalled();

		// Trace with manager on and build flag on: a monitor mode other than DONT_CARE gives
		// DECIDED_BY_SERVER. Otherwise, another installed manager gives EXTERNAL_CONN_MGR.
		// Otherwise, equal modes give DECIDED_BY_USER, and unequal modes keep CMR_BY_BUILD.
		if (isCm)
		{
			// In case we are in CM
			// If this is not enabled in build, not in cm mode
			if (cmEngineBuildFlag)
			{
				if (!serverMode.equals(ProvisionClientMode.DONT_CARE))
				{
					// Server decided is always first
					result = WeFiConnModeReason.CMR_DECIDED_BY_SERVER;
				} else
				{
					if (isOtherCm)
					{
						result = WeFiConnModeReason.CMR_EXTERNAL_CONN_MGR;
					} else
					{
						if (currentClientMode.equals(lastRequestedMode))
						{
							result = WeFiConnModeReason.CMR_DECIDED_BY_USER;
						}
					}
				}
			}
		} else
		{
            // With the stored manager flag off but the build flag on, the reason is
            // CMR_MULTIPLE_WEFI_INSTANCES.
            if (cmEngineBuildFlag)
            {
				// This is multiple application case
				result = WeFiConnModeReason.CMR_MULTIPLE_WEFI_INSTANCES;
			}
		}

		// Logs every input used in the decision, so a returned reason can be traced from the log
		// line.
		LOG.d("ECM - getSessionType returns ", result, ",isCm=", isCm,
				",serverMode=", serverMode, ",currentClientMode=",
				currentClientMode, ",cmEngineBuildFlag=", cmEngineBuildFlag,
				",isOtherCm=", isOtherCm, ",lastRequestedMode=",
				lastRequestedMode);

		return result;
	}
	
	@Override
	public String getExternalCmList() {
	  // When nothing is stored, returns the build's external connection manager list.
	  return getString(WeFiPrefsDefaults.engine_getExternalCmListKey(),
	        WeFiPrefsDefaults.getInstance().engine_getExternalCmList());
	}
	
	private void setExternalCmList(String value) {
	  setString(WeFiPrefsDefaults.engine_getExternalCmListKey(), value);
	}
	
	@Override
	public boolean getShowUGMDialogForUserProfiles() {
	  // When nothing is stored, returns the build's UGM dialog default.
	  return getBoolean(WeFiPrefsDefaults.engine_getShowUGMDialogForUserProfilesKey(),
	        WeFiPrefsDefaults.getInstance().engine_getShowUGMDialogForUserProfiles());
	}
	
  @Override
  public void setShowUGMDialogForUserProfiles(boolean value) {
     setBoolean(WeFiPrefsDefaults.engine_getShowUGMDialogForUserProfilesKey(),
         value);
  }
  
  @Override
  public String getWelcomeMessageSsids() {
      // When nothing is stored, returns the build's welcome-message SSIDs.
      return getString(WeFiPrefsDefaults.engine_getWelcomeMessageSsidsKey(),
              WeFiPrefsDefaults.getInstance().engine_getWelcomeMessageSsids());
  }

  @Override
  public void setWelcomeMessageSsids(String value) {
      setString(WeFiPrefsDefaults.engine_getWelcomeMessageSsidsKey(),
              value);
  }
  
  @Override
  public String getFindWiFiExcludedSsids() {
	  // Always the build value; this class has no setter for it.
	  return WeFiPrefsDefaults.getInstance().engine_getFindWiFiExcludedSsids();
  }

@Override
public int getWfWifiWorseLookupAccuracyMeters() {
	return CrossConfig.unique().getWfWifiWorseLookupAccuracyMeters();
}

@Override
public void setWfWifiWorseLookupAccuracyMeters(int wfWifiWorseLookupAccuracyMeters) {
	  CrossConfig.unique().setWfWifiWorseLookupAccuracyMeters(wfWifiWorseLookupAccuracyMeters);
}

@Override
public int getWfWifiMarkingRadiusMeters() {
	return CrossConfig.unique().getWfWifiMarkingRadiusMeters();
}

@Override
public void setWfWifiMarkingRadiusMeters(int wfWifiMarkingRadiusMeters) {
	  CrossConfig.unique().setWfWifiMarkingRadiusMeters(wfWifiMarkingRadiusMeters);
}

@Override
public String getWfWifiLookupRadiusMode() {
	return CrossConfig.unique().getWfWifiLookupRadiusMode();
}

@Override
public void setWfWifiLookupRadiusMode(String wfWifiLookupRadiusMode) {
	CrossConfig.unique().setWfWifiLookupRadiusMode(wfWifiLookupRadiusMode);
}

@Override
public int getWfWifiLookupRadiusMeters() {
	return CrossConfig.unique().getWfWifiLookupRadiusMeters();
}

@Override
public void setWfWifiLookupRadiusMeters(int wfWifiLookupRadiusMeters) {
	CrossConfig.unique().setWfWifiLookupRadiusMeters(wfWifiLookupRadiusMeters);
}

@Override
public int getWfWifiSupportPredefined() {
	return CrossConfig.unique().getWfWifiSupportPredefined();
}

@Override
public void setWfWifiSupportPredefined(int wfWifiSupportPredefined) {
	CrossConfig.unique().setWfWifiSupportPredefined(wfWifiSupportPredefined);
}

private String getWfBandwidthUrlStatic() {
	// Private pair, read and written back only by the static block.
	return CrossConfig.unique().getWfBandwidthUrlStatic();
}

private int getWfCreateExtraVirtualSessions() {
	return CrossConfig.unique().getWfCreateExtraVirtualSessions();
}

private void setWfCreateExtraVirtualSessions(int wfCreateExtraVirtualSessions) {
	CrossConfig.unique().setWfCreateExtraVirtualSessions(wfCreateExtraVirtualSessions);
}

public int getWfCollectTelephonyInfo() {
	return CrossConfig.unique().getWfCollectTelephonyInfo();
}

public void setWfCollectTelephonyInfo(int wfCollectTelephonyInfo) {
	CrossConfig.unique().setWfCollectTelephonyInfo(wfCollectTelephonyInfo);
}


private void setWfBandwidthUrlStatic(String wfBandwidthUrlStatic) {
	 CrossConfig.unique().setWfBandwidthUrlStatic(wfBandwidthUrlStatic);
}

@Override
public int getWfBandwidthRssi() {
	return CrossConfig.unique().getWfBandwidthRssi();
}

@Override
public void setWfBandwidthRssi(int wfBandwidthRssi) {
	CrossConfig.unique().setWfBandwidthRssi(wfBandwidthRssi);
}

private int getWfMaxReportedAps() {
	return CrossConfig.unique().getWfMaxReportedAps();
}

private void setWfMaxReportedAps(int max) {
	 CrossConfig.unique().setWfMaxReportedAps(max);
}


private boolean getWfIgnorePlatformLimitations() {
	return CrossConfig.unique().getWfIgnorePlatformLimitations();
}

/**
 * Writes CrossConfig's ignore-platform-limitations flag; the static block feeds it the value read
 * by getWfIgnorePlatformLimitations.
 */
private void setWfIgnoreCellNetworkType(boolean wfIgnorePlatformLimitations) {
	CrossConfig.unique().setWfIgnorePlatformLimitations(wfIgnorePlatformLimitations);
}

@Override
public int getWfWifiWorseMarkAccuracyMeters() {
	return CrossConfig.unique().getWfWifiWorseMarkAccuracyMeters();
}

/**
 * Private setter, used only by the static block; the getter below is part of the interface.
 */
private void setWfServerTalkMinInterval(int max) {
	 CrossConfig.unique().setWfServerTalkMinInterval(max);
}

@Override
public int getWfServerTalkMinInterval() {
	return CrossConfig.unique().getWfServerTalkMinInterval();
}

@Override
public void setWfWifiWorseMarkAccuracyMeters(int wfWifiWorseMarkAccuracyMeters) {
	   CrossConfig.unique().setWfWifiWorseMarkAccuracyMeters(wfWifiWorseMarkAccuracyMeters);
}

@Override
public int getWfWifiMaxMinutesWiFiOff() {
	return CrossConfig.unique().getSwitchWiFiMaxMinutesWiFiOff();
}

@Override
public void setWfWifiMaxMinutesWiFiOff(int WfWifiMaxMinutesWiFiOff) {
	  CrossConfig.unique().setSwitchWiFiMaxMinutesWiFiOff(WfWifiMaxMinutesWiFiOff);
}
 
@Override
public int getWfApSelectCarrierCustomization() {
	return CrossConfig.unique().getApSelectCarrierCustomization();
}

@Override
public void setWfApSelectCarrierCustomization(int wfApSelectCarrierCustomization) {
	 CrossConfig.unique().setApSelectCarrierCustomization(wfApSelectCarrierCustomization);
}

@Override
public String getWfApSelectCarrierProhibitedSsids() {
	return CrossConfig.unique().getApSelectCarrierProhibitedSsids();
}

@Override
public void setWfApSelectCarrierProhibitedSsids(String wfApSelectCarrierProhibitedSsids) {
	CrossConfig.unique().setApSelectCarrierProhibitedSsids(wfApSelectCarrierProhibitedSsids);
}

@Override
public int getMinRssiForConnecting() {
	return CrossConfig.unique().getMinRssiForConnecting();
}

@Override
public void setMinRssiForConnecting(int minRssiForConnecting) {
	 CrossConfig.unique().setMinRssiForConnecting(minRssiForConnecting);
}

@Override
public int getMinRssiToRemainConnected() {
	return CrossConfig.unique().getMinRssiToRemainConnected();
}

@Override
public long getRemoveFromBlacklistSeconds() {
	return CrossConfig.unique().getRemoveFromBlacklistSeconds();
}

@Override
public void setMinRssiToRemainConnected(int minRssiToRemainConnected) {
	 CrossConfig.unique().setMinRssiToRemainConnected(minRssiToRemainConnected);
}

@Override
public int getWfCarrierCustomization() {
	return CrossConfig.unique().getCarrierCustomization();
}

@Override
public void setWfCarrierCustomization(int wfCarrierCustomization) {
	 CrossConfig.unique().setCarrierCustomization(wfCarrierCustomization);
}

@Override
public int getWfCarrierCustomizationPlmn() {
	return CrossConfig.unique().getCarrierCustomizationPlmn();
}

@Override
public void setWfCarrierCustomizationPlmn(int wfCarrierCustomizationPlmn) {
	 CrossConfig.unique().setCarrierCustomizationPlmn(wfCarrierCustomizationPlmn);
}

@Override
public int getWfCarrierCustomizationCellIdMin() {
	return CrossConfig.unique().getCarrierCustomizationCellIdMin();
}

@Override
public void setWfCarrierCustomizationCellIdMin(int wfCarrierCustomizationCellIdMin) {
	CrossConfig.unique().setCarrierCustomizationCellIdMin(wfCarrierCustomizationCellIdMin);
}

@Override
public int getWfCarrierCustomizationCellIdMax() {
	return CrossConfig.unique().getCarrierCustomizationCellIdMax();
}

@Override
public void setWfCarrierCustomizationCellIdMax(int wfCarrierCustomizationCellIdMax) {
	 CrossConfig.unique().setCarrierCustomizationCellIdMax(wfCarrierCustomizationCellIdMax);
}

@Override
public String getWfServerTalkPermittedCells() {
    return CrossConfig.unique().getWfServerTalkPermittedCells();
}

@Override
public void setWfServerTalkPermittedCells(String permittedCells) {
     CrossConfig.unique().setWfServerTalkPermittedCells(permittedCells);
}

@Override
public boolean getWfNotifBehaviorRequestSent() {
    return CrossConfig.unique().getWfNotifBehaviorRequestSent();
}

@Override
public void setWfNotifBehaviorRequestSent(boolean notifBehaviorRequestSent) {
    CrossConfig.unique().setWfNotifBehaviorRequestSent(notifBehaviorRequestSent);
}

@Override
public String getWfUxtExternalStoragePath() {
	return CrossConfig.unique().getWfUxtExternalStoragePath();
}

@Override
public void setWfUxtExternalStoragePath(String uxtExternalStoragePath) {
	try {
		// The path is stored only when WRITE_EXTERNAL_STORAGE is granted. Otherwise the old path
		// stays and only a debug toast is shown.
		if (PermissionType.WRITE_EXTERNAL_STORAGE.enabled())
		{
			CrossConfig.unique().setWfUxtExternalStoragePath(uxtExternalStoragePath);
		}
		else
		{
			SingleWeFiApp.debugToast(true, "Cant set UXT external storage, no permission");
		}
	} catch(SecurityException e) {
		// A SecurityException from the permission check or the write is logged, not rethrown, so
		// the static block and setProperty continue.
		LOG.e("SecurityException: BaseMonitorService");
	}
}

@Override
public boolean getWfNotifUxtFileUploaded() {
	return CrossConfig.unique().getWfNotifUxtFileUploaded();
}

@Override
public void setWfNotifUxtFileUploaded(boolean notifUxtFileUploaded) {
	CrossConfig.unique().setWfNotifUxtFileUploaded(notifUxtFileUploaded);
}
 
	@Override
	public long getScanIntervalWifiScrnOnMillis() {
		return CrossConfig.unique().getScanIntervalWifiScrnOnMillis();
	}

	@Override
	public long getScanIntervalCellScrnOnMillis() {
		return CrossConfig.unique().getScanIntervalCellScrnOnMillis();
	}

	@Override
	public long getScanIntervalWifiScrnOffMillis() {
		return CrossConfig.unique().getScanIntervalWifiScrnOffMillis();
	}

	@Override
	public long getScanIntervalCellScrnOffMillis() {
		return CrossConfig.unique().getScanIntervalCellScrnOffMillis();
	}

	@Override
	public String getPersistentDeviceId() {
		return CrossConfig.unique().getPersistentDeviceId();
	}

	@Override
	public void setPersistentDeviceId(String persistentDeviceId) {
		CrossConfig.unique().setPersistentDeviceId(persistentDeviceId);
	}
	  
	@Override
	public String getAdvertisingId() {
	  // Reads CrossConfig once for the log line and again for the return value.
	  LOG.d("getAdvertisingId: ",CrossConfig.unique().getAdvertisingId());
		return CrossConfig.unique().getAdvertisingId();
	}

	@Override
	public void setAdvertisingId(String advertisingId) {
	    LOG.d("setAdvertisingId: ",advertisingId);
		CrossConfig.unique().setAdvertisingId(advertisingId);
	}

	@Override
	public int getDcLevel() {
		return CrossConfig.unique().getDcLevel();
	}

	@Override
	public void setDcLevel(int dcLevel) {
		// The level is stored first. Levels 0 to 3 also set two flags; any other level stores only
		// the level and leaves both flags as they were.
		CrossConfig.unique().setDcLevel(dcLevel);
		// Read as two bits: bit 0 set turns telephony collection off (1 becomes 0), and bit 1 set
		// turns sending the advertising id off. For example, 2 keeps telephony at 1 and sets
		// advertising to false; 3 turns both off.
		switch (dcLevel) {
		case 0:
			CrossConfig.unique().setWfCollectTelephonyInfo(1);
			CrossConfig.unique().setSendAdvertisingId(true);
			break;
		case 1:
			CrossConfig.unique().setWfCollectTelephonyInfo(0);
			CrossConfig.unique().setSendAdvertisingId(true);
			break;
		case 2:
			CrossConfig.unique().setWfCollectTelephonyInfo(1);
			CrossConfig.unique().setSendAdvertisingId(false);
			break;
		case 3:
			CrossConfig.unique().setWfCollectTelephonyInfo(0);
			CrossConfig.unique().setSendAdvertisingId(false);
			break;
		}
		
	}

	@Override
	public boolean getIsCollectEncrypted() {
		return CrossConfig.unique().getIsCollectEncrypted();
	}

	@Override
	public void setIsCollectEncrypted(boolean isCollect) {
		CrossConfig.unique().setIsCollectEncrypted(isCollect);
	}

	@Override
	public boolean getSendAdvertisingId() {
		return CrossConfig.unique().getSendAdvertisingId();
	}
	
	@Override
	public String getCollectEncryptedKey() {
		return CrossConfig.unique().getCollectEncryptedKey();
	}

	@Override
	public void setCollectEncryptedKey(String key) {
		CrossConfig.unique().setCollectEncryptedKey(key);
	}	
	
	@Override
	public String getCollectEncryptedUrl() {
		return CrossConfig.unique().getCollectEncryptedUrl();
	}

	@Override
	public int getDebugInfoStatus() {
		return CrossConfig.unique().getDebugInfoStatus();
	}
	
	@Override
	public void setDebugInfoStatus(int debugInfoStatus) {
		CrossConfig.unique().setDebugInfoStatus(debugInfoStatus);
	}
	
	@Override
	public long getDebugInfoInterval() {
		return CrossConfig.unique().getDebugInfoInterval();
	}
	
	@Override
	public void setDebugInfoInterval(long debugInfoInterval) {
		CrossConfig.unique().setDebugInfoInterval(debugInfoInterval);
	}
	
	@Override
	public boolean getDebugInfoSaveExtStorage() {
		return CrossConfig.unique().getDebugInfoSaveExtStorage();
	}
	
	@Override
	public void setDebugInfoSaveExtStorage(boolean debugInfoSaveExtStorage) {
		CrossConfig.unique().setDebugInfoSaveExtStorage(debugInfoSaveExtStorage);
	}
	
	@Override
	public long getLastClickstreamReadingTimeMillis()
	{
		return getLong(LAST_CLICKSTREAM_READING_TIME_MILLIS, 0);
	}
	
	@Override
	public void setLastClickstreamReadingTimeMillis(long endTime)
	{
		setLong(LAST_CLICKSTREAM_READING_TIME_MILLIS, endTime);
	}
	
	@Override
	public void changeLoggerProperties(boolean isDebugInfoEnabled)
	{
		// Turning on saves the current zipped-logger flag and log level, then forces the zipped
		// logger and level 3. Turning off restores the saved pair. Two true calls in a row save
		// the forced values, so the later restore gives level 3 and the zipped logger.
		if(isDebugInfoEnabled)
		{
			//setting new log level and logger type
			setPrevUseZippedFileLogger (getUseZipedFileLogger ());
			// Saved before setMinLogLevel(3) below, because that call overwrites the cached and
			// stored level.
			setPrevMinLogLevel (getMinLogLevel());
			setUseZipedFileLogger(true);		
			setMinLogLevel(3);
		}
		else
		{
			//restoring the previous state of logger settings
			setUseZipedFileLogger (getPrevUseZippedFileLogger ());
			// setMinLogLevel also rewrites the cross log level and CrossLogger, so both return to
			// the saved value.
			setMinLogLevel(getPrevMinLogLevel());			
		}
	}
	
	private static final String PREV_MIN_DEBUG_LEVEL_KEY = "PREV_MIN_DEBUG_LEVEL_KEY";
	private int getPrevMinLogLevel()
	{
		// With nothing saved, the current level is returned, so a restore without a prior save
		// leaves the level unchanged.
		return getInt (PREV_MIN_DEBUG_LEVEL_KEY, getMinLogLevel ());
	}
	
	private void setPrevMinLogLevel(int curDebugLevel)
	{
		setInt (PREV_MIN_DEBUG_LEVEL_KEY, curDebugLevel);
	}
	
	private static final String PREV_USE_ZIPPED_FILE_LOGGER_KEY = "PREV_USE_ZIPPED_FILE_LOGGER_KEY";
	private boolean getPrevUseZippedFileLogger()
	{
		// With nothing saved, the current flag is returned, so a restore without a prior save
		// changes nothing.
		return getBoolean (PREV_USE_ZIPPED_FILE_LOGGER_KEY, getUseZipedFileLogger ());
	}
	
	private void setPrevUseZippedFileLogger(boolean use)
	{
		setBoolean (PREV_USE_ZIPPED_FILE_LOGGER_KEY, use);
	}
	
	@Override
    public boolean getUseCaptiveBrowserActivity() {
		// Uses the ui key and default from WeFiPrefsDefaults, but keeps the value in this engine
		// file.
		return getBoolean (WeFiPrefsDefaults.ui_getUseCaptiveBrowserActivityKey (),
		        WeFiPrefsDefaults.getInstance ().ui_getUseCaptiveBrowserActivity ());
	}
	
	@Override
	public void setWifiControl(boolean val) {
		// setProperty routes CROSS_WfAllowWifiControl here; the 1tc variant below is a separate
		// CrossConfig flag.
		CrossConfig.unique().setAllowWifiControl(val);
	}
	@Override
	public boolean getWifiControl() {
		return CrossConfig.unique().getAllowWifiControl();
	}
	@Override
	public void setWifiControl1tc(boolean val) {
		CrossConfig.unique().setAllowWifiControl1tc(val);
	}
	@Override
	public boolean getWifiControl1tc() {
		return CrossConfig.unique().getAllowWifiControl1tc();
	}

	@Override
	  public void setReferrerCampaignId(String campaignId) {
	    // The referrer fields use literal keys in this file. Each getter returns null until its
	    // setter has stored a value.
	    setString ("referrer_campaign_id", campaignId);
	  }
	  
	  @Override
	  public void setReferrerChannelId(String channelId) {
	    setString ("referrer_channel_id", channelId);
	  }
	  
	  @Override
	  public void setReferrerSource(String source) {
	    setString ("referrer_source", source);
	  }
	  
	  @Override
	  public void setReferrerCampaign(String campaign) {
	    setString ("referrer_campaign", campaign);
	  }
	  
	  @Override
	  public void setReferrerMedium(String medium) {
	    setString ("referrer_medium", medium);
	  }
	  
	  @Override
	  public String getReferrerCampaignId() {
	    return getString ("referrer_campaign_id", null);
	  }
	  
	  @Override
	  public String getReferrerChannelId() {
	    return getString ("referrer_channel_id", null);
	  }
	  
	  @Override
	  public String getReferrerSource() {
	    return getString ("referrer_source", null);
	  }
	  
	  @Override
	  public String getReferrerCampaign() {
	    return getString ("referrer_campaign", null);
	  }
	  
	  @Override
	  public String getReferrerMedium() {
	    return getString ("referrer_medium", null);
	  }
	  

	@Override
	public void setReferrerAdNetwork(String referrerAdNetwork) {
	    setString ("referrer_ad_network", referrerAdNetwork);
	    
	}

	@Override
	public String getReferrerAdNetwork() {
		 return getString ("referrer_ad_network", null);
	}

	@Override
	public void setReferrerGCLID(String referrerGCLID) {
	    setString ("referrer_gclid", referrerGCLID);
	    
	}

	@Override
	public String getReferrerGCLID() {
		return getString ("referrer_gclid", null);
	}

	@Override
	public void setOptInUrl(String optUrl) {
		// The key is a literal; when nothing is stored, the getter falls back to the build's
		// opt-in URL.
		setString("WeFiDefaults_engine_OptInUrl", optUrl);
	}

	@Override
	public String getOptInUrl() {
		return getString("WeFiDefaults_engine_OptInUrl", 
				WeFiPrefsDefaults.getInstance ().engine_getOptInUrl());
	}
	
    @Override
    public void setLastTag(String tag) {
        // Tag and tag time are stored under separate literal keys. The tag reads null and the time
        // reads 0 until they are set.
        setString("user_tag", tag);
    }

    @Override
    public String getLastTag() {

        return getString("user_tag", null);
    }

    @Override
    public void setLastTagTime(long tag) {
        setLong("user_tag_time", tag);
    }

    @Override
    public long getLastTagTimes() {
        return getLong("user_tag_time", 0);
    }

    @Override
    public void setFcnToken(String fcnToken) {
    	LOG.d( "set FcnToken");
        // setProperty's CROSS_FcnToken case lands here. The getter returns an empty string until a
        // token has been stored.
        setString(WeFiPrefsDefaults.host_setFcnTokenKey(), fcnToken);
    }

    @Override
    public String getFcnToken() {
        return getString(WeFiPrefsDefaults.host_setFcnTokenKey(), "");
    }

    @Override
    public boolean getKeepAliveEnableForever() {
      return CrossConfig.unique().getKeepAliveEnableForever();
    }

    @Override
    public boolean getKeepAliveEnableIfScreenOff() {
      return CrossConfig.unique().getKeepAliveEnableIfScreenOff();
    }

    @Override
    public boolean getKeepAliveEnableIfBatteryNotOptimized() {
      return CrossConfig.unique().getKeepAliveEnableIfBatteryNotOptimized();
    }

	@Override
	public int isPredefinedProfilesCreated() {
		// Kept as an int flag; a missing entry reads as 0.
		return getInt("PredefinedProfilesCreated", 0);
	}

	@Override
	public void setPredefinedProfilesCreated(int val) {
		setInt("PredefinedProfilesCreated",val);
	}

	@Override
	public String getLastApkUpdateUrl() {
		// The APK update string getters return an empty string when nothing is stored.
		return getString(WeFiPrefsDefaults.host_setApkUpdateUrlKey(), "");
	}

	@Override
	public String getLastApkUpdateStatus() {
		return getString(WeFiPrefsDefaults.host_setApkUpdateStatusKey(), "");
	}

	@Override
	public String getLastOptInSendVersion() {
		return getString(WeFiPrefsDefaults.host_setApkOptInKey(), "");
	}

	@Override
	public String getLastApkSha256() {
		return getString(WeFiPrefsDefaults.host_setApkSha256(), "");
	}

	@Override
	public long getLastApkUpdateDownloadReference() {
		// Returns -2 when no download reference has been stored.
		return getLong(WeFiPrefsDefaults.host_setApkUpdateDownloadReference(), -2);
	}

	@Override
	public void setLastApkUpdateUrl(String url) {
		setString(WeFiPrefsDefaults.host_setApkUpdateUrlKey(), url);
	}

	@Override
	public void setLastApkUpdateStatus(String status) {
		setString(WeFiPrefsDefaults.host_setApkUpdateStatusKey(), status);
	}

	@Override
	public void setLastApkSha256(String sha256) {
		setString(WeFiPrefsDefaults.host_setApkSha256(), sha256);
	}

	@Override
	public void setLastOptInSendVersion(String sendVersion) {
		setString(WeFiPrefsDefaults.host_setApkOptInKey(), sendVersion);
	}

	@Override
	public void setLastApkUpdateDownloadReference(long id) {
		setLong(WeFiPrefsDefaults.host_setApkUpdateDownloadReference(), id);
	}

    @Override
    public boolean setBehaviorDataSaveMode(boolean value) {
        // Uses the WeFiPrefsDefaultsBooleanParams key; the getter reads false when nothing is
        // stored.
        return setBoolean(WeFiPrefsDefaultsBooleanParams.BEHAVIOR_DATA_SAVE_MODE.getKey(), value);
    }

    @Override
    public boolean getBehaviorDataSaveMode() {
        return getBoolean(WeFiPrefsDefaultsBooleanParams.BEHAVIOR_DATA_SAVE_MODE.getKey(), false);
    }
}
