package com.bratenor.behave;

import android.util.Log;
import com.bratenor.behave.notif.ApStart;
import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TConnectingResult;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.notif.WeFiStartsConnecting;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCandidateType;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TCrashState;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;
import java.util.ArrayList;
import uxt.WfUxtItf;
import wefi.cl.CnrScan;
import wefi.cl.WimaxData;

/**
 * Receives notifications from several observer interfaces; state-changing handlers do their work
 * inside synchronized(this).
 */
class BehaviorMgr implements BehaviorMgrInternalItf,
							WfSystemStateMgrObserverItf,
							WfTimePollingThreadObserverItf,
							WfAsyncItf,
							WfLocationMgrObserverItf
{
	// This indicates whether or not the application started recently
	private TAppStartType mAppStartType = TAppStartType.AST_NONE;

	private boolean mCreateExtraVirtualSessions = false;

	// This instance holds the incomplete sessions
	private IncompleteMeasurements mIncompleteMeasurements;

	private WfUxtItf mUxt;

	private enum TUxtAction
	{
		UXT_DONT,
		UXT_DO
	};

	////////////////////////////////////// Sessions //////////////////////////////////////////////////

	private WifiMeasurement mWiFiMeasurement = null;
	private CellMeasurement mCellMeasurement = null;
	private WimaxMeasurement mWimaxMeasurement = null;
	private NoConnMeasurement mNoConnMeasurement = null;
	private NoRunningMeasurement mNoRunningWifi = null;
	private NoRunningMeasurement mNoRunningCell = null;

	// Persistent parameters
	private BehaveParams mPersist = null;

	// Set while WeFi is started (cleared on WeFiShutdown)
	private boolean mWeFiStarted = false;

	// Observer notified when parent connection ids are created
	private final WfAuditConnObserverItf mAuditConnObserver;

	//////////////////////////////////////// IncompleteMeasurement

	// Restores the sessions of the previous run and decides whether to keep them or to conclude them
	private void DoRestoreAfterNoRunning(final WeFiStart notif, int provisionId, int group, final String groups, int batteryChargePercent)
	{
		// Restores the previous run's sessions. A connection session is kept only if the same
		// connection still exists and the gap was short; otherwise it is concluded and restarted.
		long currLclTm = notif.LocalTimeMsSince1970();
		mIncompleteMeasurements.LoadCommonFromPreviousRun();

		// The flag is true only if the previous run stored it from the WeFiShutdown handler, so
		// its absence is read as a crash.
		TCrashState crashState = mIncompleteMeasurements.mWeFiShutDown ? TCrashState.CRS_NO_CRASH : TCrashState.CRS_CRASH;
		// Cleared so this run counts as not shut down cleanly until the next WeFiShutdown sets it
		// again.
		mIncompleteMeasurements.mWeFiShutDown = false;

		CalculateNoRunningMeasurement(mIncompleteMeasurements.mWiFiSession, currLclTm, notif.WiFiTraffic(), mNoRunningWifi, "Wi-Fi");
		CalculateNoRunningMeasurement(mIncompleteMeasurements.mCellSession, currLclTm, notif.CellTraffic(), mNoRunningCell, "cell");

		long noRunningStartTime = AssignCommonNoRunningStartTime(mNoRunningWifi, mNoRunningCell);
		long noRunningDuration = DetermineNoRuningDuration(mNoRunningWifi, mNoRunningCell);

		// Sessions are kept only if the no-running period was up to one minute
		boolean shortNoRunning = (noRunningDuration > 0 && noRunningDuration <= 60000);

		BehaviorStorageRoom room = BehaviorStorageRoom.INSTANCE;
		WifiMeasurement prevWifi = room.loadWifiFromPreviousSession();
		CellMeasurement prevCell = room.loadCellFromPreviousSession();
		WimaxMeasurement prevWimax = room.loadWimaxFromPreviousSession();
		NoConnMeasurement prevNoConn = room.loadNoConnFromPreviousSession();

		if ( WfLog.mLevel >= 4 )
			WfLog.Debug("BehaviorMgr", "DoRestoreAfterNoRunning: wifiMsr=" + (prevWifi == null ? -1L : prevWifi.connectionId)
					+ ", cellMsr=" + (prevCell == null ? -1L : prevCell.connectionId)
					+ ", wimaxMsr=" + (prevWimax == null ? -1L : prevWimax.connectionId)
					+ ", noConnMsr=" + (prevNoConn == null ? -1L : prevNoConn.connectionId));

		boolean noConnPossible;
		boolean storeNoRunning;

		// A stored Wi-Fi session is reused only if it was connected. It is kept only when Wi-Fi is
		// connected now, both BSSIDs are non-null and equal, and the gap was short.
		if (prevWifi != null && prevWifi.IsConnected())
		{
			mWiFiMeasurement = prevWifi;
			// The restored parent id is announced even when the session is concluded right below.
			if (mAuditConnObserver != null)
			{
				mAuditConnObserver.AuditConn_OnParentConnIdCreated(TConnType.CNT_WIFI, prevWifi.parentConnId);
			}
			mWiFiMeasurement.crashState = crashState;

			Bssid currBssid = notif.WiFiConnectedBssid();
			Bssid prevBssid = prevWifi.GetBssid();
			boolean wifiConnected = notif.IsWiFiConnected();
			boolean sameBssid = (currBssid != null && prevBssid != null && currBssid.equals(prevBssid));
			boolean keepPreviousWifiSession = wifiConnected && sameBssid && shortNoRunning;

			if ( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", "DoRestoreAfterNoRunning: curr-conn-to-wifi=" + wifiConnected
						+ ", prev-bssid=" + (prevBssid == null ? "<null>" : prevBssid.toString())
						+ ", cur-bssid=" + (currBssid != null ? currBssid.toString() : "<null>")
						+ ", no-run-duration=" + noRunningDuration);

			if (keepPreviousWifiSession)
			{
				mWiFiMeasurement.SetIsFromPreviousWeFiRun();
				if ( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "DoRestoreAfterNoRunning: keepPreviousWifiSession=true, bssid="
							+ (currBssid == null ? "null" : currBssid.toString()) + ", noRunningDuration=" + noRunningDuration);
				storeNoRunning = false;
			}
			else
			{
				// The old session is concluded before the restart, which reinitialises the current
				// Wi-Fi measurement.
				ConcludeWiFiMeasurement(mNoRunningWifi.crTmLcl, provisionId, group, groups, batteryChargePercent, TDisconnectReason.DSR_UNKNOWN);
				RestartWiFiMeasurement("End of Wi-Fi connection from previous run", TVirtualSession.VS_NON_VIRTUAL_SESSION);
				storeNoRunning = true;
			}
			// Once any connection session is restored, a stored no-connection session cannot be
			// resumed.
			noConnPossible = false;
		}
		else
		{
			if ( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", "DoRestoreAfterNoRunning: init wifi msr");
			mWiFiMeasurement.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
			mIncompleteMeasurements.ClearTempWiFi();
			noConnPossible = true;
			storeNoRunning = true;
		}

		// Unlike Wi-Fi, the cell session has no identity check: being connected now and a short
		// gap are enough to keep it.
		if (prevCell != null)
		{
			mCellMeasurement = prevCell;
			prevCell.crashState = crashState;
			if (notif.CellAlreadyConnected() && shortNoRunning)
			{
				mCellMeasurement.SetIsFromPreviousWeFiRun();
				if ( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "DoRestoreAfterNoRunning: keepPreviousCellSession=true, noRunningDuration=" + noRunningDuration);
				storeNoRunning = false;
			}
			else
			{
				ConcludeCellMeasurement(mNoRunningCell.crTmLcl, provisionId, group, groups, batteryChargePercent, TVirtualSession.VS_NON_VIRTUAL_SESSION, TDisconnectReason.DSR_UNKNOWN);
				RestartCellMeasurement("End of cell connection from previous run", TVirtualSession.VS_NON_VIRTUAL_SESSION);
			}
			noConnPossible = false;
		}
		else
		{
			if ( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", "DoRestoreAfterNoRunning: init cell msr");
			mCellMeasurement.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
		}

		// Runs after both sessions are assigned, so the counters reach whichever session is now
		// current.
		Traffic wifiTraffic = notif.WiFiTraffic();
		HandleTrafficWiFi(currLclTm, wifiTraffic.mRx, wifiTraffic.mTx, wifiTraffic.mUsedApi);
		Traffic cellTraffic = notif.CellTraffic();
		HandleTrafficCell(currLclTm, cellTraffic.mRx, cellTraffic.mTx, cellTraffic.mUsedApi);

		// A Wimax session is never kept. It gets its final traffic only if still connected, and is
		// then always concluded at the current time.
		if (prevWimax != null)
		{
			mWimaxMeasurement = prevWimax;
			prevWimax.crashState = crashState;
			if (notif.WimaxAlreadyConnected())
			{
				Traffic wimaxTraffic = notif.WimaxTraffic();
				HandleTrafficWimax(currLclTm, wimaxTraffic.mRx, wimaxTraffic.mTx, wimaxTraffic.mUsedApi);
			}
			ConcludeWimaxMeasurement(currLclTm, provisionId, group, groups, batteryChargePercent, TVirtualSession.VS_NON_VIRTUAL_SESSION);
			noConnPossible = false;
		}

		if (prevNoConn != null)
		{
			// A no-connection session resumes only if no Wi-Fi, cell or Wimax session was
			// restored.
			if (noConnPossible)
			{
				mNoConnMeasurement = prevNoConn;
				prevNoConn.crashState = crashState;
				// -1 means no timestamp was recorded, so the creation time is used instead.
				if (prevNoConn.lastTimestamp == -1)
				{
					prevNoConn.lastTimestamp = prevNoConn.crTmLcl;
				}
				// These replace the values computed from the no-running measurements and are the
				// ones passed to the Store calls below. Example: lastTimestamp 100000 and now
				// 150000 give 50000 ms, short enough to keep.
				noRunningStartTime = prevNoConn.lastTimestamp;
				boolean noConnNow = !notif.IsWiFiConnected() && !notif.CellAlreadyConnected() && !notif.WimaxAlreadyConnected();
				noRunningDuration = currLclTm - noRunningStartTime;

				// Unlike shortNoRunning, there is no lower bound here, so a zero or negative gap
				// also keeps the session.
				if (noConnNow && noRunningDuration <= 60000)
				{
					if ( WfLog.mLevel >= 4 )
						WfLog.Debug("BehaviorMgr", "DoRestoreAfterNoRunning: keepPreviousNoConnSession=true, noRunningDuration=" + noRunningDuration);
					storeNoRunning = false;
				}
				else
				{
					ConcludeNoConnMeasurement(currLclTm, provisionId, group, groups, batteryChargePercent, "restore after crash");
					RestartNoConnMeasurement("End of no-connection session from previous run");
				}
			}
			else
			{
				if ( WfLog.mLevel >= 2 )
					WfLog.Warn("BehaviorMgr", "Restore after no-running: both conn and no-conn measurements found");
				// The stored no-connection session conflicts with a restored connection, so it is
				// restarted without being concluded.
				RestartNoConnMeasurement("restore after crash");
			}
		}

		// The Wi-Fi block always sets this flag, and later blocks only clear it. No-running
		// records are therefore stored only when no session was kept.
		if (storeNoRunning)
		{
			if ( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", "store no-running measurements");
			StoreNoRunningWifiMeasurement(noRunningStartTime, noRunningDuration, currLclTm, provisionId, groups);
			StoreNoRunningCellMeasurement(noRunningStartTime, noRunningDuration, currLclTm, provisionId, groups);
			StoreNoRunningDuration(noRunningStartTime, noRunningDuration, currLclTm, provisionId, groups);
		}
	}

	/**
	 * Returns true only when Wi-Fi, cell and Wimax are all disconnected.
	 */
	private boolean ShouldStartNoConn(final WeFiStart notif)
	{
		// There is no point to run in parallel to Wi-Fi, cell or Wimax.
		boolean inetAvailable = notif.IsWiFiConnected();

		if (inetAvailable)
			return false;

		inetAvailable = notif.CellAlreadyConnected();

		if (inetAvailable)
			return false;

		inetAvailable = notif.WimaxAlreadyConnected();

		if (inetAvailable)
			return false;

		return true;
	}

	private void HandleWiFiInWeFiStart(final WeFiStart notif, TUxtAction uxtAction)
	{
		TWiFiState wiFiState = notif.WiFiState();
		boolean wifiConnected = (wiFiState == TWiFiState.EWiFiConnected ||
				wiFiState == TWiFiState.EWiFiConnectedExternally);

		// Both internal and external Wi-Fi connections count, but mUxt is told only when UXT_DO is
		// passed.
		if (wifiConnected)
		{
			if (uxtAction == TUxtAction.UXT_DO)
				UxtWifiInWefiStart(notif);
		}
	}

	private void UxtWifiInWefiStart(final WeFiStart notif)
	{
		Traffic traffic = notif.WiFiTraffic();
		long crTmLcl = notif.LocalTimeMsSince1970();
		Bssid bssid = notif.WiFiConnectedBssid();
		long cnr = notif.WiFiConnectedCnr();
		Ssid ssid = notif.WiFiConnectedSsid();

		TProfileStatus ps = notif.GetProfileStatus();
		// A fixed RSSI of -70 and an unknown encryption mode are passed, not measured values.
		NaiveAccessPoint ap = NaiveAccessPoint.Create(bssid, cnr, ssid, TEncMode.ENC_UNKNOWN, -70, ps, "");
		long rxTraffic = traffic.mRx;
		long txTraffic = traffic.mTx;
		mUxt.OnWifiConnected(ap, rxTraffic, txTraffic, crTmLcl);
	}

	//////////////////////////////////////// Methods //////////////////////////////////

	private int Handle_CALLSBACK(final WeFiShutdown notif)
	{
		if ( WfLog.mLevel >= 4 )
			WfLog.Debug("BehaviorMgr","WeFiShutdown notification");

		int err = 0;
		synchronized ( this )
		{
			// The shutdown flag must be set before StoreSelf so the stored state records a clean
			// shutdown. The next start reads that as CRS_NO_CRASH.
			mPersist.setLastWeFiShutdownMs(notif.LocalTimeMsSince1970());
			mIncompleteMeasurements.mWeFiShutDown = true;
			mIncompleteMeasurements.StoreSelf();
			InitEvent(notif, TRecType.RTP_WEFI_SHUTDOWN);
			mWeFiStarted = false;
			mAppStartType = TAppStartType.AST_NONE;
			mIncompleteMeasurements.ClearTempWimax();
			mIncompleteMeasurements.ClearTempNoConn();
			err = StoreEvent( notif);
		}
		return err;
	}

	private int Handle(final WeFiStartsConnecting notif)
	{
		if ( WfLog.mLevel >= 4 )
			WfLog.Debug("BehaviorMgr","WeFiStartsConnecting notification, wefiState=" + mIncompleteMeasurements.mWeFiState + ", time=" + notif.LocalTimeMsSince1970());

		synchronized ( this )
		{
			// Nothing is reset in this case; the caller gets -1066.
			if (mIncompleteMeasurements.mWeFiState == TWeFiState.EInternetFoundOnWiFi)
			{
				if ( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr","Got WeFiStartsConnecting when already connected to Wi-Fi with Internet. Ignoring.");
				return -1066;
			}

			// reset internal params
			ResetConnectingParams();

			mIncompleteMeasurements.mWeFiConnnectingStart = notif.LocalTimeMsSince1970();
			mIncompleteMeasurements.mWeFiState = TWeFiState.ELookingForConnection;

			// Marks that connecting started after at least one cell decision.
			if (mIncompleteMeasurements.mCellDecisionCounter >= 1)
				mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = true;
		}
		return 0;
	}

	private int Handle(final ApStart notif)
	{
		if ( WfLog.mLevel >= 4 )
			WfLog.Debug("BehaviorMgr",ApStartLog(notif));

		synchronized ( this )
		{
			// ApStart is accepted only after WeFiStartsConnecting has set ELookingForConnection;
			// otherwise it returns -1067.
			if (mIncompleteMeasurements.mWeFiState != TWeFiState.ELookingForConnection)
			{
				if ( WfLog.mLevel >= 2 )
					WfLog.Warn("BehaviorMgr","ApStart in an unappropriate state: " + mIncompleteMeasurements.mWeFiState + " Ignoring.");
				return -1067;
			}

			// Store profile status at ap_start time
			mWiFiMeasurement.profileStatus = (byte)notif.ProfileStatus().FromEnumToInt();
			mIncompleteMeasurements.mApStart = notif.LocalTimeMsSince1970();
		}
		return 0;
	}
	private String ApStartLog(final ApStart notif)
	{
		return ("ApStart notification: wefiState=" + mIncompleteMeasurements.mWeFiState + ",profileStatus=" + notif.ProfileStatus());

	}

	private int Handle(final WeFiConnectingResult notif)
	{
		if ( WfLog.mLevel >= 4 )
			WfLog.Debug("BehaviorMgr",WeFiConnectingResultLog(notif));

		Log.d("BehaviorMgr", "Handle - inetState for ssid: " + mWiFiMeasurement.GetSsidString() + " is " + (int) mWiFiMeasurement.inetState());

		TConnectingResult result = notif.Result();

		// A cell result returns 0 before any state check, so it never produces -1050.
		if (result == TConnectingResult.EInternetFoundOnCell)
		{
			// Internet found on cell is ignored
			return 0;
		}

		synchronized ( this )
		{
			// Validate state before the detailed handling
			if (notif.IsVirtualSession() == false && mIncompleteMeasurements.mWeFiState != TWeFiState.ELookingForConnection)
			{
				if ( WfLog.mLevel >= 2 )
					WfLog.Warn("BehaviorMgr", "WeFiConnectingResult when state was " + mIncompleteMeasurements.mWeFiState + ". Ignoring");
				return -1050;
			}

			if (result == TConnectingResult.EInternetFoundOnWiFi)
			{
				mWiFiMeasurement.internetFailure = false; // reset failure (we know we've got an Internet)

				// The mismatch is only reported as a developer crash report; the state still moves
				// to EInternetFoundOnWiFi below.
				if (TInetState.hasInternet(mWiFiMeasurement.inetState()) == false)
				{
					// We got a WeFiConnectingResult with EInternetFoundOnWiFi
					// However, we do not have inetState as found on Wi-Fi.
					CrossDevException excp = new CrossDevException("Unexpected inetState during Wi-Fi conn result");

					// This text is kept if converting the inetState throws.
					String descr = "not inet avail";

					try
					{
						descr = WfEnumToString.InetStateStr(TInetState.FromIntToEnum(mWiFiMeasurement.inetState()));
					}
					catch (WfException ex)
					{
					}

					WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Unexpected inetState during Wi-Fi conn result for ssid " + mWiFiMeasurement.GetSsidString(), excp,
							". Got conn result EInternetFoundOnWiFi but inetState is " + descr);
				}
			}

			// Validation passed - Continue detailed handling

			if (result == TConnectingResult.EInternetFoundOnWiFi)
			{
				mIncompleteMeasurements.mWeFiState = TWeFiState.EInternetFoundOnWiFi;
			}
		}
		return 0;
	}

	/////////////////////////////////////// Wi-Fi Measurements ///////////////
	private void SetWifiMeasurementData(long currLclTm, TVirtualSession virtualSession, final AccessPointItf ap,
			int connectedGrade, TConnFilter tConnFilter, ArrayList<CnrScan> scanRecords,
			TCandidateType bestCandidateType, WimaxData wimaxData, TConnMode connMode, byte batteryChargePercent, TBatteryChargingState batteryChargingState,
			double capex, double opex, int nonFilteringNetworkId,
			String balTag, long balSourceVersion, long rx, long tx, int usedApi)
	{
		// Measurement id
		if (mWiFiMeasurement.connectionId == -1)
		{
			// A new id is issued only while the id is -1. Only non-virtual sessions announce it as
			// a parent connection id.
			long connectionId = mPersist.PromoteConnectionId();
			mWiFiMeasurement.SetConnectionId(connectionId, virtualSession);

			if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION)
			{
				if (mAuditConnObserver != null)
				{
					mAuditConnObserver.AuditConn_OnParentConnIdCreated(TConnType.CNT_WIFI, connectionId);
				}
			}
		}

		mWiFiMeasurement.connectedGrade = connectedGrade;

		int rssi = ap.GetRssi_dBm();
		boolean rssiIsValid = BehaveUtils.IsRssiValid(rssi);
		mWiFiMeasurement.SetRssi(rssi, rssiIsValid);
		if (rssiIsValid)
		{
			AddRssiToAverage(TConnType.CNT_WIFI, rssi);
		}

		// Virtual sessions always store -1 for battery charge.
		int batteryChargePercentValue = batteryChargePercent;
		if (virtualSession == TVirtualSession.VS_VIRTUAL_SESSION)
		{
			// Virtual sessions get no battery value
			batteryChargePercentValue = -1;
		}

		// The charging start is the session start time while charging, else 0.
		SetCommonParamsOnSessionStart(currLclTm, mWiFiMeasurement, tConnFilter, scanRecords,
										batteryChargePercentValue, (batteryChargingState == TBatteryChargingState.BCH_CHARGING) ? currLclTm : 0, wimaxData, balTag, balSourceVersion);
		mWiFiMeasurement.SetOpnParams(capex, opex, nonFilteringNetworkId);
		mWiFiMeasurement.bestCandidateType = bestCandidateType;
		SetActiveMode(mWiFiMeasurement);
		mWiFiMeasurement.SetCreateExtraVirtualSessions(mCreateExtraVirtualSessions);

		// Update the connection times
		boolean connStartReceived = (mIncompleteMeasurements.mWeFiConnnectingStart != 0);
		boolean apStartReceived = (mIncompleteMeasurements.mApStart != 0);
		boolean automode = (connMode == TConnMode.WCM_AUTOMATIC);

		// apConnTm is set only when both were received and the mode is automatic. Example: ApStart
		// at 1000 and connection at 4500 give 3500 ms.
		if (connStartReceived && apStartReceived && automode)
		{
			mWiFiMeasurement.apConnTm = (currLclTm - mIncompleteMeasurements.mApStart);
			if ( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", "Intervals computed");
		}
		else
		{
			if ( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", "Not computing intervals (connStart=" + connStartReceived + ",apStart=" + apStartReceived + ",auto=" + automode);
		}

		// SetConnected runs after all other fields are set, and StoreTempWiFi runs last, so the
		// stored copy includes them.
		mWiFiMeasurement.SetConnected(currLclTm, ap.GetCnr(), ap.GetBssid(), ap.GetSsid(), ap.GetEncMode(), ap.getApIpAddress());
		StoreTempWiFi();
	}

	private void AddRssiToAverage(TConnType connType, int rssi)
	{
		 // With no session for this type, the sample is dropped.
		 LayerTwoConn conn = mIncompleteMeasurements.SessionByConnType(connType);
		 if (conn != null)
		 {
			 conn.AddRssiToAverage(rssi);
		 }
	}

	private void AddLinkSpeedToAverage(TConnType connType, int linkSpeed)
	{
		 LayerTwoConn conn = mIncompleteMeasurements.SessionByConnType(connType);

		 if (conn != null)
		 {
			 conn.AddLinkSpeedToAverage(linkSpeed);
		 }
	}

	private static String BssidString(final Bssid bssid)
	{
		if (bssid == null)
		{
			return "null";
		}
		return bssid.toString();
	}
}
