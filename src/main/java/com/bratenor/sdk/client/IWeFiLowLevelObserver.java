/*
 * Receives events that carry the full WeFiExtendedState instead of the basic one, covering access
 * point lists, connect and search outcomes, password results, settings, server and cache changes,
 * and test queries. onWiFiStateChanged is the exception and still passes only the basic state.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;

/**
 * Events of WeFiLowLevelClient and WeFiTestLevelClient. The methods starting with "On" and the
 * onGet* ones are sent by the test level client only.
 */
public interface IWeFiLowLevelObserver extends IWeFiBaseObserver
{
    void onApListRefreshed(WeFiExtendedState state);

    /**
     * Carries no state, unlike onApListRefreshed; it only reports that the refreshed list came out
     * unchanged.
     */
    void onApListRefreshedNoChange();

    /**
     * reason says how the connect request ended, and the extended state comes with it.
     */
    void onConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state);

    void onInternetSearchEnded(WeFiSearchEndReason reason, WeFiExtendedState state);

    /**
     * passSetResult is the outcome of setting the password for the access point in apInfo.
     */
    void onPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult passSetResult);

    void onWeFiAutoModeChanged(WeFiExtendedState state);

    void onWeFiExtendedStateReceived(WeFiExtendedState state);

    void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version);

    void onWiFiStateChanged(WeFiBasicState state);

    void onMeasurementRequest(WeFiExtendedState state);

    void onRequestError(WeFiRequests req, WeANDSFResults res);

    void onServiceDisconnected();

    void onUnregister();

    /**
     * The access point is named by both its ssid and its bssid.
     */
    void OnApAffinityChanged(String ssid, String bssid, WeFiApAffinity affinity);

    /**
     * setting names the property that changed and newSettingObj holds its new value.
     */
    void OnSettingsChanged(WeFiExtendedState state, SettingsProperties setting, WeFiSettingsData newSettingObj);

    void OnServerStateChanged(WeFiExtendedState newState);

    void OnCommCacheStateChanged(CommCacheState state);

    /**
     * httpResult arrives as a string, not as a numeric status.
     */
    void OnCommCacheFileDownloaded(String fileName, String fullPath, String httpResult);

    void OnBehaviourRequestSent(String behaviourReqJsonStr);

    void OnRealmListUpdate(List<WeFiOpnRealmInfo> realmList);

    void OnPrefListUpdate(List<WeFiSpotPreference> prefList);

    /**
     * eventType says which change produced currState.
     */
    void OnExtendedStateChanged(WeFiExtendedState currState, WeFiSdkStateChangedEvents eventType);

    void onGetWeFiTechState(String weFiTechState);

    /**
     * All sessions arrive together as one string.
     */
    void onGetSessions(String sessions);

    void onGetFileList(List<String> fileList);

    void onGetprofileList(WeFiWifiConfiguration profileList);

    void onUxtFileUploaded(String uxtFileName);
}
