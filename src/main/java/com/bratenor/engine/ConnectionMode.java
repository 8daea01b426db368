/*
 * Gathers every observer interface a connection mode must answer, plus the mode's own lifecycle
 * and command calls, into one type, so the switcher can hold the current mode through a single
 * reference and forward each event or command to it.
 */
package com.bratenor.engine;

import cache.CommunityCacheObserverItf;

import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.engine.os.events.OSEventsLstnr;
import com.bratenor.sdk.common.SettingChangeLstnrItf;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;

import java.util.ArrayList;

import srvr.ServerTalkerObserverItf;
import uxt.WfUxtUploaderObserver;

/**
 * What the connection switcher and every connection mode answer: OS, access point manager,
 * server talker, cache, UXT, measurement and setting events, and the engine commands the switcher
 * passes on to the current mode.
 */
public interface ConnectionMode extends OSEventsLstnr, ApMgrObserverItf, ServerTalkerObserverItf,
        CommunityCacheObserverItf, WfUxtUploaderObserver, WeFiMeasurementsLstnr, WeFiCmdsLstnr,
        SettingChangeLstnrItf {

    /**
     * pswd may come with the access point; isRequestedByUser tells whether a user asked for this
     * connection.
     */
    void onConnectRequest(WeFiAPInfo ap, String pswd, boolean isRequestedByUser);

    void onWeFiQuit();

    void refreshScanByUser();

    void setNewConnectionMode(boolean manualRequest);

    void onFirstRunAfterCrash();

    void onEngineInitComplete();

    /**
     * The caller passes the time in milliseconds, so an implementation can compare against that
     * value instead of reading the clock.
     */
    void doPollingActionsOnEngineCore(long currentTimeMs);

    void onRealmListUpdate(ArrayList<WeFiOpnRealmInfo> realmsList);

    /**
     * The outcome flag comes first, then the access point the update was for, with its categories
     * and affinity.
     */
    void onUGMUpdateFinished(boolean isUpdateSucceeded, WeFiAPInfo ap, WeANDSFApCategories apCategories,
                             WeFiApAffinity apAffinity);

    void onPreferncesListUpdate(ArrayList<WeFiSpotPreference> spotPreferenceList);

    void onSetUserPreference(WeFiSpotPreference spotPreference);

    void sendStatisticsEvent(WeFiStatEventsITF statEvent);
}
