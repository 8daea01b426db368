/*
 * Three EAP operations: writing an EapConfig and a password into a WifiConfiguration, comparing a
 * WifiConfiguration with an EapConfig, and building an EapConfig from operator and realm info.
 */
package com.bratenor.infra.os.factories;

import android.net.wifi.WifiConfiguration;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;

/**
 * EAP settings of Wi-Fi configurations. WiFiEapConfigHandler and WiFiEapConfigHandlerOldApi implement
 * it.
 */
public interface WiFiEapConfigHandlerItf
{
    void configEapParams(WifiConfiguration wifiConfig, WeFiAPInfo.EapConfig eapConfig, String password);
    boolean isSameEapConfig(WifiConfiguration wCfgFrom, WeFiAPInfo.EapConfig eapConfFrom);
    WeFiAPInfo.EapConfig eapConfigForOPN(WeFiOpnInfo opnInfo, WeFiOpnRealmInfo opnRealmInfo);
}
