/*
 * Adapts an Android WifiInfo to the WiFiData interface. Each getter forwards to the wrapped object
 * when called, so results follow whatever that WifiInfo holds. Only isConnected adds logic of its
 * own.
 */
package com.bratenor.infra.wifi;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

/**
 * WiFiData over Android's WifiInfo.
 */
public class WeFiWiFiData implements WiFiData
{
    /**
     * Not null-checked, so a null info makes the first getter call throw NullPointerException.
     */
    private final WifiInfo m_info;

    public WeFiWiFiData(WifiInfo info)
    {
        m_info = info;
    }

    @Override
    public String getSSID()
    {
        return m_info.getSSID();
    }

    @Override
    public String getBSSID()
    {
        return m_info.getBSSID();
    }

    @Override
    public int getRssi()
    {
        return m_info.getRssi();
    }

    @Override
    public int getIpAddress()
    {
        return m_info.getIpAddress();
    }

    @Override
    public int getLinkSpeed()
    {
        return m_info.getLinkSpeed();
    }

    @Override
    public int getNetworkId()
    {
        return m_info.getNetworkId();
    }

    @Override
    public int getFrequency()
    {
        return m_info.getFrequency();
    }

    @Override
    public SupplicantState getSupplicantState()
    {
        return m_info.getSupplicantState();
    }

    @Override
    public boolean isConnected()
    {
        // Returns true when the state is COMPLETED or the IP int is nonzero. COMPLETED with IP 0
        // gives true, and another state with a nonzero IP also gives true.
        return SupplicantState.COMPLETED.equals(m_info.getSupplicantState()) || m_info.getIpAddress() != 0;
    }

    @Override
    public String getMacAddress()
    {
        return m_info.getMacAddress();
    }
}
