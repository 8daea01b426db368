package com.bratenor.infra;

/**
 * Holds the analytics of the process. No analytics library is part of this build, so the instance
 * is a StubAnalyticsManager.
 */
public class AnalyticsManager {

    private static IAnalyticsManager s_instance;

    public static synchronized IAnalyticsManager getInstance() {
        if (s_instance == null) {
            s_instance = new StubAnalyticsManager();
        }
        return s_instance;
    }
}
