/*
 * Read access to the Wi-Fi connection: its network identifiers, signal strength, IP address, link
 * speed, network id, frequency, MAC address, supplicant state, and whether it counts as connected.
 */
package com.bratenor.infra.wifi;

import android.net.wifi.SupplicantState;

/**
 * The current Wi-Fi connection.
 */
public interface WiFiData
{
    String getSSID();
    String getBSSID();
    int getRssi();
    int getIpAddress();
    int getLinkSpeed();
    int getNetworkId();
    int getFrequency();
    String getMacAddress();
    SupplicantState getSupplicantState();
    /** Associated to a network, or holding an IP address. */
    boolean isConnected();
}
