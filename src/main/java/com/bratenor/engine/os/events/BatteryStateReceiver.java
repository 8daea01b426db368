/*
 * Handles battery-change broadcasts, giving the base receiver the ENGINE_CORE pool. The log data
 * carries the level and plug extras. The OS context then re-reads its battery info from the
 * intent, hands the updated OS state to the setter and tells the listener, in that order.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.util.infra.PoolExecutor;

/**
 * Battery changed (a sticky broadcast, so register returns the current one): the battery info of
 * the OS state is read again from the intent and the listener is told.
 */
class BatteryStateReceiver extends EventReceiver {

    protected BatteryStateReceiver(OsContext osCtx, String action) {
        super(osCtx, action, PoolExecutor.ENGINE_CORE);
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent) {
        // -1 stands for a missing intent or extra, and it only reaches the log line.
        int level = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int plugged = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : -1;
        return new BroadcastLogData("<BATT> level=" + level + ", plugged=" + plugged);
    }

    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData data) {
        if (intent == null) {
            return;
        }
        // The battery info is extracted before the setter and the listener run, so both see the
        // new values.
        m_osCtx.extractBatteryInfo(intent);
        m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
        if (m_osCtx.getOsLstnr() != null) {
            m_osCtx.getOsLstnr().onBatteryStateChanged(m_osCtx.osState());
        }
    }
}
