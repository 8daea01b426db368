/*
 * Handles RSSI-change broadcasts, giving the base receiver the ENGINE_CORE pool. The new value
 * only goes into the log data, and the listener gets a call with no arguments.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.util.infra.PoolExecutor;

/**
 * The RSSI of the connected network changed; the listener reads the new value itself.
 */
class RssiChangedReceiver extends EventReceiver {

    protected RssiChangedReceiver(OsContext osCtx, String action) {
        super(osCtx, action, PoolExecutor.ENGINE_CORE);
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent) {
        // Integer.MIN_VALUE marks a missing intent or extra in the log line.
        int rssi = intent != null ? intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE) : Integer.MIN_VALUE;
        return new BroadcastLogData("<RSSI> rssi=" + rssi);
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData data) {
        // There is no OS state change and no setter call; with no listener, nothing happens.
        if (m_osCtx.getOsLstnr() != null) {
            m_osCtx.getOsLstnr().onWiFiRssiChanged();
        }
    }
}
