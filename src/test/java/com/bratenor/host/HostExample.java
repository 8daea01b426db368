/*
 * Runs a partner app's start against the SDK inside Robolectric. SdkHost serves the interface
 * table and then the engine service, and the app initialises the client and the keep-alive
 * service. host.await then pumps the main looper and service starts until the client's init state
 * is OK, and again until the engine's server conversation has ended. serverState reads the engine
 * context afresh on each poll. The test prints what it finds instead of asserting.
 */
package com.bratenor.host;


import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.bratenor.WeFiKeepAlive;
import com.bratenor.WeFiKeepAliveService;
import com.bratenor.core.CoreFactory;
import com.bratenor.engine.Engine;
import com.bratenor.engine.WeFiEngineContext;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.sdk.client.WeFiClient;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiServerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.EnumSet;

import srvr.TServerTalkerProgress;


/**
 * The start: a partner app embedding the SDK, with Robolectric standing for Android. The app's
 * side is what a partner app does; SdkHost does what Android would. Run with the README's start
 * command (the stand-ins in stubs/ running); it prints the SDK's log and what the app gets back.
 */
@RunWith(HostRunner.class)
public class HostExample {

    @Test
    public void run() {
        // Sends android.util.Log output, the SDK's log among it, to standard output so a run shows
        // it.
        ShadowLog.stream = System.out;
        // serveInterfaceTable must come before serveEngine, as SdkHost requires; both return the
        // host, so they chain.
        SdkHost host = new SdkHost().serveInterfaceTable().serveEngine();

        // The partner app: start the SDK, keep the app alive with its foreground service.
        WeFiClient.init(host.app);
        // Robolectric NPEs on the bound keep-alive's startForeground(0, null) (a no-op on Android):
        // the host refuses that bind, and the started keep-alive service goes to the foreground.
        shadowOf(host.app).declareComponentUnbindable(new ComponentName(host.app, WeFiKeepAliveService.class));
        WeFiKeepAlive.KeepAliveData data = new WeFiKeepAlive.KeepAliveData();
        data.mEnableForever = true;
        data.mAppName = "Partner app";
        // Called after the unbindable declaration, so any bind it makes to WeFiKeepAliveService is
        // refused from the start.
        WeFiKeepAlive.sINSTANCE.init(host.app, data);

        // The boolean from await is not checked: if 60 s pass without OK, the run goes on and the
        // next line prints whatever state the client has.
        host.await(() -> WeFiClient.getWeANDSFClient().getInitState() == WeANDSFResults.OK, 60_000);
        System.out.println("app: SDK init state " + WeFiClient.getWeANDSFClient().getInitState());

        WeANDSFOperationModeResponse mode = WeFiClient.getOperationalMode();
        System.out.println("app: operation mode " + mode);

        // The engine's first server talk, to the back end its shipped configuration names: the start
        // ends once that conversation has, by the server state the engine gives its clients
        EnumSet<WeFiServerState> ended = EnumSet.of(WeFiServerState.CONVERSATION_SUCCEEDED, WeFiServerState.LAST_PACKET_FAILED);
        // Until the engine context and its progress exist, serverState is null, and
        // EnumSet.contains(null) is false, so the wait continues for up to 120 s instead of
        // failing.
        host.await(() -> ended.contains(serverState()), 120_000);
        // serverState is read again here; any state other than LAST_PACKET_FAILED takes the else
        // branch and prints the CNC that CoreFactory holds.
        if (serverState() == WeFiServerState.LAST_PACKET_FAILED) {
            System.out.println("app: server conversation " + serverState());
        } else {
            System.out.println("app: device registered, CNC " + CoreFactory.GetCnc());
        }
    }

    /** The server state as the engine's events give it to the clients, null before the engine has one. */
    private static WeFiServerState serverState() {
        WeFiEngineContext ctx = Engine.EngineContext.getEngineContext();
        // Each null step short-circuits: with no engine context or no server progress yet, the
        // method yields null instead of throwing.
        TServerTalkerProgress progress = ctx == null ? null : ctx.engineState().srvrState();
        return progress == null ? null : CrossConversion.fromTServerTalkerProgress(progress);
    }
}
