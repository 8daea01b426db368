package com.bratenor.infra.event;

import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WefiReconnectReason;

import java.util.List;

/**
 * The events of the engine, as its listeners (the SDK clients, notifications, statistics, crash
 * reports) take them. getType tells the listeners apart.
 */
public interface WeFiEventsLstnr
{
    WeFiEventsLstnrType getType();
    void init(WeFiExtendedState curState);
    void onQuit(WeFiExtendedState newState);
    /** Not every listener takes scan events. */
    default void onScanReceived(WeFiExtendedState newState) {
    }
    void onWiFiStateChanged(WeFiExtendedState newState);
    void onInternetResult(WeFiExtendedState state);
    void onServerStateChanged(WeFiExtendedState newState);
    void onConnectionModeChanged(WeFiExtendedState newState);
    void onCellDataStateChanged(WeFiExtendedState newState);
    void onCellPhoneTypeChanged(WeFiExtendedState newState);
    void onCellTypeChanged(WeFiExtendedState newState);
    void onCellServiceStateChanged(WeFiExtendedState newState);
    void onAirplaneModeChanged(WeFiExtendedState state);
    void onCellSignalStrengthChanged(WeFiExtendedState state);
    void onSettingsChange(WeFiExtendedState newState, SettingsProperties prop, WeFiSettingsData data);
    void onDataAvailableChanged(WeFiExtendedState state);
    void onWiMaxtateChanged(WeFiExtendedState state);
    void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription);
    void onRequestError(WeFiRequests reqType, WeANDSFResults error);
    void onCommCacheDowloadStart();
    void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult res);
    void CommCache_OnDowloadComplete(String file_name, String fullPath, String file_type);
    void onStatisticEventSent(WeFiStatEventsITF statEvent, WeFiExtendedState m_state);
    void onForeignConnectionAttemptDetected(WeFiExtendedState newState, String bssid, String ssid);
    void onOpaNotificationChanged(WeFiExtendedState newState);
    void onGetSessions(String statusJsonStr);
    void onGetWeFiTechState(String techStatesJsonStr);
    void onGetFileList(List<String> filesList);
    void onSoftwareUpdateReady(String fileName, WeFiUpdateImportance importance, long latestVersion, String title, String description, int sizeInBytes);
    void onNewConnectionSelected(WeFiExtendedState newState, WefiReconnectReason reconnectReason);
    void onSpeedTestFinished(SpeedTestData data);
    void onSpeedTestDownloadFinished(SpeedTestData data);
    void onSpeedTestUploadFinished(SpeedTestData data);
    void onSpeedTestPingFinished(SpeedTestData data);
    void onScreenStateChanged(WeFiExtendedState newState);
    void onBatteryStateChanged(WeFiExtendedState status);
    void onCellLacChangedEvent(WeFiExtendedState newState);
    void onCellSidChangedEvent(WeFiExtendedState newState);
    void onCellIdChangedEvent(WeFiExtendedState newState);
    void onCellDataActivityChanged(WeFiExtendedState newState);
    void onNewLocationFoundEvent(WeFiExtendedState newState);
    void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profiles);
    void onFirstRunAfterCrash(WeFiExtendedState newState);
    void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles);
    void onMeasurement(WeFiExtendedState newState, WeFiDataConnectionType InterfaceToMeasure);
    void onUGMUpdateFinished(WeFiExtendedState newState);
    void onRealmListUpdate(List<WeFiOpnRealmInfo> realmList);
    void onPreferncesListUpdate(List<WeFiSpotPreference> preferncesList);
    void onServerConnectResult(WeFiExtendedState newState, boolean isSuccess);
    void onSearchResponse(List<WeANDSFSearchResponse> responses, boolean isFullSearchRes);
    void onAppChangeAction(WeFiAppChange appChangeType, String appDescription, String appName);
    void onAppTrafficMeasurement(WeFiExtendedState state);
    void onBehaviourRequestSent(String requestJson, boolean sendBehaviorFtp);
    void onUxtFileUploaded(String fileName);
    void onDegradedService(WeFiExtendedState newState);
}
