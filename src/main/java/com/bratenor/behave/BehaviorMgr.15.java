package com.bratenor.behave;

import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.ConnectionFailure;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.sample.WfSampleList;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.base.WeFiTimeType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import uxt.WfNoUxt;
import uxt.WfUxt;
import uxt.WfUxtItf;
import uxt.WfUxtParamsItf;
import wefi.cl.CnrScan;
import wefi.cl.LocationAndAccuracy;
import wefi.cl.OsInfoV10;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.WeFiHesConv;

/**
 * Keeps per-connection measurements updated with location, distance and traffic, queues observer
 * notifications, and switches UXT handling between the active and the no-op implementation.
 */
class BehaviorMgr implements BehaviorMgrInternalItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf,WfLocationMgrObserverItf 
{
	private boolean mActivated = false;
	private ArrayList<BehaviorMgrObserverItf> mObservers;
	private ArrayList<BehaviorMgrObserverItem> mForObserver;
	private WfUxt mActiveUxt;
	private WfNoUxt mNoUxt;
	private WfUxtItf mUxt;
	private WfSampleList mTrafficSampleList;
	private long mMinCellSessionMilli = 15000L; // 15 sec as default.
	private boolean mCreateExtraVirtualSessions = false;
	private WfDebugInfoItf mDebugInfoMgr;
	private WifiMeasurement mWiFiMeasurement = null;
	private NoConnMeasurement mNoConnMeasurement = null;
	private Event mEvent = null;

	private LocationAndAccuracy location;
	private long locationTimestamp;
	
	/**
	 * The list is created lazily on the first push after each drain.
	 */
	private void PushObserverItem (boolean forSendInfo)
	{
		BehaviorMgrObserverItem item = BehaviorMgrObserverItem.Create(forSendInfo);
		synchronized(this)
		{
		  if(mForObserver == null)
			  mForObserver = CreateObserverList ();
		  mForObserver.add(item);
		}
	}

	/**
	 * Hands over the pending list and leaves null behind, so each item is delivered once. Returns
	 * null when nothing was pushed.
	 */
	private ArrayList<BehaviorMgrObserverItem> ClearObserverItems ()
	{
		synchronized(this)
		{
			ArrayList<BehaviorMgrObserverItem> retObserv = mForObserver;
		  mForObserver = null;
      return retObserv; 
		}
	}

	private static ArrayList<BehaviorMgrObserverItem> CreateObserverList ()
	{
	   return new ArrayList<BehaviorMgrObserverItem> ();
	}

	/**
	 * Items are taken out under the lock and delivered outside it. Every observer gets every item,
	 * in insertion order. Items pushed during delivery go to a new list for the next call.
	 */
	private void TellObserver ()
	{
 	  ArrayList<BehaviorMgrObserverItem> items = ClearObserverItems ();
 	  if(items == null)
 	  	return;
 	   if(mObservers == null)
 	   	 return ;
 	   int numItems = items.size ();
 	   int numObs = mObservers.size ();
 	   for(int i = 0; i < numObs; ++i)
 	   {
       BehaviorMgrObserverItf obs = mObservers.get (i);
        for(int j = 0; j < numItems; j++)
        {
      	  BehaviorMgrObserverItem item = items.get (j);
      	  boolean forSendInfo = item.GetIsSendingInProgress ();
      	  obs.BehaviorMgr_OnItemAdded (forSendInfo);
	      }
  	 }
	}

	/**
	 * -2 marks a missing request, which no list size can equal.
	 */
	private static int NumWiFi (ReqBehaviorV10 req)
	{
		if(req == null)
			return -2;
    return WeFiHesConv.Size (req.getWifiSessions ());
	}
	
	private static int NumCell (ReqBehaviorV10 req)
	{
		if(req == null)
			return -2;
    return WeFiHesConv.Size (req.getCellSessions ());
	}
	
	private static int NumWimax (ReqBehaviorV10 req)
	{
		if(req == null)
			return -2;
    return WeFiHesConv.Size (req.getWimaxSessions ());
	}
	
	private static int NumNoConn (ReqBehaviorV10 req)
	{
		if(req == null)
			return -2;
    return WeFiHesConv.Size (req.getNoConnSessions ());
	}
	
	private static int NumEvents (ReqBehaviorV10 req)
	{
		if(req == null)
			return -2;
    return WeFiHesConv.Size (req.getEventList ());
	}
	private static long LocalTime ()
	{
		return TimeGlobals.GetFactory ().LocalTime ();
	}

	private static long LocalUtcTime ()
	{
		return TimeGlobals.GetFactory ().LocalUtcTime ();
	}

  @Override
	public void SetFileUploadProvider (BehaviorFileUploadProviderItf provider)
	{
		WfBehaveMeta.SetFileUploadProvider (provider);
	}
	
	@Override
	public void SetCurrentConnectionsStatus (WfCurrentConnectionsStatusItf status)
	{
		WfBehaveMeta.SetCurrentConnectionStatus (status);
	}

	@Override
  public long GetAverageRxBps ()
  {
  	return mTrafficSampleList.GetAverageRxBps ();
  }

  @Override
  public void Activate()
  {
  	mActivated = true;
  	// Must be set before the switch below, which writes debug lines through it.
  	mDebugInfoMgr = WfDebugInfoMgr.GetInstance ();
  	RegisterForLocation ();
    OnPossibleUxtActivationSwitch_CALLSBACK ();
  }

	private void RegisterForLocation ()
	{
		WfBehaveMeta.AddLocationObserver (this);
	}	

  /**
   * The order matters because OnAppSessionsStateChanged goes through mUxt. On enable, mUxt is
   * switched before activating, so the app-sessions call reaches the active UXT. On disable, that
   * call is made while mUxt still points at it, and only then is mUxt swapped to mNoUxt.
   */
  private void OnPossibleUxtActivationSwitch_CALLSBACK ()
  {
  	WfUxtParamsItf params = mActiveUxt.GetParams ();
  	// mUxt only ever holds mActiveUxt or mNoUxt, so an identity comparison tells which one is in
  	// use.
  	boolean isActive = mUxt == mActiveUxt;
  	boolean shouldActive = params.Enabled ();
  	if(isActive == shouldActive)
  		return; // already in the requested state
  	if(shouldActive)
  	{
  		mDebugInfoMgr.AddDebugInfoLine ("UXT mode changed from disable to enable");
  		mUxt = mActiveUxt;
  		mActiveUxt.Activate_CALLSBACK ();
  		if(params.GetAppSessions ())
  			OnAppSessionsStateChanged (true);
  	}
  	else
  	{
  		OnAppSessionsStateChanged (false);
  		mDebugInfoMgr.AddDebugInfoLine ("UXT mode changed from enable to disable");
  		mActiveUxt.Deactivate ();
  		mUxt = mNoUxt;
  	}
  }
	
  private static String TConnTypeStr (TConnType connType)
  {
  	switch(connType)
  	{
  	case CNT_WIFI:
  		return "wi-fi";
  	case CNT_CELL:
  		return "cell";
  	case CNT_NONE:
  		return "none";
  	case CNT_WIMAX:
  		return "wimax";
		case CNT_LAN:
			return "lan";
  	default:
  		break;
  	}
  	// Types not listed above are shown with their enum name.
  	return "Unknown(" + connType + ")";
  }

  private static String TrafficType (TConnType connType, boolean isWeFiApp)
  {
  	if(isWeFiApp)
  		return "WeFi app";
  	return TConnTypeStr (connType);
  }

	@Override
	public void LocationMgr_OnLocationReportReceived (
			long time,
			double latitude,
			double longitude,
			int accuracyMeters,
			TLocationSource source, 
      boolean hasBearing, float bearing, 
      boolean hasSpeed, float speed, 
      boolean hasAltitude, double altitude)
	{
		// Saving and the per-connection updates run under one lock, so every measurement sees the
		// same location and timestamp.
		synchronized(this)
		{
  		SaveLocation(time, latitude, longitude, accuracyMeters, hasBearing, bearing, hasSpeed, speed, hasAltitude, altitude);
  		UpdateLocationAndDistanceForAllConnections ();
		}
	}
	
	private void UpdateLocationAndDistanceForAllConnections()
	{
		// Only these four types are tracked; CNT_NONE maps to the no-connection measurement.
		UpdateLocationAndDistanceForConnection(TConnType.CNT_NONE);
		UpdateLocationAndDistanceForConnection(TConnType.CNT_CELL);
		UpdateLocationAndDistanceForConnection(TConnType.CNT_WIFI);
		UpdateLocationAndDistanceForConnection(TConnType.CNT_WIMAX);
	}

	private void UpdateLocationAndDistanceForConnection (TConnType connType)
	{
		MsrBase msr;
		if(connType == TConnType.CNT_NONE)
			msr = mNoConnMeasurement;
		else
			msr = ConnMeasurementByConnType (connType);
		if(!InMeasurement(msr))
			return;
		UpdateLocation(msr);
		UpdateDistance(msr);
	}
	
	private void UpdateLocation(MsrBase msr)
	{
		LocationAndAccuracy loc = this.location;
		if(loc == null)
		{
			if(WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", new StringBuilder("No location yet. conn=").append(msr.MeasurementName ()));
			return;
		}
		LocationAndAccuracy msrLoc = msr.location;
		// 3456 marks a location without a real accuracy
		boolean hasAccuracy = loc.getAccuracy() != 3456;
		// Keep the first fix, then replace it only with a tighter one (smaller accuracy value)
		// that carries a real accuracy.
		if(msrLoc == null || (msrLoc.getAccuracy() > loc.getAccuracy() && hasAccuracy))
		{
			LocationAndAccuracy newLoc;
			synchronized(msr)
			{
			    newLoc = new LocationAndAccuracy (
			    		loc.getLat(),
			    		loc.getLongt(),
			    		loc.getAccuracy(),
			    		(int)(this.locationTimestamp - msr.crTmLcl),
			    		loc.hasBearing(),
			    		loc.getBearing(),
			    		loc.hasSpeed(),
			    		loc.getSpeed(),
			    		loc.hasAltitude(),
			    		loc.getAltitude());
			    msr.location = newLoc;
			}
			if(WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", new StringBuilder("Location: conn=").append(msr.MeasurementName ())
					.append(",lat=").append(newLoc.getLat())
					.append(",lng=").append(newLoc.getLongt())
					.append(",acc=").append(newLoc.getAccuracy())
					.append(",snc=").append(newLoc.getMsSinceStart())
					.append(",hasBearing=").append(newLoc.hasBearing())
					.append(",bearing=").append(newLoc.getBearing())
					.append(",hasSpeed=").append(newLoc.hasSpeed())
					.append(",speed=").append(newLoc.getSpeed())
					.append(",hasAlt=").append(newLoc.hasAltitude())
					.append(",alt=").append(newLoc.getAltitude()));
		}
		else
		{
			if(WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", new StringBuilder("Location unchanged, conn=").append(msr.MeasurementName ())
					.append(",notAccNoLocation=").append(hasAccuracy));
		}
	}
	
	private void UpdateDistance(MsrBase msr)
	{
		int distSegment = 0;
		LocationAndAccuracy currLoc = this.location;
		LocationAndAccuracy prevLoc = msr.locationForDistanceCalculation;
		// The reference point moves to the current fix even when the segment is zeroed, so the
		// next segment is measured from here.
		msr.locationForDistanceCalculation = currLoc;
		if(prevLoc != null)
		{
		  distSegment = (int)WfEarthUtils.DistanceInMeters(
				  prevLoc.getLat(),
				  prevLoc.getLongt(),
				  currLoc.getLat(),
				  currLoc.getLongt());
		  // Jumps within the combined accuracy radii count as no movement. With prev acc 30 and
		  // curr acc 20, a 45 m jump adds 0 and a 60 m jump adds 60.
		  if(distSegment <= prevLoc.getAccuracy() + currLoc.getAccuracy())
		  {
			  distSegment = 0; // we are within the radius of the old location.
		  }
		}
		int prevDist = msr.distance;
    msr.distance += distSegment;
    
    if(WfLog.mLevel >= 4)
    	WfLog.Debug("BehaviorMgr", new StringBuilder("Distance: conn=").append(msr.MeasurementName ())
    			.append(",prev-dist=").append(prevDist)
    			.append(",seg=").append(distSegment)
    			.append(",new-dist=").append(msr.distance)
    			.append(",").append(this.LocationAndAccuracyLog ("prev", prevLoc))
    			.append(",").append(this.LocationAndAccuracyLog ("curr", currLoc)));
	}
	
	private String LocationAndAccuracyLog(final String varname, LocationAndAccuracy loc)
	{
		StringBuilder ret = new StringBuilder ();
		if(loc != null)
		{
			ret.append (varname).append ("-lat=").append (loc.getLat ())
			      .append (",").append (varname).append ("-lng=").append (loc.getLongt ())
			      .append (",").append (varname).append ("-acc=").append (loc.getAccuracy ()) 
			      .append (",").append (varname).append ("-snc=").append (loc.getMsSinceStart ()) 
			      .append (",").append (varname).append ("-hasBear=").append (loc.hasBearing ()) 
			      .append (",").append (varname).append ("-bear=").append (loc.getBearing ()) 
			      .append (",").append (varname).append ("-hasSpd=").append (loc.hasSpeed ()) 
			      .append (",").append (varname).append ("-spd=").append (loc.getSpeed ()) 
			      .append (",").append (varname).append ("-hasAlt=").append (loc.hasAltitude ()) 
			      .append (",").append (varname).append ("-alt=").append (loc.getAltitude ());
		}
		else
			ret.append (varname).append ("=").append ("<null>");
		return ret.toString ();
	}
	
	private void SaveLocation(long time, double latitude, double longitude, int accuracyMeters,
			boolean hasBearing, float bearing, boolean hasSpeed, float speed, boolean hasAltitude, double altitude)
	{
		if(WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", new StringBuilder("SaveLocation:lat=").append(latitude).append(",lng=").append(longitude)
				.append(",acc=").append(accuracyMeters).append(",time=").append(time));
		// The offset is stored as 0 here; each measurement gets its own offset when the location
		// is copied in UpdateLocation.
		this.location = new LocationAndAccuracy (latitude, longitude, accuracyMeters, 0, hasBearing, bearing, hasSpeed, speed, hasAltitude, altitude);
		this.locationTimestamp = time;
	}		
	
	private String getCurrentPackageName ()
	{
	  return WfBehaveMeta.GetCurrnetPackage_CALLSBACK ().Name ();	
	}
	
	private long getCurrentPackageVersion ()
	{
	  return WfBehaveMeta.GetCurrnetPackage_CALLSBACK ().ApplicationVersion ().GetVersion ();	
	}

	@Override
	public void SetOsInfo (final OsInfoV10 osInfo)
	{
		SetOsInfoToSessions(osInfo);
	}
	
	@Override
  public void OnWefiEngTraffic (
  	TConnType connType,
    long rxByteCount,
    long txByteCount)
	{
		synchronized(this)
		{
			ConnMeasurement msr = ConnMeasurementByConnType(connType);
			// Connection types without a measurement get null here, and their traffic is dropped
			// with a warning.
			if(msr == null)
			{
				if(WfLog.mLevel >= 2)
					WfLog.Warn("BehaviorMgr", new StringBuilder("wefi eng traffic for unsupported connection, ignored: type=")
									.append(TConnTypeStr(connType)).append(", rx=").append(rxByteCount).append(", tx=").append(txByteCount));
				return;
			}
		  // Traffic that arrives outside an active measurement is discarded, not buffered.
		  if(!msr.InMeasurement ())
		  {
		  	if(WfLog.mLevel >= 4)
		  	  WfLog.Debug("BehaviorMgr", new StringBuilder("wefi eng traffic for inactive session, ignored: type=")
		  		            .append(TConnTypeStr(connType)).append(", rx=").append(rxByteCount).append(", tx=").append(txByteCount));
		    return; // ignore
		  }
		  msr.UpdateWefiEngTraffic(rxByteCount, txByteCount);
		}
	}
		
	@Override
  public void SetCreateExtraVirtualSessions (int createExtraVirtualSessionse)
	{
		// Only exactly 1 enables the option; any other value disables it.
		boolean value = createExtraVirtualSessionse == 1;
		synchronized(this)
		{
			mCreateExtraVirtualSessions = value;
		}
		if(WfLog.mLevel >= 4)
  		WfLog.Debug("BehaviorMgr", new StringBuilder("Create Extra Virtual Sessions, value=").append(mCreateExtraVirtualSessions));
	}

	@Override
  public void SetShortCellSessionDuration (int secondsDuration)
	{
		synchronized(this)
		{
			// Seconds to milliseconds, e.g. 15 gives 15000, the default.
			mMinCellSessionMilli = secondsDuration * 1000;
		}
		if(WfLog.mLevel >= 4)
  		WfLog.Debug("BehaviorMgr", new StringBuilder("Short Cell Session Duration, value=").append(mMinCellSessionMilli));
	}

// UXT interface
//--------------

  @Override
  public void SetAppCategories (Map<String, String> appCategoryList)
  {
  	mUxt.SetAppCategories (appCategoryList);
  }

  @Override
	public void UpdateCnc (long uxtNormTimer)
	{
		synchronized(this)
		{
		  mUxt.OnCncUpdate((int)uxtNormTimer);
		}
	}

  @Override
  public void UploadAllUxtFiles ()
  {
  	mUxt.UploadAllFiles ();
  }

  @Override
  public void LaunchUxtFileCreation ()
  {
  	mUxt.LaunchFileCreation_CALLSBACK (true, true);
  }

  @Override
	public void OnAppSessionsStateChanged (boolean enabled)
	{
		mUxt.OnAppSessionsStateChanged (enabled);
	}

  @Override
	public void OnProfileStatusChanged(final Bssid bss, TProfileStatus profileStatus)
	{
		// PFS_NO_PROFILE reports are ignored. Only the scan entry of the BSSID currently measured
		// over Wi-Fi is updated.
		if(profileStatus != TProfileStatus.PFS_NO_PROFILE)
		{
			boolean inWifiMeasurement = InWifiMeasurement ();
			if(WfLog.mLevel >= 4) 
				WfLog.Debug("BehaviorMgr", new StringBuilder("OnProfileStatusChanged: profile changed for current BSSID. ")
					.append("inWifiMeasure=").append(inWifiMeasurement).append(", isBssidNull=").append(bss==null));
			if(bss != null && inWifiMeasurement && bss.equals(this.mWiFiMeasurement.GetBssid()))
			{
				List<CnrScan> apList = this.mWiFiMeasurement.apList;
				if (apList != null)
				{
					for (int i = 0; i < apList.size(); i++)
					{
						CnrScan scanItem = apList.get(i);
						if (scanItem != null && bss.equals (WeFiHesConv.HessianToBssid(scanItem.getBssid())))
						{
							byte oldProfile = scanItem.getProfileStatus();
							int newProfile = profileStatus.FromEnumToInt();
							if (oldProfile != newProfile)
							{
								String bssidString = bss.toString();
								if(WfLog.mLevel >= 4) 
									WfLog.Debug("BehaviorMgr", new StringBuilder("OnProfileStatusChanged: profile changed for current BSSID. BSSID=").append(bssidString)
									  .append(", oldProfile=").append(oldProfile).append(", newProfile=").append(newProfile));
								scanItem.setProfileStatus ((byte)newProfile);
							}
							// Stops at the first matching entry, whether or not its status
							// changed.
							return;
						}
					}
				}					
			}
		}
	}

  
  @Override
	public void NotifyCaptiveDetected (TWeFiOpnBypassStatus wefiOpnBypassStatus)
	{
  	if(InWifiMeasurement ())
  	{
  		// Only an undetermined internet state is overwritten; a state that is already known stays
  		// as it is.
  		if(mWiFiMeasurement.inetState() == TInetState.INS_UNKNOWN.FromEnumToInt())
  		{
  			HandleInternetConnectionState(false, false, true, wefiOpnBypassStatus, TServiceDetectorResult.WF_SERVICE_NO_INTERNET);
  		}
  	}		
	}
	
  private int BatteryOptOutEvent()
  {
    synchronized(this)
    {
	  		// The same local time is used to build the event and to store it.
	  		long localTime = WeFiTimeType.localTimeInMillis();
	  		InitEvent (localTime, WeFiTimeType.utcTimeInMillis(), TRecType.RTP_SETTING_CHANGED);
	  		mEvent.intParam1 = SingleServiceContext.getInstance().isIgnoringBatteryOptimizations();
	  		return StoreEvent(localTime);
    }
  }

  // a change of more than 10 minutes, in either direction
  private boolean BigTimeGapChange (long gapChangeMs)
  {
  	// The bound is strict: -700000 ms counts as big, exactly 600000 does not.
  	return (gapChangeMs < 0L ? -gapChangeMs : gapChangeMs) > 600000L;
  }

  private void HandlTagReport (String tag, long timestamp)
  {
  }

  private int Handle (final ConnectionFailure notif)
  {
  	return 0;
  }

  private void HandleCellInWeFiStart (final WeFiStart notif, TUxtAction uxtAction)
  {
  }

  private void HandleWimaxInWeFiStart (final WeFiStart notif, TUxtAction uxtAction)
  {
  }

  private boolean IsValidTraffic (long rx, long tx)
  {
  	// Zero counts are valid; only negative rx or tx is rejected.
  	return rx >= 0L && tx >= 0L;
  }

  private static String S (final String v)
  {
    return (v == null ? "null" : v);
  }
  
	private int SetBit (int bit, int org)
	{
		final int BASE = 1;
		// Example: bit 3 on 1 gives 9. Java masks the shift count to 5 bits, so bit 32 sets bit 0.
		return (org | (BASE << bit));
	}

  @Override
  public void SystemStateMgr_OnBatteryChargeRate (int percent)
  {
  }

  @Override
  public void SystemStateMgr_OnMobileHotspotState (TMobileHotspotState value)
  {
  }

  @Override
  public void SystemStateMgr_OnNewPowerSupply (TPowerSupply value)
  {
  }

  @Override
  public void SystemStateMgr_OnNewScreenLock (TScreenLock value)
  {
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
  {
  	// The cast is unchecked, so any Throwable passes through unchanged. Callers can write "throw
  	// rethrow(t)" so the flow visibly ends there; the method never returns.
  	throw (T) thrown;
  }
	
	private enum TUxtAction {UXT_DONT, UXT_DO};
}
