/*
 * Lets the Wi-Fi command side report back whether profiles changed, that a profile read finished,
 * which profiles changed, the result of creating a profile, the disabling of one network or all of
 * them, and the start of a connect attempt with its credentials.
 */
package com.bratenor.infra.os.factories;

import android.net.wifi.WifiConfiguration;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

/**
 * Requests and results of the Wi-Fi commands that the OS events side must hear of.
 * OSEventsDispatcher implements it.
 */
public interface OsRequestLstnr
{
    boolean didProfilesChanged();
    void profilesReadDone();
    void onWiFiProfilesChanged(WeFiApProfile[] changedProfiles);
    void onProfileCreatedResult(boolean result, Ssid apSsid, String bssid, WifiConfiguration wifiConf, boolean isUserInitiated);
    void disabledNetwork(Ssid apSsid);
    void onStartingConnect(Ssid apSsid, String bssid, TEncMode encryption, String password, boolean isUserInitiated, WeFiAPInfo.EapConfig eapConfig);
    void onDisableAllNetworksRequested();
}
