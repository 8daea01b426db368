/*
 * A single shared instance whose one method sets up the app context and stored preferences, then
 * evaluates five start conditions. It logs each condition with the caller's name and starts the
 * engine service only when all of them hold.
 */
package com.bratenor.engine;

import android.content.Context;
import android.util.Log;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.SingleWeFiApp;

/**
 * Starts the engine service from the periodic jobs when it should be running: the watchdog is on,
 * the user did not quit, the engine may run (the EULA accepted), it is not dormant and no quit is
 * in progress. Starting a service that already runs does nothing.
 */
public class WeFiPeriodicStartService {

    private static final String TAG = "WeFiPeriodicStart";
    private static final WeFiPeriodicStartService s_instance = new WeFiPeriodicStartService();

    public static WeFiPeriodicStartService getInstance() {
        return s_instance;
    }

    private WeFiPeriodicStartService() {
    }

    /**
     * @param caller names the job or receiver asking, for the log
     * @param eulaAccepted passed on to the service: true only when the user has just accepted
     * @return whether the service was asked to start
     */
    public synchronized boolean startServiceIfNeeded(Context context, Object extra, String caller, boolean eulaAccepted) {
        // The application context outlives the job or receiver that passed context in, so nothing
        // short-lived is handed on to the app.
        Context ctx = context.getApplicationContext();
        // Set up before the checks below, which read through SingleServiceContext.
        SingleWeFiApp.init(ctx, new SingleServiceContext(true));
        EnginePrefsItf prefs = EnginePrefs.getInstance();
        // Preferences are loaded again on every call, so the quit, dormant and quit-in-progress
        // flags reflect what is stored now.
        prefs.loadPrefs(ctx);

        boolean watchDogEnabled = SingleServiceContext.settingChanger().getWatchDogEnabled();
        boolean quitPressed = prefs.isQuitButtonWasPressed();
        boolean quitInProgress = prefs.getQuitInProgress();
        boolean runAllowed = SingleServiceContext.getInstance().checkWeFiRunAllowed();
        boolean dormant = prefs.isStayInDormant();
        // A single blocker is enough. For example, a dormant engine is not started even when
        // everything else is in favour.
        boolean start = watchDogEnabled && !quitPressed && !quitInProgress && runAllowed && !dormant;
        Log.i(TAG, caller + ": watchDog=" + watchDogEnabled + ", quitPressed=" + quitPressed
                + ", quitInProgress=" + quitInProgress + ", runAllowed=" + runAllowed + ", dormant=" + dormant
                + ", extra=" + extra + " => " + (start ? "starting" : "not starting"));
        if (start) {
            // This runs inside the synchronized method, so callers arriving together check and
            // start one after another rather than interleaving their checks.
            SingleWeFiApp.startEngineService(eulaAccepted, ctx, null);
        }
        return start;
    }
}
