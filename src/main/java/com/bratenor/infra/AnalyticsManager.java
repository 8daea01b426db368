/*
 * Lazily creates one process-wide IAnalyticsManager and caches the time of the last keep-alive
 * event, all under the class lock. stop drops both, so the next use starts over.
 */
package com.bratenor.infra;

import com.bratenor.engine.logic.EnginePrefs;

/**
 * Holds the analytics of the process. No analytics library is part of this build, so the instance
 * is a StubAnalyticsManager.
 */
public class AnalyticsManager {

    private static IAnalyticsManager s_instance;
    /**
     * -1 means not yet known; a value set through setLastKeepAliveEventTime is returned as is,
     * even before an instance exists.
     */
    private static long s_lastKeepAliveEventTime = -1;

    public static synchronized IAnalyticsManager getInstance() {
        if (s_instance == null) {
            s_instance = new StubAnalyticsManager();
        }
        return s_instance;
    }

    /**
     * When the last keep-alive event was tracked, read once from the engine prefs while the
     * analytics run; -1 while they don't.
     */
    public static synchronized long getLastKeepAliveEventTime() {
        // Prefs are read only while the cache is -1 and an instance exists, so before getInstance
        // the result stays -1; if the prefs also give -1, they are read again on the next call.
        if (s_lastKeepAliveEventTime == -1 && s_instance != null) {
            s_lastKeepAliveEventTime = EnginePrefs.getInstance().getKeepAliveEventSentMs();
        }
        return s_lastKeepAliveEventTime;
    }

    public static synchronized void setLastKeepAliveEventTime(long time) {
        s_lastKeepAliveEventTime = time;
    }

    /**
     * Ends the analytics of the process; the next getInstance starts new ones.
     */
    public static synchronized void stop() {
        s_instance = null;
        s_lastKeepAliveEventTime = -1;
    }
}
