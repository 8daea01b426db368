package com.bratenor.behave;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.CnrEventBase;
import com.bratenor.behave.notif.CnrEventInternetVerificationResult;
import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.engine.statistics.TrafficCounterData;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.types.Ssid;

class BehaviorMgr implements BehaviorMgrInternalItf, 
    WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf, WfLocationMgrObserverItf
{
    private long mWefiVersion = 0;
    private IncompleteMeasurements mIncompleteMeasurements;
    private TAppStartType mAppStartType = TAppStartType.AST_NONE;

    private WifiMeasurement mWiFiMeasurement = null;
    private WimaxMeasurement mWimaxMeasurement = null;
    private NoConnMeasurement mNoConnMeasurement = null;
    private NoRunningMeasurement mNoRunningWifi = null;
    private NoRunningMeasurement mNoRunningCell = null;
    private Event mEvent = null;
    private BehaveParams mPersist = null;
    private enum TUxtAction { UXT_DONT, UXT_DO }

    private boolean mWeFiStarted = false;

    private int HandleInternetVerificationFailure(final CnrEventBase notif) 
    {
        // Mode is read before any state changes. Only automatic connections produce an event.
        boolean automatic = (this.mWiFiMeasurement.connMode == TConnMode.WCM_AUTOMATIC );
        int rslt = 0;
        // The failure flag is set in every mode, even when no event is stored.
        this.mWiFiMeasurement.internetFailure = true;

        if ( automatic && !this.mWiFiMeasurement.internetFailureReported )
        {
            this.InitEvent(notif, TRecType.RTP_FAIL_INTERNET);

            this.SetCnrEvent(notif); 

            rslt = this.StoreEvent(notif);
            // The reported flag is set only when the store returns 0, so a failed store is tried
            // again on the next failure notification.
            if ( rslt == 0 )
            {
                this.mWiFiMeasurement.internetFailureReported = true;
            }
        }
        return rslt;
    }

    private void SetCnrEvent(final CnrEventBase notif)
    {
        long cnr = notif.GetCnr();
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
        // The cnr is always overwritten. BSSID and SSID are written only when present, otherwise
        // mEvent keeps what it already held.
        this.mEvent.cnr = cnr;
        if ( bssid != null )
        {
            this.mEvent.strParam1 = bssid.toStringNoSep();
        }

        if ( ssid != null )
        {
            this.mEvent.ssid = ssid.toString();
        }
    }

    /**
     * Appends to the caller's builder and returns its whole text, with "null" for a missing BSSID
     * or SSID.
     */
    private String CnrEventBaseLog( StringBuilder sb, final CnrEventBase notif )
    {
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
        String ssidStr;
        String bssidStr;

        bssidStr = (bssid != null) ? bssid.toString() : "null";
        ssidStr = (ssid != null) ? ssid.toString() : "null"; 
        sb.append( ",cnr=" ); sb.append( notif.GetCnr() );
        sb.append( "," ); sb.append( bssidStr );
        sb.append( "," ); sb.append( ssidStr );

        return sb.toString();
    }

    private String CnrEventLog( final CnrEventInternetVerificationResult notif )
    {
        StringBuilder sb = new StringBuilder(); 
        sb.append( "CnrEvent: verif rslt, inet=" ); sb.append( notif.HasInternet() );
        sb.append( ", cptv=" ); sb.append( notif.IsCaptive() );
        sb.append( ", durtaion=" ); sb.append( notif.Duration() );

        return this.CnrEventBaseLog( sb, notif );
    }

    private int Handle_CALLSBACK(final WeFiStart notif) 
    {
        int rslt = 0; 
        boolean createNoConnMsr = false;

        if ( (WfLog.mLevel >= 4) )
        { 
            LogWeFiStart( notif );
        }
        // These callbacks run before the lock on this is taken, so the monitor is not held while
        // they execute.
        int provisionId = ProvisionId_CALLSBACK();
        int groups = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        String alternateGroupNames = WfBehaveMeta.Groups_CALLSBACK();
        int batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();

        synchronized (this)
        {
            this.mWeFiStarted = true;
            this.mAppStartType = notif.AppStartType();

            // The restore runs before the Wimax and no-conn measurements are reinitialized, and it
            // clears their temporary copies.
            this.RestoreAfterNoRunning( notif, provisionId, groups, alternateGroupNames, batteryChargePercent );

            this.mWimaxMeasurement.Initialize( TVirtualSession.VS_NON_VIRTUAL_SESSION );
            this.mNoConnMeasurement.Initialize();

            this.HandleWiFiInWeFiStart( notif, TUxtAction.UXT_DO );
            this.HandleCellInWeFiStart( notif, TUxtAction.UXT_DO );
            this.HandleWimaxInWeFiStart( notif, TUxtAction.UXT_DO );

            // Only the decision is made under the lock. The measurement is started after the lock
            // is released.
            createNoConnMsr = this.ShouldStartNoConn( notif );

            long localTime = notif.LocalTimeMsSince1970();
            this.InitEvent( notif, TRecType.RTP_WEFI_START );
            // A value of 0 means no shutdown was recorded. For example, shutdown at 1000 and start
            // at 61000 give duration 60000. The value is reset to 0 so a later start does not
            // reuse it.
            if( this.mPersist.getLastWeFiShutdownMs() > 0 )
            {
                long duration = localTime - this.mPersist.getLastWeFiShutdownMs();
                this.mEvent.duration = duration;
                this.mPersist.setLastWeFiShutdownMs( 0 );
            }
            rslt = this.StoreEvent( notif );
        }
        
        if ( createNoConnMsr )
        {
            this.StartNoConnMeasurement_CALLSBACK( notif.LocalTimeMsSince1970() );
        }
        return rslt;
    }

    private void LogWeFiStart( final WeFiStart notif )
    {
        // The method returns early below debug level, so the notification getters are never called
        // then.
        if ( WfLog.mLevel < 4 )
        {
            return;
        }

        Bssid bssid;
        String bssidStr;
        Ssid ssid;
        String ssidStr;

        bssid = notif.WiFiConnectedBssid();
        bssidStr = ( bssid != null ) ? bssid.toString() : "null";

        ssid = notif.WiFiConnectedSsid();
        ssidStr = ( ssid != null ) ? ssid.toString() : "null";

        if ( WfLog.mLevel >= 4 )
        {
            WfLog.Debug( "BehaviorMgr", "WeFiStart notification: wifiState=" + notif.WiFiState() + ", init=" + notif.InitialMode() + ", cnr=" + notif.WiFiConnectedCnr() +
                    ", bssid=" + bssidStr + ", ssid=" + ssidStr +", cell=" + notif.CellAlreadyConnected() + ", startType=" + AppStartTypeStr(notif.AppStartType()) );
        }

        // WiFi traffic is logged only when WiFi is not off, and cell traffic only when cell is
        // connected.
        if ( notif.WiFiState() != TWiFiState.EWiFiOff )
        {
            if ( WfLog.mLevel >= 4 ) { WfLog.Debug( "BehaviorMgr", "  wifiTraffic: Rx = " + notif.WiFiTraffic().mRx + ", Tx = " + notif.WiFiTraffic().mTx ); }
        }

        if ( notif.CellAlreadyConnected() )
        {
            if ( WfLog.mLevel >= 4 ) { WfLog.Debug( "BehaviorMgr", "  cellTraffic: Rx = " + notif.CellTraffic().mRx + ", Tx = " + notif.CellTraffic().mTx ); }
        }
    }

    /**
     * Values not listed map to "<unknown value>". The type must not be null, because a switch on a
     * null enum throws NullPointerException.
     */
    static private String AppStartTypeStr( final TAppStartType type )
    {
        String rslt = "<unknown value>";
        switch ( type )
        {
            case AST_NONE: 
            {
                rslt = "none";
                break;
            }
            case AST_IOS_GENERIC_INIT:
            {
                rslt = "user";
                break;
            }
            case AST_IOS_BG_FETCH:
            {
                rslt = "bg-ftch";
                break;
            }
            case AST_IOS_LOC:
            {
                rslt = "loc-chg";
                break;
            }
        }

        return rslt;
    }

    /**
     * Temporary Wimax and no-conn data are cleared only after the restore has used them.
     */
    private void RestoreAfterNoRunning( final WeFiStart notif, int provisionId, int groups, final String alternateGroupNames, int batteryChargePercent )
    {
        this.DoRestoreAfterNoRunning( notif, provisionId, groups, alternateGroupNames, batteryChargePercent );

        this.mIncompleteMeasurements.ClearTempWimax();
        this.mIncompleteMeasurements.ClearTempNoConn();
    }

    /**
     * Calculates measurement for no-running period
     * @param msr         - Output: no-running measurement
     */
    private void CalculateNoRunningMeasurement(LayerTwoConn prevSession, final long currentTimeMilli, final Traffic currentTraffic, NoRunningMeasurement msr, final String title )
    {
        if ( WfLog.mLevel >= 4 )
        {
            WfLog.Debug( "BehaviorMgr", "CalculateNoRunningMeasurement: start " + title );
        }
        // The measurement is reset first, so a null prevSession or invalid current traffic leaves
        // only the initialized values.
        msr.Initialize();
        if ( prevSession != null )
        {
            long prevSessionTime = prevSession.GetLastUpdate();

            // A last update of 0 or less is treated as unknown. The start becomes now and duration
            // keeps its initialized value.
            if ( prevSessionTime > 0 )
            {
                msr.crTmLcl = prevSessionTime;
                msr.duration = currentTimeMilli - prevSessionTime;
            }
            else
            {
                msr.crTmLcl = currentTimeMilli;
            }

            if ( WfLog.mLevel >= 4 )
            {
                WfLog.Debug( "BehaviorMgr", "CalculateNoRunningMeasurement: prev start: " + TimeString(prevSessionTime) + ", duration=" + msr.duration );
            }

            if ( this.IsValidTraffic( currentTraffic ) )
            {
                Traffic prevTraffic = prevSession.GetTotal();

                if ( this.IsValidTraffic( prevTraffic ) )
                {
                    // Both counters are widened to long before subtracting, and a counter that
                    // went down gives a negative delta. For example, prev 5000 and current 1200
                    // give deltaRx = -3800.
                    long deltaRx = (long)currentTraffic.mRx - (long)prevTraffic.mRx;
                    long deltaTx = (long)currentTraffic.mTx - (long)prevTraffic.mTx;

                    boolean negRx = deltaRx < 0;
                    boolean negTx = deltaTx < 0;

                    int posNegIssues = 0;

                    if ( negRx )
                    {
                        // Issue bits are 0 for negative Rx and 3 for negative Tx. Bits 6 and 7
                        // below mark a negative increase, so the two groups never overlap in
                        // capexTrafficCost.
                        posNegIssues = LayerTwoConn.setBit( 0, posNegIssues );
                    }

                    if ( negTx )
                    {
                        posNegIssues = LayerTwoConn.setBit( 3, posNegIssues );
                    }

                    msr.SetRx(0);
                    msr.SetTx(0);

                    // Rx and Tx are reported only when neither direction went negative, so one
                    // negative direction leaves both at 0.
                    if ( posNegIssues == 0 ) // Good values
                    {
                        msr.SetRx( deltaRx );
                        msr.SetTx( deltaTx );
                    }

                    // Deltas are kept in any case
                    msr.SetNegDeltaRx( 0 );
                    msr.SetPosDeltaRx( 0 );
                    msr.SetNegDeltaTx( 0 );
                    msr.SetPosDeltaTx( 0 );

                    // A zero delta counts as positive. For example, -3800 lands in NegDeltaRx and
                    // PosDeltaRx stays 0.
                    if ( negRx )
                    {
                        msr.SetNegDeltaRx( deltaRx );
                    }
                    else
                    {
                        msr.SetPosDeltaRx( deltaRx );
                    }

                    if ( negTx )
                    {
                        msr.SetNegDeltaTx( deltaTx );
                    }
                    else
                    {
                        msr.SetPosDeltaTx( deltaTx );
                    }

                    Traffic prevIncreaseTraffic = prevSession.GetLastIncreaseTraffic();

                    msr.SetIncRx(0);
                    msr.SetIncTx(0);

                    int incIssues = 0;
                    // The increase is measured against the last-increase sample, not the session
                    // total. It is recorded only when both directions are non-negative and
                    // otherwise stays 0.
                    if ( this.IsValidTraffic( prevIncreaseTraffic ) )
                    {
                        long rxIncrease = (long)currentTraffic.mRx - (long)prevIncreaseTraffic.mRx;
                        long tTxIncrease = (long)currentTraffic.mTx - (long)prevIncreaseTraffic.mTx;

                        if ( rxIncrease < 0 )
                        {
                            incIssues = LayerTwoConn.setBit( 6, incIssues );
                        }

                        if ( tTxIncrease < 0 )
                        {
                            incIssues = LayerTwoConn.setBit( 7, incIssues );
                        }

                        if ( incIssues == 0 ) // Good values
                        {
                            msr.SetIncRx( rxIncrease );
                            msr.SetIncTx( tTxIncrease);
                        }
                    }

                    msr.SetStartAbsRx( prevTraffic.mRx );
                    msr.SetStartAbsTx( prevTraffic.mTx );
                    msr.SetEndAbsRx( currentTraffic.mRx );
                    msr.SetEndAbsTx( currentTraffic.mTx );

                    // The first call starts from 0, then the bit indexed by each sample's mUsedApi
                    // is set, so the result records which counter API each sample came from.
                    int usedApi = LayerTwoConn.setBit( currentTraffic.mUsedApi, 0 );
                    usedApi = LayerTwoConn.setBit( prevTraffic.mUsedApi, usedApi );
                    msr.SetUsedApi( usedApi );

                    // A value of 0 here means every delta that was checked was non-negative.
                    msr.capexTrafficCost = posNegIssues | incIssues;

                    // A connection id is assigned only on this path, where both traffic samples
                    // are valid. Otherwise connectionId keeps what Initialize left, and the
                    // StoreNoRunning methods skip the measurement when it is -1.
                    msr.SetConnectionId( mPersist.PromoteConnectionId(), TVirtualSession.VS_NON_VIRTUAL_SESSION );

                    if ( WfLog.mLevel >= 4 )
                    {
                        WfLog.Debug( "BehaviorMgr", "CalculateNoRunningMeasurement: rx=" + msr.GetRx() + ", tx=" + msr.GetTx() + ", conn-id=" + msr.connectionId + ", PosDelta=[" + msr.GetPosDeltaRx() + "," + msr.GetPosDeltaTx() + "]" +
                                    ", NegDelta=[" + msr.GetNegDeltaRx() + "," + msr.GetNegDeltaTx() + "]" + ", IncDelta=[" + msr.GetIncRx() + "," + msr.GetIncTx() + "]" +
                                    ", StartAbs=[" + msr.GetStartAbsRx() + "," + msr.GetStartAbsTx() + "]" + ", EndAbs=[" + msr.GetEndAbsRx() + "," + msr.GetEndAbsTx() + "]" +
                                    ", StartAbs=[" + msr.GetStartAbsRx() + "," + msr.GetStartAbsTx() + "]" +
                                    ", CurrentTraffic=[" + currentTraffic.mRx +  "," + currentTraffic.mTx + "]" +
                                    ", PrevTraffic=[" + prevTraffic.mRx +  "," + prevTraffic.mTx + "]" + ", LastIncreaseTraffic=[" + prevIncreaseTraffic.mRx +  "," + prevIncreaseTraffic.mTx + "]");
                    }
                }
            }
            else
            {
                if ( WfLog.mLevel >= 4 )
                {
                    WfLog.Debug( "BehaviorMgr", "CalculateNoRunningMeasurement: current traffic invalid" );
                }
            }
        }

        if ( WfLog.mLevel >= 4 )
        {
         WfLog.Debug( "BehaviorMgr", "CalculateNoRunningMeasurement: end " + title );
        }
    }

    /**
     * A value of -1 marks an unknown duration. When both are known the shorter wins, for example
     * wifi 60000 and cell 45000 give 45000. When wifi is unknown, cell is taken even if it is -1
     * too.
     */
    private long DetermineNoRuningDuration( NoRunningMeasurement wiFiNoRunningMeasurement, NoRunningMeasurement cellNoRunningMeasurement )
    {
        long duration = wiFiNoRunningMeasurement.duration;
        if ( duration > -1L )
        {
            if ( cellNoRunningMeasurement.duration > -1L )
            {
                if ( duration >= cellNoRunningMeasurement.duration )
                {
                    duration = cellNoRunningMeasurement.duration;
                }
            }
        }
        else
        {
            duration = cellNoRunningMeasurement.duration;
        }

        return duration;
    }

    /**
     * The later of the two start times is written back into both, for example 1000 and 3000 give
     * 3000, so both records share one start.
     */
    private long AssignCommonNoRunningStartTime( NoRunningMeasurement wiFiNoRunningMeasurement, NoRunningMeasurement cellNoRunningMeasurement )
    {
        long crTmLcl = wiFiNoRunningMeasurement.crTmLcl;
        if ( crTmLcl < cellNoRunningMeasurement.crTmLcl )
        {
            crTmLcl = cellNoRunningMeasurement.crTmLcl;
        }

        wiFiNoRunningMeasurement.crTmLcl = crTmLcl;
        cellNoRunningMeasurement.crTmLcl = crTmLcl;

        return crTmLcl;
    }

    /**
     * Copies traffic, ids, mode and issue bits. Times and provisioning fields are set separately
     * by SetSomeNoRunninngMeasurementData.
     */
    private void CopyNoRunninngMeasurementData( NoRunningMeasurement src, ConnMeasurement dst )
    {
        dst.connectionId = src.connectionId;
        dst.parentConnId = src.parentConnId;
        dst.SetRx( src.GetRx() );
        dst.SetTx( src.GetTx() );
        dst.SetIncRx( src.GetIncRx() );
        dst.SetIncTx( src.GetIncTx() );
        dst.SetStartAbsRx( src.GetStartAbsRx() );
        dst.SetStartAbsTx( src.GetStartAbsTx() );
        dst.SetEndAbsRx( src.GetEndAbsRx() );
        dst.SetEndAbsTx( src.GetEndAbsTx() );
        dst.SetNegDeltaRx( src.GetNegDeltaRx() );
        dst.SetNegDeltaTx( src.GetNegDeltaTx() );
        dst.SetPosDeltaRx( src.GetPosDeltaRx() );
        dst.SetPosDeltaTx( src.GetPosDeltaTx() );
        dst.SetUsedApi( src.GetUsedApi() );

        dst.sessType = src.sessType;
        dst.connMode = src.connMode;

        dst.capexTrafficCost = src.capexTrafficCost;
    }

    /**
     * Stamps the start, duration, provisioning, version and hosting-package fields shared by every
     * no-running record.
     */
    private void SetSomeNoRunninngMeasurementData( long crTmLcl, long duration, MsrBase dst, int provisionId, final String groups )
    {
        dst.crTmLcl = crTmLcl;
        dst.duration = duration;
        dst.provId = provisionId;
        dst.groups = groups;

        dst.wefiVersion = this.mWefiVersion;

        dst.hostedAppPkgName = this.getCurrentPackageName();
        dst.hostedAppVersion = this.getCurrentPackageVersion();
    }

    private void StoreNoRunningWifiMeasurement( long crTmLcl, long duration, long localTime, int provisionId, final String groups )
    {
        // A value of -1 means the no-running traffic could not be calculated, so nothing is
        // stored.
        if ( this.mNoRunningWifi.connectionId == -1 )
        {
            if ( WfLog.mLevel >= 4 )
            {
                WfLog.Debug( "BehaviorMgr", "Wi-Fi no-running measurement couldn't be calculated" );
            }

            return;
        }

        if ( WfLog.mLevel >= 4 )
        {
            WfLog.Debug( "BehaviorMgr", "Store no-running Wi-Fi measurement" );
        }

        WifiMeasurement wfWiFi;
        wfWiFi = WifiMeasurement.Create();
        
        // The measurement is initialized before the common and copied fields are filled. Filling
        // it first would let Initialize overwrite them.
        wfWiFi.Initialize( TVirtualSession.VS_NON_VIRTUAL_SESSION );
        SetSomeNoRunninngMeasurementData( crTmLcl, duration, wfWiFi, provisionId, groups );
        this.CopyNoRunninngMeasurementData( this.mNoRunningWifi, wfWiFi );

        this.mNoRunningWifi.SetEndAbsRx( TrafficCounterData.getInstance().getTrafficWifi().getRxBytes() );
        this.mNoRunningWifi.SetEndAbsTx( TrafficCounterData.getInstance().getTrafficWifi().getTxBytes() );

        {
            this.CalculateMaxThrpt( wfWiFi );
        }

        this.StoreWifiMeasurement( wfWiFi, localTime, TDisconnectReason.DSR_UNKNOWN );
    }

    private void StoreNoRunningCellMeasurement( long crTmLcl, long duration, long localTime, int provisionId, final String groups )
    {
        if ( this.mNoRunningCell.connectionId == -1 )
        {
            if ( WfLog.mLevel >= 4 )
            {
                WfLog.Debug( "BehaviorMgr", "Cell no-running measurement couldn't be calculated" );
            }

            return;
        }

        if ( WfLog.mLevel >= 4 )
        {
            WfLog.Debug( "BehaviorMgr", "Store no-running cell measurement" );
        }

        CellMeasurement cellMsr = CellMeasurement.Create();
        cellMsr.Initialize( TVirtualSession.VS_NON_VIRTUAL_SESSION );
        this.SetSomeNoRunninngMeasurementData( crTmLcl, duration, cellMsr, provisionId, groups );
        this.CopyNoRunninngMeasurementData( this.mNoRunningCell, cellMsr );

        this.mNoRunningCell.SetEndAbsRx( TrafficCounterData.getInstance().getTrafficMobile().getRxBytes() );
        this.mNoRunningCell.SetEndAbsTx( TrafficCounterData.getInstance().getTrafficMobile().getTxBytes() );

        {
            this.CalculateMaxThrpt( cellMsr );
        }

        this.StoreCellMeasurement( cellMsr, localTime, TDisconnectReason.DSR_UNKNOWN );
    }

    private void CalculateMaxThrpt( ConnMeasurement msr )
    {
        if ( WfLog.mLevel >= 4 )
        {
            WfLog.Debug( "BehaviorMgr", "_Thrghpt_ CalculateMaxThrpt: " + msr );
        }

        // This expects a positive duration in ms. For example, 1,000,000 bytes over 2000 ms gives
        // 1,000,000 * 8000 / 2000 = 4,000,000 bits per second.
        msr.maxRxThrpt = msr.GetRx() * 8000 / msr.duration; // 8 - because bit not a byte, 1000 - because duration in msec
        msr.maxTxThrpt = msr.GetTx() * 8000 / msr.duration;
    }

    private void StoreNoRunningDuration( long crTmLcl, long duration, long localTime, int provisionId, final String groups )
    {
        if ( WfLog.mLevel >= 4 )
        {
            WfLog.Debug( "BehaviorMgr", "StoreNoRunningDuration: startTime=" + TimeString(crTmLcl) + ", duration=" + duration + ", localTime=" + TimeString(localTime) );
        }
        // A zero or negative duration, including -1 for unknown, stores nothing and consumes no
        // connection id.
        if ( duration <= 0 )
        {
            return;
        }

        NoConnMeasurement noConnMsr = NoConnMeasurement.Create();
        noConnMsr.Initialize();
        // Each stored no-running record takes a fresh connection id.
        noConnMsr.SetConnectionId( mPersist.PromoteConnectionId(), TVirtualSession.VS_NON_VIRTUAL_SESSION );
        noConnMsr.sessType = TSessType.TST_NOT_RUNNING;
        noConnMsr.connMode = TConnMode.WCM_MONITOR_MODE;

        this.SetSomeNoRunninngMeasurementData( crTmLcl, duration, noConnMsr, provisionId, groups );

        this.StoreNoConnMeasurement( noConnMsr, localTime );
    }

}
