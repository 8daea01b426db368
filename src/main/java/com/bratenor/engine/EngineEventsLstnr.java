/*
 * Broadcasts engine events to a list of WeFiEventsLstnr objects. Each public event method hands
 * fire a lambda for one listener call; fire builds one WeFiExtendedState from the engine context
 * set by init, then calls every listener with it, reporting any throw and going on. buildState
 * also tracks the last and previous active access point, and onOpaNotificationChanged stores the
 * notification that buildState attaches. The init flag, set by onEngineInitComplete and cleared by
 * onQuit, decides whether add initialises a new listener at once.
 */
package com.bratenor.engine;

import cache.type.TCommCacheDownloadResult;

import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.engine.util.General;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiCallState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpaNotifData;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WefiReconnectReason;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import notif.WfNotifItf;

/**
 * Fans the engine's events out to the registered WeFiEventsLstnr listeners (the SDK handler, the
 * statistics managers and whatever the embedding app adds). Each event is sent with a new
 * WeFiExtendedState built from the engine context at that moment. A failing listener is reported
 * and the others still get the event.
 */
public class EngineEventsLstnr {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

    /**
     * fire iterates over a snapshot of this list, so adding or removing during a fire cannot break
     * the loop; a listener added then misses that event, and one removed then still gets it.
     */
    private final CopyOnWriteArrayList<WeFiEventsLstnr> m_lstnrs = new CopyOnWriteArrayList<WeFiEventsLstnr>();
    /**
     * Volatile because add may read it on a thread other than the one that set it.
     */
    private volatile boolean m_initComplete;
    /**
     * Updated only inside buildState under synchronized(this); the previous AP moves only when the
     * active AP changes.
     */
    private WeFiAPInfo m_lastActiveAp;
    private WeFiAPInfo m_prevActiveAp;
    /**
     * Holds what General.cloneWfNotifItf made of the last notification, or null, and goes into
     * every state built afterwards.
     */
    private volatile WeFiOpaNotifData m_opaNotif;
    private volatile WeFiEngineContext m_engnCtx;

    /**
     * One event's listener call as a lambda, so fire does the state building, logging and error
     * isolation for all events.
     */
    private interface Event {
        void send(WeFiEventsLstnr lstnr, WeFiExtendedState state);
    }

    /**
     * The engine context the events' extended state is built from; set by ConnectionSwitcher.init.
     */
    public void init(WeFiEngineContext engnCtx) {
        m_engnCtx = engnCtx;
    }

    /**
     * A listener equal to one already held is not added twice.
     */
    public void add(WeFiEventsLstnr lstnr) {
        // A null listener is ignored.
        if (lstnr != null && m_lstnrs.addIfAbsent(lstnr)) {
            LOG.d("EngineEventsLstnr.add: ", lstnr.getType());
            // A listener added after init completed has missed the init event, so it is
            // initialised here with the current state; one added earlier is initialised by
            // onEngineInitComplete.
            if (m_initComplete) {
                try {
                    lstnr.init(buildState());
                } catch (Throwable t) {
                    // A throw from the listener's init is reported and not passed to the caller;
                    // the listener stays registered.
                    ErrorReportsMngr.errorReport(t);
                }
            }
        }
    }

    public void remove(WeFiEventsLstnr lstnr) {
        // Removing a listener that is not held does nothing.
        m_lstnrs.remove(lstnr);
    }

    /**
     * The first listener of the type, or null.
     */
    public WeFiEventsLstnr get(WeFiEventsLstnrType type) {
        for (WeFiEventsLstnr l : m_lstnrs) {
            // type must not be null, or type.equals throws NullPointerException; a listener whose
            // getType returns null never matches.
            if (type.equals(l.getType())) {
                return l;
            }
        }
        return null;
    }

    public boolean isInitComplete() {
        return m_initComplete;
    }

    private void fire(String name, Event event) {
        // Built once before the loop, so every listener of one event gets the same instance, and a
        // change one listener makes to it is seen by the listeners after it.
        WeFiExtendedState state = buildState();
        LOG.d("EngineEventsLstnr.", name, " listeners=", m_lstnrs.size());
        for (WeFiEventsLstnr l : m_lstnrs) {
            try {
                // Throwable is caught, Errors included, so one failing listener never stops the
                // rest.
                event.send(l, state);
            } catch (Throwable t) {
                ErrorReportsMngr.errorReport(t, "event=", name, ", listener=", l.getType());
            }
        }
    }

    /**
     * The extended state of the engine now. Before init hands the engine context only the defaults are
     * set.
     */
    public WeFiExtendedState buildState() {
        WeFiExtendedState state = new WeFiExtendedState();
        // The volatile field is read once, so the whole state comes from one context even if init
        // runs meanwhile.
        WeFiEngineContext ctx = m_engnCtx;
        if (ctx == null) {
            return state;
        }
        OSState os = ctx.osState();
        EngineState es = ctx.engineState();
        if (os != null) {
            // With no engine state the internet result is null, which makes a connected Wi-Fi
            // report CHECKING_INTERNET.
            state.setWiFiState(toWeFiWiFiState(os.wifiState(), es != null ? es.inetRes() : null));
            state.setAirplaneMode(os.airplaneMode());
            state.setSceenIsOn(os.screenIsOn());
            state.setBatteryInfo(os.batteryInfo());
            state.setActiveCell(os.cellInfo());
            state.setWiMaxInfo(os.wimaxInfo());
        }
        if (es != null) {
            state.setWeFiLocation(es.getLocation());
            state.setConnectEndReason(es.connectEndReason());
            state.setInetRes(es.inetRes());
            // The server state is converted only when one is set; otherwise the state keeps its
            // default.
            if (es.srvrState() != null) {
                state.setServerState(CrossConversion.fromTServerTalkerProgress(es.srvrState()));
            }
        }
        BaseConnectionMode mode = ctx.currConnMode();
        if (mode != null) {
            state.setConnectionMode(mode.type());
        }
        ApListManItf apMan = ctx.apMan();
        if (apMan != null) {
            WeFiAPInfo active = General.cloneAccessPointItf(apMan.activeAp());
            // Synchronized because buildState runs on any thread that fires an event or adds a
            // listener, and the two APs must change together. Example: active A, then B, then B,
            // then none, then A leaves prev at null, A, A, B, B.
            synchronized (this) {
                if (!sameAp(active, m_lastActiveAp)) {
                    // A null last AP is not moved into prev, so prev keeps the last real AP across
                    // a disconnect.
                    if (m_lastActiveAp != null) {
                        m_prevActiveAp = m_lastActiveAp;
                    }
                    m_lastActiveAp = active;
                }
                state.setPrevActiveAP(m_prevActiveAp);
            }
            state.setActiveAP(active);
            ArrayList<WeFiAPInfo> visible = new ArrayList<WeFiAPInfo>();
            ArrayList<AccessPointItf> aps = apMan.apList();
            // A null AP list gives an empty visible list, and entries that convert to null are
            // left out.
            if (aps != null) {
                for (AccessPointItf ap : aps) {
                    WeFiAPInfo info = General.cloneAccessPointItf(ap);
                    if (info != null) {
                        visible.add(info);
                    }
                }
            }
            state.setVisibleAPList(visible);
        }
        if (ctx.cpBridge() != null) {
            state.setWeFiDeviceId(ctx.cpBridge().clientId());
            state.setUserId(ctx.cpBridge().userId());
            WfWiFiAvailabilityItf availability = ctx.cpBridge().getWiFiAvailability();
            if (availability != null) {
                state.setWiFiAvailability(General.fromWfWiFiAvailabilityItf(availability));
            }
        }
        // The policy id and the OPA notification are set only when an engine context exists;
        // before init they stay unset too.
        state.setPolicyId(EnginePrefs.getInstance().getWfPolicyId());
        state.setWeFiOpaNotif(m_opaNotif);
        return state;
    }

    private static boolean sameAp(WeFiAPInfo a, WeFiAPInfo b) {
        // Two nulls count as the same AP; a null against a non-null counts as different.
        if (a == null || b == null) {
            return a == b;
        }
        // String.valueOf avoids a NullPointerException on a null SSID or BSSID: both sides turn
        // into "null" and compare equal.
        return String.valueOf(a.getSSID()).equals(String.valueOf(b.getSSID()))
                && String.valueOf(a.getBSSIDAsString()).equals(String.valueOf(b.getBSSIDAsString()));
    }

    /**
     * The OS Wi-Fi state as the SDK reports it; a connection is split by the internet result.
     */
    static WeFiWiFiState toWeFiWiFiState(WiFiState wifiState, WeANDSFInternetStatus inetRes) {
        if (wifiState == null) {
            return WeFiWiFiState.UNKNOWN;
        }
        switch (wifiState) {
            case DISABLING:
                return WeFiWiFiState.DISABLING;
            case DISABLED:
                return WeFiWiFiState.DISABLED;
            case ENABLING:
                return WeFiWiFiState.ENABLING;
            // DISCONNECTING is reported as IDLE, the same as DISCONNECTED.
            case DISCONNECTED:
            case DISCONNECTING:
                return WeFiWiFiState.IDLE;
            case ASSOCIATING:
                return WeFiWiFiState.ASSOCIATING;
            case OBTAINING_IPADDR:
                return WeFiWiFiState.DHCP_PHASE;
            case CONNECTED:
                // A connection with no result yet, or with a check still running, reads
                // CHECKING_INTERNET; verified, or a captive portal bypassed, reads INTERNET; every
                // other result reads NO_INTERNET.
                if (inetRes == null || inetRes == WeANDSFInternetStatus.WF_INTERNET_UNKNOWN
                        || inetRes == WeANDSFInternetStatus.WF_CHECK_IN_PROGRESS) {
                    return WeFiWiFiState.CHECKING_INTERNET;
                }
                if (inetRes == WeANDSFInternetStatus.WF_INTERNET_VERIFIED
                        || inetRes == WeANDSFInternetStatus.WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI) {
                    return WeFiWiFiState.INTERNET;
                }
                return WeFiWiFiState.NO_INTERNET;
            // Any other WiFiState value maps to UNKNOWN.
            default:
                return WeFiWiFiState.UNKNOWN;
        }
    }

    // ------------------------------------------------ engine events

    /**
     * The engine finished its init: listeners get init, and the app's service init listener is
     * called.
     */
    public void onEngineInitComplete() {
        // Set before firing, so a listener added from here on is initialised by add rather than
        // missing init.
        m_initComplete = true;
        fire("init", (l, s) -> l.init(s));
        // Runs only after every listener has had init.
        SingleServiceContext.notifyServiceInitListener();
    }

    public void onQuit() {
        fire("onQuit", (l, s) -> l.onQuit(s));
        // Cleared after firing, so listeners still get onQuit; listeners added later wait for the
        // next init.
        m_initComplete = false;
    }

    public void onFirstRunAfterCrash() {
        fire("onFirstRunAfterCrash", (l, s) -> l.onFirstRunAfterCrash(s));
    }

    public void onScanReceived() {
        fire("onScanReceived", (l, s) -> l.onScanReceived(s));
    }

    public void onWiFiStateChanged() {
        fire("onWiFiStateChanged", (l, s) -> l.onWiFiStateChanged(s));
    }

    public void onInternetTestResult() {
        fire("onInternetResult", (l, s) -> l.onInternetResult(s));
    }

    public void onServerStateChanged() {
        fire("onServerStateChanged", (l, s) -> l.onServerStateChanged(s));
    }

    public void onServerConnectResult(final boolean isSuccess) {
        // isSuccess is captured by the lambda, so every listener gets the same value.
        fire("onServerConnectResult", (l, s) -> l.onServerConnectResult(s, isSuccess));
    }

    public void onConnectionModeChanged() {
        fire("onConnectionModeChanged", (l, s) -> l.onConnectionModeChanged(s));
    }

    public void onScreenStateChanged() {
        fire("onScreenStateChanged", (l, s) -> l.onScreenStateChanged(s));
    }

    public void onBatteryStateChanged() {
        fire("onBatteryStateChanged", (l, s) -> l.onBatteryStateChanged(s));
    }

    public void onAirplaneModeChanged() {
        fire("onAirplaneModeChanged", (l, s) -> l.onAirplaneModeChanged(s));
    }

    public void onDataAvailableChanged() {
        fire("onDataAvailableChanged", (l, s) -> l.onDataAvailableChanged(s));
    }

    public void onCellServiceStateChanged() {
        fire("onCellServiceStateChanged", (l, s) -> l.onCellServiceStateChanged(s));
    }

    public void onCellDataStateChanged() {
        fire("onCellDataStateChanged", (l, s) -> l.onCellDataStateChanged(s));
    }

    public void onCellDataActivityChanged() {
        fire("onCellDataActivityChanged", (l, s) -> l.onCellDataActivityChanged(s));
    }

    public void onCellPhoneTypeChanged() {
        fire("onCellPhoneTypeChanged", (l, s) -> l.onCellPhoneTypeChanged(s));
    }

    public void onCellTypeChanged() {
        fire("onCellTypeChanged", (l, s) -> l.onCellTypeChanged(s));
    }

    public void onCellSignalStrengthChanged() {
        fire("onCellSignalStrengthChanged", (l, s) -> l.onCellSignalStrengthChanged(s));
    }

    public void onCellIdChanged() {
        // The name string is used only in the log and the error report, so it may differ from the
        // method name.
        fire("onCellIdChangedEvent", (l, s) -> l.onCellIdChangedEvent(s));
    }

    public void onCellLacChanged() {
        fire("onCellLacChangedEvent", (l, s) -> l.onCellLacChangedEvent(s));
    }

    public void onCellSidChanged() {
        fire("onCellSidChangedEvent", (l, s) -> l.onCellSidChangedEvent(s));
    }

    /**
     * A cellular call started or ended. The listeners have no call event; the session data
     * (WifiSessionDataImpl.Notify) counts the call time.
     */
    public void onCallStateChange() {
        WeFiEngineContext ctx = m_engnCtx;
        // Nothing is fired; the call state is only read and logged.
        WeFiCallState callState = ctx != null && ctx.osState() != null ? ctx.osState().lastCallState() : null;
        LOG.d("EngineEventsLstnr.onCallStateChange: ", callState);
    }

    public void onNewLocationFound() {
        fire("onNewLocationFoundEvent", (l, s) -> l.onNewLocationFoundEvent(s));
    }

    public void onMeasurement(final WeFiDataConnectionType measuredType) {
        fire("onMeasurement", (l, s) -> l.onMeasurement(s, measuredType));
    }

    public void onAppTrafficMeasurement() {
        fire("onAppTrafficMeasurement", (l, s) -> l.onAppTrafficMeasurement(s));
    }

    public void onUGMUpdateFinished(boolean isSucceeded) {
        LOG.d("onUGMUpdateFinished: succeeded=", isSucceeded);
        fire("onUGMUpdateFinished", (l, s) -> l.onUGMUpdateFinished(s));
    }

    public void onDegradedService(AccessPointItf currAccessPoint) {
        // The AP is only logged; listeners read the situation from the state.
        LOG.d("onDegradedService: ap=", currAccessPoint);
        fire("onDegradedService", (l, s) -> l.onDegradedService(s));
    }

    public void onForeignConnectionAttemptDetected(Ssid foreignSsid, Bssid foreignBssid) {
        // Converted to strings before the lambda, with null staying null; the listener gets the
        // bssid before the ssid.
        final String bssid = foreignBssid != null ? foreignBssid.toString() : null;
        final String ssid = foreignSsid != null ? foreignSsid.toString() : null;
        fire("onForeignConnectionAttemptDetected", (l, s) -> l.onForeignConnectionAttemptDetected(s, bssid, ssid));
    }

    public void onNewConnectionSelected(AccessPointItf nextAp, final WefiReconnectReason reconnectReason) {
        // nextAp goes only to the log; listeners get the reason.
        LOG.d("onNewConnectionSelected: ap=", nextAp, ", reason=", reconnectReason);
        fire("onNewConnectionSelected", (l, s) -> l.onNewConnectionSelected(s, reconnectReason));
    }

    public void onProfilesChanged(final WeFiApProfile[] changedProfiles) {
        fire("onProfilesChanged", (l, s) -> l.onProfilesChanged(s, changedProfiles));
    }

    public void onSettingChanged(final SettingsProperties property, final WeFiSettingsData newSettings) {
        fire("onSettingsChange", (l, s) -> l.onSettingsChange(s, property, newSettings));
    }

    public void onStatisticEventSent(final WeFiStatEventsITF statEvent) {
        // This listener call takes the event before the state, the reverse of the other calls that
        // take both.
        fire("onStatisticEventSent", (l, s) -> l.onStatisticEventSent(statEvent, s));
    }

    public void onOpaNotificationChanged(WfNotifItf opaNotif) {
        LOG.d("onOpaNotificationChanged: ", opaNotif);
        // Stored before firing, so the state built in fire carries the new notification; null
        // clears it.
        m_opaNotif = opaNotif != null ? General.cloneWfNotifItf(opaNotif) : null;
        fire("onOpaNotificationChanged", (l, s) -> l.onOpaNotificationChanged(s));
    }

    public void onCommCacheDowloadStart() {
        // These listener calls take no state, yet going through fire still logs them and reports a
        // failing listener.
        fire("onCommCacheDowloadStart", (l, s) -> l.onCommCacheDowloadStart());
    }

    public void CommCache_OnDowloadComplete(final String fileName, final String fullPath, final String fileType) {
        fire("CommCache_OnDowloadComplete", (l, s) -> l.CommCache_OnDowloadComplete(fileName, fullPath, fileType));
    }

    public void onCommCacheAllDowloadComplete(TCommCacheDownloadResult result) {
        // Converted once, not once per listener.
        final com.bratenor.sdk.common.WeANDSFCacheDownloadResult res = CrossConversion.fromTCommCacheDownloadResult(result);
        fire("onCommCacheAllDowloadComplete", (l, s) -> l.onCommCacheAllDowloadComplete(res));
    }

    public void onSoftwareUpdateReady(final String fullPath, final WeFiUpdateImportance importance, final long version,
                                      final String title, final String description, final int size) {
        fire("onSoftwareUpdateReady", (l, s) -> l.onSoftwareUpdateReady(fullPath, importance, version, title, description, size));
    }

    public void onUxtFileUploaded(final String fileName) {
        fire("onUxtFileUploaded", (l, s) -> l.onUxtFileUploaded(fileName));
    }

    public void onGetProfilesList(final List<WeFiDetailedWiFiConf> profiles) {
        fire("onGetProfilesList", (l, s) -> l.onGetProfilesList(profiles));
    }

    public void onPreferncesListUpdate(final List<WeFiSpotPreference> preferences) {
        fire("onPreferncesListUpdate", (l, s) -> l.onPreferncesListUpdate(preferences));
    }

    public void onRealmListUpdate(final List<WeFiOpnRealmInfo> realms) {
        fire("onRealmListUpdate", (l, s) -> l.onRealmListUpdate(realms));
    }

    public void onAppChangeAction(final WeFiAppChange appAction, final String packageName, final String displayName) {
        fire("onAppChangeAction", (l, s) -> l.onAppChangeAction(appAction, packageName, displayName));
    }

    /**
     * The behaviour request was sent; behaviour is kept for FTP upload only when the data save
     * mode is on.
     */
    public void onBehaviourRequestSent(final String requestJson) {
        // Read once per event, so every listener gets the same flag.
        final boolean sendBehaviorFtp = EnginePrefs.getInstance().getBehaviorDataSaveMode();
        fire("onBehaviourRequestSent", (l, s) -> l.onBehaviourRequestSent(requestJson, sendBehaviorFtp));
    }
}
