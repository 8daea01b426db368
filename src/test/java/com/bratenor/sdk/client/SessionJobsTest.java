/*
 * Runs one SDK session through WeFiClient's entry point. It initializes the WeANDSFClient, a
 * high-level client and a test-level client, then covers version, state, measurement and setting
 * requests, unregister and re-init, killing the process, quit, pause, and a call from an identity
 * the engine does not know. Each client records to its own SdkHost. last and has search those
 * records, whose entries are strings starting with the callback name followed by "[". The steps
 * depend on their order: quit follows the kill, the engine binder is captured before quit, and the
 * unknown-client calls use that binder after the engine has stopped.
 */
package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.bratenor.engine.EngineEventsLstnr;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.profiles.ProfileFetchJob;
import com.bratenor.host.SdkHost;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.IWeANDSFRemoteService;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Session and lifecycle, state and settings, through the SDK's own path. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * Every wait in this test allows 60 s.
     */
    private static final long WAIT = 60_000;

    /** The last recorded call of that name, or null. */
    private static String last(SdkHost rec, String name) {
        synchronized (rec.callbacks) {
            // Searching from the end returns the newest matching call. Matching on name plus "["
            // keeps one callback name from matching another that merely starts with it.
            for (int i = rec.callbacks.size() - 1; i >= 0; i--)
                if (rec.callbacks.get(i).startsWith(name + "["))
                    return rec.callbacks.get(i);
        }
        // Callers first await the callback with got, so the null case does not arise where the
        // result is dereferenced.
        return null;
    }

    /** True once a call of that name carrying the text has been recorded. */
    private static boolean has(SdkHost rec, String name, String text) {
        synchronized (rec.callbacks) {
            // Both the name and the text must appear in the same recorded call.
            return rec.callbacks.stream().anyMatch(c -> c.startsWith(name + "[") && c.contains(text));
        }
    }

    @Test
    public void sessionStateAndSettingsJobs() throws Exception {
        SdkHost host = new SdkHost().serveEngine();
        SdkHost highRec = new SdkHost(), lowRec = new SdkHost(); // one recorder per client

        // the partner app starts the SDK (WeANDSFClient), then a high and a test-level client
        WeFiClient.init(host.app);
        WeANDSFClient andsf = WeFiClient.getWeANDSFClient();
        assertTrue("WeANDSFClient init", host.await(() -> andsf.getInitState() == WeANDSFResults.OK, WAIT));
        assertTrue("EULA accepted", SingleWeFiApp.isEulaAlreadyApproved(host.app));
        // config.txt must hold exactly "false"; pausing later rewrites it to "true".
        assertEquals("unpaused", "false", new String(Files.readAllBytes(new File(host.app.getFilesDir(), "config.txt").toPath())));
        // Init also schedules the profile fetch job under ProfileFetchJob.JOB_ID.
        assertNotNull("profile fetch scheduled", ((JobScheduler) host.app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(ProfileFetchJob.JOB_ID));
        // the engine keys its clients by the time of their init: time passes between inits
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        WeFiHighLevelClient high = new WeFiHighLevelClient();
        high.init(host.app, "key", highRec.observer(IWeFiHighLevelObserver.class));
        assertTrue("high level init", host.await(() -> highRec.got("onInitReply"), WAIT));
        // The reply text must begin with OK followed by the connection state.
        assertTrue(last(highRec, "onInitReply"), last(highRec, "onInitReply").startsWith("onInitReply[OK, CnctStt="));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        WeFiTestLevelClient low = new WeFiTestLevelClient();
        low.init(host.app, "key", lowRec.observer(IWeFiTestLevelObserver.class));
        assertTrue("low level init", host.await(() -> lowRec.got("onInitReply"), WAIT));
        assertTrue(last(lowRec, "onInitReply"), last(lowRec, "onInitReply").startsWith("onInitReply[OK, CnctStt="));

        // in the ":wefiService" process init only hands the listener to the engine, which calls it
        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        // The real process list is saved here and restored right after the call, so only this init
        // sees the service process.
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        // An entry named package plus ":wefiService" with this pid makes the current process look
        // like the service process.
        ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo(
                host.app.getPackageName() + ":wefiService", Process.myPid(), null);
        shadowOf(am).setProcesses(Collections.singletonList(service));
        // A one-element array lets the lambda store the listener it is handed.
        EngineEventsLstnr[] told = new EngineEventsLstnr[1];
        WeFiClient.init(host.app, (ctx, lstnr) -> told[0] = lstnr);
        shadowOf(am).setProcesses(procs);
        assertTrue("listener called in the service process", host.await(() -> told[0] != null, WAIT));
        // The listener passed in is the engine's own events listener from SingleServiceContext.
        assertSame("service init listener", SingleServiceContext.getInstance().engineEvntsLstnr(), told[0]);
        // The service-process init leaves the earlier WeANDSFClient's state at OK.
        assertEquals(WeANDSFResults.OK, andsf.getInitState());

        // service version from the engine; the client's own version is local
        high.getWeFiSdkServiceVersion();
        low.getWeFiSdkServiceVersion();
        assertTrue("service version", host.await(() -> highRec.got("onWeFiSdkServiceVersionReceived")
                && lowRec.got("onWeFiSdkServiceVersionReceived"), WAIT));
        // The test-level client's reply carries the engine's version, ServiceBeta4 number 4. The
        // high client's jar version, Beta5, is read locally with no round trip.
        assertTrue(last(lowRec, "onWeFiSdkServiceVersionReceived").contains("Version Name: ServiceBeta4, Version number: 4"));
        assertEquals("Beta5", high.getInternalJarSdkVersion().name());

        // current state, basic and extended
        high.getWeFiBasicState();
        low.getWeFiExtendedState();
        assertTrue("current state", host.await(() -> highRec.got("onWeFiBasicStateReceived")
                && lowRec.got("onWeFiExtendedStateReceived"), WAIT));
        assertTrue(last(lowRec, "onWeFiExtendedStateReceived").startsWith("onWeFiExtendedStateReceived[CnctStt="));

        // a measurement request is answered with no state
        low.getMeasurementRequest();
        assertTrue("measurement request", host.await(() -> lowRec.got("onMeasurementRequest"), WAIT));
        // The reply is recorded with a single null argument.
        assertEquals("onMeasurementRequest[null]", last(lowRec, "onMeasurementRequest"));

        // a setting changed from the app reaches the engine and every client, and is read back
        low.settingChanger().setConnectivityServerUrl("localhost");
        andsf.setNotifyOnOpenNetworks(false);
        // The wait needs three things at once: the WeANDSFClient's changer reads 10 for the
        // open-network notification, the test-level client's changer returns the new URL, and that
        // client got OnSettingsChanged naming SHOW_OPEN_NETWORK_NOTIF.
        assertTrue("setting changed", host.await(() -> andsf.m_clientSettingChanger.getWfShowOpenNetworkNotif() == 10
                && "localhost".equals(low.settingChanger().getConnectivityServerUrl())
                && has(lowRec, "OnSettingsChanged", "SHOW_OPEN_NETWORK_NOTIF"), WAIT));
        assertTrue(!andsf.getNotifyOnOpenNetworks());
        assertEquals("setting in the engine", "localhost", EnginePrefs.getInstance().getConnectivityServerUrl());
        // getWeANDSFSetting is cast to WeFiSettingsData to read the URL.
        assertEquals("setting read back", "localhost", ((com.bratenor.sdk.common.WeFiSettingsData) low.getWeANDSFSetting()).getConnectivityServerUrl());

        // unregister; calls then need a new init, which works again
        low.Unregister();
        assertTrue("unregister", host.await(() -> lowRec.got("onUnregister"), WAIT));
        // After onUnregister, requests throw WeFiNotInitializedException until init runs again.
        assertThrows(WeFiNotInitializedException.class, low::getWeFiExtendedState);
        // Moves the clock so the re-init gets a different init time from the first one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Cleared so the re-init's replies are not confused with the first init's.
        synchronized (lowRec.callbacks) {
            lowRec.callbacks.clear();
        }
        low.init(host.app, "key", lowRec.observer(IWeFiTestLevelObserver.class));
        assertTrue("re-init", host.await(() -> low.getInitState() == WeANDSFResults.OK, WAIT));

        // the engine kills its own process (Robolectric records it)
        low.killWeFiProcess();
        // The wait passes once Robolectric shows this pid as killed.
        assertTrue("process killed", host.await(() -> ShadowProcess.wasKilled(Process.myPid()), WAIT));

        // quit: the engine stops and tells every client. (Before the calls below change the
        // clients' identities: in one process the engine's client map holds the same objects.)
        IWeANDSFRemoteService engineBinder = low.m_serviceProxy;
        low.QuitWeFi();
        assertTrue("quit", host.await(() -> lowRec.got("onServiceDisconnected") && highRec.got("onServiceDisconnected"), WAIT));
        // Quit resets the client's state to NOT_INITIALIZED.
        assertEquals(WeANDSFResults.NOT_INITIALIZED, low.getInitState());
        // every client's binding is released, the one re-initialized after unregister too
        assertTrue("unbound on quit", host.await(() -> shadowOf(host.app).getBoundServiceConnections().isEmpty(), WAIT));
        // The high-level client is refused as well after quit.
        assertThrows(WeFiNotInitializedException.class, high::getWeFiBasicState);
        // Holds each popped stopped-service intent so the lambda can test it.
        Intent[] stopped = new Intent[1];
        // Every poll takes the next stopped service off Robolectric's queue. The wait ends at one
        // whose component is EngineService.
        assertTrue("engine stopped on quit", host.await(() -> (stopped[0] = shadowOf(host.app).getNextStoppedService()) != null
                && stopped[0].getComponent() != null && EngineService.class.getName().equals(stopped[0].getComponent().getClassName()), WAIT));

        // pause: config.txt says so and the engine service is stopped
        andsf.stop(host.app);
        // Pausing stops the engine through an intent carrying this action name rather than a
        // component.
        String engineAction = WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName();
        assertTrue("pause", host.await(() -> (stopped[0] = shadowOf(host.app).getNextStoppedService()) != null
                && engineAction.equals(stopped[0].getAction()), WAIT));
        // config.txt now holds exactly "true".
        assertEquals("true", new String(Files.readAllBytes(new File(host.app.getFilesDir(), "config.txt").toPath())));

        // a client the engine does not know is refused with INVALID_CLIENT, and gets no version
        WeFiSdkClientIdentity unknown = new WeFiSdkClientIdentity(WeFiLowLevelClient.LowLevelCallbackFlags);
        // The binder is called directly, bypassing the client. The refusal also reaches low's
        // callback as onRequestError.
        assertEquals(WeANDSFResults.INVALID_CLIENT, engineBinder.getWeFiExtendedState(low.m_callback, unknown));
        assertEquals("onRequestError[GET_WEFI_EXTENDED_STATE, INVALID_CLIENT]", last(lowRec, "onRequestError"));
        // The count before the version call shows whether that call records anything.
        int calls = lowRec.callbacks.size();
        assertEquals(WeANDSFResults.OK, engineBinder.weFiSdkServiceVersion(low.m_callback, unknown));
        // The version call returns OK yet adds no callback for the unknown identity.
        assertEquals(calls, lowRec.callbacks.size());
    }
}
