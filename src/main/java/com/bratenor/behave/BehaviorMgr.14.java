package com.bratenor.behave;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.lang.lang.WfStringUtils;

import java.io.IOException;

import wefi.cl.CellData;

class BehaviorMgr implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf,
    WfAsyncItf, WfLocationMgrObserverItf
    {
    private TScreenState mScreenState = TScreenState.SST_SCREEN_OFF;
    private WifiMeasurement mWiFiMeasurement = null;
    private CellMeasurement mCellMeasurement = null;
    private WimaxMeasurement mWimaxMeasurement = null;
    private NoConnMeasurement mNoConnMeasurement = null;
    private boolean mWeFiStarted = false;
    private int mMaxItems = 3000;
    private WfStorageMgr mStorageMgr = null;
    private boolean mSendingReport = false;
    private PendingItems mPendingItems = null;
    private BehaveParams mPersist = null;
    private long mWefiVersion = 0L;
    private long mWeFiOwnTrafficCurrConnectionId;
    private long mWeFiOwnTrafficPrevConnectionId;
    private IncompleteMeasurements mIncompleteMeasurements;
    private boolean mWefiTrafficExceedingConnectionTrafficAlreadyReported;
    private long mMinCellSessionMilli = 15000L;

    /**
     * Records when the item limit was first hit and tries to make room. Limit events are posted
     * only after a purge succeeds, so a skipped or failed purge posts nothing.
     */
    private void OnFileLimitExceeded(final long time)
	{
		if (WfLog.mLevel >= 2)
			WfLog.Warn("BehaviorMgr", "File limit exceeded. While-sending=" + mSendingReport + ",storage=" + mStorageMgr.NumItems() + ",pending=" + mPendingItems.NumItems());
		// make sure limit exceed time is saved
		if (mPersist.getLastLimitExceededMs() == 0)
			{
			mPersist.setLastLimitExceededMs(time);
			}
		// try to purge data, if possible
        boolean bDataPurged = false;
		// No purge while a report is being sent; items then keep going to the pending list
		// instead.
		if (!mSendingReport)
            {
            try
                {
                mStorageMgr.PurgeData();
                bDataPurged = true;
                }
            catch (IOException e)
                {
                if (WfLog.mLevel >= 2)
                    WfLog.Warn("BehaviorMgr", "OnFileLimitExceeded: Failed to purge data: " + e.toString());
                }
            }
		// post report: file size exceeded
        if (bDataPurged)
            {
            // The exceeded event uses the stored first-exceed time; the recover event below uses
            // the time of this call.
            long timeLimit = mPersist.getLastLimitExceededMs();
            long limitUTC = WeFiTimeType.localToUTC(timeLimit);
            CreateLimitExceededEvent(timeLimit, limitUTC);
            timeLimit = time;
            limitUTC = WeFiTimeType.localToUTC(timeLimit);
            CreateLimitRecoverEvent(timeLimit, limitUTC);
            }
		}

	private int StoreCellMeasurement(CellMeasurement msmt, final long time, TDisconnectReason disconnectReason)
		{
		if (WfLog.mLevel >= 4) {
            WfLog.Debug("BehaviorMgr","Store cell measurement: connId=" + msmt.connectionId + ", parConnId=" + msmt.parentConnId + ", duration="
					  + msmt.duration + ", report= " + mSendingReport + ", numStore= " + mStorageMgr.NumItems()
					  + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
		int numItems = mStorageMgr.NumItems() + mPendingItems.NumItems();
		// One slot is kept free for the limit-exceeded record. With mMaxItems 3000, storing stops
		// once 2999 items are held in storage and pending together.
		if (numItems >= mMaxItems - 1) { // one spot for limit exceeded
			if (WfLog.mLevel >= 2)
				WfLog.Warn("BehaviorMgr", "Cannot store cell measurement, limit exceeded.");
			// Only the exact max-1 count triggers the limit handling. Later calls at or above it
			// just log, and return 0 without storing anything.
			if (numItems == mMaxItems - 1)
				OnFileLimitExceeded(time);
			return 0;
		}
		int code;
		// While a report is being sent, the measurement goes to the pending list rather than to
		// storage. The observer is told which of the two was used.
		if (mSendingReport) {
			code = mPendingItems.Add(msmt);
		}
		else
			code = AddCellMeasurementToStorage(msmt, disconnectReason);
		if (code == 0) 
			{
			PushObserverItem(mSendingReport);
			}
		else 
			{
			if (WfLog.mLevel >= 1)
				WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " cell measurement: " + code);
			}		
		return code;
		}

	private int AddCellMeasurementToStorage(CellMeasurement msmt, TDisconnectReason disconnectReason)
		{
		int code = mStorageMgr.SaveMeasure(msmt, disconnectReason);
		return code;
		}

	private int StoreWimaxMeasurement(final long time)
		{
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "Store WiMAX measurement: connId=" + mWimaxMeasurement.connectionId + ", parConnId="
					  + mWimaxMeasurement.parentConnId + ", report= " + mSendingReport + ", numStore= " + mStorageMgr.NumItems()
					  + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
		int numItems = mStorageMgr.NumItems() + mPendingItems.NumItems();
		if (numItems >= mMaxItems - 1) { // one spot for limit exceeded
			if (WfLog.mLevel >= 2)
				WfLog.Warn("BehaviorMgr", "Cannot store WiMAX measurement, limit exceeded.");
			if (numItems == mMaxItems - 1)
				OnFileLimitExceeded(time);
			return 0;
		}
		int code;
		if (mSendingReport) {
			code = mPendingItems.Add(mWimaxMeasurement);
		}
		else
			code = AddWimaxMeasurementToStorage();
		if (code == 0)
			{
			PushObserverItem(mSendingReport);
			}
		else
			{
			if (WfLog.mLevel >= 1)
				WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " WiMAX measurement: " + code);
			}
		return code;
		}

	private int AddWimaxMeasurementToStorage()
		{
		int code = mStorageMgr.SaveMeasure(mWimaxMeasurement);
		return code;
		}

	private int StoreNoConnMeasurement(NoConnMeasurement msmt, final long time)
		{
		if (WfLog.mLevel >= 4) {
            WfLog.Debug("BehaviorMgr","Store no-conn measurement: connId=" + msmt.connectionId + ", parConnId=" + msmt.parentConnId
					  + ", numStore= " + mStorageMgr.NumItems() + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
		int numItems = mStorageMgr.NumItems() + mPendingItems.NumItems();
		if (numItems >= mMaxItems - 1) { // one spot for limit exceeded
			if (WfLog.mLevel >= 2)
				WfLog.Warn("BehaviorMgr", "Cannot store no-conn measurement, limit exceeded.");
			if (numItems == mMaxItems - 1)
				OnFileLimitExceeded(time);
			return 0;
		}
		int code;
		if (mSendingReport) {
			code = mPendingItems.Add(msmt);
		}
		else
			code = AddNoConnMeasurementToStorage(msmt);
		if (code == 0)
			{
			PushObserverItem(mSendingReport);
			}
		else
			{
			if (WfLog.mLevel >= 1)
				WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " no-conn measurement: " + code);
			}
		return code;
		}

	private int AddNoConnMeasurementToStorage(NoConnMeasurement msmt)
		{
		int code = mStorageMgr.SaveMeasure(msmt);
		return code;
		}

	/**
	 * The restart methods always return 0; the reason is only logged. Starting a Wi-Fi, cell or
	 * WiMAX measurement also re-arms the one-time report about WeFi traffic exceeding connection
	 * traffic.
	 */
	private int RestartWiFiMeasurement(final String reason, TVirtualSession virtualSession)
		{
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", "Restarting Wi-Fi measurement: " + reason);
		mWiFiMeasurement.Initialize(virtualSession);
		mIncompleteMeasurements.ClearTempWiFi();
		mWefiTrafficExceedingConnectionTrafficAlreadyReported = false;
		return 0;
		}

	private int RestartCellMeasurement(final String reason, TVirtualSession virtualSession)
		{
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", "Restarting cellular measurement: " + reason);
		mCellMeasurement.Initialize(virtualSession);
		mIncompleteMeasurements.ClearTempCell();
        mWefiTrafficExceedingConnectionTrafficAlreadyReported = false;
		return 0;
		}

	private int RestartWimaxMeasurement(final String reason, TVirtualSession virtualSession)
		{
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", "Restarting WiMAX measurement: " + reason);
		mWimaxMeasurement.Initialize(virtualSession);
		mIncompleteMeasurements.ClearTempWimax();
        mWefiTrafficExceedingConnectionTrafficAlreadyReported = false;
		return 0;
		}

	private int RestartNoConnMeasurement(final String reason)
		{
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", "Restarting no-conn measurement: " + reason);
		mNoConnMeasurement.Initialize();
		mIncompleteMeasurements.ClearTempNoConn();
		return 0;
		}

	private void ConcludeCellMeasurement(final long time, int provisionId, int group, final String groups,
                                         int batteryChargePercent, TVirtualSession virtualSession, TDisconnectReason disconnectReason)
		{
		LayerTwoConn cellularSession = mIncompleteMeasurements.mCellSession;
		// Sub-technology results are copied into the measurement before concluding, because the
		// conclude step stores that measurement.
		cellularSession.CopyResultsToCellSubTechDataMap(mCellMeasurement.cellSubTechDataMap);
		final String reason = DoConcludeCellMeasurement(time, provisionId, group, groups, batteryChargePercent, disconnectReason);
		// The session is reset only after concluding, which reads its unsent traffic. Restarting
		// then clears the temp cell record and the already-reported traffic flag.
		cellularSession.MarkAllAsSent();
		cellularSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC, ""); // prepare for next measurement
		// Cell-only decision state is cleared here; the WiMAX conclude has no such counters.
		mIncompleteMeasurements.mCellDecisionCounter = 0;
		mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = false;
		RestartCellMeasurement(reason, virtualSession);
		}

	private void ConcludeWimaxMeasurement(final long time, int provisionId, int group, final String groups,
                                          int batteryChargePercent, TVirtualSession virtualSession)
		{
		final String reason = DoConcludeWimaxMeasurement(time, provisionId, group, groups, batteryChargePercent);
        LayerTwoConn wimaxSession = mIncompleteMeasurements.mWimaxSession;
        wimaxSession.MarkAllAsSent();
        wimaxSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC, ""); // prepare for next measurement
		RestartWimaxMeasurement(reason, virtualSession);

		}

	private String DoConcludeConnMeasurement(ConnMeasurement msmt, LayerTwoConn session, TConnType connType,
                                             final long time, int provisionId, int group, final String groups,
                                             int batteryChargePercent)
		{
		// Before WeFi is started no measurement counts as in progress, so nothing is concluded or
		// stored.
		if (!InConnMeasurement(msmt))
		    {
			if (WfLog.mLevel >= 2)
				WfLog.Warn("BehaviorMgr", TConnTypeStr(connType) + " measurement: Trying to conclude measurement which was not started. Ignoring.");
			return "Conclude while not started";
		    }


		if (msmt.ignoreThis)
			{
			msmt.ignoreThis = false; // prepare for next use
			}
		else{
			// handle connection measurement
			long duration = time - msmt.crTmLcl; // physical connection time
			// This minimum applies to every connection type passed here, not just cell. For
			// example, crTmLcl 100000 and time 110000 give 10000 ms, which is below 15000, so the
			// measurement is dropped. Its failure counters are kept for a later measurement
			// instead of being added to this one.
			if (duration < mMinCellSessionMilli)
				{
				KeepUnreportedFailureCounters(msmt);
				if (WfLog.mLevel >= 4)
					WfLog.Debug("BehaviorMgr", "Conclude " + TConnTypeStr(connType) + " measurement: ignored: duration (" + duration
							  + ") less than allowed minimum (" + mMinCellSessionMilli + " milli).");
				return "Ignored";
				}
			AddUnreportedFailureCounters(msmt);
			
			msmt.provId = provisionId;
			msmt.group = group;
            msmt.groups = groups;
			msmt.duration = duration;
			// When traffic did not make sense, rx, tx, bandwidth and cost keep whatever the
			// measurement already held.
			if (session.TrafficMakesSense()) // have BW and throughput been measured?
				{
				Traffic notSent = session.NotSentYet(); // get the data
				SetTrafficValues(notSent, msmt); // fill the measurement
				CalculateThroughput(msmt, session); // calculate connection throughput
                CalculateCost(msmt); // calculate the cost of the connection's traffic
				}

			// Throughput is cleared whether or not it was used, so stale samples never carry into
			// the next measurement.
			session.ClearThroughput();

			// conclude the traffic of WeFi's own use
			ConcludeWeFiOwnTraffic(msmt);

			ConcludeAverageLatency(msmt, session, connType);

            ConcludeAverageRssi(msmt, session, connType);   // avg rssi is added as data to the measurement

            ConcludeAverageLinkSpeed(msmt, session, connType);   // avg link speed is added as data to the measurement

			// report the traffic, duration and bandwidth of this measurement to the persisted session data
			Traffic limitedTraffic = new Traffic(msmt.GetRx(), msmt.GetTx(), msmt.GetUsedApi());
            String cellId = CellId(msmt.cellData);
            mPersist.ReportSessionCell(limitedTraffic, msmt.duration, msmt.bw, cellId);

			if (WfLog.mLevel >= 4) 
				ConcludeMeasurementLog(msmt, session, connType);

            msmt.wefiVersion = this.mWefiVersion;
			msmt.batteryPercentEnd = (byte)batteryChargePercent;
            // Charging time is added only when a charging start was recorded; a start time of 0
            // means not charging.
            if (msmt.batteryChargingStartTime > 0)
                msmt.batteryChargingDuration += time - msmt.batteryChargingStartTime;

            FindBestGradeCnrs(msmt);
            // The CNR list is trimmed for cell measurements only when bandwidth is -1, and always
            // for other types.
            if (msmt.bw == -1 || connType != TConnType.CNT_CELL)
                DeleteCnrListIfPreviousBestGradeCnrStillSeen(msmt);
			}
		return "Concluded";
		}

    private static String CellId(final CellData cellData)
        {
        // A missing cell gives the utility's null string rather than null.
        if (cellData == null)
            return WfStringUtils.NullString();
        return cellData.getCellId();
        }

	private void ConcludeWeFiOwnTraffic(ConnMeasurement msmt)
		{
		if (WfLog.mLevel >= 5)
			WfLog.Noise("BehaviorMgr", "ConcludeWeFiOwnTraffic: wefi-curr-conn-id=" + mWeFiOwnTrafficCurrConnectionId
                    + ", wefi-prev-conn-id=" + mWeFiOwnTrafficPrevConnectionId + ", msr-conn-id=" + msmt.connectionId);
		LayerTwoConn wefiOwnSession = mIncompleteMeasurements.mWeFiOwnTraffic;
        Traffic traffic = new Traffic();
		// WeFi's own traffic goes only to the measurement of the connection it was counted on. The
		// current id is then zeroed, so a second conclusion with the same id takes the
		// previous-connection path.
		if (msmt.connectionId == mWeFiOwnTrafficCurrConnectionId)
			{
            mWeFiOwnTrafficCurrConnectionId = 0;
            traffic.Copy(WeFiOwnTrafficNotSentYet());
			// Marking it sent keeps the same bytes from being counted again in a later
			// measurement.
			wefiOwnSession.MarkAllAsSent(); // make sure it is not used for other measurements
			wefiOwnSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC, ""); // prepare for next measurement
			if (WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", "ConcludeWeFiOwnTraffic: using cur conn trfc, connId=" + msmt.connectionId + ",rx="
                        + traffic.mRx + ",tx=" + traffic.mTx);
			}
		else
			{
            traffic.Copy(GetWeFiOwnTrafficFromPrevConnection(msmt.connectionId));
			if (WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", "ConcludeWeFiOwnTraffic: using prev conn trfc, rx=" + traffic.mRx + ",tx=" + traffic.mTx);
			}
		msmt.wefiRx = traffic.mRx;
		msmt.wefiTx = traffic.mTx;
		}

	private Traffic WeFiOwnTrafficNotSentYet()
		{
		LayerTwoConn wefiOwnTrafficSession = mIncompleteMeasurements.mWeFiOwnTraffic;
        Traffic traffic = new Traffic();
		// When WeFi's own traffic was not measured, an empty Traffic is returned and becomes the
		// measurement's wefiRx/wefiTx.
		if (wefiOwnTrafficSession.TrafficMakesSense())
			{
			if (WfLog.mLevel >= 4)
				LogMeasurementTraffic(TrafficType(TConnType.CNT_NONE, true), wefiOwnTrafficSession);
            return NotSentIgnoreGlitchesTraffic(wefiOwnTrafficSession);
			}
		else
			{
			if (WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", "WeFi own traffic not measured");
            return traffic;
			}
		}

	private void ConcludeAverageLatency(ConnMeasurement msmt, LayerTwoConn session, TConnType connType)
		{
		// The averages are cast to int, which truncates any fraction, and the session average is
		// then cleared for the next measurement.
		msmt.wAvgLatency = (int)session.AverageLatency();
		session.ClearAverageLatency();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", TConnTypeStr(connType) + " connection average latency: " + msmt.wAvgLatency);
		}

	private void ConcludeAverageRssi(ConnMeasurement msmt, LayerTwoConn session, TConnType connType)
		{
		msmt.avgRssi = (int)session.AverageRssi();
		session.ClearAverageRssi();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", TConnTypeStr(connType) + " connection average rssi: " + msmt.avgRssi);
		}

	private void ConcludeAverageLinkSpeed(ConnMeasurement msmt, LayerTwoConn session, TConnType connType)
		{
		msmt.avgLinkSpeed = (int)session.AverageLinkSpeed();
		session.ClearAverageLinkSpeed();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", TConnTypeStr(connType) + " connection average link speed: " + msmt.avgLinkSpeed);
		}

	private String DoConcludeCellMeasurement(final long time, int provisionId, int group, final String groups,
                                             int batteryChargePercent, TDisconnectReason disconnectReason)
		{
		// Must be read before the common conclude, which resets ignoreThis to false. It also
		// returns "Concluded" for ignored measurements, so the result string alone cannot tell
		// them apart.
		final boolean wasNotIgnored = !mCellMeasurement.ignoreThis; // check before concluding will reset it
		String reason = DoConcludeConnMeasurement(mCellMeasurement, mIncompleteMeasurements.mCellSession, TConnType.CNT_CELL, time, provisionId, group, groups, batteryChargePercent);

		if (WfLog.mLevel >= 4)
		    WfLog.Debug("BehaviorMgr", "Concluding cell msr, with screen state = " + mCellMeasurement.screenState);

        // a cell measurement taken with the screen off and without a measured bandwidth drops its scanned ap list;
        // the screen state stored in the measurement is used, not the current one.
        if (mCellMeasurement.screenState == TScreenState.SST_SCREEN_OFF && mCellMeasurement.bw == -1)
		    {
            mCellMeasurement.apList = null;
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "cell msr scrn off: remove ap list");
		    }

		// if the measurement should be ignored or was defective or not started, no reason to store it
		if (wasNotIgnored && reason.equals("Concluded"))
		    {
			int storeResult = StoreCellMeasurement(mCellMeasurement, time, disconnectReason);
			if (WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", "StoreCellMeasurement returned " + storeResult);
		    }

		return reason;
		}

	private String DoConcludeWimaxMeasurement(final long time, int provisionId, int group, final String groups,
                                              int batteryChargePercent)
		{
		// Same as for cell: ignoreThis must be read before the common conclude resets it.
		final boolean wasNotIgnored = !mWimaxMeasurement.ignoreThis; // check before concluding will reset it
		String reason = DoConcludeConnMeasurement(mWimaxMeasurement, mIncompleteMeasurements.mWimaxSession, TConnType.CNT_WIMAX,
                                                  time, provisionId, group, groups, batteryChargePercent);

		// if the measurement should be ignored or was defective or not started, no reason to store it
		if (wasNotIgnored && reason.equals("Concluded"))
			{
			int storeResult = StoreWimaxMeasurement(time);
			if (WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", "StoreWimaxMeasurement returned " + storeResult);
			}

		return reason;
		}

	private boolean InMeasurement(MsrBase measurement)
		{
		// Both WeFi having started and the measurement itself being in progress are required.
		return mWeFiStarted && measurement.InMeasurement(); // measurement is ongoing if WeFi was started and the measurement is in progress
		}

	private boolean InConnMeasurement(ConnMeasurement measurement)
		{
		return InMeasurement(measurement);
		}

	private boolean InWifiMeasurement()
		{
		return InConnMeasurement(mWiFiMeasurement);
		}

	private boolean InCellMeasurement()
		{
		return InConnMeasurement(mCellMeasurement);
		}

	private boolean InWimaxMeasurement()
		{
		return InConnMeasurement(mWimaxMeasurement);
		}

	private boolean InNoConnMeasurement()
		{
		return InMeasurement(mNoConnMeasurement);
		}

	private void ResetConnectionStartTime()
		{
		mIncompleteMeasurements.mWeFiConnnectingStart = 0L;
		}

	private void SetActiveMode(ConnMeasurement msmt)
		{
		msmt.SetActiveMode(mScreenState);
		// This always snapshots the Wi-Fi measurement, whatever measurement was passed in.
		StoreTempWiFi(); // move the Wi-Fi msmt to a temp. record
		}

	private void VirtualBehaviorReportDone()
		{
		// The true flag marks this as a virtual report, handled like a real one being done.
		Handle(new BehaviorReportDone(LocalTime(), true)); // virtual behavior changes post-report handling
		}

	private void StoreTempMeasurementByConnType(TConnType connType)
		{
		switch (connType)
			{
		case CNT_WIFI:
			StoreTempWiFi();
			break;
		case CNT_CELL:
			StoreTempCell();
			break;
	    case CNT_WIMAX:
	        StoreTempWimax();
	        break;

		// No-conn measurements are stored to temp only through StoreTempNoConn, never through this
		// switch.
		default: // other connection types have no temp measurement
			if (WfLog.mLevel >= 1)
				WfLog.Err("BehaviorMgr", "No temp measurement for connection type " + WfEnumToString.ConnTypeStr(connType));
			}
		}

	private void StoreTempWiFi()
		{
		mIncompleteMeasurements.StoreTempWiFi(mWiFiMeasurement);
		}

	private void StoreTempCell()
		{
		mIncompleteMeasurements.StoreTempCell(mCellMeasurement);
		}

    private void StoreTempWimax()
        {
        mIncompleteMeasurements.StoreTempWimax(mWimaxMeasurement);
        }

	private void StoreTempNoConn()
		{
		mIncompleteMeasurements.StoreTempNoConn(mNoConnMeasurement);
		}

	}
