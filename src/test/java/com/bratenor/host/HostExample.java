package com.bratenor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import com.bratenor.WeFiKeepAlive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: a partner app embedding the SDK, with Robolectric standing for Android. The app's
 * side is what a partner app does; the host's side does what Android would (creates the services
 * that the SDK starts) and no more. Run with the README's start command; it prints the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        // The partner app: keep its process alive with the SDK's foreground service.
        WeFiKeepAlive.KeepAliveData data = new WeFiKeepAlive.KeepAliveData();
        data.mEnableForever = true;
        data.mAppName = "Partner app";
        data.mPackageToLaunch = app.getPackageName();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, "com.bratenor.WeFiKeepAliveService"));
        WeFiKeepAlive.sINSTANCE.init(app, data);

        // Android: create each service the SDK started and deliver its start command.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("host: starting " + started.getComponent().getShortClassName() + " " + started.getAction());
            android.app.Service service = Robolectric.buildService(serviceClass(started), started)
                    .create().startCommand(0, 1).get();
            Notification n = shadowOf(service).getLastForegroundNotification();
            if (n != null)
                System.out.println("host: foreground notification \"" + n.extras.getString(Notification.EXTRA_TITLE) + "\"");
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
