package com.bratenor.behave;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.sample.WfSampleList;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.lang.thrd.ThreadsGlobals;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCellAround;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import java.util.ArrayList;
import java.util.Map;

import opa.traffic.WfOpaTrafficAccumulator;

import uxt.WfInstalledAppsConfSetterItf;
import uxt.WfUxt;
import uxt.WfUxtItf;
import uxt.WfUxtParamsItf;
import uxt.WfUxtReadOnlyItf;
import uxt.WfUxtUtils;

import wefi.cl.CellData;

class BehaviorMgr implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf,WfTimePollingThreadObserverItf,
																WfAsyncItf,WfLocationMgrObserverItf
{
	//////////////////////////////////////////////////////////
	private int mMaxItems = 3000;

	/**
	 * With 3000 max items, 2400 items reaches this limit.
	 */
	private int mAlmostFullPercent = 80;			// almost full is 80% of full
	
	@Override
	public boolean IsAlmostFull()
	{
		// Integer percentage, truncated: 2399 of 3000 items gives 79 and is not almost full, while
		// 2400 gives 80 and is. A max of zero would throw ArithmeticException.
		int actualPercent = 100 * GetNumItems() /GetMaxItems(); 
		int limitPercent = GetAlmostFullPercent();
        if (actualPercent >= limitPercent)
        {
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug("BehaviorMgr", "Behavior Mgr almost full: limit="+limitPercent+"%, actual="+actualPercent+"%");
            }

            return true;
        }

        return false;
	}

	private long mWefiVersion = 0;				// WeFi version

	private TWiFiCardState mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
	private long mWiFiCardStateChangeLocalTime;
	/**
	 * Default maximum is one hour. Past it, time polling splits the session into a virtual
	 * disconnect and connect.
	 */
	private long mMaxSessionMilli = 60 * 60 * 1000;             
	private TScreenState mScreenState = TScreenState.SST_SCREEN_OFF;
	private boolean mCreateExtraVirtualSessions = false;
	private TDeviceOperationMode mDeviceOperationMode = TDeviceOperationMode.DOM_NORMAL_MODE;

	private IncompleteMeasurements mIncompleteMeasurements;		// measurements for WiFi, cell, WiMAX, No-Connection
	
	private WifiMeasurement mWiFiMeasurement = null;			// Wi-Fi measurement 
	private CellMeasurement mCellMeasurement = null;			// cell measurement
	private WimaxMeasurement mWimaxMeasurement = null;			// WiMAX measurement 
	private NoConnMeasurement mNoConnMeasurement = null;		// No-Connection measurement
	private NoRunningMeasurement mNoRunningWifi = null;			// No-Running measurement for Wi-Fi
	private NoRunningMeasurement mNoRunningCell = null;			// No-Running measurement for cell
	private Event mEvent = null;
	private WfStorageMgr mStorageMgr = null;		// Persistent storage

	private PendingItems mPendingItems = null;
	
	private String mStorageDir = WfStringUtils.NullString();
	
	private boolean mCellConnected = false;
	
	private BehaveParams mPersist = null;		//!< persists BehaveMgr creation properties

	private WfOpaTrafficAccumulator mOpaAppsTraffic;
	
	private Map<Bssid, Integer> mUnreportedNumConnFailures;
	private Map<Bssid, Integer> mUnreportedNumInetFailures;
	
	private WfUxt mActiveUxt;
	private WfUxtItf mUxt;
	
	private ArrayList<BehaviorMgrObserverItf> mObservers;
	private ArrayList<BehaviorMgrObserverItem> mForObserver;
	private WfSampleList mTrafficSampleList;

	//////////////////////////////////////////////////////////
	@Override
	public int GetAlmostFullPercent()
	{
		return mAlmostFullPercent;
	}
	
	@Override
	public void SetMaxSessionDurationMinutes(int minutes)throws WfException
	{
        // Durations below one minute are logged and thrown, so the session maximum is always at
        // least 60,000 ms.
        if (minutes < 1)
            throw (WfException)WfLog.LogThrowable("BehaviorMgr", new WfException("Max session duration less than 1: " + minutes));

        synchronized (this)
        {
            // Product is computed in int and then widened to long. For example, 90 minutes gives
            // 5,400,000 ms.
            final long milli = 60000 * minutes;
            final long cur = mMaxSessionMilli;
            // The change is logged only when the value actually differs.
            if (milli != cur)
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug("BehaviorMgr", "Max session duration changed: " + cur + "->" + milli);
                }

                mMaxSessionMilli = milli;
            }
        }

	}
	
	@Override
	public int GetMaxSessionDurationMinutes()
	{
		// Truncates to whole minutes. The default of 3,600,000 ms gives 60.
		return (int) (mMaxSessionMilli / (60 * 1000));
	}
	
	@Override
	public void SetCellDataSupplier(WfCellDataSupplierItf cellDataSupplier)
	{
		WfBehaveMeta.SetCellDataSupplier(cellDataSupplier);
	}

	@Override
	public void SetWimaxDataSupplier(WfWimaxDataSupplierItf wimaxDataSupplier)
	{
		WfBehaveMeta.SetWimaxDataSupplier(wimaxDataSupplier);
	}

	@Override
	public void SetApProvider(BehaviorApProviderItf accessPointsProvider)
	{
		WfBehaveMeta.SetAccessPointProvider(accessPointsProvider);
	}
	
	@Override
	public void SetEngineStateProvider(BehaviorEngineStateProviderItf engineStateProvider)
	{
		WfBehaveMeta.SetEngineStateProvider(engineStateProvider);
	}
	
	@Override
	public void SetCacheDataProvider(BehaviorCacheDataProviderItf cacheDataProvider)
	{
		WfBehaveMeta.SetCacheDataProvider(cacheDataProvider);
	}
	
	@Override
	public void SetLocationMgr(WfLocationMgrItf locationMgr)
	{
		WfBehaveMeta.SetLocationMgr(locationMgr);
	}

	private String TRecType2String(TRecType recType)
	{
		return WfEnumToString.RecTypeStr(recType);
	}
	
	@Override
    public void SetWeFiVersion(long version)
    {
    	mWefiVersion = version;
    }

	@Override
	public void SetSystemStateMgr(WfSystemStateMgrItf systemStateMgr)
	{
		WfBehaveMeta.SetSystemStateMgr(systemStateMgr);

        // Initial screen and operation mode are read before the observer is added, so
        // notifications update an already set state.
        mScreenState = systemStateMgr.GetScreenState();
        mDeviceOperationMode = systemStateMgr.GetDeviceOperationMode();

        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "At start: screen state = " + mScreenState + ", device operation mode = " + mDeviceOperationMode);
        }

        systemStateMgr.AddObserver(this);
	}
	
	@Override
	public void SetObserver(BehaviorMgrObserverItf observer)
	{
		ArrayList<BehaviorMgrObserverItf> observers = mObservers;
		if (observers != null)  // the list may already be gone
		{
			observers.add(observer);
		}
	}

	//////////////////////////////////////////////////////////////////////////
	//
    // Sets the Wi-Fi card state directly, without producing events
	@Override
    public void SetWiFiCardState(TWiFiCardState cardState)
    {
        mWiFiCardState = cardState;
    }
	
    //////////////////////////////////////////////////////////////////////////
	private long NoConnectionId()
	{
		// -1 means there is neither a connection measurement nor a no-conn measurement.
		if( InNoConnMeasurement() )
			return mNoConnMeasurement.connectionId;
		return -1;
	}
	
	@Override
	public long GetConnectionId()
	{
		MsrBase msr = GetCurrentConnectionMeasurement();
		if( msr != null )
			return msr.connectionId;
		return NoConnectionId();
	}

	@Override
	public int GetUeidHash()
	{
		String ueid = WfBehaveMeta.GetUeid_CALLSBACK();
		return WfUxtUtils.Hash(ueid);
	}
	
	@Override
	public int GetUuidHash()
	{
		String uuid = WfBehaveMeta.GetUuid_CALLSBACK();
		return WfUxtUtils.Hash(uuid);
	}

	private ConnMeasurement GetCurrentConnectionMeasurement()
    {
        TConnType ct = GetCurrentConnectioType();
        return ConnMeasurementByConnType(ct);
    }

    private TConnType GetCurrentConnectioType()
    {
        // Precedence is Wi-Fi, then cell, then WiMAX. The first active one decides the connection
        // id.
        if( InWifiMeasurement() )
        	return TConnType.CNT_WIFI;
        if( InCellMeasurement() )
        	return TConnType.CNT_CELL;
        if( InWimaxMeasurement() )
        	return TConnType.CNT_WIMAX;
        return TConnType.CNT_NONE;
    }

	@Override
	public WfUxtParamsItf GetUxtParamsObject()
	{
		return mActiveUxt.GetParams();
	}
	
	@Override
	public void SetUxtChangeableConfParams(long installedAppsInterval,long lastInstalledAppsSent,int installedAppsCounterMax,
																int lastInstalledAppsCounter,
																long lastAppsSessionsCounter,
																WfInstalledAppsConfSetterItf confSetter)
	{
		mActiveUxt.SetUxtChangeableConfParams(installedAppsInterval,lastInstalledAppsSent,
				installedAppsCounterMax,lastInstalledAppsCounter,lastAppsSessionsCounter,confSetter);
	}
	
	
	@Override
	public WfUxtReadOnlyItf GetUxtReadOnly()
	{
		return mUxt;
	}
	
	@Override
	public void OnUxtConfigParamsChange_CALLSBACK()
	{
		OnPossibleUxtActivationSwitch_CALLSBACK();
		
		mUxt.OnConfigParamsChange();
	}
	
	@Override
	public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value)
	{
 		mDeviceOperationMode = value;
        // Airplane mode affects only an ongoing no-conn measurement. The lock covers just the
        // update.
        if (value == TDeviceOperationMode.DOM_AIRPLANE_MODE)
        {
            if (InNoConnMeasurement())
            {
            	synchronized (this) 
            	{
                    UpdateNoConnCellAroundOnAirplaneModeEvent(LocalTime());				
				} 
            }
        }
 	}

    // Marks "no cell around" when airplane mode came shortly after the no-conn session started
    private void UpdateNoConnCellAroundOnAirplaneModeEvent(long localTime)
    {
        final long timeAfterStart = localTime - mNoConnMeasurement.crTmLcl;

        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "airplane mode event " + timeAfterStart + " milli after start of no-conn session");
        }

        CellData cellData = mNoConnMeasurement.cellData;
        // Only events within 10,000 ms of the no-conn start count. For example, a start at 1000
        // and an event at 8000 is 7000 ms after and marks no cell around. A missing cellData
        // leaves nothing to mark.
        if (timeAfterStart < 10 * 1000 && cellData != null)
        {
            cellData.setCellAround((byte)TCellAround.CAS_NO_CELL_AROUND.FromEnumToInt());
        }
    }

    
    @Override
    public void SystemStateMgr_OnNewScreenState(TScreenState value)
    {
    	final long curLocal = LocalTime(); 
        
    	boolean cellMsr;
        boolean wifiMsr;
        TDisconnectReason reason;
        
        synchronized (this) 
        {
        	// Measurement flags are sampled under the lock, so the later steps act on the state at
        	// the time of the notification even though the split runs unlocked.
        	cellMsr = InCellMeasurement();
            wifiMsr = InWifiMeasurement();

            mScreenState = value;
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug("BehaviorMgr", "Screen state now = " + mScreenState + ", cellMsr=" + cellMsr + ", wifiMsr=" + wifiMsr);
            }

            if (value == TScreenState.SST_SCREEN_ON)
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug("BehaviorMgr", "ScreenOn notification");
                }

                mUxt.OnUeidAvailabilityChance();

                reason = TDisconnectReason.DSR_SCREEN_TURNED_ON;
            }
            else
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug("BehaviorMgr", "ScreenOff notification");
                }

                reason = TDisconnectReason.DSR_SCREEN_TURNED_OFF;
            }
		}

        // Wi-Fi and cell splits are exclusive. With extra virtual sessions enabled and Wi-Fi
        // active, a cell measurement is not split here.
        if (mCreateExtraVirtualSessions && wifiMsr)
        {
            PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(curLocal, reason);
        }
        else if (cellMsr)
        {
            PerformCellVirtualDisconnectionAndConnection_CALLSBACK(curLocal, reason);
        }

        synchronized (this) 
        {
        	// Temp stores happen only on screen off, after any virtual split.
        	if (value != TScreenState.SST_SCREEN_ON)
            {
                if (cellMsr)
                {
                    StoreTempCell();
                }

                if (wifiMsr)
                {
                    StoreTempWiFi();
                }
            }
		}
        
        TellObserver();        
    }
	
	@Override
	public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState cardState, long rxCardTraffic, long txCardTraffic, int used_api)
	{
		final long curLocal;
		boolean sr=false;

		synchronized (this) 
        {
			curLocal = LocalTime();
			final long curUtc = LocalUtcTime();
		
			LayerTwoConn s = mIncompleteMeasurements.mWiFiSession; 
		    
			if( cardState == TWiFiCardState.WCD_SWITCHED_ON )
			{
				if (WfLog.mLevel >= 4)
				{
					WfLog.Debug("BehaviorMgr", "WiFiOn event");
				}
	
				Traffic trf = new Traffic(rxCardTraffic, txCardTraffic, used_api);
				TSessionTrafficStatus sttt = StatusFromTrafficValues(trf);
				final boolean v = IsValidTraffic(rxCardTraffic, txCardTraffic);
	
				// if card traffic is invalid: report it, and proceed 
				String sessionErrorMessage = (v) ? "" : ("Got Wi-Fi on event with rx="+rxCardTraffic+",tx="+txCardTraffic);
				// The error message and the status above were built from the original values. Only
				// the totals stored below use the clamped ones.
				if (rxCardTraffic < 0 || txCardTraffic < 0)
				{
					rxCardTraffic = 0;
					txCardTraffic = 0;
					if (WfLog.mLevel >= 2)
					{
						WfLog.Warn("BehaviorMgr", "Got WiFiOn, but card traffic is invalid. Assuming card traffic is zero.");
					}
				}
	
				// Validity is rechecked after clamping, so negative input is marked valid here
				// even though the message above reports it.
				s.SetTrafficMakesSense(IsValidTraffic(rxCardTraffic, txCardTraffic), sttt ,sessionErrorMessage);

				s.SetTotal(curLocal, new Traffic(rxCardTraffic, txCardTraffic, used_api));
				s.MarkAllAsSent();					// clear not-sent counter
				s.ClearThroughput();				// starting point for Wi-Fi traffic speed calculation
				
				// Insert WiFi on event into closed storage
				InitEvent(curLocal, curUtc, TRecType.RTP_WIFI_ENABLED);
				
				sr = false;
				
			}
			else
			{
				if (WfLog.mLevel >= 4)
				{
					WfLog.Debug("BehaviorMgr", "WiFiOff event");
				}
	
				InitEvent(curLocal, curUtc, TRecType.RTP_WIFI_DISABLED);
				sr = true;	// no-connection session must start
	
			}
			
			// The event is stored for both switch on and switch off. The card state and change
			// time are recorded only afterwards.
			StoreEvent(curLocal);
			
			mWiFiCardState=cardState;
			mWiFiCardStateChangeLocalTime = curLocal;
	
			mIncompleteMeasurements.StoreSelf();
		}
		
		// The no-conn measurement starts outside the lock, after the event and incomplete
		// measurements are stored.
		if(sr)
			StartNoConnMeasurement_CALLSBACK(curLocal);
		
		TellObserver();
	}

	@Override
	public void SystemStateMgr_OnNewCellCardState(TCellCardState cardState, long rxCardTraffic, long txCardTraffic, int used_api)
	{
		// These values are fetched before taking the lock.
		final int prvdId = ProvisionId_CALLSBACK(); 
        final int ActiveCampGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
		final String Groups = WfBehaveMeta.Groups_CALLSBACK();
		final int battery = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
		
		synchronized (this)
 		{
			final long curLocal = LocalTime();
		
	        LayerTwoConn s = mIncompleteMeasurements.mCellSession;
	
	        if( cardState == TCellCardState.CCS_SWITCHED_ON )
	        {
	            if (WfLog.mLevel >= 4)
	            {
	                WfLog.Debug("BehaviorMgr", "CellOn notification");
	            }
	
	            // Unlike Wi-Fi on, negative cell traffic is not clamped. The raw values go into
	            // the session totals.
	            Traffic trf = new Traffic(rxCardTraffic, txCardTraffic, used_api);
	            final boolean v = IsValidTraffic(rxCardTraffic, txCardTraffic);
	            TSessionTrafficStatus sttt = StatusFromTrafficValues(trf);
	            
	            s.SetTrafficMakesSense(v,sttt,"cell on");
	            s.SetTotal(curLocal, trf);
	            s.MarkAllAsSent();					// clear not-sent counter
	            s.ClearThroughput();				// starting point for cellular traffic speed calculation
	        }
	        else
	        {
	            if (WfLog.mLevel >= 4)
	            {
	                WfLog.Debug("BehaviorMgr", "CellOff notification");
	            }
	            
	            // The cell measurement is concluded before the session below is zeroed and marked
	            // as having no traffic.
	            ConcludeCellMeasurement(curLocal, prvdId, ActiveCampGroup, Groups, battery, TVirtualSession.VS_NON_VIRTUAL_SESSION, TDisconnectReason.DSR_UNKNOWN);
	
	            mCellConnected = false;
	            
	            s.Zero();
	            s.SetTrafficMakesSense(false,TSessionTrafficStatus.STS_NO_TRAFFIC,"cell off");
	            
	        }
	
	        mIncompleteMeasurements.StoreSelf();
        }
		
		TellObserver();        
	}

	@Override
	public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState state)
	{
		synchronized (this) 
		{
			if (InCellMeasurement())
	        {
	            UpdateChargindDuration(state, mCellMeasurement);
	            StoreTempCell();
	        }
	        if (InWimaxMeasurement())
	        {
	            UpdateChargindDuration(state, mWimaxMeasurement);
	            StoreTempWimax();
	        }
	        if (InWifiMeasurement())
	        {
	        	UpdateChargindDuration(state, mWiFiMeasurement);
	        	StoreTempWiFi();
	        }
	        if (InNoConnMeasurement())
	        {
	        	UpdateChargindDuration(state, mNoConnMeasurement);
	        	StoreTempNoConn();
	        }
		}
		TellObserver();        

	}
	
	private void UpdateChargindDuration(TBatteryChargingState newState, MsrBase msr)
    {
        // Charging sets the start time and not charging adds the elapsed time. For example, a
        // start at 5000 and a stop at 65000 adds 60000 ms. Any other state changes nothing.
        if(newState == TBatteryChargingState.BCH_CHARGING)
        {
            msr.batteryChargingStartTime = LocalTime();
        }
        else
        if(newState == TBatteryChargingState.BCH_NOT_CHARGING)
        {
            //add duration to msr.batteryChargingDuration
            long duration = LocalTime() - msr.batteryChargingStartTime;
            msr.batteryChargingDuration += duration;
            msr.batteryChargingStartTime = 0;
            if (WfLog.mLevel >= 4)
            {
                WfLog.Debug("BehaviorMgr", "Add charging time: "+duration+" milliseconds");
            }
        }
    }
	
	///////////////////////////////////////////////////////////////////
	// Called by the time polling thread. The actual work is handed
	// to an asynchronous operation.
	@Override
	public void TimePollingThread_OnPolling(long currentLocal)
	{
		OnTimePolling();
		mUxt.OnTimePolling();
	}
	
	// do actual work on other thread than time-polling thread 
	private void OnTimePolling()
	{
		try {
			// StartLongOperation then runs on another thread. A launch failure only produces a
			// crash report, so the UXT polling still runs.
			ThreadsGlobals.GetFactory().LaunchAsyncOperation(this);
		}catch (Throwable th)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to create thread for starting virtual session", th, th.getMessage());
		}
	}
	
	@Override
	public int StartLongOperation()
	{
		final long curLocal = LocalTime();
		// Always returns 0.
		StartVirtualSessionIfMaxDurationElapsed_CALLSBACK(curLocal);
		UpdateNoConnectionTimestamp(curLocal);

		return 0;
	}
	
	private void UpdateNoConnectionTimestamp(long curLocal)
	{
		NoConnMeasurement msr = mNoConnMeasurement;
		// A crTmLcl of zero or less means no no-conn session, and nothing is written. Otherwise
		// the timestamp is refreshed at most once per 60,000 ms. With the last stamp at 120000, a
		// poll at 170000 is skipped and one at 180000 stores.
		if (msr.crTmLcl > 0)
		{
            final long elapsed = curLocal - msr.lastTimestamp;
            if (elapsed >= 60 * 1000)
            {
            	// The elapsed check runs unlocked. Only the write and store take the lock.
            	synchronized (this) 
            	{
                    mNoConnMeasurement.lastTimestamp = curLocal;
                    StoreTempNoConn();
				}
            }
        }
	}

	private void StartVirtualSessionIfMaxDurationElapsed_CALLSBACK(long curLocal)
    {
		// Each connection type is checked on its own, so one poll can split more than one session.
		// The reason is DSR_FULL_HOUR_ELAPSED whatever max duration is configured.
		if (mWiFiMeasurement.InMeasurement() && mWiFiMeasurement.BeyondLatestTime(curLocal, mMaxSessionMilli))
        {
            if (WfLog.mLevel >= 4) { WfLog.Debug("BehaviorMgr", VirtualDueToTimeLog("Wi-Fi", mWiFiMeasurement, curLocal)); }
            PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(curLocal, TDisconnectReason.DSR_FULL_HOUR_ELAPSED);
        }

		if (mCellMeasurement.InMeasurement() && mCellMeasurement.BeyondLatestTime(curLocal, mMaxSessionMilli))
        {
            if (WfLog.mLevel >= 4) { WfLog.Debug("BehaviorMgr", VirtualDueToTimeLog("cell", mCellMeasurement, curLocal)); }
            PerformCellVirtualDisconnectionAndConnection_CALLSBACK(curLocal, TDisconnectReason.DSR_FULL_HOUR_ELAPSED);
        }

		if (mWimaxMeasurement.InMeasurement() && mWimaxMeasurement.BeyondLatestTime(curLocal, mMaxSessionMilli))
        {
            if (WfLog.mLevel >= 4) { WfLog.Debug("BehaviorMgr", VirtualDueToTimeLog("WiMAX", mWimaxMeasurement, curLocal)); }
            PerformWimaxVirtualDisconnectionAndConnection_CALLSBACK(curLocal, TDisconnectReason.DSR_FULL_HOUR_ELAPSED);
        }
    }

    private static String VirtualDueToTimeLog(final String type, final ConnMeasurement msr, long curLocal)
    {
        return "Virtual " + type + " session after max time: " + NameAndTimeString("started", msr.crTmLcl) + NameAndTimeString(",current", curLocal);
    }

    
    /////////////////////////////////////////////////////////////////////////
	private final WfAuditConnObserverItf mAuditConnObserver;
	
    private BehaviorMgr(WfAuditConnObserverItf auditConnObserver)
    {
		mMaxItems = 3000;
    	mAuditConnObserver = auditConnObserver;
    }
    
	
	/**
	 * Returns 0 on success, -1071 when the directory cannot be normalized, -1003 when storage
	 * cannot be created, and -1070 when params cannot be created. Fields set before a failure stay
	 * set.
	 */
	private int Construct(final String dir)
	{
		
		try {
        	mStorageDir = WeFiFileUtils.NormalizeDir(dir);
        }
        catch (WfException ex)
        {
        	if (WfLog.mLevel >= 1)
            {
                WfLog.Err("BehaviorMgr", "Failure to set directory: " + ex.toString());
            }

            return -1071;
        }
		
		mWiFiMeasurement = WifiMeasurement.Create();
		mCellMeasurement  = CellMeasurement.Create();
		mWimaxMeasurement = WimaxMeasurement.Create();
		mNoConnMeasurement = NoConnMeasurement.Create();
		mNoRunningWifi = NoRunningMeasurement.Create();
		mNoRunningCell = NoRunningMeasurement.Create();
		mEvent = Event.Create();
		mPendingItems = PendingItems.Create();
		mIncompleteMeasurements = IncompleteMeasurements.Create(dir);
		mForObserver = CreateObserverList();
		mTrafficSampleList = WfSampleList.Create(); 
		mOpaAppsTraffic = WfOpaTrafficAccumulator.Create();
		mStorageMgr = WfStorageMgr.Create(BuildFileName("behave_storage.bin"),BuildFileName("behaveclosed"));
		mObservers = new ArrayList<BehaviorMgrObserverItf>(0);
		
		if (mStorageMgr == null)
		{
			return -1003;
		}
		
		mPersist = BehaveParams.Create(BuildFileName("behave_params.bin"));
		if( mPersist == null)
			return -1070;
		
		mUnreportedNumConnFailures = BaseUtilExt.createMap();
		mUnreportedNumInetFailures = BaseUtilExt.createMap();
		
		// Registration comes last because the polling path dereferences the measurements created
		// above. Any earlier failure returns before it.
		TimeGlobals.GetFactory().AddTimePollingThreadObserver(this);
		
		return 0;
	}

	
}
