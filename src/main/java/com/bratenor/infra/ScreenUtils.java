package com.bratenor.infra;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * <p>Class for checking screen state</p>
 */
public class ScreenUtils {

    /**
     * Uses isInteractive() on newer API levels, isScreenOn() otherwise.
     */
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context ctx) {
        // Any failure, including a null service, reports the screen as off.
        try {
            PowerManager pw = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from API 20, so API 19 and below use isScreenOn.
            if (Build.VERSION.SDK_INT > 19)
                return pw.isInteractive();
            else
                return pw.isScreenOn();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * We should take decision if we should show some activities (e.g. UGM dialog etc),
     * if the package is iWireless or headless, don't show activities or UI
     */

    public static boolean shouldShowUI(Context context){

        // This is a prefix match, so every package under these names hides UI too.
        if (context.getPackageName().startsWith("com.bratenor.iwireless")
                || context.getPackageName().startsWith("com.bratenor.qlink")
                || context.getPackageName().startsWith("com.bratenor.tc.headless")
        || context.getPackageName().startsWith("com.bratenor.standup"))
            return false;
        else
            return true;
    }

    /**
     * Returns true if screen locked
     * @param ctx - application context
     * @return isScreenLock - true if screen is lock
     */
    public static boolean isScreenLock(Context ctx) {
        // Any failure reports the screen as unlocked.
        try {
            KeyguardManager myKM = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
            if (myKM.inKeyguardRestrictedInputMode()) return true;
        } catch (Throwable t) {
        }
        return false;
    }
}
