/*
 * Receives engine events as the SDK-type listener, keeps the latest WeFiExtendedState and a cached
 * WeFiSettingsData, and turns each handled event into one or more action objects that doAction
 * submits to a thread pool for the SDK clients. Most state callbacks first replace m_state and
 * then build their actions from it, so each action sees the new state. Settings changes are merged
 * into the cache one property at a time, and then a SettingsChangedAction carries the whole cache
 * out. Connection-mode changes also drive the auto-on and auto-off paths, which may end a pending
 * search or connect request. No action is submitted while the client collection is empty.
 */
package com.bratenor.engine.sdk;

import com.bratenor.engine.EngineState;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.sdk.action.ConnectRequestEnded;
import com.bratenor.engine.sdk.callback.ApListRefreshedAction;
import com.bratenor.engine.sdk.callback.BehaviourRequestSentAction;
import com.bratenor.engine.sdk.callback.CommCacheFileDownloadedAction;
import com.bratenor.engine.sdk.callback.CommCacheStateChangedAction;
import com.bratenor.engine.sdk.callback.ExtendedStateChangedAction;
import com.bratenor.engine.sdk.callback.GetOperationModeResponseAction;
import com.bratenor.engine.sdk.callback.GetProfilesListAction;
import com.bratenor.engine.sdk.callback.InitReplyAction;
import com.bratenor.engine.sdk.callback.InitReplyExAction;
import com.bratenor.engine.sdk.callback.InternetSearchEndedBasicAction;
import com.bratenor.engine.sdk.callback.InternetSearchEndedExtendedAction;
import com.bratenor.engine.sdk.callback.PreferncesListUpdateAction;
import com.bratenor.engine.sdk.callback.RealmListUpdateAction;
import com.bratenor.engine.sdk.callback.ServerStateChangedAction;
import com.bratenor.engine.sdk.callback.ServiceDisconnectAction;
import com.bratenor.engine.sdk.callback.SettingsChangedAction;
import com.bratenor.engine.sdk.callback.UxtFileUploadedAction;
import com.bratenor.engine.sdk.callback.WeFiAutoModeChangedBasicAction;
import com.bratenor.engine.sdk.callback.WeFiAutoModeChangedExtendedAction;
import com.bratenor.engine.sdk.callback.WiFiStateChanged;
import com.bratenor.engine.util.General;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WefiReconnectReason;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.List;

public class SdkEventsHandler implements WeFiEventsLstnr{

  /**
   * Logger for the SDK section; doAction and most callbacks write debug lines to it.
   */
  private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

  /**
   * Client that receives ConnectRequestEnded results; while this is null, connectRequestEnded only
   * logs and sends nothing.
   */
  private WeFiSdkClientIdentity m_connectObserver;
  /**
   * Set and read only through the two accessors below.
   */
  private WeFiSdkClientIdentity m_currentFindWifiClient;
  /**
   * Latest engine state, replaced by init and by most state callbacks before they build actions;
   * it stays null until one of them runs, and state() returns it as is.
   */
  private WeFiExtendedState     m_state;

  /**
   * Cached settings, loaded from General.getWefiSettings in init or lazily on the first
   * connection-mode or settings change, then changed in place; ALL_SETTINGS replaces the reference
   * with the object the engine passed in.
   */
  private WeFiSettingsData      m_weANDSFSetting;


  /**
   * Client collection that every broadcast action is built with; doAction checks its size to
   * decide whether to submit anything.
   */
  private SdkClientsSmartCollection m_sdkClnts = new SdkClientsSmartCollection();

  public SdkEventsHandler(){
  }

  /**
   * Returns the cached state, which onSettingsChange also passes to
   * GetOperationModeResponseAction.
   */
  public WeFiExtendedState state(){
    return m_state;
  }

  /**
   * Returns the field itself rather than a copy, so clients added through it count toward the next
   * doAction size check.
   */
  public SdkClientsSmartCollection sdkClnts(){
    return m_sdkClnts;
  }

  /**
   * Registers the client whose connect requests are reported back; passing null stops
   * ConnectRequestEnded from being sent.
   */
  public void setConnectObserver(WeFiSdkClientIdentity client){
    this.m_connectObserver = client;
  }

  private WeFiSdkClientIdentity connectObserver(){
    return this.m_connectObserver;
  }

  public void setCurrentFindWifiClient(WeFiSdkClientIdentity client){
    this.m_currentFindWifiClient = client;
  }

  public WeFiSdkClientIdentity currentFindWifiClient(){
    return this.m_currentFindWifiClient;
  }

  /**
   * Always SDK, which is also the only thing equals and hashCode compare.
   */
  @Override
  public WeFiEventsLstnrType getType() {
    return WeFiEventsLstnrType.SDK;
  }

  /**
   * Reports the mode change through both auto-mode actions, then, unless Wi-Fi is in INTERNET or
   * NO_INTERNET, tells clients the internet search ended with reason SWITCHED_TO_MANUAL. Both
   * steps read m_state, which onConnectionModeChanged sets before calling here.
   */
  private void autoIsOff(){
      autoModeChanged();
      if(m_state.getWiFiState() != WeFiWiFiState.INTERNET   &&
         m_state.getWiFiState() != WeFiWiFiState.NO_INTERNET){
        this.internetSearchEnded(WeFiSearchEndReason.SWITCHED_TO_MANUAL);
      }
  }

  /**
   * Same two-step shape as autoIsOff, but the second step goes only to the connect observer and
   * ends its connect request with FOUND_BETTER_QUALITY when Wi-Fi is neither INTERNET nor
   * NO_INTERNET; with no observer set, only the mode-change actions go out.
   */
  private void autoIsOn(){
      autoModeChanged();
      /// END SEARCH, IF WAS SEARCHING
      if(m_state.getWiFiState() != WeFiWiFiState.INTERNET   &&
         m_state.getWiFiState() != WeFiWiFiState.NO_INTERNET){
        //send end cmd
        this.connectRequestEnded(WeFiConnectEndReason.FOUND_BETTER_QUALITY);
      }
  }

  /**
   * Public path for reporting a failed manual connection: the given reason reaches only the
   * connect observer, and nothing is sent if that observer is null or the client collection is
   * empty.
   */
  public void manualConFailed(WeFiConnectEndReason connectEndReason){
    this.connectRequestEnded(connectEndReason);
  }

  /**
   * Equality rests only on getType(), which is always SDK, so any two SdkEventsHandler instances
   * compare equal and a hash-based set would keep at most one of them.
   */
  @Override
  public boolean equals(Object obj){
    if(this == obj) return true;
    if((obj instanceof SdkEventsHandler) == false) return false;
    SdkEventsHandler tmpObj = (SdkEventsHandler)obj;
    return  this.getType().equals(tmpObj.getType())  ;
  }

  @Override
  public int hashCode () {
    // Matches equals: 17 times 31 plus the ordinal of SDK gives every instance the same value, 527
    // plus that ordinal.
    int hash = 17;
    hash = 31 * hash + this.getType().ordinal() ;
    return hash;
  }

  /**
   * Gate for every outgoing action: with at least one client the runnable is submitted through
   * submitOnThreadPool, and with none it is dropped and only its class name is logged. The same
   * check also covers ConnectRequestEnded, even though that action targets a single observer.
   */
  private void doAction(WeFiRunnable rnbl){
    if(m_sdkClnts.size() > 0){
      rnbl.submitOnThreadPool();
    }else{
      LOG.d("No SDK clients - will not execute command: ", rnbl.getClass().getName());
    }
  }

  /**
   * Sends the extended action before the basic one; both get the same client collection and the
   * current m_state.
   */
  private void autoModeChanged(){
    LOG.d(getClass().getName(), ".autoModeChanged started");
    doAction(new WeFiAutoModeChangedExtendedAction(m_sdkClnts, m_state));
    doAction(new WeFiAutoModeChangedBasicAction(m_sdkClnts, m_state));
  }

  /**
   * Besides the clients and state, this action gets the shared SdkService.TimedActions object,
   * which onWiFiStateChanged also passes.
   */
  private void apListRefreshed(){
    LOG.d(getClass().getName(), ".apListRefreshed started");
    doAction(new ApListRefreshedAction(m_sdkClnts, m_state, SdkService.TimedActions));
  }

  /**
   * Sends the extended and then the basic search-ended notification, both with the same reason and
   * state.
   */
  private void internetSearchEnded(WeFiSearchEndReason reason){
    LOG.d(getClass().getName(), ".internetSearchEnded started");
    doAction(new InternetSearchEndedExtendedAction(m_sdkClnts, reason, m_state));
    doAction(new InternetSearchEndedBasicAction(m_sdkClnts, reason, m_state));
  }

  /**
   * Only the connect observer gets this result; the handler passes itself to the action along with
   * the reason.
   */
  private void connectRequestEnded(WeFiConnectEndReason reason){
    LOG.d(getClass().getName(), ".connectRequestEnded started");
    if(connectObserver() != null){
      doAction(new ConnectRequestEnded(connectObserver(), this, reason));
    }else{
      LOG.d("SendConnectRequestEnd: m_connectObserver is null - will not execute");
    }
  }

  /**
   * Stores the starting state, loads the settings, and then replies to clients; the settings must
   * be loaded first because InitReplyExAction is built with them.
   */
  @Override
  public void init(WeFiExtendedState curState) {
    m_state = curState;

    m_weANDSFSetting = General.getWefiSettings();


    // InitReplyAction carries only the clients and state; the extended reply below also carries
    // the settings.
    doAction(new InitReplyAction(m_sdkClnts, m_state));


    doAction(new InitReplyExAction(m_sdkClnts, m_weANDSFSetting, m_state));



  }

  /**
   * Leaves m_state unchanged and only tells clients the service is disconnecting.
   */
  @Override
  public void onQuit(final WeFiExtendedState newState) {
    LOG.d(getClass().getName(), ".onQuit started");
    doAction(new ServiceDisconnectAction(m_sdkClnts));
  }

  /**
   * The new state is stored before apListRefreshed runs, because that method builds its action
   * from m_state.
   */
  @Override
  public void onScanReceived(WeFiExtendedState newState) {
    m_state = newState;
    apListRefreshed();
  }

  /**
   * Stores the new state and sends WiFiStateChanged with the shared SdkService.TimedActions, as
   * apListRefreshed does.
   */
  @Override
  public void onWiFiStateChanged(WeFiExtendedState newState) {
    LOG.d(getClass().getName(), ".wifiStateChanged started");
    m_state = newState;
    doAction(new WiFiStateChanged(m_sdkClnts, m_state, SdkService.TimedActions));
  }

  /**
   * Forwards only the extended search-ended action, with reason NOT_SUPPORTED, whereas
   * internetSearchEnded also sends the basic one.
   */
  @Override
  public void onInternetResult(WeFiExtendedState state) {
    LOG.d(getClass().getName(), "onInternetResult started");
    m_state = state;
    doAction(new InternetSearchEndedExtendedAction(m_sdkClnts, WeFiSearchEndReason.NOT_SUPPORTED, m_state));
  }

  /**
   * Always broadcasts the new server state; when it is LAST_PACKET_FAILED, a second action also
   * reports a cache download GENERAL_FAILURE.
   */
  @Override
  public void onServerStateChanged(WeFiExtendedState newState) {
    m_state = newState;
    doAction(new ServerStateChangedAction(m_sdkClnts,  newState));
    if( newState.getServerState().equals(WeFiServerState.LAST_PACKET_FAILED)){
      doAction(new CommCacheStateChangedAction(m_sdkClnts,  WeANDSFCacheDownloadResult.GENERAL_FAILURE));
    }
  }

  /**
   * Updates the cached client mode, broadcasts it as a CLIENT_MODE settings change, and then runs
   * the auto-on or auto-off path.
   */
  @Override
  public void onConnectionModeChanged(WeFiExtendedState newState) {
    m_state = newState;

    // Lazy load, so this path has a cache to write into even if init has not run.
    if(m_weANDSFSetting == null){
      m_weANDSFSetting = General.getWefiSettings();
    }


    // MONITOR maps to MONITOR_MODE, and every other connection mode, the auto ones included, maps
    // to ACTIVE_MODE; the server provision value is then copied from EnginePrefs, not from the
    // event.
    if(newState.getConnectionMode().equals(WeFiConnectionModeType.MONITOR)){
      m_weANDSFSetting.setClientMode(ProvisionClientMode.MONITOR_MODE);
    }else{
      m_weANDSFSetting.setClientMode(ProvisionClientMode.ACTIVE_MODE);
    }
    m_weANDSFSetting.setServerProvisionClientMode(EnginePrefs.getInstance().getServerProvisionClientMode());

    // Sent before autoIsOn or autoIsOff, so clients get the settings change ahead of the
    // mode-change and search or connect actions.
    doAction(new SettingsChangedAction(m_sdkClnts, newState,SettingsProperties.CLIENT_MODE,m_weANDSFSetting));

    // Either auto mode, screen on or screen off, takes the auto-on path and returns here.
    if(newState.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_ON) ||
       newState.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_OFF)) {
      this.autoIsOn();
      return;
    }
    // Reached only when the mode is neither auto mode, so every remaining mode, MONITOR for
    // example, takes the auto-off path.
    if(newState.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_ON) == false ||
    newState.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_OFF) == false) {
      this.autoIsOff();
      return;
    }

  }

  /**
   * The cell, airplane, data-availability, WiMax and UGM callbacks share one shape: store the new
   * state, then broadcast an ExtendedStateChangedAction tagged with the matching
   * WeFiSdkStateChangedEvents value.
   */
  @Override
  public void onCellDataStateChanged(WeFiExtendedState newState) {
    LOG.d(getClass().getName(), ".onCellDataStateChanged started");
    m_state = newState;
    doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.CellDataStateChanged , newState));
  }

  @Override
  public void onCellPhoneTypeChanged(WeFiExtendedState newState) {
    LOG.d(getClass().getName(), ".onCellPhoneTypeChanged started");
    m_state = newState;
    doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.CellPhoneTypeChanged , newState));
  }

  @Override
  public void onCellTypeChanged(WeFiExtendedState newState) {
    LOG.d(getClass().getName(), ".onCellTypeChanged started");
    m_state = newState;
    doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.CellTypeChanged , newState));
  }

  @Override
  public void onCellServiceStateChanged(WeFiExtendedState newState) {
    LOG.d(getClass().getName(), ".onCellServiceStateChanged started");
    m_state = newState;
    doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.CellServiceStateChanged , newState));
  }

  @Override
  public void onAirplaneModeChanged(WeFiExtendedState state) {
    LOG.d(getClass().getName(), ".onAirplaneModeChanged started");
    m_state = state;
    doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.AirplaneModeChanged , state));
  }

  @Override
  public void onCellSignalStrengthChanged(WeFiExtendedState state) {
    LOG.d(getClass().getName(), ".onCellSignalStrengthChanged started");
    m_state = state;
    doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.CellSignalStrengthChanged , state));
  }

  /**
   * Merges one changed property from data into the cached settings, then broadcasts the whole
   * cache tagged with prop; prop must be non-null, because a switch on a null enum throws.
   */
  @Override
  public void onSettingsChange(WeFiExtendedState newState, SettingsProperties prop, WeFiSettingsData data) {
    m_state = newState;

    // Same lazy load as onConnectionModeChanged, so the cases below have a cache to write into
    // when init has not run.
    if(m_weANDSFSetting == null){
      m_weANDSFSetting = General.getWefiSettings();
    }

    LOG.d("SdkEventHandler:onSettingsChange,prop=", prop);

    // Each case copies only the one field named by prop and leaves the rest of the cache as it
    // was; a property with no case here changes nothing in the cache but is still broadcast below.
    switch (prop) {
      case  ALL_SETTINGS:{
        // Replaces the cache with the passed object itself, so later single-property changes write
        // into that same object.
        m_weANDSFSetting = data;
        break;
      }
      // Only the client mode comes from data; the server provision client mode is re-read from
      // EnginePrefs, as in onConnectionModeChanged.
      case CLIENT_MODE: {
        m_weANDSFSetting.setClientMode(data.getClientMode());
        m_weANDSFSetting.setServerProvisionClientMode(EnginePrefs.
            getInstance().getServerProvisionClientMode());
        break;
      }
      case CROSS_WfApproveOpenNetworksEnabled: { //Cross
        m_weANDSFSetting.setApproveOpenNetwrorks(data.isApproveOpenNetworks());
        break;
      }
      case WATCHDOG_ENABLED: {
        m_weANDSFSetting.setWatchdogEnable(data.isWatchdogEnable());
        break;
      }
      case LOG_LEVEL: {
        m_weANDSFSetting.setLogLevel(data.getLogLevel());
        break;
      }
      case CROSS_LOG_LEVEL: {
        m_weANDSFSetting.setCrossLogLevel(data.getCrossLogLevel());
        break;
      }

      case CP_USE_EXTERNAL_STORAGE: {
        m_weANDSFSetting.setCpUseExternalStorage(data.isCpUseExternalStorage());
        break;
      }
      case MAX_PROFILES: {
        m_weANDSFSetting.setMaxProfiles(data.getMaxProfiles());
        break;
      }
      case USE_ZIPPED_FILE_LOGGER: {
        m_weANDSFSetting.setUseZipedFileLogger(data.isUseZipedFileLogger());
        break;
      }
      case TURN_WIFI_ON_STARTUP: {
        m_weANDSFSetting.setTurnWifiOn(data.getTurnWifiOn());
        break;
      }
      case CONNECTIVITY_SERVER_URL: {
        m_weANDSFSetting.setConnectivityServerUrl(data.getConnectivityServerUrl());
        break;
      }
      case SOCIAL_SERVER_URL: {
        m_weANDSFSetting.setSocialServerUrl(data.getSocialServerUrl());
        break;
      }
      case CRASH_SERVER_URL: {
        m_weANDSFSetting.setCrashServerUrl(data.getCrashServerUrl());
        break;
      }
      case ENABLE_TOAST: {
        m_weANDSFSetting.setToastsLevel(data.getToastsLevel());
        break;
      }
      case DIAGNOSTIC_MODE_ENABLE: {
        m_weANDSFSetting.setDiagnosticModeEnable(data.isDiagnosticModeEnable());
        break;
      }
      case DIAGNOSTIC_DURATION_IN_MINUTES: {
        m_weANDSFSetting.setDiagnosticDurationInMinutes(data.getDiagnosticDurationInMinutes());
        break;
      }
      case CUR_INET_NOTIF: {
        m_weANDSFSetting.setCurInetNotif(data.getCurInetNotif());
        break;
      }
      //Cross
      case CROSS_WfAutomaticWiFiOnEnabled: {
        m_weANDSFSetting.setWfAutomaticWiFiOnEnabled(data.getWfAutomaticWiFiOnEnabled());
        break;
      }
      case CROSS_WfSwitchWiFiFavoriteLocation: {
        m_weANDSFSetting.setWfSwitchWiFiFavoriteLocation(data.getWfSwitchWiFiFavoriteLocation());
        break;
      }
      case CROSS_WfSwitchWiFiPluggedIn: {
        m_weANDSFSetting.setWfSwitchWiFiPluggedIn(data.getWfSwitchWiFiPluggedIn());
        break;
      }
      case CROSS_WfSwitchWiFiSuspendMinutes: {
        m_weANDSFSetting.setWfSwitchWiFiSuspendMinutes(data.getWfSwitchWiFiSuspendMinutes());
        break;
      }
      case CROSS_WfSwitchWiFiOnSuspendMinutesAuto:{
        m_weANDSFSetting.setWfSwitchWiFiOnSuspendMinutesAuto(data.getWfSwitchWiFiOnSuspendMinutesAuto());
        break;
      }
      case CROSS_WfSPOCSettingEnabled: {
         m_weANDSFSetting.setWfSPOCSettingEnabled(data.getWfSPOCSettingEnabled());
         break;
      }
      case CROSS_WfBehaviorFileMaxItems: {
         m_weANDSFSetting.setWfBehaviorFileMaxItems(data.getWfBehaviorFileMaxItems());
         break;
      }
      case CROSS_WfBehaviorFileAlmostFullPercent: {
         m_weANDSFSetting.setWfBehaviorFileAlmostFullPercent(data.getWfBehaviorFileAlmostFullPercent());
         break;
      }
      case SHOW_CREDENTIAL_DIALOG: {
        m_weANDSFSetting.setshowCredentialsDialog(data.getShowCredentialsDialog());
        break;
      }

      case ENABLE_QUIT_MENU: {
        m_weANDSFSetting.setEnableQuitMenu(data.getEnableQuitMenu());
        break;
      }

      case SHOW_WAKEUP_WIFI_DISABLED_NOTIF: {
        m_weANDSFSetting.setShowWakeupWifiDisabledNotif(data.getShowWakeupWifiDisabledNotif());
        break;
      }

      case WEFI_ON_STARTUP: {
        m_weANDSFSetting.setWeFiOnStartup(data.getWeFiOnStartup());
        break;
      }
      case PLAY_SOUND: {
        m_weANDSFSetting.setPlaySound(data.getPlaySound());
        break;
      }

      case QUIT_BUTTON_WAS_PRESSED: {
        m_weANDSFSetting.setQuitButtonWasPressed(data.isQuitButtonWasPressed());
        break;
      }

      case CROSS_WfSwitchWiFiOffSuspendMinutesAuto: {
        m_weANDSFSetting.setWfSwitchWiFiOffSuspendMinutesAuto(data.getWfSwitchWiFiOffSuspendMinutesAuto());
        break;
      }

      case CROSS_WfWifiNotMovingSeconds: {
        m_weANDSFSetting.setWfWifiNotMovingSeconds(data.getWfWifiNotMovingSeconds());
        break;
      }

      case CROSS_WfWifiNotMovingMeters: {
        m_weANDSFSetting.setWfWifiNotMovingMeters(data.getWfWifiNotMovingMeters());
        break;
      }

      case CROSS_WfWifiSecondsAfterExhausted: {
        m_weANDSFSetting.setWfWifiSecondsAfterExhausted(data.getWfWifiSecondsAfterExhausted());
        break;
      }

      case CROSS_WfWifiMinBatteryWhileCharging: {
        m_weANDSFSetting.setWfWifiMinBatteryWhileCharging(data.getWfWifiMinBatteryWhileCharging());
        break;
      }

      case CROSS_WfWifiMinBatteryWhileNotCharging: {
        m_weANDSFSetting.setWfWifiMinBatteryWhileNotCharging(data.getWfWifiMinBatteryWhileNotCharging());
        break;
      }

      case CROSS_WfWifiMetersFromAutoOff: {
        m_weANDSFSetting.setWfWifiMetersFromAutoOff(data.getWfWifiMetersFromAutoOff());
        break;
      }

      case TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON: {
        m_weANDSFSetting.setTrafficMeasureTimeoutScreenOn(data.getTrafficMeasureTimeoutScreenOn());
        break;
      }
      case TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF: {
        m_weANDSFSetting.setTrafficMeasureTimeoutScreenOff(data.getTrafficMeasureTimeoutScreenOff());
        break;
      }
      case SHOW_OPEN_NETWORK_NOTIF: {
        m_weANDSFSetting.setWfShowOpenNetworkNotif(data.getWfShowOpenNetworkNotif());
        break;
      }
      case SHOW_OPN_NETWORK_NOTIF: {
        m_weANDSFSetting.setWfShowOpnNetworkNotif(data.getWfShowOpnNetworkNotif());
        break;
      }
      case SHOW_CAPTIVE_NETWORK_NOTIF: {
        m_weANDSFSetting.setWfShowCaptiveNetworkNotif(data.getWfShowCaptiveNetworkNotif());
        break;
      }
      case SHOW_CONNECTED_WIFI_NOTIF: {
        m_weANDSFSetting.setWfShowConnectedWiFiNotif(data.getWfShowConnectedWiFiNotif());
        break;
      }

      case UXT_CREATION_INTERVAL: {
        m_weANDSFSetting.setWfUxtCreationInterval(data.getWfUxtCreationInterval());
        break;
      }

      case CLEAR_NOTIFICATION_INTERVAL: {
        m_weANDSFSetting.setWfClearNotificationInterval(data.getWfClearNotificationInterval());
        break;
      }

      case CROSS_WfServerTalkAlwaysTalk: {
        m_weANDSFSetting.setWfServerTalkAlwaysTalk(data.getWfServerTalkAlwaysTalk());
        break;
      }

      case CROSS_WfServerTalkOnLocationChange: {
        m_weANDSFSetting.setWfServerTalkOnLocationChange(data.getWfServerTalkOnLocationChange());
        break;
      }

      case CROSS_WfServerTalkOnFirstLocation: {
        m_weANDSFSetting.setWfServerTalkOnFirstLocation(data.getWfServerTalkOnFirstLocation());
        break;
      }

      case CROSS_WfBehaviorMaxSeesionMinutes: {
        m_weANDSFSetting.setWfBehaviorMaxSeesionMinutes(data.getWfBehaviorMaxSeesionMinutes());
        break;
      }

      case FIND_WIFI_SERVER_URL: {
        m_weANDSFSetting.setFindWifiServerUrl(data.getFindWifiServerUrl());
        break;
      }

      case CROSS_WfServiceDetactionExtraLogs: {
        m_weANDSFSetting.setWfServiceDetactionExtraLogs(data.isWfServiceDetactionExtraLogs());
        break;
      }

      case SEND_CROSS_INTERNAL_LOGS: {
        m_weANDSFSetting.setSendCrossInternalLogs(data.getSendCrossInternalLogs());
        break;
      }

      case  SHOW_UGM_NOTIF: {
        m_weANDSFSetting.setWfShowUgmNotif(data.getWfShowUgmNotif());
        break;
      }

      case  LAST_CLIENT_MODE_REQUESTED_BY_API: {
        m_weANDSFSetting.setLastClientModeRequestedByApi(data.getLastClientModeRequestedByApi());
        break;
      }

      case  LAST_OPTIMIZE_BATTERY_REQUESTED_BY_API: {
        m_weANDSFSetting.setLastBatteryOptRequestedByApi(data.getLastBatteryOptRequestedByApi());
        break;
      }

      case WELCOME_MESSAGE_SSIDS: {
        m_weANDSFSetting.setWelcomeMessageSsids(data.getWelcomeMessageSsids());
        break;
      }

      case CROSS_WfWifiWorseLookupAccuracyMeters: {
          m_weANDSFSetting.setWfWifiWorseLookupAccuracyMeters(data.getWfWifiWorseLookupAccuracyMeters());
          break;
      }

      case CROSS_WfWifiMarkingRadiusMeters: {
         m_weANDSFSetting.setWfWifiMarkingRadiusMeters(data.getWfWifiMarkingRadiusMeters());
         break;
      }

      case CROSS_WfWifiLookupRadiusMode: {
         m_weANDSFSetting.setWfWifiLookupRadiusMode(data.getWfWifiLookupRadiusMode());
         break;
      }

      case CROSS_WfWifiLookupRadiusMeters: {
         m_weANDSFSetting.setWfWifiLookupRadiusMeters(data.getWfWifiLookupRadiusMeters());
         break;
      }

      case CROSS_WfWifiSupportPredefined: {
         m_weANDSFSetting.setWfWifiSupportPredefined(data.getWfWifiSupportPredefined());
         break;
      }

      case CROSS_WfBandwidthRssi: {
         m_weANDSFSetting.setWfBandwidthRssi(data.getWfBandwidthRssi());
         break;
      }

      case CROSS_WfWifiWorseMarkAccuracyMeters: {
         m_weANDSFSetting.setWfWifiWorseMarkAccuracyMeters(data.getWfWifiWorseMarkAccuracyMeters());
         break;
      }

      case CROSS_WfWifiMaxMinutesWiFiOff: {
         m_weANDSFSetting.setWfWifiMaxMinutesWiFiOff(data.getWfWifiMaxMinutesWiFiOff());
         break;
      }

      case CROSS_WfApSelectCarrierCustomization: {
         m_weANDSFSetting.setWfApSelectCarrierCustomization(data.getWfApSelectCarrierCustomization());
         break;
      }

      case CROSS_WfApSelectCarrierProhibitedSsids: {
         m_weANDSFSetting.setWfApSelectCarrierProhibitedSsids(data.getWfApSelectCarrierProhibitedSsids());
         break;
      }

      case CROSS_WfForceTalkMinTimeSecs: {
         m_weANDSFSetting.setWfForceTalkMinTimeSecs(data.getWfForceTalkMinTimeSecs());
         break;
      }

      case CROSS_MinRssiForConnecting: {
         m_weANDSFSetting.setMinRssiForConnecting(data.getMinRssiForConnecting());
         break;
      }

      case CROSS_MinRssiToRemainConnected: {
         m_weANDSFSetting.setMinRssiToRemainConnected(data.getMinRssiToRemainConnected());
         break;
      }

      case CROSS_WfCarrierCustomization: {
         m_weANDSFSetting.setWfCarrierCustomization(data.getWfCarrierCustomization());
         break;
      }

      case CROSS_WfCarrierCustomizationPlmn: {
         m_weANDSFSetting.setWfCarrierCustomizationPlmn(data.getWfCarrierCustomizationPlmn());
         break;
      }

      case CROSS_WfCarrierCustomizationCellIdMin: {
         m_weANDSFSetting.setWfCarrierCustomizationCellIdMin(data.getWfCarrierCustomizationCellIdMin());
         break;
      }

      case CROSS_WfCarrierCustomizationCellIdMax: {
         m_weANDSFSetting.setWfCarrierCustomizationCellIdMax(data.getWfCarrierCustomizationCellIdMax());
         break;
      }

      case CROSS_WfServerTalkPermittedCells: {
         m_weANDSFSetting.setWfServerTalkPermittedCells(data.getWfServerTalkPermittedCells());
         break;
      }

      case CROSS_WfNotifBehaviorRequestSent: {
         m_weANDSFSetting.setWfNotifBehaviorRequestSent(data.getWfNotifBehaviorRequestSent());
         break;
      }

      case CROSS_WfUxtExternalStoragePath: {
         m_weANDSFSetting.setWfUxtExternalStoragePath(data.getWfUxtExternalStoragePath());
         break;
      }

      case SEND_BEHAVIOR_FTP: {
              m_weANDSFSetting.setSendBehaviorFtp(data.getSendBehaviorFtp());
              break;
      }

      case CROSS_WfNotifUxtFileUploaded: {
        m_weANDSFSetting.setWfNotifUxtFileUploaded(data.getWfNotifUxtFileUploaded());
        break;

      }

      case DEBUG_INFO_STATUS: {
        m_weANDSFSetting.setDebugInfoStatus(data.getDebugInfoStatus());
        break;

      }

      case DEBUG_INFO_INTERVAL: {
        m_weANDSFSetting.setDebugInfoInterval(data.getDebugInfoInterval());
        break;

      }

      case DEBUG_INFO_SAVE_EXT_STORAGE: {
        m_weANDSFSetting.setDebugInfoSaveExtStorage(data.getDebugInfoSaveExtStorage());
        break;
      }
    }

    // Sent for every prop, whichever case ran, and it carries the merged cache rather than data.
    doAction(new SettingsChangedAction(m_sdkClnts, newState,prop, m_weANDSFSetting));

    // A change to the API-requested client mode also triggers an operation-mode response built
    // from the cached state.
    if(prop.equals(SettingsProperties.LAST_CLIENT_MODE_REQUESTED_BY_API)){
      doAction(new GetOperationModeResponseAction(m_sdkClnts, this.state()));
    }
  }



  @Override
  public void onDataAvailableChanged(WeFiExtendedState state) {
    LOG.d(getClass().getName(), ".onDataAvailableChanged started");
    m_state = state;
    doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.DataAvailableChanged , state));
  }

  @Override
  public void onWiMaxtateChanged(WeFiExtendedState state) {
    LOG.d(getClass().getName(), ".onWiMaxtateChanged started");
    m_state = state;
    doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.WiMaxtateChanged , state));
  }

  /**
   * Init failures and request errors are accepted, but nothing is forwarded to clients.
   */
  @Override
  public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription) {
   }

  @Override
  public void onRequestError(WeFiRequests reqType, WeANDSFResults error) {
  }


  /**
   * The three cache-download callbacks leave m_state alone; the start and the overall completion
   * go out as CommCacheStateChangedAction, and each finished file goes out as
   * CommCacheFileDownloadedAction.
   */
  @Override
  public void onCommCacheDowloadStart() {
  LOG.d(getClass().getName(), ".onCommCacheDowloadStart started");
  doAction(new CommCacheStateChangedAction(m_sdkClnts, CommCacheState.DOWNLOAD_START));
  }
  /**
   * The result is passed through unchanged in the same action type that onServerStateChanged uses
   * for GENERAL_FAILURE.
   */
  @Override
  public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult res) {
    LOG.d(getClass().getName(), ".onCommCacheAllDowloadComplete started, res=",res);
    doAction(new CommCacheStateChangedAction(m_sdkClnts, res));
  }
  /**
   * File name, full path and type are forwarded as given.
   */
  @Override
  public void CommCache_OnDowloadComplete(String file_name, String fullPath, String file_type) {
    LOG.d(getClass().getName(), ".CommCache_OnDowloadComplete started");
    doAction(new CommCacheFileDownloadedAction(m_sdkClnts, file_name, fullPath, file_type));
  }

  /**
   * Empty handlers such as this one accept the event without updating m_state or sending anything
   * to clients.
   */
  @Override
  public void onStatisticEventSent(final WeFiStatEventsITF statEvent, WeFiExtendedState m_state) {
  }

  @Override
  public void onForeignConnectionAttemptDetected(WeFiExtendedState newState, String bssid, String ssid) {
  }

  @Override
  public void onOpaNotificationChanged(WeFiExtendedState newState) {
  }

  @Override
  public void onGetSessions(String statusJsonStr) {
  }

  @Override
  public void onGetWeFiTechState(String techStatesJsonStr) {
  }

  @Override
  public void onGetFileList(List<String> filesList) {
  }

  @Override
  public void onSoftwareUpdateReady(String fileName, WeFiUpdateImportance importance, long latestVersion, String title, String description, int sizeInBytes) {
  }

  @Override
  public void onNewConnectionSelected(WeFiExtendedState newState, WefiReconnectReason reconnectReason) {
  }

  @Override
  public void onSpeedTestFinished(SpeedTestData data) {
  }

  @Override
  public void onSpeedTestDownloadFinished(SpeedTestData data) {
  }

  @Override
  public void onSpeedTestUploadFinished(SpeedTestData data) {
  }

  @Override
  public void onSpeedTestPingFinished(SpeedTestData data) {
  }

  /**
   * Screen and battery changes are not forwarded here, even though the connection mode separates
   * screen-on from screen-off auto modes.
   */
  @Override
  public void onScreenStateChanged(WeFiExtendedState newState) {
  }

  @Override
  public void onBatteryStateChanged(WeFiExtendedState status) {
  }

  /**
   * Cell LAC, SID, ID and data-activity changes are dropped too, while cell type, service and
   * signal changes are broadcast above.
   */
  @Override
  public void onCellLacChangedEvent(WeFiExtendedState newState) {
  }

  @Override
  public void onCellSidChangedEvent(WeFiExtendedState newState) {
  }

  @Override
  public void onCellIdChangedEvent(WeFiExtendedState newState) {
  }

  @Override
  public void onCellDataActivityChanged(WeFiExtendedState newState) {
  }

  /**
   * Has an empty body, so an automatic connection failure reaches no client, unlike a failure
   * passed to manualConFailed.
   */
  public void automaticConFailed(EngineState failReason) {
  }

  @Override
  public void onNewLocationFoundEvent(WeFiExtendedState newState) {
  }

  @Override
  public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profiles) {
  }

  @Override
  public void onFirstRunAfterCrash(WeFiExtendedState newState) {
  }

  /**
   * Passes the profile list straight to clients without storing it or touching m_state.
   */
  @Override
  public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
    LOG.d(getClass().getName(), ".onGetProfilesList started");
    doAction(new GetProfilesListAction(m_sdkClnts, profiles));
  }

  @Override
  public void onMeasurement(WeFiExtendedState newState,WeFiDataConnectionType InterfaceToMeasure) {
  }

  /**
   * Stores the state and broadcasts UGMUpdateFinished, with no debug log line before it.
   */
  @Override
  public void onUGMUpdateFinished(WeFiExtendedState newState) {
    m_state = newState;
    doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.UGMUpdateFinished , newState));
  }

  /**
   * Realm and preference list updates are forwarded as given, and neither one touches m_state.
   */
  @Override
  public void onRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
    LOG.d(getClass().getName(), ".onRealmListUpdate started");
    doAction(new RealmListUpdateAction(m_sdkClnts, realmList));
  }

  @Override
  public void onPreferncesListUpdate(List<WeFiSpotPreference> preferncesList) {
    LOG.d(getClass().getName(), ".onPreferncesListUpdate started");
    doAction(new PreferncesListUpdateAction(m_sdkClnts, preferncesList));
  }

  @Override
  public void onServerConnectResult(WeFiExtendedState newState, boolean isSuccess) {
  }

  @Override
  public void onSearchResponse(List<WeANDSFSearchResponse> responses,boolean isFullSearchRes) {
  }

  @Override
  public void onAppChangeAction(WeFiAppChange appChangeType, String appDescription, String appName) {
  }

  @Override
  public void onAppTrafficMeasurement(WeFiExtendedState state) {
  }



  /**
   * Only requestJson is forwarded; the sendBehaviorFtp flag is not passed to the action.
   */
  @Override
  public void onBehaviourRequestSent(String requestJson, boolean sendBehaviorFtp) {
    LOG.d(getClass().getName(), ".onBehaviourRequestSent started");
    doAction(new BehaviourRequestSentAction(m_sdkClnts, requestJson));
  }

  /**
   * Forwards only the uploaded file name to clients.
   */
  @Override
  public void onUxtFileUploaded(String fileName) {
    LOG.d(getClass().getName(), ".onUxtFileUploaded started");
    doAction(new UxtFileUploadedAction(m_sdkClnts, fileName));
  }

  /**
   * Degraded-service events are ignored here, so m_state keeps its previous value.
   */
  @Override
  public void onDegradedService(WeFiExtendedState newState) {
  }
}
