package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.CellIdChanged;
import com.bratenor.behave.notif.CellNetworkConnected;
import com.bratenor.behave.notif.CellNetworkDisconnected;
import com.bratenor.behave.notif.CellTechChanged;
import com.bratenor.behave.notif.Latency;
import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TVisibilityState;
import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TLatencyUnavailability;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uxt.WfUxtItf;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.WeFiHesConv;
import wefi.cl.WimaxData;

/**
 * Measurement state is read and changed under this instance's monitor. Callback data and virtual
 * session splits are handled outside it.
 */
class BehaviorMgr implements BehaviorMgrInternalItf, 
						  WfSystemStateMgrObserverItf, 
						  WfTimePollingThreadObserverItf,
						  WfAsyncItf, 
						  WfLocationMgrObserverItf
{

  	private long                mWefiVersion = 0L;
  	/**
  	 * No-conn sessions shorter than this many milliseconds, 15 seconds, are not stored.
  	 */
  	private long                mMinNoConnSessionMilli = 15000L;
  	private TAppStartType       mAppStartType = TAppStartType.AST_NONE; 
  	private TVisibilityState    mVisibilityState = TVisibilityState.VCH_UNKNOWN;
  	/**
  	 * Off by default. When set, cell subtech changes to or from LTE split the cell session.
  	 */
  	private boolean             mCreateExtraVirtualSessions = false;
  	private TDeviceOperationMode mDeviceOperationMode = TDeviceOperationMode.DOM_NORMAL_MODE;

    
  	private IncompleteMeasurements mIncompleteMeasurements;
  	private WifiMeasurement         mWiFiMeasurement = null;
  	private CellMeasurement         mCellMeasurement = null;
  	private WimaxMeasurement        mWimaxMeasurement = null;
  	private NoConnMeasurement       mNoConnMeasurement = null;
  	private WfUxtItf                mUxt;
  	private BehaveParams            mPersist = null;

    /**
     * Per-BSSID failure counts from ignored no-conn sessions. They are held until the next stored
     * session and then cleared.
     */
    private Map <Bssid, Integer>    mUnreportedNumConnFailures;
    private Map <Bssid, Integer>    mUnreportedNumInetFailures;

    private void StartNoConnMeasurement_CALLSBACK(long localTime) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "StartNoConnMeasurement");

        BehaviorApProviderDataItf apData = WfBehaveMeta.GetAccessPointData_CALLSBACK(false);
        TConnFilter connFilter = apData.GetConnFilter();
        ArrayList<CnrScan> apList = apData.GetApList();
        byte numWiFiCandidates = GetNumWiFiCandidatesInByte(apData);
        int numByRssi = apData.GetTotalApAround();
        CellData cellData = GetCellData_CALLSBACK();
        WimaxData wimaxData = GetWimaxData_CALLSBACK();
        TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK();
        TConnModeReason connModeReason = WfBehaveMeta.GetConnModeReason_CALLSBACK();
        byte batteryPercent = (byte)WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
        TBatteryChargingState batteryCharge = WfBehaveMeta.GetBatteryCharge_CALLSBACK();
        String packageName = getCurrentPackageName();
        long packageVersion = getCurrentPackageVersion();

        // All callback data is fetched above, before taking the lock. Only the state checks and
        // updates run under it.
        synchronized (this) {
            // A no-conn session starts only when no other measurement is active and WiFi is not
            // connected. Otherwise nothing changes.
            if (InNoConnMeasurement() || InCellMeasurement() || InWimaxMeasurement() ||
                mWiFiMeasurement.IsConnected()) {
                return;
            }

            // A connection id is promoted only after the guard passes, so an ignored start uses up
            // no id.
            mNoConnMeasurement.SetConnectionId(mPersist.PromoteConnectionId(),
                                               TVirtualSession.VS_NON_VIRTUAL_SESSION);
            
            NoConnMeasurement msr = mNoConnMeasurement;

            SetCommonParamsOnSessionStart(
            	localTime,
                msr,
                connFilter,
                apList,
                batteryPercent,
                batteryCharge == TBatteryChargingState.BCH_CHARGING ? localTime : 0,
                wimaxData,
                packageName,
                packageVersion);

            msr.DetermineSessionType(connMode, connModeReason, mAppStartType, mVisibilityState);
            SetWifiInfo(msr, numWiFiCandidates, numByRssi, apData.GetLastWifiScanTime());
            SetCellData(msr, cellData);

            // In airplane mode the cells-around data of the new session is updated right away.
            if (mDeviceOperationMode == TDeviceOperationMode.DOM_AIRPLANE_MODE)
            	UpdateNoConnCellAroundOnAirplaneModeEvent(localTime);

            // The no-conn temp record is stored before the incomplete-measurements container saves
            // itself.
            StoreTempNoConn();
            mIncompleteMeasurements.StoreSelf();
        }
    }

    private void EndNoConnMeasurement(long localTime, 
    		int provId, 
    		int group, 
    		final String groups, 
    		int batteryChargePercent) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "EndNoConnMeasurement");

        if (!InNoConnMeasurement()) {
            if (WfLog.mLevel >= 2)
                WfLog.Warn("BehaviorMgr", "Trying to conclude no-conn measurement while not in progress. Ignoring.");
            return;
        }

        // The end time must be set before concluding, since the duration is computed from it.
        mNoConnMeasurement.lastTimestamp = localTime;
        
        ConcludeNoConnMeasurement(
        		localTime, provId, group, groups, batteryChargePercent, "connected");

        mIncompleteMeasurements.StoreSelf();
    }

    private void ConcludeNoConnMeasurement(long localTime, 
    		int provId, 
    		int group, 
    		final String groups, 
    		int batteryChargePercent, 
    		final String reason)
    {
        NoConnMeasurement msr = mNoConnMeasurement;

        // For example, crTmLcl 1000 and lastTimestamp 12000 give a duration of 11000. That is
        // below the 15000 minimum, so nothing is stored, but the failure counters carry over to
        // the next reported session.
        long duration = msr.lastTimestamp - msr.crTmLcl;
        if (duration < mMinNoConnSessionMilli) {
            KeepUnreportedFailureCounters(msr);
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", 
                	new StringBuilder("Conclude no-conn measurement: ignored: duration (")
                	.append(duration).append(") less than allowed minimum (")  
                    .append(mMinNoConnSessionMilli).append(" milli)."));
        }
        else {
            // Counters from earlier ignored sessions are folded in before storing, so the stored
            // record carries them. Both maps are then emptied.
            AddUnreportedFailureCounters(msr);

            msr.provId = provId;
            msr.group = group;
            msr.groups = groups;
            msr.duration = duration;
            msr.wefiVersion = mWefiVersion;
            // Truncated to a byte. A 0 to 100 percentage fits.
            msr.batteryPercentEnd = (byte)batteryChargePercent;     
            // The charging interval since the recorded start is added on top of any duration
            // already accumulated.
            if (msr.batteryChargingStartTime > 0)
            	msr.batteryChargingDuration += (localTime - msr.batteryChargingStartTime);
            
            DeleteCnrListIfPreviousBestGradeCnrStillSeen(msr);

            int rc = StoreNoConnMeasurement(mNoConnMeasurement, localTime);
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "StoreNoConnMeasurement returned "+rc);
        }
        // Restarting happens whether the session was stored or ignored.
        RestartNoConnMeasurement(reason);
    }

 // keep the failure counters of an ignored measurement as unreported counters
    private void KeepUnreportedFailureCounters(MsrBase msr) {
        List<CnrScan> apList = msr.apList;
        if (apList == null)
            return;

        int numAps = apList.size();

        for (int i = 0; i < numAps; i++) {
            CnrScan cnrscan = apList.get(i);
            Bssid bssid = WeFiHesConv.HessianToBssid(cnrscan.getBssid());
            int connCount = cnrscan.getNumConnFailure();
            int inetCount = cnrscan.getNumInetFailure();

            // Only positive counts are recorded, so the maps hold no zero entries.
            if (0 < connCount)
                UpdateUnreportedCounter(bssid, this.mUnreportedNumConnFailures, 
                		connCount);

            if (0 < inetCount)
                UpdateUnreportedCounter(bssid, this.mUnreportedNumInetFailures, 
                		inetCount);
        } // for
    }

    private void UpdateUnreportedCounter(
    		Bssid bssid, 
    		Map <Bssid, Integer> unreportedFailureCounters, 
    		int counter) {
        Integer stored = unreportedFailureCounters.get(bssid);
        // A missing BSSID counts as 0. For example, 2 stored plus 3 new gives 5.
        int was = stored != null ? stored.intValue() : 0;

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", 
            	new StringBuilder("update ")
            	.append(unreportedFailureCounters == mUnreportedNumConnFailures ? "conn" : "inet").append(" fail count: ")
            	.append("was ").append(was)
            	.append(", now ").append(was + counter));

        unreportedFailureCounters.put(bssid, was + counter);
    }

 // add unreported failure counters from measurements ignored in the past to this measurement.
    private void AddUnreportedFailureCounters(MsrBase msr) {
        List<CnrScan> apList = msr.apList;
        if (apList == null)
            return;

        int numAps = apList.size();

        for (int i = 0; i < numAps; i++) {
            CnrScan cnrscan = apList.get(i);
            Bssid bssid = WeFiHesConv.HessianToBssid(cnrscan.getBssid());

            cnrscan.setNumConnFailure(cnrscan.getNumConnFailure() + 
            		GetUnreportedCounter(bssid, this.mUnreportedNumConnFailures));
            cnrscan.setNumInetFailure(cnrscan.getNumInetFailure() + 
            		GetUnreportedCounter(bssid, this.mUnreportedNumInetFailures));
        }

        // Since these counters were included in the new measurement, remove them
        // from the unreported counters.
        mUnreportedNumConnFailures.clear();
        // Clearing also drops counters for BSSIDs that are not in this measurement's list.
        mUnreportedNumInetFailures.clear();
    }

    /**
     * Returns 0 for a BSSID with no unreported failures.
     */
    private int GetUnreportedCounter(Bssid bssid, Map <Bssid, Integer>unreportedFailureCounters) {
        Integer stored = unreportedFailureCounters.get(bssid);
        return stored != null ? stored.intValue() : 0;
    }

    private int Handle_CALLSBACK(final CellTechChanged notif) {
    	
        int rc = 0;
        WfCellItf cell = WfBehaveMeta.GetCellData_CALLSBACK();
        long localTimeMsSince1970 = notif.LocalTimeMsSince1970();
        long rx = notif.Rx();
        long tx = notif.Tx();
        int usedApi = notif.UsedApi();

        int rssi = cell.GetRssi_dBm();
        TCellTech tech = cell.GetTech();
        int subTech = cell.GetSubTech();
        int tdi = cell.GetTelephonyDisplayInfo();
        int existingCellSubTech;

        TDisconnectReason reason = TDisconnectReason.DSR_UNKNOWN;

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", 
            	new StringBuilder("CellTechChanged: ")
            	.append("tch=").append(tech)
            	.append(", sub=").append(subTech)
            	.append(", tdi=").append(tdi)
            	.append(", sig=").append(rssi)
            	.append(", rx=").append(rx)
            	.append(", tx=").append(tx)
            	.append(", time=").append(localTimeMsSince1970));

        // The UXT module is told of every tech change, even when no cell measurement is active.
        mUxt.OnCellTechChange(cell, rx, tx, localTimeMsSince1970);

        synchronized (this) {
            if (InCellMeasurement()) {
                rc = HandleTrafficCell(localTimeMsSince1970, rx, tx, usedApi);

                // If traffic handling fails, its code is returned and no session state is touched.
                // Otherwise this method returns 0.
                if (rc != 0) {
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug("BehaviorMgr", new StringBuilder("CellTechChanged: aborted. HandleTrafficCell returned ").append(rc));
                    return rc;
                }

                LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
                existingCellSubTech = cellSession.GetCellSubTech();
                // Traffic is brought up to date before the subtech changes. In the non-split
                // branch it is set again after the subtech update.
                int CnrGradeCShouldBeStored = cellSession.SetTotalAndThroughput(localTimeMsSince1970, rx, tx, usedApi);
                SetCapex(mCellMeasurement, CnrGradeCShouldBeStored);

                // a change to or from LTE starts a new virtual cell session
                if (mCreateExtraVirtualSessions
                		&& ((existingCellSubTech >= TCellSubTech.CST_LTE.FromEnumToInt()) || (subTech >= TCellSubTech.CST_LTE.FromEnumToInt()))
                		&& (existingCellSubTech != subTech)) {
	
	                reason = (existingCellSubTech >= TCellSubTech.CST_LTE.FromEnumToInt()) ? TDisconnectReason.DSR_CELL_SUBTECH_CHANGED_FROM_LTE 
	                				: TDisconnectReason.DSR_CELL_SUBTECH_CHANGED_TO_LTE;
                }
                else {
                    cellSession.SetCellSubtech(subTech, tdi, localTimeMsSince1970);
                    cellSession.SetTotalAndThroughput(localTimeMsSince1970, rx, tx, usedApi);
                    mCellMeasurement.OnCellTechChanged(tech, subTech, tdi, rssi);
                }
            }
        }

        // The reason leaves DSR_UNKNOWN only in the split branch. The virtual disconnect and
        // connect run after the lock is released.
        if (reason != TDisconnectReason.DSR_UNKNOWN) {
	        PerformCellVirtualDisconnectionAndConnection_CALLSBACK(
	        	localTimeMsSince1970, 
	        	reason);
        }
        
        return 0;
    }

    private int Handle_CALLSBACK(final CellIdChanged notif) {
        WfCellItf cell = WfBehaveMeta.GetCellData_CALLSBACK();
        long localTimeMsSince1970 = notif.LocalTimeMsSince1970();
        long rx = notif.Rx();
        long tx = notif.Tx();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", new StringBuilder("CellIdChanged: ")
                .append("rx=").append(rx)
                .append(", tx=").append(tx)
                .append(", time=").append(localTimeMsSince1970));

        mUxt.OnCellIdChange(cell, rx, tx, localTimeMsSince1970);

        return 0;
    }

    private void OnDeliberateCellConnectionStart() {
        mIncompleteMeasurements.mWeFiState = TWeFiState.EInternetFoundOnCell;
        StoreTempCell();
        mIncompleteMeasurements.StoreSelf();
    }

    private void OnWimaxConnectionStart(TConnMode connMode, TConnModeReason connModeReason) {
        mWimaxMeasurement.DetermineSessionType(connMode, connModeReason, mAppStartType, mVisibilityState);

        mIncompleteMeasurements.mWeFiState = TWeFiState.EInternetFoundOnWimax;
        StoreTempWimax();

        mIncompleteMeasurements.StoreSelf();
    }

    /**
     * Returns null for connection types other than WiFi, cell and WiMAX. Callers treat that as an
     * error.
     */
    private ConnMeasurement ConnMeasurementByConnType(TConnType connType) {
        switch (connType) {
            case CNT_WIFI:  return mWiFiMeasurement;
            case CNT_CELL:  return mCellMeasurement;
            case CNT_WIMAX: return mWimaxMeasurement;
            default: return null;
        }
    }

    /**
     * Always returns 0. UXT is told of the latency only when it was added to a session average.
     */
    private int Handle(final Latency latency) {	
        if (DoHandle(latency)) {
            long localTimeMsSince1970 = latency.LocalTimeMsSince1970();
            TConnType connType = latency.ConnType();
            long milliSeconds = latency.MilliSeconds();
            mUxt.OnLatency(localTimeMsSince1970, connType, milliSeconds);
        }
        return 0;
    }

    // Translates incoming latency as-is to an int; values outside the
    // non-negative int range are treated as error codes
    private int ReportedLatency(long milliSeconds) {
        int ret = (int)milliSeconds;
        long mask = 0x7fffffff;

        // If any bit above the low 31 bits is set, the value must be a known
        // latency-unavailability code; otherwise it maps to a general socket error
        if ((milliSeconds & ~mask) != 0L)
            try {
            	TLatencyUnavailability.FromIntToEnum(ret);
            } catch (WfException we) {
                ret = TLatencyUnavailability.LUAV_SKT_ERR_GENERAL.FromEnumToInt();
            }

        return ret;
    }

    private boolean DoHandle(final Latency latency) {
        TConnType connType = latency.ConnType();
        long milliSeconds = latency.MilliSeconds();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", new StringBuilder("Latency: ").append("connType=")
                .append(WfEnumToString.ConnTypeStr(connType)).append(", milli=").append(latency.MilliSeconds()));

        int milli = 0;

        synchronized (this) {
            milli = ReportedLatency(milliSeconds);

            if (WfLog.mLevel >= 4)
                WfLog.Debug("DoHandle", new StringBuilder("           Latency: ").append("connType=")
                    .append(WfEnumToString.ConnTypeStr(connType)).append(", milli=").append(milli));

            ConnMeasurement msr = ConnMeasurementByConnType(connType);

            if (msr == null) {
                if (WfLog.mLevel >= 1)
                    WfLog.Err("BehaviorMgr",
                        new StringBuilder("Cannot handle latency for connection type ")
                        .append(WfEnumToString.ConnTypeStr(connType)));
                return false;
            }

            LayerTwoConn session = mIncompleteMeasurements.SessionByConnType(connType);
            if (session != null) {
                boolean success = true;
                // A negative latency means none has been recorded yet, so only the first report of
                // a connection is stored in the measurement, error codes included. Later reports
                // only feed the session average.
                if (msr.latency < 0) {
                    msr.latency = milli;

                    int rc = mIncompleteMeasurements.StoreTempByConnType(msr, connType);
                    success = rc == 0;
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug("DoHandle", new StringBuilder("Incomplete Latency: ").append("connType=")
                            .append(WfEnumToString.ConnTypeStr(connType)).append(", milli=").append(msr.latency));
                }

                // Error codes are negative, so they never enter the average. If storing the first
                // value failed, the average is not updated either.
                if (success && milli >= 0) {
                    session.AddLatencyToAverage(milli);
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug("DoHandle", new StringBuilder(" ").append("  Average Latency: ")
                            .append("connType=").append(WfEnumToString.ConnTypeStr(connType)).append(", milli=")
                            .append(session.AverageLatency()));

                    return true;
                }

                if (WfLog.mLevel >= 4)
                    WfLog.Debug("BehaviorMgr", new StringBuilder("Storing temp measurements failed for connection type ")
                        .append(WfEnumToString.ConnTypeStr(connType)));
                else if (WfLog.mLevel >= 4)
                    WfLog.Debug("BehaviorMgr", new StringBuilder("Received latency for unconnected ")
                        .append(WfEnumToString.ConnTypeStr(connType)).append(" connection. Ignored."));
            }
            else if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", new StringBuilder("No temp measurements for connection type ")
                    .append(WfEnumToString.ConnTypeStr(connType)));
        }

        return false;
    }

    /**
     * Ends the current WiFi session and immediately opens a virtual one on the same access point.
     * Identity and traffic totals are captured before the disconnect, so the reconnect starts from
     * the values of the session being ended.
     */
    private void PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(
    		long localTimeMsSince1970, 
    		TDisconnectReason reason)
    {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "PerformWifiVirtualDisconnectionAndConnection");

        IncompleteMeasurements inc = mIncompleteMeasurements;
        LayerTwoConn session = inc.mWiFiSession;
        LayerTwoConn weFi = inc.mWeFiOwnTraffic;

        Traffic own = session.GetTotal();
        Traffic we = weFi.GetTotal();

        long cnr = mWiFiMeasurement.GetCnr();
        Bssid bssid = mWiFiMeasurement.GetBssid();
        Ssid ssid = mWiFiMeasurement.GetSsid();
        TEncMode encMode = mWiFiMeasurement.GetEncMode();
        TProfileStatus profileStatus = mWiFiMeasurement.ProfileStatus();
        int startRssi = mWiFiMeasurement.startRssi;

        BatteryOptOutEvent();

        // disconnect WiFi
        WiFiNetworkDisconnected napa = new WiFiNetworkDisconnected(localTimeMsSince1970);

        napa.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);     // this disconnection ends a virtual session

        Handle_CALLSBACK(napa, reason);

        // connect WiFi
        NaiveAccessPoint wap = NaiveAccessPoint.Create(bssid, cnr, ssid, encMode, startRssi, profileStatus, "");

        HandleWiFiNetworkConnected_CALLSBACK(
        	localTimeMsSince1970, 
        	wap, 
        	own, 
        	we, 
        	TVirtualSession.VS_VIRTUAL_SESSION);
    }

    /**
     * Same as the WiFi split, for cell. Total traffic and the instance's own traffic are read
     * before the disconnect and passed as the new session's starting counters.
     */
    private void PerformCellVirtualDisconnectionAndConnection_CALLSBACK(
    		long localTimeMsSince1970, 
    		TDisconnectReason reason) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "PerformCellVirtualDisconnectionAndConnection");

        IncompleteMeasurements inc = mIncompleteMeasurements;
        LayerTwoConn session = inc.mCellSession;
        LayerTwoConn weFi = inc.mWeFiOwnTraffic;

        // own is the instance's own traffic and total is the whole cell session, matching the two
        // counter groups of CellNetworkConnected.
        Traffic own = weFi.GetTotal();
        Traffic total = session.GetTotal();

        long rx = total.mRx;
        long tx = total.mTx;
        int usedApi = total.mUsedApi;

        BatteryOptOutEvent();

        // disconnect Cell
        CellNetworkDisconnected odma = new CellNetworkDisconnected(localTimeMsSince1970);

        // Marks the disconnect as ending a virtual session, as on the WiFi side.
        odma.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
      
        Handle_CALLSBACK(odma, reason);

        // connect Cell
        CellNetworkConnected ca = new CellNetworkConnected(localTimeMsSince1970, 
        	rx, 
        	tx, 
        	usedApi,
            own.mRx, 
            own.mTx, 
            own.mUsedApi);

        ca.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);

        Handle_CALLSBACK(ca);
    }

}
