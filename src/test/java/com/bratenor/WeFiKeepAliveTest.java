/*
 * Checks that initialising the keep-alive with the forever flag starts WeFiKeepAliveService with
 * its foreground action. It then builds that service from the recorded intent, runs its start
 * command under Robolectric and inspects the foreground notification it posts: the notification
 * id, a title taken from the configured app name, and an immutable tap intent.
 */
package com.bratenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeFiKeepAliveTest {

    @Test
    public void initWithEnableForeverStartsTheServiceInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        WeFiKeepAlive.KeepAliveData data = new WeFiKeepAlive.KeepAliveData();
        data.mEnableForever = true;
        data.mAppName = "Partner";
        // The package to launch is the running app's own, so the tap target points back at the app
        // the test runs in.
        data.mPackageToLaunch = app.getPackageName();
        // The dispatcher also binds and calls startForeground(0, null) on the bound instance: a
        // no-op on Android (id 0), a NullPointerException under Robolectric. The host refuses
        // that bind; the started service is what goes to the foreground.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, WeFiKeepAliveService.class));

        WeFiKeepAlive.sINSTANCE.init(app, data);

        // The first service start the shadow application recorded is the one init made; a null
        // here means init started nothing.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(WeFiKeepAliveService.START_FOREGROUND_ACTION, start.getAction());
        assertEquals(WeFiKeepAliveService.class.getName(), start.getComponent().getClassName());

        // A fresh service instance is built from the recorded intent and driven through create and
        // onStartCommand with flags 0 and start id 1, the path Android takes for a started
        // service.
        WeFiKeepAliveService service = Robolectric.buildService(WeFiKeepAliveService.class, start)
                .create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        // The id is compared as a literal, so a change to the service's notification id must be
        // mirrored here.
        assertEquals(428303410, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Partner", n.extras.getString(Notification.EXTRA_TITLE));
        // a tap opens the app; Android 12+ refuses a pending intent without a mutability flag
        assertTrue(shadowOf(n.contentIntent).isImmutable());
    }
}
