/*
 * Declares everything the engine calls on the shared core. A single init call hands over
 * observers, listeners and the device's starting state. After that come device event reports, user
 * actions, queries for core managers and data, and forced actions. Device changes arrive as notify
 * calls that carry the new state and, for Wi-Fi and cell, traffic counters. Commands that can fail
 * declare WfException or Exception, so the caller decides how to recover. The scanner observer is
 * also set through this bridge, which is how ScannerImpl connects scan results to the core.
 */
package com.bratenor.engine.logic.crossplatform;

import android.os.PowerManager;
import cache.WfCacheConfigItf;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.WfAuditConnObserverItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.net.WfFloodgate;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.WeFiMeasurementsLstnr;
import com.bratenor.engine.cell.AndroidCellImpl;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiVoipCallEvent;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WefiSessionDataItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;
import conf.wrap.WfSpotPreferenceItf;
import java.util.ArrayList;
import java.util.List;
import notif.WfNotifDisplayerItf;
import srvr.ServerTalkerObserverItf;
import uxt.WfUxtUploaderObserver;

/**
 * The engine's side of the cross-platform core: it initialises CoreFactory with the Android
 * suppliers and passes the engine's events and commands to the core managers.
 */
public interface CrossPlatformBridge
{
    /**
     * Takes the starting screen, Wi-Fi card, cell card, power supply, operation mode and
     * connection mode as values; the notify methods below report the same kinds of state as
     * events. The cell limit comes with two limit listeners, one for cell traffic and one for
     * screen-off traffic. Any failure during init surfaces as a thrown Exception.
     */
    void init(EngineContext engnCtx, TInitMode initMode, ApMgrObserverItf apMnObsrvr, ServerTalkerObserverItf srvrTkrObsrvr, WeFiMeasurementsLstnr measurementsLstnr, TDeviceOperationMode opMode, TPowerSupply powerSupply, TScreenState screenState, TWiFiCardState wifiCardState, TCellCardState cellCardState, TConnMode connectionMode, WfCacheConfigItf cacheConfig, WfNotifDisplayerItf notifDisplayer, String crossFtpPath, WfUxtUploaderObserver uxtUpObs, WfAuditConnObserverItf auditConnObserver, long cellLimit, WfFloodgate.TrafficWatcher.OnLimitMeetListener cellLimitListener, WfFloodgate.TrafficWatcher.OnLimitMeetListener screenOffLimitListener, PowerManager powerManager) throws Exception;

    void setLoggingLevel(int logLevel);

    /**
     * ScannerImpl.SetObserver forwards here, so the scanner observer is held by the bridge rather
     * than by the scanner.
     */
    void SetObserver(ScannerObserverItf observer);

    long clientId();

    int userId();

    void setUserId(int cnu);

    /**
     * Guest status is set without arguments and read back through isUserGuest.
     */
    void setUserAsGuest();

    boolean isUserGuest();

    /**
     * Each scan report pairs the beacon list with the current cell snapshot and a flag saying
     * whether the user asked for the scan.
     */
    void reportScan(ArrayList<BeaconItf> beacons, AndroidCellImpl cellInf, boolean isScanByUserRequest);

    BehaviorMgrItf behaviorMgr();

    WefiSessionDataItf sessionDataItf();

    void stop();

    void notifyNotificationCleared();

    void reportProfileChange(WeFiApProfile weFiApProfile, Ssid connectedSsid, Bssid connectedBssid);

    /**
     * Marks one access point by BSSID; ResetDegradedService takes no arguments.
     */
    void SetDegradedService(Bssid apBssid, boolean degraded);

    WfCellMgrItf cellMngr();

    void stayingConnectedToCell();

    void notifyCellTechChanged(AndroidCellImpl cellInf);

    void notifyCellIdChanged(AndroidCellImpl cellInf);

    void notifyCellProviderChanged(AndroidCellImpl cellInf, boolean roamingTypeChanged);

    void notifyCellAroundChanged(AndroidCellImpl cellInf);

    /**
     * Besides the cell snapshot, it carries ber and ecio as plain integers.
     */
    void notifyCellRssiChanged(AndroidCellImpl cellInf, int ber, int ecio);

    /**
     * The Wi-Fi and cell enable reports both carry received and sent byte counts and the usedApi
     * value next to the on/off flag.
     */
    void notifyWiFiEnabledStatus(boolean isOn, long wifiRx, long wifiTx, int usedApi);

    void notifyScreenStatus(boolean isScreenOn);

    void notifyCellEnabledStatus(boolean isOn, long rxBytes, long txBytes, int usedApi);

    void notifyPowerSupply(WeFiPowerSupply currPowerSupply);

    void notifyBatteryChargePercent(int batteryLevel);

    void notifyBatteryCharge(WeFiBatteryStatus batteryStatus);

    void notifyLocationDetected(WeFiLocation weFiLocation);

    void notifyDeviceOperationMode(boolean isAirplaneModeOn);

    void notifyConnectionModeStatus(WeFiConnectionModeType connModeType, AccessPointItf activeAP);

    void SpocDisplayed();

    void SpocClicked(WeFiSpocButton spocButton);

    WfWiFiAvailabilityItf getWiFiAvailability();

    void ResetDegradedService();

    ArrayList<WfOpnRealmItf> getRealms();

    ArrayList<WfSpotPreferenceItf> GetAllPreferences();

    void setUserPreference(WeFiSpotPreference userPref);

    void notifyVoipCallEvent(WeFiVoipCallEvent voipCallEvent);

    void notifyStayConnectedEvent(WeFiStayConnectedEvent stayConnectedEvent);

    boolean wasHomeAffinityDefined();

    WeFiAPInfo getMostAvailableAP();

    /**
     * The credential and terms calls are keyed by realm ID and throw WfException when they fail.
     */
    void saveRealmCredentials(String realmID, String userName, String password, boolean isACcepted) throws WfException;

    void setAcceptTermsAutoLogin(String realmID, boolean termsAccepted) throws WfException;

    WeFiOpnRealmInfo getRealmInfo(String realmID);

    void ForceWisprLogin();

    /**
     * ForceServerTalk and ForceBandwidthTest can throw WfException; ForceWisprLogin declares no
     * exception.
     */
    void ForceServerTalk() throws WfException;

    void uploadAllUxtFiles();

    void launchUxtFileCreation();

    void sendDebugInfo();

    void ForceBandwidthTest() throws WfException;

    /**
     * Takes the search filter and the requesting SDK client, and can throw any Exception.
     */
    void findWifi(WeANDSFSearchFilter weANDSFSearchFilter, SdkClient weFiClient, boolean requireResultsCount) throws Exception;

    void notifyApRssiChanged(int newApRssi, int linkSpeed);

    List<WeANDSFNetworkInfo> prioritizeNetworks(List<WeANDSFNetworkInfo> networksList);

    WeANDSFSearchResponse retrieveNetworkInfo(WeANDSFWifiInfoRequest wifiNetworkInfo);

    long getLastCacheUpdateTime();

    WfWiFiControllerDataItf getWiFiControllerData();

    void notifyScreenLockChanged(boolean isScreenLocked);

    void doInternetTest();

    /**
     * Queried per connection type; the limit listeners given to init belong to the same
     * WfFloodgate traffic watcher.
     */
    boolean isTrafficFloodgateClosed(TConnType connType);

    String getFloodgateDebugString();

    void notifyOnInfoInitialized();

    /**
     * The three upgrade calls each take a file name or path as a string.
     */
    void UpgradeFwProviderFile(String file);

    void upgradeOpnFile(String file);

    void upgradeAppCategoryFile(String fileName);

    void clearReportedApList();

    void notifyMobileDataAvailable(boolean isDataEnabled);

    void saveAPstoOfflineCache();

    void cleanOfflineCache();

    void resetCnc(String reason);

    int getOs();
}
