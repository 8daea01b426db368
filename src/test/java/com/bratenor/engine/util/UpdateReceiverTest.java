/*
 * Verifies that, on ACTION_MY_PACKAGE_REPLACED, the receiver sets an RTC alarm whose PendingIntent
 * opens the app's launcher activity with FLAG_ACTIVITY_CLEAR_TOP, and then calls System.exit(0).
 * The test registers a launcher activity in the shadow package manager so the receiver has one to
 * find. It installs a security manager that records and refuses exit so the test JVM keeps
 * running, and it restores the previous manager in finally.
 */
package com.bratenor.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** After the app's package is replaced, its launch activity is scheduled and the process ends. */
@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    @Test
    @SuppressWarnings("removal")
    public void packageReplacedSchedulesTheLaunchActivityAndExits() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName(app, "com.bratenor.PartnerActivity");
        // The activity and its MAIN/LAUNCHER filter together make it the app's launch activity for
        // the shadow package manager's queries.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // System.exit would end the test's JVM: it is refused, and recorded.
        List<Integer> exits = new ArrayList<>();
        SecurityManager before = System.getSecurityManager();
        // Both checkPermission overrides allow everything, so installing and later replacing this
        // manager, and the receiver's other calls, go through; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit refused");
            }
        });
        try {
            new UpdateReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        } finally {
            // Restored in finally so that a failure inside onReceive doesn't leave the refusing
            // manager in place for later tests.
            System.setSecurityManager(before);
        }

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // RTC rather than RTC_WAKEUP: the alarm fires at that wall-clock time without waking the
        // device.
        assertEquals(AlarmManager.RTC, alarm.type);
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(main, launch.getComponent());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The PendingIntent must start an activity, not send a broadcast or start a service.
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
        // Exactly one exit call, with status 0.
        assertEquals(List.of(0), exits);
    }
}
