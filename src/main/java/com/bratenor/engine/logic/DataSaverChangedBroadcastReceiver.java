/*
 * Maps ConnectivityManager's restrict-background status to a word and logs it; nothing else
 * changes.
 */
package com.bratenor.engine.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bratenor.util.infra.log.FlowLogger;

/**
 * Data Saver was switched (ACTION_RESTRICT_BACKGROUND_CHANGED, API 24+): the new restriction
 * status of this app is logged to the flow log.
 */
public class DataSaverChangedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getRestrictBackgroundStatus exists only from API 24, so older devices return before
        // calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 matches none of the status constants, so a missing ConnectivityManager is logged as
        // "unknown".
        int status = cm != null ? cm.getRestrictBackgroundStatus() : -1;
        String text;
        switch (status) {
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                text = "enabled";
                break;
            // Whitelisted means Data Saver is on but this app is exempt from the background
            // restriction.
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                text = "enabled, app whitelisted";
                break;
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                text = "disabled";
                break;
            default:
                text = "unknown";
        }
        FlowLogger.i("DataSaverChangedBroadcastReceiver: data saver ", text);
    }
}
