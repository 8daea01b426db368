/*
 * Declares the Wi-Fi read getters also found in WiFiObserverMethods, plus the calls that change
 * state: enabling Wi-Fi, scanning, disconnecting, reconnecting, and adding, enabling, disabling or
 * removing networks by numeric id, from raw fields, or from the engine's connection types, one at
 * a time or as lists.
 */
package com.bratenor.infra.os.factories;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.bratenor.engine.profiles.accesspoints.BaseConnection;
import com.bratenor.engine.profiles.accesspoints.C8021xAP;
import com.bratenor.engine.profiles.accesspoints.OpenAP;
import com.bratenor.engine.profiles.accesspoints.PasspointAP;
import com.bratenor.engine.profiles.accesspoints.ProtectedAP;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.util.types.Ssid;

import java.util.List;

/**
 * Android's WifiManager, as the engine uses it. WeFiWiFiMgr implements it (WeFiWiFiMgrApi29p from
 * API 29 on); WiFiImplBuilder picks one.
 */
public interface WiFiCoreMethods
{
    WiFiData getConnectionInfo();
    int getWifiState();
    boolean isWifiEnabled();
    boolean startScan();
    DhcpInfo getDhcpInfo();
    TMobileHotspotState getWiFiHotspotStatus();
    boolean disableNetwork(int netId);
    void disconnect();
    boolean enableNetwork(int netId, boolean disableOthers);
    List<WifiConfiguration> getConfiguredNetworks();
    List<ScanResult> getScanResults();
    boolean reconnect();
    boolean removeNetwork(int netId);
    boolean saveConfiguration();
    boolean setWifiEnabled(boolean enable);
    /**
     * The raw-fields form, and the removeNetwork overloads of the concrete connection types,
     * return an int; the BaseConnection and list forms return nothing.
     */
    int addNetwork(Ssid pSsid, TEncMode encType, WeFiAPInfo.EapConfig eapConfig, String pwd, Bssid bssid);
    /**
     * The only member that declares an exception; IllegalArgumentException is unchecked, so
     * callers are not forced to catch it.
     */
    int addNetwork(C8021xAP connection) throws IllegalArgumentException;
    void addNetwork(ProtectedAP connection);
    void addNetwork(OpenAP connection);
    void addNetwork(PasspointAP connection);
    /**
     * Java picks an overload by static type, so a C8021xAP held in a BaseConnection variable comes
     * here and not to addNetwork(C8021xAP); the same holds for removeNetwork.
     */
    void addNetwork(BaseConnection connection);
    int removeNetwork(C8021xAP connection);
    int removeNetwork(OpenAP connection);
    int removeNetwork(PasspointAP connection);
    int removeNetwork(ProtectedAP connection);
    void removeNetwork(BaseConnection connection);
    void addNetworks(List<BaseConnection> connections);
    void removeNetworks(List<BaseConnection> connections);
}
