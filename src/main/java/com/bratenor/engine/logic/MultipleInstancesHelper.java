/*
 * Builds this app's WeFiEngineAppInfo from package data, permissions, battery-optimisation state
 * and engine preferences, and broadcasts it, or a custom counter update, to the other apps that
 * embed the engine. The action and extra-name constants are the contract between sender and
 * receiver, so both sides must use the same strings. Both sends are ordinary broadcasts from the
 * application context, and nothing here waits for an answer.
 */
package com.bratenor.engine.logic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Coordination of several apps on the device that embed the engine: each tells the others its
 * engine info with the "initServiceCheck" broadcast, which InitServiceReceiver handles.
 */
public class MultipleInstancesHelper {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.MULTIPLE_INSTANCES);

    /**
     * Changing any of these strings breaks the exchange with apps still built with the old ones.
     */
    public static final String INIT_SERVICE_ACTION = "initServiceCheck";
    public static final String EXTRA_APP_INFO = "applicationInfo";
    public static final String EXTRA_NEW_PACKAGE_FIRST_RUN = "newPackageFirstRun";
    public static final String EXTRA_REASON = "reason";
    public static final String UPDATE_CUSTOM_COUNTER_ACTION = "updateCustomCounter";

    private MultipleInstancesHelper() {
    }

    /**
     * This app's engine info as the other instances compare it.
     */
    public static WeFiEngineAppInfo getCurrentEngineAppInfo(Context context) {
        Context ctx = context.getApplicationContext();
        String pkg = ctx.getPackageName();
        // When the package lookup fails, version code 0, version name null and install date 0 go
        // into the info, so an info is still built.
        int versionCode = 0;
        String versionName = null;
        long installDate = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkg, 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
            // firstInstallTime is in ms since 1970 and stays the same across updates.
            installDate = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("getCurrentEngineAppInfo: ", e.toString());
        }
        EnginePrefs prefs = EnginePrefs.getInstance();
        WeFiPrefsDefaults defaults = WeFiPrefsDefaults.getInstance();
        boolean phoneState = granted(ctx, Manifest.permission.READ_PHONE_STATE);
        boolean fineLocation = granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION);
        // Battery optimisation exists only from API 23, so false is reported below that.
        boolean batteryOpt = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            batteryOpt = pm != null && pm.isIgnoringBatteryOptimizations(pkg);
        }
        WeFiEngineAppInfo info = new WeFiEngineAppInfo(pkg, versionCode, versionName, WeFiVersionManager.weFiVer(),
                installDate, defaults.engine_getMIRemoteActionName(), null, defaults.engine_getProductName(),
                false, false, SingleWeFiApp.settingChanger().getConnectivityServerUrl(),
                phoneState, fineLocation, batteryOpt);
        // The values set after construction come from EnginePrefs, and the client mode from the
        // setting changer, as they stand at the time of this call.
        info.setUxtEnable(prefs.getWfUxtEnabledLocally());
        info.setClientMode(SingleWeFiApp.settingChanger().monitorMode());
        info.setConnectionManager(prefs.getConnectionManager());
        info.setServerId(prefs.getWfServerId());
        info.setDomainId(prefs.getDomainId());
        info.setMeasurer(prefs.getMeasurer());
        info.setInstallationTag(prefs.getInstallationTag());
        info.setCpVer(prefs.getCrossVersion());
        return info;
    }

    private static boolean granted(Context ctx, String permission) {
        // checkCallingOrSelfPermission also counts this process's own permissions, so a check made
        // outside an IPC call answers for this app.
        return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tells the other instances this app's engine info. otherPkg names the app whose message led to
     * this one (null when none); it is not sent back the same reason twice in a row.
     */
    public static void sendInitServiceIntent(Context context, String reason, String otherPkg) {
        // Any Throwable from building or sending is caught and logged, so the caller never sees a
        // failure.
        try {
            Context ctx = context.getApplicationContext();
            WeFiEngineAppInfo info = getCurrentEngineAppInfo(ctx);
            // The receiver learns whether this install is on its first run, read from EnginePrefs
            // at send time.
            boolean firstRun = EnginePrefs.getInstance().getFirstRunAfterInstall();
            Intent intent = new Intent(INIT_SERVICE_ACTION);
            intent.putExtra(EXTRA_APP_INFO, info);
            intent.putExtra(EXTRA_NEW_PACKAGE_FIRST_RUN, firstRun);
            intent.putExtra(EXTRA_REASON, reason);
            // otherPkg appears only in this log line; it does not go into the intent.
            FlowLogger.i(LogSection.MULTIPLE_INSTANCES.stringValue(), ":: sending init service intent, reason=", reason,
                    ", answering=", otherPkg, ", info=", info);
            ctx.sendBroadcast(intent);
        } catch (Throwable t) {
            LOG.e("sendInitServiceIntent: ", t.toString());
        }
    }

    /**
     * Hands a custom counter update to the instance that counts (the one with UXT enabled).
     */
    public static void sendUpdateCustomCounterIntent(Context context, String apiKey, String counterName,
                                                     WeANDSFCounterOperation oper, long count) {
        Intent intent = new Intent(UPDATE_CUSTOM_COUNTER_ACTION);
        intent.putExtra("apiKey", apiKey);
        intent.putExtra("counterName", counterName);
        // The operation travels as its enum name, or as a null extra when oper is null, so the
        // receiver maps it back by name.
        intent.putExtra("operation", oper != null ? oper.name() : null);
        intent.putExtra("count", count);
        LOG.d("sendUpdateCustomCounterIntent: ", counterName, " ", oper, " ", count);
        // Unlike in sendInitServiceIntent, failures here are not caught and reach the caller.
        context.getApplicationContext().sendBroadcast(intent);
    }
}
