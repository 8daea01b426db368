/*
 * Logs the new wall time when the clock-change broadcast arrives and has the engine rebuild its up
 * times.
 */
package com.bratenor.engine.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratenor.engine.Engine;
import com.bratenor.util.infra.log.FlowLogger;

/**
 * The user or the network set the clock (ACTION_TIME_CHANGED). The up times the engine shows are
 * taken again against the new wall time.
 */
public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FlowLogger.i("TimeChangedReceiver: clock changed, now=", System.currentTimeMillis());
        // Called on every clock change, so the up times are rebuilt each time the clock is set.
        Engine.createUpTimes();
    }
}
