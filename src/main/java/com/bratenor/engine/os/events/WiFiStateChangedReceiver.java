/*
 * Handles Wi-Fi enable and disable broadcasts. getExtraData gathers the current Wi-Fi parameters,
 * clears the last connect request once the radio reports disabled, appends the new and previous
 * state codes to the log text, and records the data with setStateIfNew. inReceive passes that same
 * object on through setExtraData.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.util.infra.PoolExecutor;

class WiFiStateChangedReceiver extends EventReceiver
{
    protected WiFiStateChangedReceiver(OsContext osCtx, String action)
    {
        super(osCtx, action,PoolExecutor.ENGINE_CORE);
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent)
    {
        m_osCtx.setProfilesChanged(true);
        // get all the wifi data
        BroadcastWiFiData data = getWiFiParams();
        // get the change to the wifi state
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        // Both extras fall back to WIFI_STATE_UNKNOWN when absent, which the legend below shows as
        // 4.
        int prevWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        // if the wifi was disabled, set the our last connection request parameters to null
        if (wifiState == WifiManager.WIFI_STATE_DISABLED)
        {
            m_osCtx.setLastConnectRequest(null);
            LOG.d("setting m_lastConnectRequest to null when WIFI_STATE_DISABLED");
        }
        data.setLogInfo("WiFi State=" + wifiState + " prev=" + prevWifiState
                + " (0-Dsblng, 1-Dsbld, 2-Enblng, 3-Enbld, 4-Unkwn)");
        
        setStateIfNew(data);
        return data;
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData data)
    {
        // The cast holds because getExtraData in this class always returns a BroadcastWiFiData.
        setExtraData((BroadcastWiFiData) data);
    }
}
