/*
 * Handles scan-result broadcasts, giving the base receiver the ENGINE_CORE pool. It stamps the
 * arrival time into the OS state and then calls getAndNotifyScan.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;

/**
 * Scan results are available: the arrival time is kept in the OS state and the results are read
 * and reported through getAndNotifyScan.
 */
class ScanReceiver extends EventReceiver {

    protected ScanReceiver(OsContext osCtx, String action) {
        super(osCtx, action, PoolExecutor.ENGINE_CORE);
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent) {
        // A missing intent or extra counts as updated; the value only reaches the log line.
        boolean updated = intent == null || intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true);
        return new BroadcastLogData("<SCAN> Scan results available, updated=" + updated);
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData data) {
        // Written straight into the field before getAndNotifyScan, so whatever that call reaches
        // already sees the new time; the setter is not called here.
        m_osCtx.osState().m_lastScanArrivedTime = WeFiTimeType.currentTimeMillis();
        getAndNotifyScan();
    }
}
