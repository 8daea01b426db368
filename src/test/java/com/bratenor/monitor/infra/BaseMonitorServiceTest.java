/*
 * Builds a monitor service whose run duration has already passed, starts it, and checks that its
 * liveness check reacts. The static latch, counted down from beforeStopService, shows the subclass
 * was told, and polling the shadow then shows the service stopped itself.
 */
package com.bratenor.monitor.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.util.base.WeFiTimeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.sql.Timestamp;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A monitor service (a subclass giving its specific info, as the base class requires). */
@RunWith(RobolectricTestRunner.class)
public class BaseMonitorServiceTest {
    /**
     * Static so the anonymous info inside Monitor can reach it; it counts down once, so it serves
     * a single run per JVM.
     */
    static final CountDownLatch beforeStop = new CountDownLatch(1);

    public static class Monitor extends BaseMonitorService {
        @Override
        public void onCreate() {
            // Set before super.onCreate, so the info is already in place when the base class's
            // onCreate runs.
            setSpecInfo(new BaseSpecificInfo(this, "Monitor") {
                @Override public int checkAliveIntervalInMinutes() { return 1; }
                @Override public int getRunDuration() { return 30; }
                // activated 31 minutes ago: past its 30 minutes
                @Override public Timestamp getActivationTime() { return new Timestamp(WeFiTimeType.currentTimeMillis() - 31 * 60_000L); }
                @Override public void beforeStopService() { beforeStop.countDown(); }
            });
            super.onCreate();
        }
    }

    @Test
    public void monitorStopsItselfOnceItsRunDurationHasPassed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app singleton is set up before the service is built.
        SingleWeFiApp.init(app, new SingleServiceContext());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceController<Monitor> monitor = Robolectric.buildService(Monitor.class).create();
        // onStartCommand is called directly on the service instead of through the controller; the
        // base answers START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, monitor.get().onStartCommand(new Intent(), 0, 1));

        // The liveness task's first run finds the run duration over: the subclass is told, then it stops.
        assertTrue(beforeStop.await(30, TimeUnit.SECONDS));
        // The stop may follow beforeStopService on another thread, so it is polled every 20 ms for
        // up to 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!shadowOf(monitor.get()).isStoppedBySelf() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
        monitor.destroy();
    }
}
