package com.bratenor.behave;

import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.BgFetch;
import com.bratenor.behave.notif.CellAroundChanged;
import com.bratenor.behave.notif.CellDataAvailableChanged;
import com.bratenor.behave.notif.CellProviderChanged;
import com.bratenor.behave.notif.LocChange;
import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.notif.WifiConnectPhase;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WefiSessionDataItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TWifiConnectPhase;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfPermissionsInfoItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;
import uxt.WfInstalledAppsProviderItf;
import uxt.WfNoUxt;
import uxt.WfUxt;
import uxt.WfUxtHttpUrlBuilderItf;
import uxt.WfUxtItf;
import uxt.WfUxtUploaderObserver;

import wefi.cl.CellData;
import wefi.cl.ReqBehaviorV10;

class BehaviorMgr implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf,
        WfAsyncItf, WfLocationMgrObserverItf {
    private enum TUxtAction {
        UXT_DONT, UXT_DO,
    }

    private boolean mActivated = false;
    private boolean mEnabledLocally = true;
    /**
     * Default item limit is 3000; SetMaxItems requires at least 2.
     */
    private int mMaxItems = 3000;
    /**
     * Default is 80; SetAlmostFullPercent accepts 0 to 100.
     */
    private int mAlmostFullPercent = 80;

    private WfDebugInfoItf mDebugInfoMgr;

    /**
     * Starts as switched off, so GetWiFiState reports EWiFiOff until the card state changes.
     */
    private TWiFiCardState mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;

    // Current Wi-Fi connection phase, its access point and start time
    private TWifiConnectPhase mConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;
    private AccessPointItf mConnectPhaseAp;
    private long mConnectPhaseStart = 0;

    // Key measurements holders. One for each connection type
    private WifiMeasurement mWiFiMeasurement = null;
    private CellMeasurement mCellMeasurement = null;
    private WimaxMeasurement mWimaxMeasurement = null;
    private NoConnMeasurement mNoConnMeasurement = null;
    private NoRunningMeasurement mNoRunningWifi = null;
    private NoRunningMeasurement mNoRunningCell = null;

    private IncompleteMeasurements mIncompleteMeasurements;

    private WfStorageMgr mStorageMgr = null;

    private WfUxtItf mUxt;
    private WfNoUxt mNoUxt;
    private WfUxt mActiveUxt;

    private boolean mSendingReport = false;
    private PendingItems mPendingItems = null;
    private String mStorageDir = WfStringUtils.NullString();

    private BehaveParams mPersist = null;

    // False until WeFiStart has arrived; until then most notifications are out of order
    private boolean mWeFiStarted = false;

    private int Handle(final WifiConnectPhase notif) {
        final long localTime = notif.LocalTimeMsSince1970();
        AccessPointItf currAp = notif.GetAp();
        TWifiConnectPhase currPhase = notif.ConnectPhase();
        long duration = localTime - mConnectPhaseStart;
        boolean connected = (currPhase != TWifiConnectPhase.WCP_DISCONNECTED);
        // duration is measured from the previous phase's start, e.g. start 1000 and notification
        // at 4500 gives 3500 ms. mConnectPhaseStart is read before the lock is taken.
        synchronized (this) {
            boolean uxtMsgIsInOrder = true;
            // ASSOCIATING keeps uxtMsgIsInOrder true, so HandleConnectPhase records it as the new
            // phase start. This works because ASSOCIATING counts as connected.
            if (currPhase == TWifiConnectPhase.WCP_ASSOCIATING) // association measurement starts
            {
                EndConnectPhaseIfNeeded(); // close previous phase, if any
            } else if (mConnectPhase == TWifiConnectPhase.WCP_CONNECTED_AND_HAS_IP) {
                uxtMsgIsInOrder = false;
            } // association ends
            else if (mConnectPhase == TWifiConnectPhase.WCP_ASSOCIATING) {
                mUxt.OnWifiAssociationEnded(duration, connected, currAp, localTime);
            } // DHCP ends
            else if (mConnectPhase == TWifiConnectPhase.WCP_OBTAINING_IP) {
                mUxt.OnWifiDhcpEnded(duration, connected, currAp, localTime);
            } else {
                uxtMsgIsInOrder = false;
            }
            if (uxtMsgIsInOrder) {
                if (WfLog.mLevel >= 4) {
                    WfLog.Debug("BehaviorMgr", "Current wifi connect phase: prevPhase=" + mConnectPhase + ", " +
                            "currPhase=" + currPhase + ", ap=" + currAp.toString() + ", prevPhaseStart=" +
                            mConnectPhaseStart + ", currPhaseStart=" + localTime + ", duration=" + duration);
                }
                HandleConnectPhase(connected, currPhase, currAp, localTime);
            }
        }
        return 0;
    }

    private int Handle(final BgFetch notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "BgFetch notification");
        IncrementCounters(notif);
        return 0;
    }

    private int Handle(final LocChange notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "LocChange notification");
        IncrementCounters(notif);
        return 0;
    }

    // A cell provider change while on cell is handled as a virtual disconnection and reconnection
    private int Handle(final CellProviderChanged notif) {
        boolean roamingTypeChanged = notif.RoamingTypeChanged();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "CellProviderChanged notification: roaming type changed = " + roamingTypeChanged);
        // A provider change is ignored unless the current connection is cell. A change in roaming
        // type selects the more specific disconnect reason.
        if (GetCurrentConnectioType() == TConnType.CNT_CELL) {
            TDisconnectReason reason = roamingTypeChanged ? TDisconnectReason.DSR_CELL_PROVIDER_AND_ROAMING_TYPE_CHANGED
                    : TDisconnectReason.DSR_CELL_PROVIDER_CHANGED;
            PerformCellVirtualDisconnectionAndConnection_CALLSBACK(notif.LocalTimeMsSince1970(), reason);
        } else {
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "CellProviderChanged notif while not connected to cell - ignored");
        }
        return 0;
    }

    private int Handle(final CellAroundChanged notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "CellAroundChanged notification");
        // Cell-around changes matter only while no connection is measured.
        if (InNoConnMeasurement()) {
            UpdateNoConnCellAround(notif.LocalTimeMsSince1970());
        }
        return 0;
    }

    private void UpdateNoConnCellAround(long localTime) {
        long noConnDuration = localTime - mNoConnMeasurement.crTmLcl;
        CellData sessDataCopy = mNoConnMeasurement.cellData;
        final CellData newCellData = GetCellData_CALLSBACK();
        // Only updated shortly after the no-conn session has started
        if (noConnDuration < 10000L) {
            byte newCellDataState = newCellData.getCellAround();
            synchronized (this) {
                if (WfLog.mLevel >= 4)
                    WfLog.Debug("BehaviorMgr", "UpdateNoConnCellAround: new state=" + newCellData.getCellAround());
                if (sessDataCopy != null) {
                    sessDataCopy.setCellAround(newCellDataState);
                }
            }
        } else {
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "UpdateNoConnCellAround: new state=" + newCellData.getCellDataState() +
                        ". Not updated because too much time elapsed since session start: " + noConnDuration);
        }
    }

    private int Handle(final CellDataAvailableChanged notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "CellDataAvailableChanged notification");
        if (InNoConnMeasurement()) {
            UpdateNoConnCellDataAvailable(notif.LocalTimeMsSince1970());
        }
        return 0;
    }

    private void UpdateNoConnCellDataAvailable(long localTime) {
        long noConnDuration = localTime - mNoConnMeasurement.crTmLcl;
        CellData sessDataCopy = mNoConnMeasurement.cellData;
        final CellData newCellData = GetCellData_CALLSBACK();
        // Only updated shortly after the no-conn session has started
        if (noConnDuration < 33000L) {
            synchronized (this) {
                if (newCellData != null) {
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug("BehaviorMgr", "UpdateNoConnCellDataAvailable: new state=" + newCellData
                                .getCellDataState());
                    if (sessDataCopy != null) {
                        sessDataCopy.setCellDataState(newCellData.getCellDataState());
                    }
                }
            }
        } else {
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "UpdateNoConnCellDataAvailable: new state=" + newCellData
                        .getCellDataState() + ". Not updated because too much time elapsed since session start: " +
                        noConnDuration);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Increments the bg fetch / loc change counters of the running measurements.
    // The no-conn measurement is counted only when neither Wi-Fi nor cell was counted
    // -------------------------------------------------------------------------------------------
    private void IncrementCounters(final BaseNotif notif) {
        boolean didIncWifi = false;
        if (InWifiMeasurement()) {
            IncrementCounter(mWiFiMeasurement, TConnType.CNT_WIFI, notif.Code());
            didIncWifi = true;
        }
        boolean didIncCell = false;
        if (InCellMeasurement()) {
            IncrementCounter(mCellMeasurement, TConnType.CNT_CELL, notif.Code());
            didIncCell = true;
        }
        // With both Wi-Fi and cell running, both are counted once and the no-conn measurement is
        // not counted.
        if (!didIncCell && !didIncWifi) {
            if (InNoConnMeasurement()) {
                IncrementCounter(mNoConnMeasurement, TConnType.CNT_NONE, notif.Code());
            }
        }
    }

    private void IncrementCounter(MsrBase sess,
                                  TConnType phase,
                                  TCode notif) {
        switch (notif) {
            case EBgFetch:
                sess.IncrementBgFetchCount();
                break;
            case ELocChange:
                sess.IncrementLocChangeCount();
                break;
            // Returning here also skips storing the temporary measurement.
            default: // other notifications are not counted
                return;
        }
        // Stores the field matching phase, not sess, so callers must pass the measurement that
        // belongs to phase.
        switch (phase) {
            case CNT_WIFI:
                mIncompleteMeasurements.StoreTempWiFi(mWiFiMeasurement);
                break;
            case CNT_CELL:
                mIncompleteMeasurements.StoreTempCell(mCellMeasurement);
                break;
            case CNT_NONE:
                mIncompleteMeasurements.StoreTempNoConn(mNoConnMeasurement);
                break;
        }
    }

    // ===========================================================================================
    // Connect Phase detection
    // ===========================================================================================
    private void EndConnectPhaseIfNeeded() {
        // Closes a previous connect phase that was not ended, reporting it as unsuccessful
        if (mConnectPhase == TWifiConnectPhase.WCP_OBTAINING_IP) {
            mUxt.OnWifiDhcpEnded(0, false, mConnectPhaseAp, mConnectPhaseStart);
        } else if (mConnectPhase == TWifiConnectPhase.WCP_ASSOCIATING) {
            mUxt.OnWifiAssociationEnded(0, false, mConnectPhaseAp, mConnectPhaseStart);
        }
    }

    private void HandleConnectPhase(boolean connected,
                                    TWifiConnectPhase currPhase,
                                    final AccessPointItf currAp,
                                    long localTime) {
        // -------------------------------------------------------------------------------------------
        // Handle phase end
        // -------------------------------------------------------------------------------------------
        if (!connected) {
            // Only the phase is reset; mConnectPhaseAp and mConnectPhaseStart keep their old
            // values until the next phase start overwrites them.
            ResetWifiConnectPhase();
        }
        // -------------------------------------------------------------------------------------------
        // Handle phase start
        // -------------------------------------------------------------------------------------------
        else {
            mConnectPhase = currPhase;
            mConnectPhaseAp = currAp;
            mConnectPhaseStart = localTime;

            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "Set Wifi connect phase");
        }
    }

    private void ResetWifiConnectPhase() {
        mConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "Reset wifi connect phase");
    }

    // ===========================================================================================
    // Returns false if the given notification shall not be handled at current time, depending on
    // WeFiStart arrival. Notifications out of order are logged with a warning
    private boolean AllowHandling(final BaseNotif notification) {
        boolean allowNotif = false;
        TCode notifTCode = notification.Code();
        synchronized (this) {
            // WeFiStart not received yet?
            if (!mWeFiStarted) {
                switch (notifTCode) {
                    case EWeFiStart:
                        // WeFiStart is accepted without a warning only when it is the first one.
                        return true;
                    // The below are handled even before WeFiStart, with a warning
                    case ESimpleEvent:
                    case ESyncTime:
                    case EWeFiVersionUpdate:
                    case EBehaviorReportDone:
                        allowNotif = true;
                        break;
                    default:
                        allowNotif = false;
                        break;
                }
            } else // WeFiStart was already received
            {
                // A repeated WeFiStart is ignored with a warning; every other notification passes.
                allowNotif = (notifTCode != TCode.EWeFiStart);
                if (allowNotif) {
                    return true;
                }
            }
        } // END of synchronized

        // Logged outside the lock; the ignored codes before WeFiStart, and a second WeFiStart,
        // both reach this line.
        if (WfLog.mLevel >= 2)
            WfLog.Warn("BehaviorMgr", "Behavior notif out of order: notif=" + notifTCode + (allowNotif ?
                    ". Handling anyway." : ". Ignoring."));
        return allowNotif;
    }

    @Override
    public boolean HasReport() {
        boolean hasReport = false;
        synchronized (this) {
            // These early returns skip TellObserver.
            if (!mWeFiStarted) {
                mDebugInfoMgr.AddDebugInfoLine("behavior manager is null - not sending behavior");
                return false;
            }
            if (!mEnabledLocally) {
                mDebugInfoMgr.AddDebugInfoLine("behavior manager is disabled - not sending behavior");
                return false;
            }
            int countPending = mStorageMgr.StorageNumItems();
            hasReport = countPending > 0;

            // No report while sending is still on: mark the report as done
            if (!hasReport && mSendingReport) {
                if (WfLog.mLevel >= 1)
                    WfLog.Err("BehaviorMgr", "No report to send, while sending report is on.");
                VirtualBehaviorReportDone();
            }
        } // END of synchronized

        // Observer is told outside synchronization
        TellObserver();

        return hasReport;
    }

    @Override
    public int BehaviorReport(ReqBehaviorV10 behaviorReport) {
        // All lists are cleared first so the request carries only what GetData fills in.
        behaviorReport.setWifiSessions(null);
        behaviorReport.setCellSessions(null);
        behaviorReport.setWimaxSessions(null);
        behaviorReport.setNoConnSessions(null);
        behaviorReport.setEventList(null);
        behaviorReport.setDeviceTags(null);


        // The groups are fetched before taking the lock because this call goes back to the caller
        // side.
        String groups = WfBehaveMeta.Groups_CALLSBACK();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "SessionAdjuster: groups=" + groups);
        SessionAdjuster sessAdjust = SessionAdjuster.Create(groups);

        int errorCode;
        synchronized (this) {
            // Java monitors are reentrant, so calling HasReport while holding this lock does not
            // block. Its TellObserver call then runs with the lock still held.
            if (!HasReport())
            {
                if (WfLog.mLevel >= 2)
                    WfLog.Warn("BehaviorMgr", "Behavior report requested when no report is available");
                // -1005 means no report is available; mSendingReport is left unchanged.
                return -1005;
            }

            errorCode = mStorageMgr.GetData(behaviorReport, mPersist.LocalMinusServer(), sessAdjust);
            if (errorCode == 0) {
                // Stays true until the report is marked done, which is what HasReport checks when
                // the storage is empty.
                mSendingReport = true;
                if (WfLog.mLevel >= 4)
                    WfLog.Debug("BehaviorMgr", "Behavior report: wifi=" + NumWiFi(behaviorReport) + ",cell="
                            + NumCell(behaviorReport) + ",wimax=" + NumWimax(behaviorReport) + ",no-conn=" +
                            NumNoConn(behaviorReport) + ",events=" + NumEvents(behaviorReport));
            } else { // Failed to get items from storage
                // A failed read ends the report at once, so no report is left in sending state.
                VirtualBehaviorReportDone();
                mDebugInfoMgr.CloseSentMeasureIdsLine("Failed to get the data");
            }
        } // END of synchronized

        // Observer is told outside synchronization
        TellObserver();

        return errorCode;
    }

    @Override
    public int GetNumItems() {
        synchronized (this) {
            // Counts both stored and pending items.
            return mStorageMgr.NumItems() + mPendingItems.NumItems();
        }
    }

    // ===========================================================================================
    // SETTERS
    // ===========================================================================================

    @Override
    public void SetDebugInfoItf(WfDebugInfoItf debugInfoItf) {
        mDebugInfoMgr = debugInfoItf;
    }


    @Override
    public void SetEnabledLocally(boolean enabledLocally) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "Enabled locally: " + enabledLocally);
        if (!enabledLocally) {
            mDebugInfoMgr.AddDebugInfoLine("behavior manager - set Enabled locally to false");
        }
        // Tested outside synchronization
        if (enabledLocally && !mEnabledLocally) {
            HandleEnabling_CALLSBACK();
        }
        synchronized (this) {
            mEnabledLocally = enabledLocally;
        }
    }

    private void HandleEnabling_CALLSBACK() {
        // Ends any pending report and restarts all measurements from the current state
        boolean startNoRunningMeasurement = true;
        long currTimeMs = LocalTime();

        synchronized (this)
        {
            // Nothing is restarted before activation.
            if (!mActivated) {
                return;
            }
            VirtualBehaviorReportDone();
            // This must be computed before Initialize clears the measurements. With no Wi-Fi, cell
            // or WiMAX measurement running, a no-conn measurement is started after the lock is
            // released.
            startNoRunningMeasurement = !InWifiMeasurement() && !InCellMeasurement() && !InWimaxMeasurement();

            // The pseudo WeFiStart is filled before the measurements are initialized below,
            // because it reads their current traffic, BSSID, SSID and connection mode.
            WeFiStart weFiStartParams = new WeFiStart();
            PopulatePseudoWeFiStart(currTimeMs, weFiStartParams);

            TVirtualSession virtual = TVirtualSession.VS_NON_VIRTUAL_SESSION;
            mWiFiMeasurement.Initialize(virtual);
            mCellMeasurement.Initialize(virtual);
            mWimaxMeasurement.Initialize(virtual);
            mNoConnMeasurement.Initialize();
            mNoRunningWifi.Initialize();
            mNoRunningCell.Initialize();

            TUxtAction uxtAction = TUxtAction.UXT_DONT;
            HandleWiFiInWeFiStart(weFiStartParams, uxtAction); // Dont send UXT measurement
            HandleCellInWeFiStart(weFiStartParams, uxtAction); // Dont send UXT measurement
            HandleWimaxInWeFiStart(weFiStartParams, uxtAction); // Dont send UXT measurement
        } // END of synchronized

        if (startNoRunningMeasurement) {
            // Started outside the lock because it calls back out.
            StartNoConnMeasurement_CALLSBACK(currTimeMs);
        }
    }

    // Fills a WeFiStart notification from the current measurements
    private void PopulatePseudoWeFiStart(long currTimeMs, WeFiStart fillMe) {
        TConnMode connMode = TConnMode.WCM_AUTOMATIC;

        boolean inWimax = InWimaxMeasurement();
        Traffic wimaxTraffic = new Traffic();
        if (inWimax) {
            wimaxTraffic.Copy(mIncompleteMeasurements.mWimaxSession.GetTotal());
            connMode = mWimaxMeasurement.connMode;
        }

        boolean inCell = InCellMeasurement();
        Traffic cellTraffic = new Traffic();
        if (inCell) {
            cellTraffic.Copy(mIncompleteMeasurements.mCellSession.GetTotal());
            connMode = mCellMeasurement.connMode;
        }

        TWiFiState wistate = GetWiFiState();
        Traffic wifiTraffic = new Traffic();

        // -1 and null BSSID/SSID are what the start notification carries when not on Wi-Fi.
        long cnr = -1;
        Bssid curBssid = null;
        Ssid curSsid = null;
        // GetWiFiState only returns EWiFiOff, EWiFiConnected or EWiFiOn, so this is true exactly
        // when the Wi-Fi measurement is running and the card is not switched off.
        boolean isWiFiMSR = (wistate == TWiFiState.EWiFiConnected) || (wistate == TWiFiState.EWiFiConnectedExternally);
        TProfileStatus passProfile = TProfileStatus.PFS_UNKNOWN;
        TAppStartType startReason = TAppStartType.AST_NONE;

        if (isWiFiMSR) {
            wifiTraffic.Copy(mIncompleteMeasurements.mWiFiSession.GetTotal());

            cnr = mWiFiMeasurement.GetCnr();
            curBssid = mWiFiMeasurement.GetBssid();
            curSsid = mWiFiMeasurement.GetSsid();
            connMode = mWiFiMeasurement.connMode;
            passProfile = mWiFiMeasurement.ProfileStatus();
        }

        fillMe.Set(currTimeMs, wistate, wifiTraffic, cnr, curBssid, curSsid, connMode, inCell, inWimax, cellTraffic,
                wimaxTraffic, passProfile, startReason);
    }

    private TWiFiState GetWiFiState() {
        // A switched-off card reports EWiFiOff even if a Wi-Fi measurement is still running.
        if (mWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF) {
            return TWiFiState.EWiFiOff;
        } else if (mWiFiMeasurement.InMeasurement()) {
            return TWiFiState.EWiFiConnected;
        } else {
            return TWiFiState.EWiFiOn;
        }
    }

    @Override
    public boolean IsEnabledLocally() {
        return mEnabledLocally;
    }

    @Override
    public void SetMaxItems(int maxItems) throws WfException {
        // The minimum allowed is 2; anything lower throws before any state changes.
        if (maxItems < 2) {
            throw (WfException) WfLog.LogThrowable("BehaviorMgr",
                    new WfException("BehaviorMgr: Cannot set max items to " + maxItems + ". Must be 2 or more"));
        }
        synchronized (this) {
            // An unchanged value returns without pushing or telling the observer.
            if (mMaxItems == maxItems) {
                return;
            }
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr",
                        "Max items changed: " + mMaxItems + "->" + maxItems);
            mMaxItems = maxItems;
            // The observer item is queued under the lock and delivered by TellObserver after the
            // lock is released.
            PushObserverItem(mSendingReport);
        } // END of synchronized
        TellObserver();
    }

    @Override
    public int GetMaxItems() {
        return mMaxItems;
    }

    @Override
    public void SetMetaDataSuppliers(WfDeviceAndOsItf deviceAndOsSupplier,
                                     WfPackageSupplierItf packageSupplier,
                                     WfPermissionsInfoItf permissionsInfo,
                                     WefiSessionDataItf sessionData) {
        WfBehaveMeta.SetDeviceAndOsProvider(deviceAndOsSupplier);
        WfBehaveMeta.SetPackageSupplier(packageSupplier);
        WfBehaveMeta.SetPermissionsInfo(permissionsInfo);
        WfBehaveMeta.SetSessionData(sessionData);
    }

    @Override
    public void InitializeUxt(WfUxtUploaderObserver uxtUpObs,
                              WfInstalledAppsProviderItf installedAppsProvider,
                              int foregroundAlgorithmMethod,
                              WfUxtHttpUrlBuilderItf httpUrlBuilder) throws WfException {
        mActiveUxt = WfUxt.Create_CALLSBACK(mStorageDir, this, uxtUpObs, installedAppsProvider,
                foregroundAlgorithmMethod, httpUrlBuilder);
        mNoUxt = WfNoUxt.Create();
        // After this call mUxt is the no-op instance; mActiveUxt is created but not selected here.
        mUxt = mNoUxt;
    }

    @Override
    public void SetAlmostFullPercent(int percent) throws WfException {
        // The bounds are inclusive: 0 and 100 are both accepted.
        if ((percent < 0) || (percent > 100)) {
            throw (WfException) WfLog.LogThrowable("BehaviorMgr",
                    new WfException("Bad almost-full percent:" + percent));
        }
        synchronized (this) {
            // An unchanged value returns without notifying the observer.
            if (mAlmostFullPercent == percent) {
                return;
            }
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr",
                        "Almost full percent changed: " + mAlmostFullPercent + "->" + percent);
            mAlmostFullPercent = percent;
            PushObserverItem(mSendingReport);
        } // END of synchronized
        TellObserver();
    }

}
