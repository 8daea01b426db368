/*
 * Turns a stream of polled activity names into one analytics event for each entry into Wi-Fi
 * settings, keeping only whether the previous poll was a settings screen.
 */
package com.bratenor.engine;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.util.infra.log.FlowLogger;

/**
 * Reports when the user opens the system Wi-Fi settings. The engine polls the current activity
 * every few seconds; only the change into a Wi-Fi settings activity is reported, once per visit.
 */
public class WifiSettingActivityReporter {

    private static final String EVENT_NAME = "WiFiSettingsOpened";
    private static final WifiSettingActivityReporter s_instance = new WifiSettingActivityReporter();

    /**
     * State of a simple edge detector: whether the previous poll saw a Wi-Fi settings activity.
     */
    private boolean m_inWifiSettings;

    public static WifiSettingActivityReporter getInstance() {
        return s_instance;
    }

    private WifiSettingActivityReporter() {
    }

    public synchronized void checkForWifiSettingActivity(String activityName) {
        boolean isWifiSettings = BaseUtilExt.isWifiSettingActivity(activityName);
        if (isWifiSettings && !m_inWifiSettings) {
            FlowLogger.i("Wi-Fi settings opened: ", activityName);
            AnalyticsManager.getInstance().trackEvent(EVENT_NAME, 1, activityName);
        }
        // Stored after every poll, so leaving settings re-arms the report; polls of settings,
        // settings, other, settings report twice.
        m_inWifiSettings = isWifiSettings;
    }
}
