package com.bratenor.behave;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.CellNetworkConnected;
import com.bratenor.behave.notif.CellTechChanged;
import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TVisibilityState;
import com.bratenor.behave.notif.WeFiPremiumLoginFailure;
import com.bratenor.behave.notif.WeFiPremiumLoginSuccess;
import com.bratenor.behave.notif.WimaxNetworkConnected;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.WefiSessionDataItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCandidateType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TMobileHs;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.WfPermissionsInfoItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uxt.WfUxtItf;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.SessionData;
import wefi.cl.WeFiHesConv;
import wefi.cl.WimaxData;

/**
 * Tracks Wi-Fi, cell and WiMAX sessions and event records. It reacts to system-state, time-polling
 * and location notifications and persists incomplete measurements between runs.
 */
class BehaviorMgr implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf, WfLocationMgrObserverItf
{   
	// Members	
	private IncompleteMeasurements mIncompleteMeasurements;
	private WifiMeasurement mWiFiMeasurement = null;
	private CellMeasurement mCellMeasurement = null;
	private WimaxMeasurement mWimaxMeasurement = null;
	private Event mEvent = null;
	private boolean mCellConnected = false;
	private BehaveParams mPersist = null; // persistent params

    private WfUxtItf mUxt;
    private TScreenState mScreenState = TScreenState.SST_SCREEN_OFF;
    private TAppStartType mAppStartType = TAppStartType.AST_NONE;
    private TVisibilityState mVisibilityState = TVisibilityState.VCH_UNKNOWN;
    private boolean mCreateExtraVirtualSessions = false;

    private int HandleEndOfWiFiConnection(long localTime, TVirtualSession virtualSession, int parentConnId, int adId, final String groups, int batteryChargePercent, TDisconnectReason disconnReason)
    {
        // Without a Wi-Fi connection this returns 0 and changes no state.
        if (!mWiFiMeasurement.IsConnected()){
            if (WfLog.mLevel>=4)WfLog.Debug("BehaviorMgr", "HandleEndOfConnection called when there was no Wi-Fi connection");
            return 0;
        }
        if (WfLog.mLevel>=4)WfLog.Debug("BehaviorMgr", EndOfWiFiConnectionLog(localTime));
        // Virtual sessions are not reported to the UXT layer; only real disconnects are.
        if (virtualSession==TVirtualSession.VS_NON_VIRTUAL_SESSION)
            mUxt.OnWifiDisconnected(localTime);
        // The measurement is concluded before traffic is zeroed and the measurement restarted, so
        // it is closed with the traffic counted so far.
        ConcludeWiFiMeasurement(localTime, parentConnId, adId, groups, batteryChargePercent, disconnReason);
        // Only a real disconnect takes the state machine back to idle. A virtual session ending
        // leaves the Internet-found state unchanged.
        if (virtualSession==TVirtualSession.VS_NON_VIRTUAL_SESSION && mIncompleteMeasurements.mWeFiState == TWeFiState.EInternetFoundOnWiFi)
            mIncompleteMeasurements.mWeFiState = TWeFiState.EIdle;
        ZeroWiFiTraffic();
        final String reason = "End of Wi-Fi connection";
        RestartWiFiMeasurement(reason, virtualSession);
        // The updated incomplete-measurement state is persisted only after the restart, so the
        // stored copy reflects the new Wi-Fi measurement.
        mIncompleteMeasurements.StoreSelf();
        return 0;
    }

    private String EndOfWiFiConnectionLog(long localTime)
    {
        return "HandleEndOfWiFiConnection  "
                + ", conn=" + mWiFiMeasurement.IsConnected()
                + ", wefiState=" + mIncompleteMeasurements.mWeFiState;
    }

    private int Handle(final WeFiPremiumLoginFailure notif)
    {
        long cnr = notif.Cnr();
        String ssid = notif.SpotId();
        int failReason = notif.FailReason();
        if (WfLog.mLevel>=4)WfLog.Debug(	"BehaviorMgr", "WeFiPremiumLoginFailure"
                            + ", mCnr=" + cnr
                            + ", ssid=" + ssid
                            + ", reason=" + failReason
        					);
        // mEvent is a single shared member, so filling it and storing it happen under one lock.
        synchronized(this)
        {
            InitEvent(notif, TRecType.RTP_PREMIUM_LOGIN_FAILURE);
            mEvent.cnr = cnr;
			mEvent.failReason = failReason;
			mEvent.ssid = ssid;
	        return StoreEvent(notif);
        }
	}

    private int Handle(final WeFiPremiumLoginSuccess notif)
    {
    	long cnr = notif.Cnr();
        String ssid = notif.SpotId();
        if (WfLog.mLevel>=4)WfLog.Debug(	"BehaviorMgr", "WeFiPremiumLoginSuccess"
                            + ", mCnr=" + cnr
                            + ", ssid=" + ssid
        					);
        // Same lock as for login failure, since mEvent is shared.
        synchronized(this)
        {
	        InitEvent(notif, TRecType.RTP_PREMIUM_LOGIN_SUCCESS);
	        mEvent.cnr = cnr;
		    mEvent.ssid = ssid;
	        return StoreEvent(notif);
        }
	}

    private boolean IsValidTraffic(final Traffic traffic)
    {
	    // A null traffic object counts as invalid.
	    boolean result = (   traffic != null  &&  IsValidTraffic(traffic.mRx, traffic.mTx) );
	    return result;
    }

    /**
     * Feeds the start data through the cell-tech-changed handler as a CellTechChanged notification
     * with the same time and counters.
     */
    private int HandleCellTechChanged_CALLSBACK(long localTime, long receivedBytes, long sentBytes, int wefiUsedApi)
    {
        final CellTechChanged notif = new CellTechChanged(localTime, receivedBytes, sentBytes, wefiUsedApi);
        return Handle_CALLSBACK(notif);
    }

	// CALL BACK - invoked upon a cell network connected event.
	private int Handle_CALLSBACK(final CellNetworkConnected notif)
    {
		if (WfLog.mLevel>=4)WfLog.Debug("BehaviorMgr", "CellNetworkConnected. decision-counter=" + mIncompleteMeasurements.mCellDecisionCounter + ",screen=" + mScreenState);

        // fill in common connection start data, do this using data captured at connection start time
		long localTime = notif.LocalTimeMsSince1970();
        long receivedBytes = notif.ReceivedBytes();
        long sentBytes = notif.SentBytes();
        int wefiUsedApi = notif.WefiUsedApi();
        
        BehaviorApProviderDataItf apData = WfBehaveMeta.GetAccessPointData_CALLSBACK(true);
        
        int parentConnId = ProvisionId_CALLSBACK();
        int adId = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        String groups = WfBehaveMeta.Groups_CALLSBACK();
        
        TConnFilter connFilter = apData.GetConnFilter();
        ArrayList<CnrScan> apList = apData.GetApList();
        final byte numCandidates = GetNumWiFiCandidatesInByte(apData);
        int numAps = apData.GetTotalApAround();
        CellData cellData = GetCellData_CALLSBACK();
        WimaxData wimaxData = GetWimaxData_CALLSBACK();
        
        TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK();
        TConnModeReason connModeReason = WfBehaveMeta.GetConnModeReason_CALLSBACK();
        TBatteryChargingState batteryState = WfBehaveMeta.GetBatteryCharge_CALLSBACK();
        TMobileHotspotState mobileHotspotConfigState = WfBehaveMeta.GetMobileHotspotState_CALLSBACK();
        TCandidateType bestCandType = BestCandidateType(apData, cellData);

		TCellTech cellTech = TCellTech.CTC_UNKNOWN;
        int cellSubTech = TCellSubTech.CST_UNKNOWN.FromEnumToInt();
        WfCellItf cellUp = WfBehaveMeta.GetCellData_CALLSBACK();

        boolean isVirtualSession = notif.IsVirtualSession();
        String packageStr = getCurrentPackageName();
        long version = getCurrentPackageVersion();
        double capex = 0;
        double opex = 0;
        int networkId = -1;
        int telephonyDisplayInfo = -1;
        int cellTechChanged = -1;//unknown

        int batteryChargePercent = -1;

        // Without current cell data, tech and operator values stay unknown: cellTechChanged -1,
        // networkId -1, capex and opex 0. With cell data, cellTechChanged is 0.
        if(cellUp!= null){
            cellTechChanged = 0; //no changed
            cellTech = cellUp.GetTech();
            cellSubTech = cellUp.GetSubTech();
            telephonyDisplayInfo = cellUp.GetTelephonyDisplayInfo();
            WfOpnBaseItf opn = cellUp.GetOpn();
            if(opn != null){
                capex = opn.GetCapex();
                opex = opn.GetOpex();
                networkId = opn.GetNetworkId();
            }
            if (!isVirtualSession)
	            mUxt.OnCellConnected(cellUp, 0, receivedBytes, sentBytes, localTime);
        }
        // Virtual sessions keep battery percent at -1 and do not notify UXT of the connection.
        if (!isVirtualSession)
            batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();

        // A cell session carried over from a previous WeFi run is not restarted; only tech,
        // sub-tech and traffic are updated through the tech-changed path. No new connection id is
        // assigned and the no-connection measurement is not ended.
        if (mCellMeasurement.IsFromPreviousWeFiRun())
        {
        	if ( WfLog.mLevel >= 4 )
        		WfLog.Debug("BehaviorMgr", "CellNetworkConnected: continue session from previous WeFi run - only update cell tech/sub-tech/traffic");

    		return HandleCellTechChanged_CALLSBACK(localTime, receivedBytes, sentBytes, wefiUsedApi);
        }

        synchronized(this)
        {
	        // Any open no-connection measurement is ended at the connect time before the cell
	        // session fills in its own fields.
	        EndNoConnMeasurement(localTime, parentConnId, adId, groups, batteryChargePercent);
	
			mCellConnected = true;
	        
	        CellMeasurement cellMsr = mCellMeasurement;
	        LayerTwoConn second = mIncompleteMeasurements.mCellSession;
	
	        // -1 means no id has been assigned yet, so a new persistent id is promoted only once
	        // per measurement.
	        if ( cellMsr.connectionId == -1L )
	        {
	        	TVirtualSession virtualSession = notif.VirtualSession();
		        cellMsr.SetConnectionId(mPersist.PromoteConnectionId(), virtualSession);
	        }
	
	        
            cellMsr.bestCandidateType = bestCandType;
            // Records the session start as the charging start only when charging at connect time;
            // 0 means not charging.
            final long activeConnStartTime = batteryState == TBatteryChargingState.BCH_CHARGING ? localTime : 0;
            
            SetCommonParamsOnSessionStart(localTime, cellMsr, connFilter, apList, batteryChargePercent, activeConnStartTime, wimaxData, packageStr, version);

	        // The hotspot state is stored as the byte value of its TMobileHs enum.
	        cellMsr.mobileHs = (byte) MobileHs(mobileHotspotConfigState).FromEnumToInt();
            cellMsr.cellTech = cellTech;
            cellMsr.cellSubTech = cellSubTech;
            cellMsr.setTelephonyDisplayInfo(telephonyDisplayInfo);
            cellMsr.cellTechChanged = cellTechChanged;
            cellMsr.screenState = mScreenState;
            cellMsr.SetOpnParams(capex, opex, networkId);
            cellMsr.DetermineSessionType(connMode, connModeReason, mAppStartType, mVisibilityState);
            int decisionCounter = mIncompleteMeasurements.mCellDecisionCounter;
            // A positive decision counter marks this cell connection as deliberate.
            if (decisionCounter > 0)
                OnDeliberateCellConnectionStart();

	        
	        // Opens the layer-two session with the byte counters captured in the notification. The
	        // sub-tech is applied to that session afterwards.
	        OnNetworkConnected(localTime, second, receivedBytes, sentBytes, wefiUsedApi, new Traffic(notif.WefiRx(), notif.WefiTx(), notif.WefiUsedApi()), cellMsr.connectionId, "CellNetworkConnected", cellMsr);
	        second.SetCellSubtech(cellSubTech, telephonyDisplayInfo, localTime);
	
	        // the start signal is only known when cell data is available
	        if (cellUp != null)
	            cellMsr.SetCellSubTechStartSignal(cellSubTech, telephonyDisplayInfo, (byte) cellUp.GetRssi_dBm());

            SetWifiInfo(cellMsr, numCandidates, numAps, apData.GetLastWifiScanTime());
            SetCellData(cellMsr, cellData);

            SetSignalAndGrade(cellMsr, cellData, isVirtualSession);

            SetActiveMode(cellMsr);
            
            cellMsr.SetCreateExtraVirtualSessions(mCreateExtraVirtualSessions);
	
	        // The cell measurement is stored first, then the incomplete-measurement state that
	        // refers to it.
	        StoreTempCell();
	        mIncompleteMeasurements.StoreSelf();
	        
	        return 0;
        }
    }

	// CALL BACK - invoked upon a WiMAX network connected event.
	private int Handle_CALLSBACK(final WimaxNetworkConnected notif)
    {
		if (WfLog.mLevel>=4)WfLog.Debug("BehaviorMgr", "WimaxNetworkConnected.");

        // fill in common connection start data, do this using data captured at connection start time
		long localTime = notif.LocalTimeMsSince1970();
        
        BehaviorApProviderDataItf apData = WfBehaveMeta.GetAccessPointData_CALLSBACK(true);
        
        int parentConnId = ProvisionId_CALLSBACK();
        int adId = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        String groups = WfBehaveMeta.Groups_CALLSBACK();
        
        TConnFilter connFilter = apData.GetConnFilter();
        ArrayList<CnrScan> apList = apData.GetApList();
        final byte numCandidates = GetNumWiFiCandidatesInByte(apData);
        int numAps = apData.GetTotalApAround();
        CellData cellData = GetCellData_CALLSBACK();
        WimaxData wimaxData = GetWimaxData_CALLSBACK();
        int wimaxRssi = GetWimaxRssi_CALLSBACK();
        
        TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK();
        TConnModeReason connModeReason = WfBehaveMeta.GetConnModeReason_CALLSBACK();
        TBatteryChargingState batteryState = WfBehaveMeta.GetBatteryCharge_CALLSBACK();
        
        String packageStr = getCurrentPackageName();
        long version = getCurrentPackageVersion();
        TCandidateType bestCandType = BestCandidateType(apData, cellData);
        WfCellItf cellUp = WfBehaveMeta.GetCellData_CALLSBACK();
        double capex = 0;
        double opex = 0;
        int networkId = -1;
        if(cellUp!= null){
	        WfOpnBaseItf opn = cellUp.GetOpn();
	        if( opn != null ){
	            capex = opn.GetCapex();
	            opex = opn.GetOpex();
	            networkId = opn.GetNetworkId();
	        }
        }

        int batteryChargePercent;
        // Virtual sessions record no battery level (-1).
        if ( notif.IsVirtualSession() )
        	batteryChargePercent = -1;
        else
        	batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
	        
        synchronized(this)
        {
            EndNoConnMeasurement(localTime, parentConnId, adId, groups, batteryChargePercent);
	
            MsrBase wMsr = mWimaxMeasurement;
            // Same rule as for cell: promote a new id only while the measurement has none (-1).
            if ( wMsr.connectionId == -1L )
            {
		        TVirtualSession virtualSession = notif.VirtualSession();
		        wMsr.SetConnectionId(mPersist.PromoteConnectionId(), virtualSession);
            }
            
            mWimaxMeasurement.bestCandidateType = bestCandType;

            SetActiveMode(mWimaxMeasurement);

            final long activeConnStartTime = batteryState == TBatteryChargingState.BCH_CHARGING ? localTime : 0;
            SetCommonParamsOnSessionStart(localTime, mWimaxMeasurement, connFilter, apList, batteryChargePercent, activeConnStartTime, wimaxData, packageStr, version);

            // An invalid RSSI is still stored together with its validity flag, but it is kept out
            // of the WiMAX average.
            final boolean wimaxRssiIsValid = BehaveUtils.IsRssiValid(wimaxRssi);
            mWimaxMeasurement.SetRssi(wimaxRssi, wimaxRssiIsValid);
            if (wimaxRssiIsValid)
                AddRssiToAverage(TConnType.CNT_WIMAX, wimaxRssi);

            // The Wi-Fi card state is sampled at WiMAX connect time.
            mWimaxMeasurement.wifiState = ConvertWiFiCardState();
            mWimaxMeasurement.SetOpnParams(capex, opex, networkId);
            OnWimaxConnectionStart(connMode, connModeReason);

            LayerTwoConn second = mIncompleteMeasurements.mWimaxSession;
            long receivedBytes = notif.ReceivedBytes();
            long sentBytes = notif.SentBytes();
            int wefiUsedApi = notif.WefiUsedApi();
            
            OnNetworkConnected(localTime, second, receivedBytes, sentBytes, wefiUsedApi, new Traffic(notif.WefiRx(), notif.WefiTx(), notif.WefiUsedApi()), mWimaxMeasurement.connectionId, "WimaxNetworkConnected", mWimaxMeasurement);
	
	        SetWifiInfo(wMsr, numCandidates, numAps, apData.GetLastWifiScanTime());
	        SetCellData(wMsr, cellData);
			
	        StoreTempWimax();
	        mIncompleteMeasurements.StoreSelf();
	        
	        return 0;
        }
 	}

    /**
     * Any state other than activated or deactivated maps to MH_UNKNOWN.
     */
    private TMobileHs MobileHs(TMobileHotspotState mobileHotspotState) {
        switch (mobileHotspotState) {
            case MHS_ACTIVATED:
                return TMobileHs.MH_ACTIVATED;
            case MHS_DEACTIVATED:
                return TMobileHs.MH_DEACTIVATED;
            default:
                break;
        }
        return TMobileHs.MH_UNKNOWN;
    }

	private void SetCommonParamsOnSessionStart(long localTime, MsrBase msr, TConnFilter connFilter, ArrayList<CnrScan> apList, int batteryChargePercent, long activeConnStartTime, WimaxData wimaxData, String packageStr, long version)
	{
		SetAccessPoints(msr, apList);
        msr.hostedAppVersion = version;
        msr.hostedAppPkgName = packageStr;

		msr.crTmLcl = localTime;
        // The byte cast keeps 0..100 unchanged and keeps the -1 used for virtual sessions as -1.
        msr.batteryPercentBegin = (byte) batteryChargePercent;
        msr.batteryChargingStartTime = activeConnStartTime; // = 0 if currently not charging

	    msr.connFilter = connFilter;
	    
	    msr.wimaxData = wimaxData;

        WfPermissionsInfoItf permissions = WfBehaveMeta.GetPermissionsInfo();
        // Without permissions info the flag is 0. A -1 result is logged as a warning but still
        // stored.
        if(permissions == null) {
            msr.permsBitFlag = 0;
        } else {
            long permsBitFlag = permissions.GetPermsBitFlag();
            msr.permsBitFlag = permsBitFlag;
            if(permsBitFlag == -1)
                WfLog.Warn("BehaviorMgr", "Got -1 result in PermsBitFlag. Class is:" + permissions.getClass().getCanonicalName());
        }

        WfLog.Debug("BehaviorMgr", "SetCommonParamsOnSessionStart permsBitFlag=" + msr.permsBitFlag);

		WefiSessionDataItf wefiSessionData = WfBehaveMeta.GetSessionData();
		// Without session data an empty SessionData is stored, so sessionData is never null here.
		if(wefiSessionData != null)
			msr.sessionData = CopySessionData(wefiSessionData);
		else
			msr.sessionData = new SessionData();
        // crTmSrvr is localTime shifted by the stored local-minus-server offset, e.g. 1,000,000 -
        // 5,000 = 995,000. It is -1 when no server time has been received yet.
        if (mPersist.getServerMs() > 0)
            msr.crTmSrvr = localTime - mPersist.LocalMinusServer();
        else
            msr.crTmSrvr = -1;
        
        UpdateLocation(msr);
        
        if (WfLog.mLevel>=4)
        {
	        String name = msr.MeasurementName();
	        WfLog.Debug("BehaviorMgr", "Session start: sessionName=" + name + ", connId=" + msr.connectionId + ",parConnId=" + msr.parentConnId + ",crTmLcl=" + msr.crTmLcl + ",batteryChargingStartTime=" + msr.batteryChargingStartTime);
        }
	}

	/**
	 * Builds a new SessionData from the interface's getters, so the measurement holds a
	 * SessionData instance of its own.
	 */
	private SessionData CopySessionData(WefiSessionDataItf wefiSessionData) {
		SessionData sessionData = new SessionData();
		sessionData.setCallTime(wefiSessionData.GetCallTime()) ;
		sessionData.setSipInitNum(wefiSessionData.GetSipInitNum()) ;
		sessionData.setSipDropNum(wefiSessionData.GetSipDropNum()) ;
		sessionData.setSipTotalNum(wefiSessionData.GetSipTotalNum()) ;
		sessionData.setApiLevel(wefiSessionData.GetApiLevel()) ;
		sessionData.setElapsedRealtime(wefiSessionData.GetElapsedRealTime()) ;
		sessionData.setSrvElapsedRealtime(wefiSessionData.GetSrvElapsedRealTime()) ;
		sessionData.setAdId(wefiSessionData.GetAdId());
		sessionData.setEncFields(wefiSessionData.GetEncFields());

		sessionData.setLocProviderName(wefiSessionData.GetLocProviderName());

        sessionData.setCarrierNameSim1(wefiSessionData.GetCarrierNameSim1());
        sessionData.setDisplayNameSim1(wefiSessionData.GetDisplayNameSim1());
        sessionData.setCarrierNameSim2(wefiSessionData.GetCarrierNameSim2());
        sessionData.setDisplayNameSim2(wefiSessionData.GetDisplayNameSim2());
        sessionData.setNetworkOperatorName(wefiSessionData.GetNetworkOperatorName());

		return sessionData;
	}

	private void ResetConnectingParams()
	{
        ResetConnectionStartTime();
	}
	/**
	 * A null list stays null.
	 */
	private void SetAccessPoints(MsrBase msr, ArrayList<CnrScan> lst)
	{
        // an empty list is stored as null
        msr.apList = ((lst!=null)&&(lst.size()==0))?null:lst;
	}

    /**
     * Only refreshes the CNR of access points already in the measurement, matched by BSSID. Access
     * points that are new in newApList are not added, and ones missing from it keep their old CNR.
     * A null msr.apList leaves nothing to update.
     */
    private void UpdateAccessPoints(MsrBase msr, ArrayList<CnrScan> newApList)
    {
        Map<Bssid, CnrScan> newMap = CnrScanMapFromList(newApList);
        List<CnrScan> apList = msr.apList;
        if (apList!=null)
        {
            if (newMap != null)
            {
                int i, size = apList.size();
                for (i=0; i<size; i++)
                {
                    CnrScan cnrScan = apList.get(i);
                    Bssid bssid = WeFiHesConv.HessianToBssid(cnrScan.getBssid());
                    CnrScan newCnrScan = newMap.get(bssid);
                    if ( newCnrScan!=null)
                        cnrScan.setCnr(newCnrScan.getCnr());
                }
            }
            else
            {
                if ( WfLog.mLevel >= 2 )
                    WfLog.Warn("BehaviorMgr", "UpdateAccessPoints: ap list with cnrs is null.");
            }
        }
    }
    
    /**
     * Returns null for a null list. The map is sized at twice the list length. If a BSSID appears
     * more than once, the later entry replaces the earlier one.
     */
    static private Map<Bssid, CnrScan> CnrScanMapFromList(final ArrayList<CnrScan> apList)
    {
    	if ( apList == null )
    		return null;
    	
        int i, size = apList.size();
        Map<Bssid, CnrScan> map = BaseUtilExt.createMap(size*2);
        for (i=0; i<size; i++)
        {
            CnrScan cnrScan = apList.get(i);
            Bssid bssid = WeFiHesConv.HessianToBssid(cnrScan.getBssid());
            map.put(bssid, cnrScan);
        }
        return map;
    }
}
