/*
 * Device queries used by the dispatcher: whether any display is on, whether a given service class
 * runs in the foreground in this process, and whether the app is exempt from battery optimization.
 */
package com.bratenor;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.view.Display;

import androidx.annotation.NonNull;

class WeFiKeepAliveUtil {

    static boolean isScreenOn(@NonNull Context ctx) {
        Context applicationContext = ctx.getApplicationContext();
        boolean isScreenOn;
        // From API 21 the screen counts as on when any display is in a state other than OFF, such
        // as doze; older versions ask PowerManager instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) applicationContext.getSystemService(Context.DISPLAY_SERVICE);
            isScreenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_OFF)
                    continue;
                isScreenOn = true;
                break;
            }
        } else {
            PowerManager pm = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
        }

        return isScreenOn;
    }

    final static boolean isServiceRunningInForeground(@NonNull Context ctx, @NonNull Class<?> serviceClass) {
        boolean result = false;
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            // On newer Android versions getRunningServices lists only the caller's own services,
            // which is enough here because a match also requires this process's pid.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

                if (serviceClass.getName().equals(service.service.getClassName()) && service.pid == pid) {
                    result = service.foreground;
                    break;
                }
            }
        }

        return result;
    }

    static boolean isIgnoringBatteryOptimizations(@NonNull Context ctx) {
        boolean result = false;

        // Below API 26 this reports false, which the dispatcher treats as not exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String packageName = ctx.getPackageName();
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

            if (pm != null)
                result = pm.isIgnoringBatteryOptimizations(packageName);
        }

        return result;
    }
}
