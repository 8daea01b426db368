/*
 * The same seven getters, with the same signatures, that WiFiCoreMethods declares, and none of its
 * calls that change Wi-Fi state; neither interface extends the other.
 */
package com.bratenor.infra.os.factories;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.types.sys.TMobileHotspotState;

import java.util.List;

/**
 * The read side of Wi-Fi. WeFiWiFiObserver implements it.
 */
public interface WiFiObserverMethods
{
    WiFiData getConnectionInfo();
    TMobileHotspotState getWiFiHotspotStatus();
    boolean isWifiEnabled();
    List<ScanResult> getScanResults();
    List<WifiConfiguration> getConfiguredNetworks();
    int getWifiState();
    DhcpInfo getDhcpInfo();
}
