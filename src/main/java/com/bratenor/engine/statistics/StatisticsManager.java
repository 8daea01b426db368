/*
 * Turns engine events into counters. As the STATISTICS listener it implements every event method,
 * but only the relevant handlers act: they call increase, which sends a one-step COUNTER_INCREASE
 * under INTERNAL_KEY through notifyUpdateCustomCounter. That method wraps the operation in a
 * CustomCounterOperation, passes it to the behaviour manager and returns the value the manager
 * leaves in it. Outside callers can use it to update counters under their own api key. The
 * DisconnectReasonMgr is only stored and handed out.
 */
package com.bratenor.engine.statistics;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.CustomCounterOperation;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WefiReconnectReason;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.List;

/**
 * Keeps the engine's custom counters in the behaviour manager (which reports them in the UXT) and
 * counts the engine events worth counting there: statistic events, server conversations, speed
 * tests, app changes and UXT uploads. Other events are not counted.
 */
public class StatisticsManager implements WeFiEventsLstnr {

    /**
     * Logs each counter update in the Statistics log section.
     */
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Statistics);
    /** The organisation key of the engine's own counters. */
    public static final String INTERNAL_KEY = "WeANDSFInternal";

    /**
     * Holds the counter values; this class keeps no count of its own, so every count goes through
     * Notify.
     */
    private final BehaviorMgrItf m_behaviorMgr;
    private final DisconnectReasonMgr m_disconnectReasonMgr;

    /**
     * Both dependencies are stored as given, with no null check, and stay fixed for the object's
     * life.
     */
    public StatisticsManager(BehaviorMgrItf behaviorMgr, DisconnectReasonMgr disconnectReasonMgr) {
        m_behaviorMgr = behaviorMgr;
        m_disconnectReasonMgr = disconnectReasonMgr;
    }

    /**
     * Applies the operation to the counter and returns its new value.
     */
    public long notifyUpdateCustomCounter(String apiKey, String counterName, WeANDSFCounterOperation oper, long count) {
        // Stamped with local time; the SDK operation enum is converted by CrossConversion to the
        // behaviour layer's own type before sending.
        CustomCounterOperation notif = new CustomCounterOperation(WeFiTimeType.localTimeInMillis(), apiKey,
                counterName, CrossConversion.fromWeANDSFCounterOperation(oper), count);
        // The updated value is read from the same notification right after Notify, so the manager
        // has to apply the operation before returning for the result to be current.
        m_behaviorMgr.Notify(notif);
        long updated = notif.GetUpdatedValue();
        // Logs key, name, operation, amount and result on one line, for example
        // WeANDSFInternal/SpeedTest COUNTER_INCREASE 1 -> the new value.
        LOG.d("custom counter ", apiKey, "/", counterName, " ", oper, " ", count, " -> ", updated);
        return updated;
    }

    /**
     * Every engine counter moves by exactly one under INTERNAL_KEY, which keeps engine counters
     * apart from those a caller updates under its own api key.
     */
    private void increase(String counterName) {
        notifyUpdateCustomCounter(INTERNAL_KEY, counterName, WeANDSFCounterOperation.COUNTER_INCREASE, 1);
    }

    public DisconnectReasonMgr disconnectReasonMgr() {
        return m_disconnectReasonMgr;
    }

    @Override
    public WeFiEventsLstnrType getType() {
        // Identifies this listener as the statistics one to the code that registers or dispatches
        // listeners.
        return WeFiEventsLstnrType.STATISTICS;
    }

    @Override
    public void onStatisticEventSent(WeFiStatEventsITF statEvent, WeFiExtendedState state) {
        // A null event is ignored. Otherwise the counter name comes from the runtime class: an
        // event of class X counts under StatEvent_X, so each event class gets its own counter.
        if (statEvent != null) {
            increase("StatEvent_" + statEvent.getClass().getSimpleName());
        }
    }

    @Override
    public void onServerConnectResult(WeFiExtendedState newState, boolean isSuccess) {
        // Success and failure go to two separate counters, not to one counter with a flag.
        increase(isSuccess ? "ServerConnectSucceeded" : "ServerConnectFailed");
    }

    @Override
    public void onSpeedTestFinished(SpeedTestData data) {
        // The overall test and each of its download, upload and ping phases count separately, so
        // one full test with all phases reported raises four counters by one each.
        increase("SpeedTest");
    }

    @Override
    public void onSpeedTestDownloadFinished(SpeedTestData data) {
        increase("SpeedTestDownload");
    }

    @Override
    public void onSpeedTestUploadFinished(SpeedTestData data) {
        increase("SpeedTestUpload");
    }

    @Override
    public void onSpeedTestPingFinished(SpeedTestData data) {
        increase("SpeedTestPing");
    }

    @Override
    public void onAppChangeAction(WeFiAppChange appChangeType, String appDescription, String appName) {
        // The enum's string form is appended, so each change type has its own counter, and a null
        // type counts under AppChange_null.
        increase("AppChange_" + appChangeType);
    }

    @Override
    public void onUxtFileUploaded(String fileName) {
        // Only the upload itself is counted; the file name is not part of the counter name.
        increase("UxtFileUploaded");
    }

    // ------------------------------------------------ events not counted

    @Override
    public void init(WeFiExtendedState curState) {}

    @Override
    public void onQuit(WeFiExtendedState newState) {}

    @Override
    public void onWiFiStateChanged(WeFiExtendedState newState) {}

    @Override
    public void onInternetResult(WeFiExtendedState state) {}

    @Override
    public void onServerStateChanged(WeFiExtendedState newState) {}

    @Override
    public void onConnectionModeChanged(WeFiExtendedState newState) {}

    @Override
    public void onCellDataStateChanged(WeFiExtendedState newState) {}

    @Override
    public void onCellPhoneTypeChanged(WeFiExtendedState newState) {}

    @Override
    public void onCellTypeChanged(WeFiExtendedState newState) {}

    @Override
    public void onCellServiceStateChanged(WeFiExtendedState newState) {}

    @Override
    public void onAirplaneModeChanged(WeFiExtendedState state) {}

    @Override
    public void onCellSignalStrengthChanged(WeFiExtendedState state) {}

    @Override
    public void onSettingsChange(WeFiExtendedState newState, SettingsProperties prop, WeFiSettingsData data) {}

    @Override
    public void onDataAvailableChanged(WeFiExtendedState state) {}

    @Override
    public void onWiMaxtateChanged(WeFiExtendedState state) {}

    @Override
    public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription) {}

    @Override
    public void onRequestError(WeFiRequests reqType, WeANDSFResults error) {}

    @Override
    public void onCommCacheDowloadStart() {}

    @Override
    public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult res) {}

    @Override
    public void CommCache_OnDowloadComplete(String file_name, String fullPath, String file_type) {}

    @Override
    public void onForeignConnectionAttemptDetected(WeFiExtendedState newState, String bssid, String ssid) {}

    @Override
    public void onOpaNotificationChanged(WeFiExtendedState newState) {}

    @Override
    public void onGetSessions(String statusJsonStr) {}

    @Override
    public void onGetWeFiTechState(String techStatesJsonStr) {}

    @Override
    public void onGetFileList(List<String> filesList) {}

    @Override
    public void onSoftwareUpdateReady(String fileName, WeFiUpdateImportance importance, long latestVersion,
                                      String title, String description, int sizeInBytes) {}

    @Override
    public void onNewConnectionSelected(WeFiExtendedState newState, WefiReconnectReason reconnectReason) {}

    @Override
    public void onScreenStateChanged(WeFiExtendedState newState) {}

    @Override
    public void onBatteryStateChanged(WeFiExtendedState status) {}

    @Override
    public void onCellLacChangedEvent(WeFiExtendedState newState) {}

    @Override
    public void onCellSidChangedEvent(WeFiExtendedState newState) {}

    @Override
    public void onCellIdChangedEvent(WeFiExtendedState newState) {}

    @Override
    public void onCellDataActivityChanged(WeFiExtendedState newState) {}

    @Override
    public void onNewLocationFoundEvent(WeFiExtendedState newState) {}

    @Override
    public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profiles) {}

    @Override
    public void onFirstRunAfterCrash(WeFiExtendedState newState) {}

    @Override
    public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {}

    @Override
    public void onMeasurement(WeFiExtendedState newState, WeFiDataConnectionType interfaceToMeasure) {}

    @Override
    public void onUGMUpdateFinished(WeFiExtendedState newState) {}

    @Override
    public void onRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {}

    @Override
    public void onPreferncesListUpdate(List<WeFiSpotPreference> preferncesList) {}

    @Override
    public void onSearchResponse(List<WeANDSFSearchResponse> responses, boolean isFullSearchRes) {}

    @Override
    public void onAppTrafficMeasurement(WeFiExtendedState state) {}

    @Override
    public void onBehaviourRequestSent(String requestJson, boolean sendBehaviorFtp) {}

    @Override
    public void onDegradedService(WeFiExtendedState newState) {}
}
