package com.bratenor.behave;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.Bandwidth;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TBandwidthType;
import com.bratenor.behave.notif.TVisibilityState;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.behave.sample.WfSampleList;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCandidateType;
import com.bratenor.types.hes.TCellAround;
import com.bratenor.types.hes.TCellDataState;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.base.WeFiTimeType;

import java.io.IOException;
import java.util.ArrayList;
import uxt.WfUxtItf;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.WimaxData;

/**
 * Turns behavior notifications into measurements and events and stores them. Methods that change
 * measurement state do so while synchronized on this instance.
 */
class BehaviorMgr implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf, WfLocationMgrObserverItf
{
	private WfStorageMgr                mStorageMgr;
	/**
	 * Cap on stored plus pending items. Recovery checks below compare against it.
	 */
	private int                         mMaxItems = 3000;
	private TAppStartType               mAppStartType = TAppStartType.AST_NONE;
	private TVisibilityState            mVisibilityState = TVisibilityState.VCH_UNKNOWN;
	private IncompleteMeasurements      mIncompleteMeasurements;
	private WfUxtItf                    mUxt;
	/**
	 * Connection ids used to match a reconnect to the same interface, so own traffic not yet sent
	 * is carried over.
	 */
	private long  						mWeFiOwnTrafficPrevConnectionId;
	private long  						mWeFiOwnTrafficCurrConnectionId;
	private final Traffic   			mWeFiOwnTrafficPrevConnectionTraffic = new Traffic ();
	private PendingItems                mPendingItems;
	private WifiMeasurement             mWiFiMeasurement;
	private Event                       mEvent;
	private BehaveParams                mPersist;
	private WfSampleList                mTrafficSampleList;
		
	private int HandleEndOfWiFiConnection(final BaseNotif notif, TVirtualSession virtualSession, int provisionId, int group, final String groups, int batteryChargePercent, TDisconnectReason disconnectReason)
	{
		return HandleEndOfWiFiConnection(notif.LocalTimeMsSince1970(), virtualSession, provisionId, group, groups, batteryChargePercent, disconnectReason);
	}

	private int Handle ( final Bandwidth notif )
	{
		int ret = 0;
		TBandwidthType bwType = notif.GetBandwidthType();
		TConnType connType = notif.ConnType();
		int bw = notif.BitsPerSecond();

		if ( WfLog.mLevel >= 4 )
			WfLog.Debug ( "BehaviorMgr", "Bandwidth notification, mBitsPerSecond=" + bw + ",connType=" + connType + ",type=" + bwType );

		synchronized ( this )
		{
			if ( bwType != TBandwidthType.BTP_ACTIVE )
			{
				if ( WfLog.mLevel >= 1 )
					WfLog.Err ( "BehaviorMgr", "Non-active bandwidth measurement not yet supported. Type=" + WfEnumToString.ConnTypeStr(connType) );
				return -1;
			}
			
			// Negative values other than the known error codes are rejected
			if (bw < 0 
					&& bw != -2
					&& bw != -3
					&& bw != -4)
			{
				if ( WfLog.mLevel >= 1 )
					WfLog.Err ( "BehaviorMgr", "Unsupported bandwidth value: " + bw);
				return -1;
			}
			
			switch ( connType )
			{
				case CNT_WIFI:
				case CNT_CELL:
				case CNT_WIMAX:
				{
					// The measurement is stored on the currently active connection type
					TConnType activeConn = GetCurrentConnectioType ();
					if (activeConn != connType)
					{
						// On a conn type mismatch only error values are expected, not a positive bandwidth
						if ( WfLog.mLevel  >= 4 )
							WfLog.Debug( "BehaviorMgr", "Bandwidth conn type mismatch: bw msr=" + WfEnumToString.ConnTypeStr(connType) + ", active=" + WfEnumToString.ConnTypeStr(activeConn));
						// Zero and the accepted error codes are still stored on the active
						// connection type during a mismatch.
						if ( bw > 0 )
						{
							if ( WfLog.mLevel >= 1 )
								WfLog.Err ( "BehaviorMgr", "Measured bandwidth " + bw + " reported during connection type mismatch between bandwidth request and actual connection. Error value expected in such case." ); 							
							return -1;
						}
					}
					ConnMeasurement ConnMeasurement = ConnMeasurementByConnType ( activeConn );
					// If no measurement exists for the active type, nothing is stored, yet the
					// method still returns 0.
					if ( ConnMeasurement != null )
					{
						ConnMeasurement.bw = bw;
						StoreTempMeasurementByConnType ( activeConn );
					}
					break;
				}
				default:
					if ( WfLog.mLevel >= 1 )
						WfLog.Err ( "BehaviorMgr", "Bandwidth cannot be handled for connType=" + WfEnumToString.ConnTypeStr(connType) );
					ret = -1;
					break;
			}
		}
		return ret;
	}

	private int Handle_CALLSBACK ( final WiFiNetworkConnected notif )
	{
		int ret = 0;
		if ( WfLog.mLevel >= 4 )	WfLog.Debug ( "BehaviorMgr", "WiFiNetworkConnected notification" );
		
		long ms = notif.LocalTimeMsSince1970 ();
		
		AccessPointItf ap = notif.GetAccessPoint ();
		Traffic traf = notif.GetTraffic ();
		Traffic wfOwnTraf = notif.GetWefiOwnTraffic ();
		long rx = traf.mRx;
		long tx = traf.mTx;
		
		// A connect from the platform is always non-virtual.
		HandleWiFiNetworkConnected_CALLSBACK ( ms, ap, traf, wfOwnTraf, TVirtualSession.VS_NON_VIRTUAL_SESSION ); // WiFiNetworkConnected from platform is always non virtual
		mUxt.OnWifiConnected(ap, rx, tx, ms);
		
		// Reset periodic traffic sample list (non-virtual connections only)
		mTrafficSampleList.Reset ();
		
		return ret;
	}

    private TCandidateType BestCandidateType ( BehaviorApProviderDataItf apData, CellData cellData )
    {
		TCandidateType bestType = TCandidateType.CND_UNKNOWN;
		
		// 1. Best type
		boolean wifiAvail = false;
		int numWifi = apData.GetNumWiFiCandidates ();
		if ( numWifi > 0 )
		{
			wifiAvail = true;
		}
		
		boolean cellAvail = IsCellAvailable ( cellData );

		if ( wifiAvail )
		{
			int wifiQty = apData.GetBestCandidateGrade ();
			
			if ( cellAvail )
			{
				// Both available - take the best
		    	int cellQty = cellData.getQualityGrade ();
				// On equal grades WiFi wins, because cell is chosen only when its grade is
				// strictly higher.
				if ( cellQty > wifiQty )
				{
					bestType = TCandidateType.CND_CELL;
				}
				else
				{
					bestType = TCandidateType.CND_WIFI;
				}
			}
			else
			{
				// Only WiFi
				bestType = TCandidateType.CND_WIFI;
			}
		}
		else if ( cellAvail )
		{
			// Only Cell
			bestType = TCandidateType.CND_CELL;
		}
    	
    	return bestType;
    }
    
	/**
	 * A cell counts as available only when cell data is enabled and a cell is around. A null
	 * cellData means unavailable.
	 */
	private static boolean IsCellAvailable ( CellData cellData )
	{
		// Check data connection
	    if ( cellData == null )
	    	return false;

	    int dataState = cellData.getCellDataState ();
    	if ( dataState != TCellDataState.CLS_CELL_DATA_ENABLED.FromEnumToInt() )
    		return false;
    	
	    int around = cellData.getCellAround ();
    	if ( around != TCellAround.CAS_CELL_AROUND.FromEnumToInt() )
    		return false;

    	return true;
	}

	private int HandleWiFiNetworkConnected_CALLSBACK ( long ms, final AccessPointItf ap, final Traffic traffic, final Traffic wefiOwnTraffic, TVirtualSession virtualSession )
	{
	    if ( WfLog.mLevel >= 4 )	
	    {
    		WfLog.Debug ( "BehaviorMgr", 
    					  "WiFiNetworkConnected: time=" + ms +
    					  ", rx=" + traffic.mRx + ", tx=" + traffic.mTx +
    				      ", wRx=" + wefiOwnTraffic.mRx + ", wTx=" + wefiOwnTraffic.mTx +
    				      ", virtual=" + (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION ? "no" : "yes") );
	    }
	    
		// Get parameters
		BehaviorApProviderDataItf apData = WfBehaveMeta.GetAccessPointData_CALLSBACK ( true );
		TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK ();
		TConnModeReason connModeReason = WfBehaveMeta.GetConnModeReason_CALLSBACK ();
		int provisionId = ProvisionId_CALLSBACK ();
		int apGr = WfBehaveMeta.ActivePackageGroup_CALLSBACK ();
		String groups = WfBehaveMeta.Groups_CALLSBACK ();
		int grade = apData.GetConnectedGrade ();
		TConnFilter connFilter = WfBehaveMeta.GetConnFilter_CALLSBACK ();
 		int totalApAround = apData.GetTotalApAround ();
	    ArrayList<CnrScan> apList = apData.GetApList ();
	    byte candidates = GetNumWiFiCandidatesInByte ( apData );
	    CellData cellData = GetCellData_CALLSBACK ();
	    WimaxData wimaxData = GetWimaxData_CALLSBACK ();
	    // The charge percent is cast to byte, which holds values up to 127.
	    byte batteryCharge = (byte) WfBehaveMeta.GetBatteryChargePercent_CALLSBACK ();
	    TBatteryChargingState charging = WfBehaveMeta.GetBatteryCharge_CALLSBACK ();
		double connectedCapex = apData.GetConnectedCapex ();
		double connectedOpex = apData.GetConnectedOpex ();
		int opnNetworkId = apData.GetConnectedOpnNetworkId ();
		long rx = traffic.mRx;
		long tx = traffic.mTx;
		int usedApi = traffic.mUsedApi;
	    TCandidateType bestAvail = BestCandidateType ( apData, cellData );
		String currentPackage = getCurrentPackageName ();
		long currentVersion = getCurrentPackageVersion ();
		
		synchronized ( this )
		{
			// A session restored from a previous run is continued only when both bssids are
			// non-null and equal. A null on either side counts as a different AP.
			if ( mWiFiMeasurement.IsFromPreviousWeFiRun () )
			{
				// Before we continue this connection session, check whether it's the same AP with the same bssid
				// Compare bssid for current connection session with bssid for current connected AP data  
				Bssid prevBssid = mWiFiMeasurement.GetBssid ();
				Bssid currentBssid = ap.GetBssid ();
				
				if ( prevBssid != null && currentBssid != null && prevBssid.equals ( currentBssid ) )
				{
					// Same AP and same bssid - simply continue
	        		if ( WfLog.mLevel >= 4 )	
	        		{
	        			WfLog.Debug ( "BehaviorMgr", "WiFiNetworkConnected: continue session from previous WeFi run - only update traffic" );
	        		}
					
	        		// Simply update traffic
					HandleTrafficWiFi ( ms, rx, tx, usedApi );
					// This early return skips ending the no-connection measurement, setting the
					// measurement data, traffic init and StoreTempWiFi/StoreSelf. Only the traffic
					// is updated.
					return 0;
				}
				else
				{
					// Different bssid: end previous connection and start a new one
					// Send details: bssidInMeasuremet, bssidInNotification
					StringBuilder sb = new StringBuilder ("WiFiNetworkConnected: bssid different from previous WeFi run. ");
					sb.append ("For ssid: " + mWiFiMeasurement.GetSsidString () + " ");
					sb.append ("Previous: " + (prevBssid == null ? "<null>" : prevBssid.toString ()) + ", ");
					sb.append ("New: " + (currentBssid == null ? "<null>" : currentBssid.toString ()));
					
					if ( WfLog.mLevel >= 2 )	WfLog.Warn ( "BehaviorMgr", sb.toString () );

					
					// Create crash report on bad bssid
					String desc = sb.toString ();
					WfLog.CreateCrashReport (TCrashReportType.CRT_DEVELOPER, desc, new CrossDevException (desc) , "");
					
					// End previous session
					ConcludeWiFiMeasurement ( ms, provisionId, apGr, groups, batteryCharge, TDisconnectReason.DSR_UNKNOWN );
					
					// Create session for new bssid
					RestartWiFiMeasurement ( "End of Wi-Fi connection from previous run with different bssid", TVirtualSession.VS_NON_VIRTUAL_SESSION );
					
					// Continue processing below
				}
			}
			
			// End the no connection, only if we are in - "Waiting for connection" or "NO wifi connection" - otherwise ignore
			TWeFiState currentState = mIncompleteMeasurements.mWeFiState;
			// In any other state there is no open no-connection measurement to close.
			if ( ( currentState == TWeFiState.EIdle ) || ( currentState == TWeFiState.ELookingForConnection ) )
			{
				EndNoConnMeasurement ( ms, provisionId, apGr, groups, batteryCharge );
			}
			
	    	// Set data to WiFi measurement
	    	SetWifiMeasurementData ( ms, virtualSession, ap, grade, connFilter, apList, bestAvail, wimaxData, connMode, batteryCharge, charging, 
	    							 connectedCapex, connectedOpex, opnNetworkId, currentPackage, currentVersion, rx, tx, usedApi );
	
	    	// The measurement computes the session type for non-virtual sessions
			if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION )
			{
				mWiFiMeasurement.DetermineSessionType ( connMode, connModeReason, mAppStartType, mVisibilityState );
			}
			
			// Start measuring traffic from now
			LayerTwoConn wifi = mIncompleteMeasurements.mWiFiSession;
			WifiMeasurement wifiMeasurement = mWiFiMeasurement;
			OnNetworkConnected ( ms, wifi, rx, tx, usedApi, wefiOwnTraffic, wifiMeasurement.connectionId, "WiFiNetworkConnected", wifiMeasurement );
	
			// Set WiFi data
			SetWifiInfo ( mWiFiMeasurement, candidates, totalApAround, apData.GetLastWifiScanTime () );
			SetCellData ( mWiFiMeasurement, cellData ); // To hold Cell Capex, etc.
			
			// This runs for every connect that reaches here, so this traffic piece is always
			// persisted.
			StoreTempWiFi (); // always to store this traffic piece.
			mIncompleteMeasurements.StoreSelf ();
		}

		return 0;
	}
	
	
	private void OnNetworkConnected ( long msec, LayerTwoConn ConnMeasurement, long rx, long tx, int usedApi,
										final Traffic weFiOwnTraffic, long connectionId, final String funcName, ConnMeasurement connMeasurement )
	{
		// The own-traffic bookkeeping for the previous connection is saved and reset before this
		// connection's traffic is initialised.
		SaveAndInitWefiOwnTraffic ( msec, weFiOwnTraffic, connectionId );
		
		// measuring traffic will be only after creating the session/measurement
		ConnMeasurement.InitTrafficAndStartMeasuringThroughput ( msec, new Traffic ( rx, tx, usedApi ) );
		ConnMeasurement.ClearAverageLatency ();
		
		boolean makesSense = IsValidTraffic ( rx, tx );		
		
		String info = "";
		// Invalid traffic is still recorded, with status STS_NO_TRAFFIC and the info text. Capex
		// is set only for valid traffic.
		if ( ! makesSense )
		{
			// Create crash report
			info = "OnNetworkConnected:" + funcName + " rx=" + rx + ",tx=" + tx + ",connectionId=" + connectionId;
			String desc = "Invalid traffic";
			WfLog.CreateCrashReport (TCrashReportType.CRT_DEVELOPER, desc, new CrossDevException (desc) , info);
		}
		
		// Mark whether the traffic values make sense
		ConnMeasurement.SetTrafficMakesSense ( makesSense, TSessionTrafficStatus.STS_NO_TRAFFIC, info );
		
		if ( makesSense )
		{
			// set capex
			int capex = ConnMeasurement.SetTotalAndThroughput ( msec, rx, tx, usedApi );

			SetCapex ( connMeasurement, capex );
		}
		else
		{
		    if ( WfLog.mLevel >= 2 )
		    	WfLog.Warn( "BehaviorMgr", funcName + " got invalid traffic values");
		}		
	}
	
    private void SetCapex ( ConnMeasurement connMeasurement, int capex )
    {
    	if ( capex != 0 )
    	{
    		// A negative stored capex counts as 0 before the new bits are OR-ed in. Example: -1
    		// with capex 4 gives 4, and 2 with capex 4 gives 6. A capex of 0 leaves the value
    		// untouched.
    		int payloadOff = (int) connMeasurement.mCapex;
    		if ( payloadOff < 0 ) payloadOff = 0;
    		payloadOff = payloadOff | capex;
    		connMeasurement.mCapex = payloadOff;
    		if ( WfLog.mLevel >= 4 )	WfLog.Debug ( "BehaviorMgr", "Found traffic anomalies, set Capex to " + connMeasurement.mCapex );
    	}
    }

	private TSessionTrafficStatus StatusFromTrafficValues( final Traffic traffic )
    {
		long rx = traffic.mRx;
		long tx = traffic.mTx;
		
		// Any negative counter gives NEGATIVE. Otherwise, a zero in either direction gives ZERO.
		// Example: rx=500 and tx=0 gives STS_TRAFFIC_ZERO. OK needs both rx and tx above 0.
		if (rx >= 0 && tx >= 0)
		{
			if (rx != 0 && tx != 0)
			{
				return TSessionTrafficStatus.STS_OK;
			}
			else
			{
		    	return TSessionTrafficStatus.STS_TRAFFIC_ZERO;
			}
		}
		else
		{
			return TSessionTrafficStatus.STS_TRAFFIC_NEGATIVE;
		}
    }

	private void InitWefiOwnTraffic(long msec, final Traffic traffic)
    {
		LayerTwoConn ownConn = mIncompleteMeasurements.mWeFiOwnTraffic;
		
		boolean makesSense = IsValidTraffic ( traffic.mRx, traffic.mTx );

		ownConn.SetTrafficMakesSense ( makesSense, StatusFromTrafficValues ( traffic ), "" );

		if ( makesSense )
		{
			ownConn.InitTraffic ( msec, traffic ); 
		}
		else
		{
		    if ( WfLog.mLevel >= 2 )
		    	WfLog.Warn( "BehaviorMgr", "InitWefiOwnTraffic got invalid traffic values");
		}		
    }

	private void SaveAndInitWefiOwnTraffic ( long msec, final Traffic wefiOwnTraffic, long connId )
    {
		KeepWeFiOwnTrafficFromPrevConnection ( connId );
		InitWefiOwnTraffic ( msec, wefiOwnTraffic );
    }

	// Keeps WeFiOwnTraffic when new connection is established.
	private void KeepWeFiOwnTrafficFromPrevConnection ( long connId )
    {
		// The current id becomes the previous one, and a snapshot of unsent own traffic is taken.
		// SaveAndInitWefiOwnTraffic calls this before InitWefiOwnTraffic re-initialises
		// mWeFiOwnTraffic.
		mWeFiOwnTrafficPrevConnectionId = mWeFiOwnTrafficCurrConnectionId;
		mWeFiOwnTrafficCurrConnectionId = connId;
		mWeFiOwnTrafficPrevConnectionTraffic.Copy ( WeFiOwnTrafficNotSentYet () );
    }

	private Traffic GetWeFiOwnTrafficFromPrevConnection ( long connectionId )
    {
		Traffic ret = new Traffic ();
		
		if ( connectionId == mWeFiOwnTrafficPrevConnectionId ) // we are reconnected to the same interface (by comparing connId)
		{
			ret.Copy ( mWeFiOwnTrafficPrevConnectionTraffic );
			if ( WfLog.mLevel >= 4 )
				WfLog.Debug ( "BehaviorMgr", "WeFiOwnTraffic: using prev conn trfc, connId=" + connectionId );
		}
		
		// The saved previous-connection traffic is used at most once. It is cleared whether or not
		// the id matched, so a second call returns zero traffic.
		mWeFiOwnTrafficPrevConnectionId = 0;
		mWeFiOwnTrafficPrevConnectionTraffic.Zero ();
		
		return ret;
    }

	private int Handle_CALLSBACK ( final WiFiNetworkDisconnected notif, TDisconnectReason disconnectReason)
	{
		int ret = 0;

		if ( WfLog.mLevel >= 4 )
			WfLog.Debug ( "BehaviorMgr", "WiFiNetworkDisconnected notification" + ", ignore = " + mWiFiMeasurement.ignoreThis + ", sessType = " + mWiFiMeasurement.sessType + ", connMode = " + mWiFiMeasurement.connMode + ", t=" + mWiFiMeasurement.crTmLcl + ", time=" + notif.LocalTimeMsSince1970() );
		
		int prvsnId = ProvisionId_CALLSBACK ();
		int aGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK ();
		String groups = WfBehaveMeta.Groups_CALLSBACK ();
		int batteryCharge = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK ();
		
		synchronized ( this )
		{
			// The WiFi session is ended under the lock. The no-connection measurement below is
			// started after the lock is released.
			HandleEndOfWiFiConnection ( notif, notif.VirtualSession (), prvsnId, aGroup, groups, batteryCharge, disconnectReason );
		}
		
		// Start "NO WiFi connection" or "Looking For Connection" measurement only for non virtual disconnect
		if (notif.VirtualSession () == TVirtualSession.VS_NON_VIRTUAL_SESSION)
		{
			StartNoConnMeasurement_CALLSBACK ( notif.LocalTimeMsSince1970 () );
		}
		
		return ret;
	}
	

	// WeFi Version update: store a version update event.
	private int Handle ( final WeFiVersionUpdate notif )
	{
	    if ( WfLog.mLevel >= 4 )
	    	WfLog.Debug ( "BehaviorMgr", "WeFiVersionUpdate notification: version=" + notif.Version () );
	    
		synchronized ( this )
		{
			// The version is set after InitEvent so it is part of the stored event.
			InitEvent ( notif, TRecType.RTP_VERSION_UPDATE );
			mEvent.clVer = notif.Version();
			return StoreEvent ( notif );
		}
	}

	private int Handle ( final BehaviorReportDone notif )
	{
		int err = 0;
		if ( WfLog.mLevel >= 4 )
			WfLog.Debug ( "BehaviorMgr", "BehaviorReportDone notification, success = " + notif.Success() );

		synchronized ( this )
        {
			// If success - delete the data.
			if ( notif.Success () )
			{
				try
					{
						mStorageMgr.PurgeData ();
					}
					catch (IOException e) 
					{
					    if ( WfLog.mLevel >= 2 )
					    	WfLog.Warn ( "BehaviorMgr", "Failed to purge data: " + e.toString () );
						err = -1039;
					}
			}

			// Now we can store pending items again
			StorePendingItems ();
			
			// If the limit was exceeded but we are now below it - insert the exceeded event timestamped when it happened
			if ( ( 0 == err ) ) // only when purging didn't fail
			{
				long limitExceeded = mPersist.getLastLimitExceededMs();
				if ( limitExceeded != 0 )
				{
					// The count includes items still pending, not only those already in storage.
					int items = mStorageMgr.NumItems() + mPendingItems.NumItems();
					// Two records are added below, so the total must stay at or under the cap.
					// With mMaxItems 3000, recovery runs only while stored plus pending items are
					// at most 2998, which leaves at most 3000 after both are added.
					if (items < mMaxItems - 1) // 1 less, leaving room for the recovered event
					{
						// The exceeded event must come first. CreateLimitRecoverEvent zeroes the
						// persisted timestamp, and the duration is computed from it before that
						// happens. Only the local time was persisted, so the UTC time is derived
						// from it here.
						CreateLimitExceededEvent ( limitExceeded, WeFiTimeType.localToUTC(limitExceeded) );
						CreateLimitRecoverEvent ( notif.LocalTimeMsSince1970(), notif.getmLocalTimeMsUtc() );
					}
				}
			}
			
            return 0;
        }
	}

	private void CreateLimitExceededEvent(  long ms, long sysMs )
	{
		InitEvent ( ms, sysMs, TRecType.RTP_FILE_LIMIT_EXCEEDED );
		StoreEvent(ms);
	}

	private void CreateLimitRecoverEvent( long localTimeMsSince1970, long utcMsSince1970 )
	{
		InitEvent ( localTimeMsSince1970, utcMsSince1970, TRecType.RTP_FILE_LIMIT_RECOVERED );
		if ( mPersist.getLastLimitExceededMs() != 0 )
		{
			// Example: exceeded at local ms 1,000,000 and recovered at 1,060,000 gives a duration
			// of 60,000. It must be computed before the timestamp is cleared on the next line.
			mEvent.duration = localTimeMsSince1970 - mPersist.getLastLimitExceededMs();
			// Clearing the timestamp stops a later report-done from inserting the same
			// exceeded/recovered pair again.
			mPersist.setLastLimitExceededMs(0);
		}
		StoreEvent ( localTimeMsSince1970 );
	}
}
