/*
 * Every tracking call of the engine goes through this interface, which
 * AnalyticsManager.getInstance hands out. The calls cover install and upgrade, EULA steps, service
 * and app lifecycle, screen timing and page views, captive portal checks and bypasses,
 * connectivity, access point events, exceptions, keep-alive and Wi-Fi scan counts.
 */
package com.bratenor.infra;

import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.types.core.AccessPointItf;

/**
 * Usage analytics of the engine. AnalyticsManager gives the instance in use.
 */
public interface IAnalyticsManager {
    void trackInstallEvent();
    void trackUpgradeEvent();
    void trackEventEulaAccept();
    void trackEventEulaClose();
    void trackEventEulaNotifCleared();
    void trackEventServiceStart();
    void trackEventQuitApp();
    void trackActivitySessionTimed(String activityExtra, int sessionDuration);
    void trackPerformanceMeasured(String actionName, String activityName, int processingTime);
    void trackActivityPageview(String activityName);
    void trackCaptiveCheckEvent(String networkName, String apBssid, WeFiLocation location, WeANDSFInternetStatus captiveRes, AccessPointItf ap, long timeFromConnect);
    void trackCaptiveBypassMethodEvent(String networkName, String method, String extraData);
    void trackCaptiveBypassResultEvent(String networkName, String method, boolean isSuccess, boolean isRedirectFound, String result);
    /**
     * The trailing String parameters here and in trackEvent and trackException take any number of
     * labels, including none.
     */
    void trackCnctvtyEvent(WeFiLocation location, long connectivity, String plan, String... eventLabel);
    void trackEvent(String event, long value, String... eventLabel);
    void trackUGMEvent(WeFiLocation location, WeANDSFApCategories category, WeFiApAffinity affinity, WeFiAPInfo discoveredApInfo, long ugm_event_val);
    void trackException(Throwable t, String... event_label);
    /**
     * The only call that returns a value.
     */
    boolean trackKeepAliveEvent(long token);
    void trackEventEulaDuration(long eula_duration);
    void trackCaptiveBrowserEvent(String networkName, String method);
    void trackCaptiveBrowserOnPageFinishedEvent(String networkName);
    /**
     * Receives one period's counters as gathered in a WifiScansCountActions.
     */
    void trackWifiScansCount(WifiScansCountActions wifiScansCountActions);
}
