/*
 * Restarts the app in response to a broadcast. It takes the package's own launch intent, sets an
 * AlarmManager alarm to start it about 100 ms later, and then ends the process with System.exit,
 * so the alarm opens a fresh instance.
 */
package com.bratenor.engine.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bratenor.engine.sdk.SdkService;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        SdkService.LOG.e("selfUpdate-D", "Update receiver");
        if (context != null) {
            try {
                SdkService.LOG.e("selfUpdate-D", "context fine");
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    SdkService.LOG.e("selfUpdate-D", "package manager fine");
                    Intent startActivity;
                    startActivity = pm.getLaunchIntentForPackage(context.getPackageName());
                    if (startActivity != null) {
                        SdkService.LOG.e("selfUpdate-D", "start activity not null");
                        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int flags;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            flags = 0;
                        } else {
                            flags = PendingIntent.FLAG_IMMUTABLE;
                        }
                        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code
                        // 223344, so only this launch intent stays registered. FLAG_IMMUTABLE is
                        // added only from API 23, where it exists.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 223344, startActivity, flags | PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                        // RTC does not wake the device, so if it is asleep the relaunch waits
                        // until it next wakes.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                        SdkService.LOG.e("selfUpdate-D", "kill it now");
                    }
                    // The exit happens whenever a package manager was obtained, even with no
                    // launch intent and no alarm set. A Throwable from any step is only logged,
                    // and the process keeps running.
                    System.exit(0);
                }
            } catch (Throwable e) {
                SdkService.LOG.e("selfUpdate-D", "ex = " + e.getMessage());
            }
        }
    }
}
