package com.bratenor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.provider.OpenableColumns;
import android.provider.Settings;

import com.bratenor.core.CoreFactory;
import com.bratenor.engine.Engine;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.InitServiceReceiver;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.host.HostRunner;
import com.bratenor.host.SdkHost;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.notifications.actions.TryNextNotificationActionService;
import com.bratenor.sdk.client.IWeANDSFClientObserver;
import com.bratenor.sdk.client.IWeFiTestLevelObserver;
import com.bratenor.sdk.client.WeANDSFClient;
import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The components Android starts in the engine's process, with one engine start: the
 * engine service, the OS event receivers, the notification activities and the "try next" service.
 */
@RunWith(HostRunner.class)
public class BackgroundComponentsJobsTest {

    private static WeFiEngineAppInfo other(String pkg, String filter, String engineVer) {
        WeFiEngineAppInfo info = new WeFiEngineAppInfo(pkg, 1, "1", engineVer, 1L, "remote", null, filter,
                false, false, "localhost", true, true, true);
        info.setMeasurer(true);
        info.setUxtEnable(true);
        info.setServerId(EnginePrefs.getInstance().getWfServerId());
        return info;
    }

    private static WeFiConnectionModeType mode() {
        return Engine.EngineContext.getEngineContext().currConnMode().type();
    }

    @Test
    public void backgroundComponentsJobs() throws Exception {
        SdkHost host = new SdkHost().serveEngine();
        WeANDSFClient andsf = new WeANDSFClient();
        andsf.init(host.app, "key", host.observer(IWeANDSFClientObserver.class),
                new WeANDSFCallingAppInfo("Partner", 1, host.app.getPackageName()));
        assertTrue(host.await(() -> andsf.getInitState() == WeANDSFResults.OK, 90_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the service keys clients by time
        WeFiTestLevelClient low = new WeFiTestLevelClient();
        low.init(host.app, "key", host.observer(IWeFiTestLevelObserver.class));
        assertTrue(host.await(() -> low.getInitState() == WeANDSFResults.OK, 60_000));

        // the remote action's bind got the SDK binder (both inits went through it), any other
        // action gets none; the service registered its multi-instance receiver and told the others.
        String remote = WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName();
        assertTrue("remote action binder", host.engine().onBind(new Intent(remote)) instanceof SdkService);
        assertNull("no binder for another action", host.engine().onBind(new Intent("com.example.OTHER")));
        assertTrue("multi-instance receiver", shadowOf(host.app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof InitServiceReceiver));
        WeFiEngineAppInfo told = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> "initServiceCheck".equals(i.getAction())).findFirst().get()
                .getParcelableExtra("applicationInfo");
        assertEquals("initServiceCheck package", host.app.getPackageName(), told.getPackageName());
        assertEquals("initServiceCheck engine version", "1.0.0.0", told.getServiceVersion());

        // another app's engine tells this one its info; an older one leaves measuring and UXT
        // here, the newer one takes them over, another product's is ignored.
        EnginePrefs prefs = EnginePrefs.getInstance();
        prefs.setConnectionManager(false);
        prefs.setMeasurer(true);
        prefs.setWfUxtEnabledLocally(true);
        host.app.sendBroadcast(new Intent("initServiceCheck").putExtra("applicationInfo", other("com.older", null, "0.9.5")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("an older engine leaves UXT", prefs.getWfUxtEnabledLocally());
        host.app.sendBroadcast(new Intent("initServiceCheck").putExtra("applicationInfo", other("com.other", "SomeProduct", "99.0")));
        host.app.sendBroadcast(new Intent("initServiceCheck").putExtra("applicationInfo", other("com.newer", null, "99.0")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("another product ignored", SingleServiceContext.getInstance().getAppInfLst().containsKey("com.other"));
        assertTrue("newer engine kept", SingleServiceContext.getInstance().getAppInfLst().containsKey("com.newer"));
        assertFalse("measuring left to the newer", prefs.getMeasurer());
        assertFalse("UXT left to the newer", prefs.getWfUxtEnabledLocally());

        // the OS's airplane-mode broadcast reaches the clients as an extended state change.
        Settings.Global.putInt(host.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        host.app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertTrue("airplane mode", host.await(() -> host.callbacks.stream()
                .anyMatch(c -> c.startsWith("OnExtendedStateChanged") && c.endsWith("AirplaneModeChanged]")), 30_000));
        Settings.Global.putInt(host.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        // the device joins a Wi-Fi network; the engine posts the notification it picks for
        // the new state (checking the internet on that network)
        host.joinWifi("CafeNet", "02:11:22:33:44:55");
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        assertTrue("notification posted", host.await(() -> shadowOf(nm).getNotification(1) != null
                && "CafeNet".equals(shadowOf(shadowOf(nm).getNotification(1)).getContentText()), 30_000));
        Notification posted = shadowOf(nm).getNotification(1);

        // a tap on "enable automatic Wi-Fi" turns it on in the engine's settings and toasts.
        EnginePrefs.getInstance().setWfAutomaticWiFiOnEnabled(false);
        Activity tap = Robolectric.buildActivity(NotificationIntentExecuter.class, new Intent()
                .putExtra("actionTypeKey", WeFiNotifActionType.ACTION_ENABLE_AUTO_WIFI_ON_ACTIVE_AP.getValue())
                .putExtra("notifTypeKey", WeFiNotifClickType.NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED.getValue()))
                .create().get();
        assertTrue("tap finished", tap.isFinishing());
        assertTrue("auto Wi-Fi", EnginePrefs.getInstance().getWfAutomaticWiFiOnEnabled());
        assertEquals("battery optimization", BatteryOptimizationStatus.ENABLE, EnginePrefs.getInstance().getLastBatteryOptRequestedByApi());
        assertTrue("toast", host.await(() -> ShadowToast.getTextOfLatestToast() != null, 10_000));
        // a tap on the posted one (its action opens the home screen) starts the host app's home activity
        Robolectric.buildActivity(NotificationIntentExecuter.class, shadowOf(posted.contentIntent).getSavedIntent()).create();
        assertEquals("home activity", "wefi.action.HomeActivity", shadowOf(host.app).getNextStartedActivity().getAction());

        // a dismissal goes to the engine, whose AP manager re-evaluates its list and tells the
        // clients; the activity finishes at once.
        synchronized (host.callbacks) {
            host.callbacks.clear();
        }
        assertTrue("dismissal finished", Robolectric.buildActivity(NotificationDeleteIntent.class,
                new Intent("wefi.action.NotificationDeleteIntent")).create().get().isFinishing());
        assertTrue("AP list re-evaluated", host.await(() -> host.got("onApListRefreshed"), 20_000));

        // a software-update tap opens the package installer on the file downloaded to the core's
        // update folder, as a content URI the installer may read.
        File apk = new File(CoreFactory.GetWeFiRootDir(), "update/wefi_update.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        Robolectric.buildActivity(SoftwareUpdateNotificationIntenExecuter.class, new Intent()
                .putExtra("notifTypeKey", WeFiNotifClickType.NCT_AUTO_UPDATE.getValue())
                .putExtra("softwareUpdatePath", apk.getPath())).create();
        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals("package installer", Intent.ACTION_VIEW, install.getAction());
        assertEquals("package installer", "content", install.getData().getScheme());
        assertTrue("package installer", (install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor c = host.app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue("package installer", c.moveToFirst());
            assertEquals("package installer", "wefi_update.apk", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals("package installer", 2, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        assertEquals("package installer", "application/vnd.android.package-archive", install.getType());

        // "try next" turns auto mode back on (and asks the engine to disconnect: its removal
        // of the network suggestions is not shadowed by Robolectric, so not asserted here).
        low.turnAutoModeOff();
        assertTrue("auto off first", host.await(() -> mode() == WeFiConnectionModeType.AUTO_ON_SCRN_OFF, 30_000));
        Robolectric.buildIntentService(TryNextNotificationActionService.class, new Intent()).create().handleIntent();
        assertTrue("try next turns auto on", host.await(() -> mode() == WeFiConnectionModeType.AUTO_ON_SCRN_ON, 30_000));

        // Android destroys the service: the engine quits (no crash recorded) and, the EULA
        // being approved, the service's process is ended.
        host.engine().onDestroy();
        assertFalse("no crash on destroy", EnginePrefs.getInstance().getCrashIndicator());
        assertTrue("process ended", ShadowProcess.wasKilled(Process.myPid()));
    }
}
