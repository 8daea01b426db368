/*
 * Schedules the periodic watcher job only on API 21 and later, where JobScheduler exists;
 * otherwise it does nothing.
 */
package com.bratenor.engine.util.jobs;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

public class WeFiPeriodicWatcher {

    public static void enqueuePeriodicWork(@NonNull final Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WeFiWatcherJobService.schedulePeriodicJob(context);
        }
    }
}
