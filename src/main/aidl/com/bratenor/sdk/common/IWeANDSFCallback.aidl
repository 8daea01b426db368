package com.bratenor.sdk.common;

import android.content.ComponentName;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

/**
 * Answers and events of the engine service to one SDK client.
 */
interface IWeANDSFCallback
{
    void onWiFiStateChanged(in WeFiExtendedState state);
    void onRequestError(in WeFiRequests req, in WeANDSFResults res);
    void onApListRefreshed(in WeFiExtendedState state);
    void onApListRefreshedNoChange();
    void onInitReplyBasic(in WeFiSdkClientIdentity clntId, in WeANDSFResults status, in WeFiBasicState state);
    void onInitReplyExtended(in WeFiSdkClientIdentity clntId, in WeANDSFResults status, in WeFiExtendedState state, in WeFiSettingsData settings, String initFailDesc);
    void onInternetSearchEndedBasic(in WeFiSearchEndReason reason, in WeFiBasicState state);
    void onInternetSearchEndedExtended(in WeFiSearchEndReason reason, in WeFiExtendedState state);
    void onConnectRequestEnded(in WeFiConnectEndReason reason, in WeFiExtendedState state);
    void onPasswordSet(in WeFiAPInfo apInfo, in WeFiPasswordSetResult passSetResult);
    void onWeFiAutoModeChangedBasic(in WeFiBasicState state);
    void onWeFiAutoModeChangedExtended(in WeFiExtendedState state);
    void onRequestStatusChanged(in WeFiRequests req, in WeANDSFResults state);
    void onWeFiBasicStateReceived(in WeFiBasicState state);
    void onWeFiExtendedStateReceived(in WeFiExtendedState state);
    void onApAffinityChanged(String ssid, String bssid, in WeFiApAffinity affinity);
    void onWeFiSdkServiceVersionReceived(in WeFiSdkServiceVersion version);
    void onServiceDisconnected(in ComponentName componentName);
    void onWeFiSettingsChanged(in WeFiExtendedState state, in SettingsProperties setting, in WeFiSettingsData newSettingObj);
    void onCommCacheStateChanged(in CommCacheState commCacheState);
    void onCommCacheFileDownloaded(String fileName, String cacheLocationVal, String result);
    void onRealmListUpdate(in List<WeFiOpnRealmInfo> realmList);
    void onExtendedStateChanged(in WeFiExtendedState currState, in WeFiSdkStateChangedEvents event);
    void onGetOperationModeResponse(in WeANDSFOperationModeResponse operModeResponse);
    void onPrioritizeNetworksResponse(in List<WeANDSFNetworkInfo> networkList);
    void onWeANDSFSearchResponse(in List<WeANDSFSearchResponse> networkList, boolean isUpToDate);
    void onWeANDSFCountResponse(int networkNum, boolean isUpToDate);
    void onUpdateDataCountResponse(String mnc, long count);
    void onGetWeFiTechState(String techState);
    void onGetSessions(String techState);
    void onGetFileList(in List<String> techState);
    void onCacheUpdateComplete(in WeANDSFCacheDownloadResult status);
    void onBehaviourRequestSent(String reqJsonStr);
    void onGetProfileList(in WeFiWifiConfiguration profilesInfo);
    void onPrefListUpdate(in List<WeFiSpotPreference> spotPreference);
    void onUxtFileUploaded(String status);
    void OnSpeedTestDone(in SpeedTestData speedTest);
    void OnSpeedTestUploadDone(in SpeedTestData speedTest);
    void OnSpeedTestDownloadDone(in SpeedTestData speedTest);
    void OnSpeedTestPingDone(in SpeedTestData speedTest);
    void setAdId(String id);
    void setDcLevel(int level);
    void setIsCollectEncrypted(boolean isCollectEncrypted);
    void setStayConnectedStatus(boolean status);
    void onMeasurementRequest(in WeFiExtendedState state);
    void onUnregister();
    void onServerStateChanged(in WeFiExtendedState newState);
}
