/*
 * Drives the watchdog receiver, its periodic job service and the boot job service through one
 * sequence of states: no EULA, EULA with the SDK paused, unpaused, watchdog disabled, quit
 * pressed. Each step asserts whether the engine service was started and what alarm or job was
 * scheduled. getNextStartedService removes the oldest recorded start, so each check sees only
 * starts made since the previous one. The steps share the app's files and preferences, so their
 * order matters: later steps rely on the EULA file, config.txt and the preference flags left by
 * earlier ones.
 */
package com.bratenor.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Process;

import com.bratenor.BootJobService;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.util.jobs.WeFiWatcherJobService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.util.base.WeFiTimeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The watchdog alarm, its periodic job and the boot job chain, as Android runs them. */
@RunWith(RobolectricTestRunner.class)
public class WeFiWatcherReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * Overwrites config.txt in the app's private files directory (mode 0 is MODE_PRIVATE, which
     * replaces the old contents); "true" marks the SDK paused and "false" unpaused, as the steps
     * below show.
     */
    private void pause(String state) throws Exception {
        try (FileOutputStream out = app.openFileOutput("config.txt", 0)) {
            out.write(state.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Job parameters with only the job id set; the watcher job is run with its JOB_ID and the boot
     * job with 0.
     */
    private static JobParameters params(int id) {
        return new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null);
    }

    @Test
    public void watchdogStartsTheEngineOnlyWhenItMayRun() throws Exception {
        // The alarm's broadcast (no action) before any EULA: nothing started, no alarm re-armed,
        // but the 15 min persisted job is scheduled and a missing config.txt is created as "false".
        new WeFiWatcherReceiver().onReceive(app, new Intent(app, WeFiWatcherReceiver.class));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(alarms.peekNextScheduledAlarm());
        JobInfo job = jobs.getPendingJob(WeFiWatcherJobService.JOB_ID);
        assertTrue(job.isPersisted());
        // 900,000 ms is 15 minutes, JobScheduler's minimum period for a periodic job.
        assertEquals(900_000L, job.getIntervalMillis());
        assertEquals("false", new String(Files.readAllBytes(app.getFileStreamPath("config.txt").toPath())));

        // EULA approved but the SDK paused (config.txt "true", as WeANDSFClient.stop writes it).
        SingleWeFiApp.createEulaFile(app, false);
        pause("true");
        new WeFiWatcherReceiver().onReceive(app, new Intent(app, WeFiWatcherReceiver.class));
        assertNull(shadowOf(app).getNextStartedService());

        // Unpaused: the engine is started by its remote action and the 30 s wake-up alarm re-armed.
        pause("false");
        new WeFiWatcherReceiver().onReceive(app, new Intent(app, WeFiWatcherReceiver.class));
        Intent start = shadowOf(app).getNextStartedService();
        // The start intent names the remote action from the preference defaults and targets the
        // app's own package. Reading eulaAccepted with a default of true means a missing extra
        // would fail this check.
        assertEquals(WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName(), start.getAction());
        assertEquals(app.getPackageName(), start.getPackage());
        assertFalse(start.getBooleanExtra("eulaAccepted", true));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger is about 30 s from now; the 20 s lower bound leaves up to 10 s for time
        // passing between arming the alarm and this check.
        long delay = alarm.triggerAtTime - WeFiTimeType.currentTimeMillis();
        assertTrue("delay " + delay, delay > 20_000 && delay <= 30_000);
        // The alarm comes back to this same receiver, so each run re-arms the next one.
        assertEquals(WeFiWatcherReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The periodic job runs the same check and releases its job without asking for a
        // reschedule: its period brings the next run, a reschedule would retry with backoff.
        WeFiWatcherJobService jobService = Robolectric.buildService(WeFiWatcherJobService.class).create().get();
        // onStartJob returns true yet has already called jobFinished, so the check completes
        // inside the call.
        assertTrue(jobService.onStartJob(params(WeFiWatcherJobService.JOB_ID)));
        assertNotNull(shadowOf(app).getNextStartedService());
        // Finished with no reschedule: the next run comes from the 15-minute period.
        assertTrue(shadowOf(jobService).getIsJobFinished());
        assertFalse(shadowOf(jobService).getIsRescheduleNeeded());

        // The boot job starts the engine and schedules its next run 30-60 s ahead.
        BootJobService boot = Robolectric.buildService(BootJobService.class).create().get();
        assertTrue(boot.onStartJob(params(0)));
        assertNotNull(shadowOf(app).getNextStartedService());
        // The boot job schedules its follow-up under the same id 0, replacing the job that just
        // ran.
        JobInfo next = jobs.getPendingJob(0);
        // The window runs from 30 s (minimum latency) to 60 s (deadline), measured from
        // scheduling.
        assertEquals(30_000L, next.getMinLatencyMillis());
        assertEquals(60_000L, next.getMaxExecutionDelayMillis());

        // Watchdog switched off: neither the alarm nor the jobs start the engine.
        EnginePrefs.getInstance().setWatchDogEnable(false);
        new WeFiWatcherReceiver().onReceive(app, new Intent(app, WeFiWatcherReceiver.class));
        // The boot job's return value isn't checked here; only the absence of a start from either
        // call matters.
        boot.onStartJob(params(0));
        // A single null check covers both calls, because earlier starts were already removed by
        // the previous checks.
        assertNull(shadowOf(app).getNextStartedService());

        // The user quit: the watchdog ends its process.
        EnginePrefs.getInstance().setQuitButtonWasPressed(true);
        new WeFiWatcherReceiver().onReceive(app, new Intent(app, WeFiWatcherReceiver.class));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
