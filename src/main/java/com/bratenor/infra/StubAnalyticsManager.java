/*
 * Implements IAnalyticsManager with methods that do nothing except write a fixed debug message to
 * the Analytics log section. No argument is read, stored or forwarded, and each method returns
 * right after its log call. The constructor likewise only logs. trackKeepAliveEvent is the only
 * method with a result, and it always returns true.
 */
package com.bratenor.infra;

import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class StubAnalyticsManager implements IAnalyticsManager {

    /**
     * One static logger for all instances; every message goes out at debug level.
     */
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Analytics);

    /**
     * Logs once per instance; there is no state to set up, so creating several instances has no
     * effect beyond the extra log lines.
     */
    public StubAnalyticsManager() {
        LOG.d("StubAnalyticsManager: creating empty analytics," + "Analytics Jar does not exist");
    }
    /**
     * Install and upgrade events take no arguments and are only logged.
     */
    @Override
    public void trackInstallEvent()
    {
        LOG.d("StubAnalyticsManager: trackInstallEvent, no analytics Jar," + "Not doing anything");

    }

    @Override
    public void trackUpgradeEvent()
    {
        LOG.d("StubAnalyticsManager: trackUpgradeEvent, no analytics Jar," + "Not doing anything");

    }

    @Override
    public void trackEventEulaAccept()
    {
        LOG.d("StubAnalyticsManager: trackEventEulaAccept, no analytics Jar," + "Not doing anything");
    }

    @Override
    public void trackEventEulaClose()
    {
        LOG.d("StubAnalyticsManager: trackEventEulaClose, no analytics Jar," + "Not doing anything");
    }

    @Override
    public void trackEventEulaNotifCleared()
    {
        LOG.d("StubAnalyticsManager: trackEventEulaNotifCleared, no analytics Jar," + "Not doing anything");
    }

    @Override
    public void trackEventServiceStart()
    {
        LOG.d("StubAnalyticsManager: trackEventServiceStart, no analytics Jar," + "Not doing anything");
    }


    @Override
    public void trackEventQuitApp() {
        LOG.d("StubAnalyticsManager: trackEventQuitApp, no analytics Jar," + "Not doing anything");
    }

    /**
     * The duration and activity name are ignored, so any value, including a negative duration,
     * passes without complaint.
     */
    @Override
    public void trackActivitySessionTimed(String activityExtra, int sessionDuration) {
        LOG.d("StubAnalyticsManager: trackActivitySessionTimed, no analytics Jar," + "Not doing anything");
    }

    /**
     * processingTime is not checked or stored.
     */
    @Override
    public void trackPerformanceMeasured(String actionName, String activityName, int processingTime) {
        LOG.d("StubAnalyticsManager: trackPerformanceMeasured, no analytics Jar," + "Not doing anything");
    }

    @Override
    public void trackActivityPageview(String activityName) {
        LOG.d("StubAnalyticsManager: trackActivityPageview, no analytics Jar," + "Not doing anything");
    }

    /**
     * None of the location, status or access-point objects is dereferenced, so null arguments
     * cause no error here.
     */
    @Override
    public void trackCaptiveCheckEvent(String networkName, String apBssid, WeFiLocation location, WeANDSFInternetStatus captiveRes, AccessPointItf ap, long timeFromConnect) {
        LOG.d("StubAnalyticsManager: trackCaptiveCheckEvent, no analytics Jar," + "Not doing anything");
    }

    @Override
    public void trackCaptiveBypassMethodEvent(String networkName, String method, String extraData) {
        LOG.d("StubAnalyticsManager: trackCaptiveBypassMethodEvent, no analytics Jar," + "Not doing anything");
    }

    /**
     * Both booleans and the result string are discarded; success and failure are logged
     * identically.
     */
    @Override
    public void trackCaptiveBypassResultEvent(String networkName, String method, boolean isSuccess, boolean isRedirectFound, String result) {
        LOG.d("StubAnalyticsManager: trackCaptiveBypassMethodEvent, no analytics Jar," + "Not doing anything");
    }

    /**
     * The varargs eventLabel is never read, so an empty array or null is accepted.
     */
    @Override
    public void trackCnctvtyEvent( WeFiLocation location, long connectivity, String plan, String... eventLabel) {
        LOG.d("StubAnalyticsManager: trackCnctvtyEvent, no analytics Jar," + "Not doing anything");
    }

    /**
     * value and eventLabel are ignored; only the fixed message is written.
     */
    @Override
    public void trackEvent( String event, long value, String... eventLabel) {
        LOG.d("trackEvent: trackCnctvtyEvent, no analytics Jar," + "Not doing anything");
    }

    /**
     * The discovered AP info and ugm_event_val are not inspected.
     */
    @Override
    public void trackUGMEvent(WeFiLocation location, WeANDSFApCategories category, WeFiApAffinity affinity, WeFiAPInfo discoveredApInfo, long ugm_event_val) {
        LOG.d("StubAnalyticsManager: trackUGMEvent, no analytics Jar," + "Not doing anything");
    }



    /**
     * The throwable is neither logged nor rethrown; only the fixed message reaches the log, so the
     * exception's details are not recorded here.
     */
    @Override
    public void trackException(Throwable t, String... event_label) {
        LOG.d("StubAnalyticsManager: trackException, no analytics Jar," + "Not doing anything");
    }



    /**
     * Returns true without doing any work, so a caller that checks the result sees success on
     * every call.
     */
    @Override
    public boolean trackKeepAliveEvent(long token) {
        LOG.d("StubAnalyticsManager: trackKeepAliveEvent, no analytics Jar," + "Not doing anything");
        return true;
    }

    /**
     * The duration is dropped.
     */
    @Override
    public void trackEventEulaDuration(long eula_duration) {
        LOG.d("StubAnalyticsManager: trackEventEulaDuration, no analytics Jar," + "Not doing anything");
    }

    @Override
    public void trackCaptiveBrowserEvent(String networkName, String method) {
        LOG.d("StubAnalyticsManager: trackCaptiveBrowserEvent, no analytics Jar," + "Not doing anything");
    }

    @Override
    public void trackCaptiveBrowserOnPageFinishedEvent(String networkName) {
        LOG.d("StubAnalyticsManager: trackCaptiveBrowserOnPageFinishedEvent, no analytics Jar," + "Not doing anything");
    }
    /**
     * The scans-count action is ignored regardless of its value.
     */
    @Override
    public void trackWifiScansCount(WifiScansCountActions wifiScansCountActions)
    {
        LOG.d("StubAnalyticsManager: trackWifiScansCount, no analytics Jar," + "Not doing anything");

    }


}
