package com.bratenor.behave;

import android.util.Log;

import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.notif.CnrEventInternetVerificationResult;
import com.bratenor.behave.notif.SimpleEvent;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.lang.WfStringUtils;

import dtct.InetStateHistory;
import java.util.ArrayList;
import uxt.WfUxtItf;
import wefi.cl.OsInfoV10;
import wefi.cl.OsVersion;

/**
 * Records measurements and events into storage and keeps the Internet state of the current Wi-Fi
 * measurement up to date.
 */
class BehaviorMgr implements
		BehaviorMgrInternalItf,
		WfSystemStateMgrObserverItf,
		WfTimePollingThreadObserverItf,
		WfAsyncItf,
		WfLocationMgrObserverItf
{
	private WfStorageMgr                        mStorageMgr = null;

	private WifiMeasurement                     mWiFiMeasurement = null;
	private CellMeasurement                     mCellMeasurement = null;
	private WimaxMeasurement                    mWimaxMeasurement = null;
	private NoConnMeasurement                   mNoConnMeasurement = null;
	private NoRunningMeasurement 				mNoRunningWifi = null;
	private NoRunningMeasurement 				mNoRunningCell = null;
	private Event								mEvent = null;
	private WfDebugInfoItf						mDebugInfoMgr;
	private PendingItems				        mPendingItems = null;
	private boolean								mSendingReport = false;
	private WfUxtItf							mUxt;
	
	private String								mStorageDir = WfStringUtils.NullString();

  /**
   * All six measurements share one OsVersion instance and must exist before this is called; mEvent
   * is not given it.
   */
  private void SetOsInfoToSessions(final OsInfoV10 osInfo)
  {
    final int major = osInfo.getOsMaj();
    final int minor = osInfo.getOsMin();
    final int build = osInfo.getOsBuild();
    final OsVersion osVer = new OsVersion(major, minor, build);

    mWiFiMeasurement.osVersion=osVer;
    mCellMeasurement.osVersion=osVer;
    mWimaxMeasurement.osVersion=osVer;
    mNoConnMeasurement.osVersion=osVer;
    mNoRunningWifi.osVersion=osVer;
    mNoRunningCell.osVersion=osVer;
  }

	/**
	 * No separator is inserted, so mStorageDir must already end with one.
	 */
	private String             BuildFileName(final String file) { return mStorageDir + file; }
	
	private void StorePendingItems()
	{
		// The result is ignored. The purge and flag reset below run even after a failed save, so
		// pending items not yet saved are discarded.
		DoStorePendingItems();
		// cleanup:
		mPendingItems.PurgeData();
		mSendingReport = false;
	}

	/**
	 * Saves pending items in a fixed order: Wi-Fi, cell, WiMAX, no-connection, then events. It
	 * returns the first non-zero result from the storage manager. Items after a failure are not
	 * attempted, and those before it stay saved. 0 means all were saved, including when every list
	 * is empty.
	 */
	private int  DoStorePendingItems()
	{
		WifiMeasurement     WiFiMeasurement;
		Event				WfEvent;

		final ArrayList<WifiMeasurement> WiFiMeasurementArr = mPendingItems.GetWiFiMeasurements();
		for (int i=0; i<WiFiMeasurementArr.size(); i++)
		{
	   		WiFiMeasurement = WiFiMeasurementArr.get(i);
	   		
	   		// Pending Wi-Fi and cell measurements are saved with DSR_NO_REASON.
	   		final int tres = mStorageMgr.SaveMeasure(WiFiMeasurement, TDisconnectReason.DSR_NO_REASON);
	   		if (tres != 0)
	   		{
	   			final StringBuilder sb = new StringBuilder();
	   			sb.append("Failed to save a pending Wi-Fi measurement: ");
	   			sb.append(tres);
	   			mDebugInfoMgr.AddDebugInfoLine(sb.toString());
	   			
	    		if (WfLog.mLevel >= 1)
	    			WfLog.Err("BehaviorMgr", sb.toString());
	   			return tres;
	   		}
		}

		final ArrayList<CellMeasurement> CellMeasurementArr = mPendingItems.GetCellMeasurements();
		for (int i=0; i<CellMeasurementArr.size(); i++)
		{
			CellMeasurement tmp = CellMeasurementArr.get(i);
   		    final int tres = mStorageMgr.SaveMeasure(tmp, TDisconnectReason.DSR_NO_REASON);
	   		if (tres != 0)
	   		{
	   			final StringBuilder sb = new StringBuilder();
	   			sb.append("Failed to save a pending cell measurement: ");
	   			sb.append(tres);
	   			mDebugInfoMgr.AddDebugInfoLine(sb.toString());
	   			
	    		if (WfLog.mLevel >= 1)
	    			WfLog.Err("BehaviorMgr", sb.toString());
	    		
	   			return tres;
	   		}
		}

		final ArrayList<WimaxMeasurement> WimaxMeasurementArr = mPendingItems.GetWimaxMeasurements();
		for (int i=0; i<WimaxMeasurementArr.size(); i++)
		{
			WimaxMeasurement tmp = WimaxMeasurementArr.get(i);
   		    final int tres = mStorageMgr.SaveMeasure(tmp);
	   		if (tres != 0)
	   		{
	   			final StringBuilder sb = new StringBuilder();
	   			sb.append("Failed to save a pending WiMAX measurement: ");
	   			sb.append(tres);
	   			mDebugInfoMgr.AddDebugInfoLine(sb.toString());
	   			
	    		if (WfLog.mLevel >= 1)
	    			WfLog.Err("BehaviorMgr", sb.toString());
	   			return tres;
	   		}
		}

		final ArrayList<NoConnMeasurement> NoConnMeasurementArr = mPendingItems.GetNoConnMeasurements();
		for (int i=0; i<NoConnMeasurementArr.size(); i++)
		{
			NoConnMeasurement tmp = NoConnMeasurementArr.get(i);
   		    final int tres = mStorageMgr.SaveMeasure(tmp);
	   		if (tres != 0)
	   		{
	   			final StringBuilder sb = new StringBuilder();
	   			sb.append("Failed to save a pending non-conn measurement: ");
	   			sb.append(tres);
	   			mDebugInfoMgr.AddDebugInfoLine(sb.toString());
	   			
	    		if (WfLog.mLevel >= 1)
	    			WfLog.Err("BehaviorMgr", sb.toString());
	   			return tres;
	   		}
		}
		
		final ArrayList<Event> EventArr = mPendingItems.GetEvents();
		for (int i=0; i<EventArr.size(); i++)
		{
			WfEvent = EventArr.get(i);
   		    final int tres = mStorageMgr.SaveMeasure(WfEvent);
	   		if (tres != 0)
	   		{
	   			final StringBuilder sb = new StringBuilder();
	   			sb.append("Failed to save a pending measurement: ");
	   			sb.append(tres);
	   			mDebugInfoMgr.AddDebugInfoLine(sb.toString());
	   			
	    		if (WfLog.mLevel >= 1)
	    			WfLog.Err("BehaviorMgr", sb.toString());
	   			
	   			return tres;
	   		}
		}
		
		return 0;
	}

	private int                 Handle(final SimpleEvent Event)
	{
		if (WfLog.mLevel >= 4)
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("SimpleEvent: recType=");
			sb.append(TRecType2String(Event.RecType()));
			WfLog.Debug("BehaviorMgr", sb);
		}
		// mEvent is shared. The lock keeps InitEvent, the field fill and StoreEvent together so
		// another event cannot interleave.
		synchronized (this)
		{
			InitEvent(Event, Event.RecType());
			mEvent.intParam1 = Event.IntParam1();
			mEvent.failReason = Event.FailReason();
			return StoreEvent(Event);
		}
	}
	private int                 Handle(final CnrEventInternetVerificationResult notif)
	{
		
		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug("BehaviorMgr", CnrEventLog(notif));
		}

		return HandleInternetVerificationResult(notif);
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	// The following  methods handling Connnectivity Monitoring Notifications (CnrEvents)
	////////////////////////////////////////////////////////////////////////////////////////////

	private int                 HandleInternetVerificationResult(final CnrEventInternetVerificationResult notif) {
		final boolean notifHasInternet = notif.HasInternet();
		final boolean notifIsCaptive = notif.IsCaptive();
		final TWeFiOpnBypassStatus notifWeFiOpnBypassStatus = notif.GetWeFiOpnBypassStatus();
		final TServiceDetectorResult notifServiceDetectorResult = notif.GetServiceDetectorResult();


		// Either source reporting Internet counts, so the failure handler below runs only when
		// both say no.
		final boolean hasInternet = notifHasInternet || notifServiceDetectorResult.hasInternet();
		Log.d("BehaviorMgr", "BehaviorMgr.HandleInternetVerificationResult Start "
				+ "notif.HasInternet="+ notif.HasInternet()
				+ ", notif.IsCaptive="+ notif.IsCaptive()
				+ ", notif.GetWeFiOpnBypassStatus=" + notif.GetWeFiOpnBypassStatus()
				+ ", notif.GetServiceDetectorResult=" + notif.GetServiceDetectorResult()
				+ ", WiFiMeasurement.inetState=" + (int) mWiFiMeasurement.inetState());

		
		if (WfLog.mLevel >= 4)
		{
			final StringBuilder sb = new StringBuilder();
			
			sb.append("BehaviorMgr.HandleInternetVerificationResult Start ");
			sb.append("notif.HasInternet="); 				sb.append(notif.HasInternet());
			sb.append(", notif.IsCaptive="); 				sb.append(notif.IsCaptive());
			sb.append(", notif.GetWeFiOpnBypassStatus="); 	sb.append(notif.GetWeFiOpnBypassStatus());
			sb.append(", notif.GetServiceDetectorResult="); sb.append(notif.GetServiceDetectorResult());
			sb.append(", WiFiMeasurement.inetState="); 		sb.append(mWiFiMeasurement.inetState());
					
			WfLog.Debug("BehaviorMgr", sb);
		}

		// Holding the lock across the bypass handling and HandleInternetConnectionState keeps the
		// read, decide and write of the Wi-Fi state together against other synchronized methods.
		synchronized (this)
		{
			if (!hasInternet)
			{
				HandleInternetVerificationFailure(notif);
			}
			
			mUxt.OnInternetResult(notif.GetSsid(), notif.GetBssid(), hasInternet, notif.Duration(), notif.LocalTimeMsSince1970());

			// These flags are read before the bypass block may change the state, so the
			// hadInternet passed on at the end reflects the state before this notification.
			final boolean isInetStateUnknown      = mWiFiMeasurement.inetState() == TInetState.INS_UNKNOWN.FromEnumToInt();
			final boolean isInetStateInteneAvaillable = TInetState.hasInternet(mWiFiMeasurement.inetState());
			// Every stored state except unknown, plain available and unavailable-no-captive counts
			// as a captive state here.
			final boolean isInetStateValidCaptiveState = (mWiFiMeasurement.inetState() != TInetState.INS_UNKNOWN.FromEnumToInt() &&
														   mWiFiMeasurement.inetState() != TInetState.INS_INET_AVAILABLE.FromEnumToInt() &&
														   mWiFiMeasurement.inetState() != TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE.FromEnumToInt());
			
			// A bypass is recognised only on a transition: a captive signal from the notification
			// or the stored state, a known stored state without Internet, and Internet now.
			if ((notifIsCaptive || isInetStateValidCaptiveState) &&
				!isInetStateUnknown &&
				!isInetStateInteneAvaillable &&
				hasInternet)
			{
	        	TDisconnectReason disconnectReason = TDisconnectReason.DSR_UNKNOWN;
	        	switch(notifWeFiOpnBypassStatus)
	        	{
					case OBS_USER:
						disconnectReason = TDisconnectReason.DSR_WIFI_CAPTIVE_BYPASS_BY_USER;
						break;
					// A WeFi-reported bypass counts only when the stored state is
					// INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI. Otherwise the reason stays DSR_UNKNOWN
					// and no virtual session is performed.
					case OBS_WEFI_REPORTED:
						if (mWiFiMeasurement.inetState() == TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI.FromEnumToInt())
							disconnectReason = TDisconnectReason.DSR_WIFI_CAPTIVE_BYPASS_BY_WEFI;
						break;
					case OBS_NONE:
					case OBS_WEFI:
						disconnectReason = TDisconnectReason.DSR_WIFI_CAPTIVE_BYPASS_BY_WEFI;
						break;
					default:
						break;
	        	}
	        	
	        	if (disconnectReason != TDisconnectReason.DSR_UNKNOWN)
	        	{
					// A user bypass after a failed WeFi login is kept as its own state.
					TInetState newState = TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BYPASS;

		        	if (mWiFiMeasurement.inetState() == TInetState.INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED.FromEnumToInt())
						newState = TInetState.INS_INET_UNAVAILABLE_CAPTIVE_USER_BYPASS_WEFI_FAILED;

					long disconnectLocalTime = notif.LocalTimeMsSince1970();

		        	Log.d("BehaviorMgr", "HandleInternetVerificationResult. calling validateNewState");
		        	final TInetState validatedState = validateNewState(
							mWiFiMeasurement.inetState(),
							newState,
							mWiFiMeasurement.GetSsidString());

					if (WfLog.mLevel >= 4)
					{
						final StringBuilder sb = new StringBuilder();
						
						sb.append("BehaviorMgr.HandleInternetVerificationResult: **PerformVirtualSession** ");
						sb.append("parentConnId="); sb.append(mWiFiMeasurement.parentConnId);
						sb.append(", InetStateTmp="); sb.append(WfEnumToString.InetStateStr(newState));
						sb.append(", InetStateFinal="); sb.append(WfEnumToString.InetStateStr(validatedState));
						sb.append(", disconnectReason="); sb.append(WfEnumToString.DisconnectReasonStr(disconnectReason));

						WfLog.Debug("BehaviorMgr", sb);
					}

		        	// The new state is stored before the virtual disconnection and reconnection
		        	// are performed.
		        	mWiFiMeasurement.setInetState(validatedState, mWiFiMeasurement.GetSsidString());
	
		        	PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(disconnectLocalTime, disconnectReason);
	        	}
			}
			
			return HandleInternetConnectionState(hasInternet,
								     			 isInetStateInteneAvaillable,
								     			 notifIsCaptive,
									     		 notifWeFiOpnBypassStatus,
									     		 notifServiceDetectorResult);
		}
	}


	/**
	 * Decides which state is actually stored, given the stored byte and a proposed state. A known
	 * non-captive old state is kept over a proposed user or plain captive state. From an unknown
	 * old state, those proposals become plain available or unavailable-no-captive.
	 */
	private static TInetState validateNewState(final byte oldStateByte, final TInetState newStateByte, final String ssid){
		final TInetState newState = newStateByte;
		TInetState oldState = TInetState.INS_UNKNOWN;
		try{
			oldState = TInetState.FromIntToEnum(oldStateByte);
			Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+" oldState: "+oldState+" newState: "+newState);

		}catch(Throwable t){
			WfLog.Err("BehaviorMgr", "ERROR converting "+oldStateByte+" to TInetState Msg="+t.toString());
		}
		// Because && binds tighter than ||, this branch runs when the old state is captive and
		// known, or when the new state is neither INS_INET_AVAILABLE_CAPTIVE_BY_USER nor
		// INS_INET_UNAVAILABLE_CAPTIVE. Only those two proposals can reach the else branch, and
		// only when the old state is non-captive or unknown.
		if(oldState.isCaptive() && oldState!=TInetState.INS_UNKNOWN ||
				(newState!=TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_USER &&
				newState!=TInetState.INS_INET_UNAVAILABLE_CAPTIVE)){
			Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+" newState: "+newState);
			// INS_INET_AVAILABLE_CAPTIVE_BY_WEFI is never replaced here, and an INS_UNKNOWN
			// proposal never overwrites the stored state.
			if(oldState==TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI || newState==TInetState.INS_UNKNOWN){
				Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+" returning: "+oldState);
				return oldState;
			}else{
				Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+" returning: "+newState);
				return newState;
			}
		}else{
			if(oldState==TInetState.INS_UNKNOWN){
				if(newState.hasInternet()){ // no way to tell if captive Portal or not, so just assume no captive portal
					Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+"  returning: "+TInetState.INS_INET_AVAILABLE);
					return TInetState.INS_INET_AVAILABLE;
				}else{
					Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+"  returning: "+TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE);
					return TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE; 
				}
			}else {
				Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+"  returning: "+oldState);
				return oldState;
			}
		}
	}
	private int                 HandleInternetConnectionState(
			boolean hasInternet,
			final boolean hadInternet,
			final boolean isCaptive,
			final TWeFiOpnBypassStatus wefiOpnBypassStarted,
			final TServiceDetectorResult serviceDetectorResult) 
	{
		if (WfLog.mLevel >= 4)
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("BehaviorMgr.HandleInternetConnectionState Start ");
			sb.append("hasInternet=");
			sb.append(hasInternet);
			sb.append(", hadInternet=");
			sb.append(hadInternet);
			sb.append(", isCaptive=");
			sb.append(isCaptive);
			sb.append(", wefiOpnBypassStarted=");
			sb.append(wefiOpnBypassStarted);
			sb.append(", serviceDetectorResult=");
			sb.append(serviceDetectorResult);
			sb.append(", WiFiMeasurement.inetState=");
			sb.append(mWiFiMeasurement.inetState());
			WfLog.Debug("BehaviorMgr", sb);
		}

		Log.d("BehaviorMgr", "HandleInternetConnectionState. ssid= "+mWiFiMeasurement.GetSsidString()+", hasInternet="+hasInternet+", hadInternet="+hadInternet+", isCaptive="+isCaptive+", wefiOpnBypassStarted="+wefiOpnBypassStarted+", serviceDetectorResult="+serviceDetectorResult+", WiFiMeasurement.inetState="+(int) mWiFiMeasurement.inetState());

		// Nothing is stored while no Wi-Fi measurement is active; -1041 goes back to the caller.
		if (!InWifiMeasurement())
		{
			WfLog.Err("BehaviorMgr", "BehaviorMgr.HandleInternetConnectionState: ERROR! Not in WiFi Measurement, aborting.");
			return -1041;
		}
		
		TInetState eInetStateToSet = TInetState.INS_UNKNOWN;
		// This detector result wins over every other input, including the notification's own
		// flags.
		if (serviceDetectorResult == TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI)
		{
			eInetStateToSet = TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI;
		}
		else
		{
			// Repeated here so the method does not depend on the caller having combined the two.
			hasInternet = hasInternet || serviceDetectorResult.hasInternet();

			final boolean wasBypassedByWeFi = (wefiOpnBypassStarted == TWeFiOpnBypassStatus.OBS_WEFI ||
					 				  	 	   wefiOpnBypassStarted == TWeFiOpnBypassStatus.OBS_WEFI_REPORTED);

			if (hasInternet) // Internet is available!
			{
				// When hadInternet is true, the captive flag and bypass status are not looked at.
				// A captive-by-WeFi or by-user state is proposed only on the change into Internet.
				if (!hadInternet) // State has changed
				{
					// Set mode 'Internet Available'
					// Either normal Internet connection or through captive portal: 
					if (isCaptive && (wefiOpnBypassStarted != TWeFiOpnBypassStatus.OBS_NONE))
					{
						// Through captive portal: 
						if (wasBypassedByWeFi)
							eInetStateToSet = TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI;
						else
							eInetStateToSet = TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_USER;
					}
					else
					{
						eInetStateToSet = TInetState.INS_INET_AVAILABLE; // Internet Available!
					}
				}
				else
				{
					// No change in Internet Availability status, the record is updated anyway:
					eInetStateToSet = TInetState.INS_INET_AVAILABLE;
				}
			}
			else // No Internet, set mode 'Internet Unavailable'
			{
				// Set mode 'Internet Unavailable':
				switch (serviceDetectorResult)
				{
					case WF_SERVICE_NO_INTERNET:
						eInetStateToSet = TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE;
						break;
					case WF_SERVICE_CAPTIVE:
						eInetStateToSet = TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI;
						break;
					case WF_SERVICE_INTERNET:
						eInetStateToSet = TInetState.INS_INET_AVAILABLE ;
						break;


					case WF_SERVICE_CAPTIVE_AUTO_LOGIN_FAILED:
					case WF_SERVICE_WISPR_NEED_CREDENTIALS:
					case WF_SERVICE_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN:
					case WF_SERVICE_WISPR_LOGIN_REJECTED:
					case WF_SERVICE_WISPR_SERVER_ERROR:
					case WF_SERVICE_CANCELED:
					case WF_SERVICE_UNKNOWN:
					case WF_SERVICE_TIMEOUT:
						eInetStateToSet = TInetState.INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED;
						break;
					case WF_SERVICE_NO_INTERNET_CAPTIVE_BYPASSED_BY_WEFI:
						eInetStateToSet = TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI;
						break;
					default:
						break;
				}

				// This overrides the switch above in most cases. Without a captive portal the
				// result is always INS_INET_UNAVAILABLE_NO_CAPTIVE, and after a WeFi bypass only
				// WF_SERVICE_NO_INTERNET is told apart. The switch result survives only for a
				// captive portal not bypassed by WeFi while the stored state is already
				// CAPTIVE_WEFI_FAILED or CAPTIVE_BY_WEFI.
				if (isCaptive)
				{
					if (wasBypassedByWeFi)
					{
						// Captive was bypassed by WeFi:
						if (serviceDetectorResult == TServiceDetectorResult.WF_SERVICE_NO_INTERNET)
							eInetStateToSet = TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI;
						else
							eInetStateToSet = TInetState.INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED;
					}
					else
					{
						// No Internet, keep a WeFi captive state if one is already set:
						if(mWiFiMeasurement.inetState() != TInetState.INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED.FromEnumToInt() &&
						   mWiFiMeasurement.inetState()!= TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI.FromEnumToInt())
							eInetStateToSet = TInetState.INS_INET_UNAVAILABLE_CAPTIVE;
					}
				}
				else // No Captive Portal:
				{
					eInetStateToSet = TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE;
				}
			}
		}
		
		// Keeps the proposal from before validation so the logs can show both.
		final TInetState eCurretninetStateToSet = eInetStateToSet;  
		Log.d("BehaviorMgr", "HandleInternetConnectionState. calling validateNewState for ssid: "+mWiFiMeasurement.GetSsid()+" state"+eInetStateToSet+" oldStateByte: "+(int) mWiFiMeasurement.inetState()); 
		eInetStateToSet = validateNewState(
				mWiFiMeasurement.inetState(),
				eInetStateToSet,
				mWiFiMeasurement.GetSsidString());

		if (WfLog.mLevel >= 4)
		{
			final StringBuilder sb = new StringBuilder();
			
			sb.append("BehaviorMgr.HandleInternetConnectionState END ");
			sb.append("connectionId="); sb.append(mWiFiMeasurement.connectionId);
			sb.append(", parentConnId="); sb.append(mWiFiMeasurement.parentConnId);
			sb.append(", SSID="); sb.append(mWiFiMeasurement.GetSsidString());
			sb.append(", OldInetState="); sb.append(WfEnumToString.InetStateStr(mWiFiMeasurement.inetState()));
			sb.append(", TmpInetState="); sb.append(WfEnumToString.InetStateStr(eCurretninetStateToSet));
			sb.append(", NewInetState="); sb.append(WfEnumToString.InetStateStr(eInetStateToSet));
			sb.append(", hasInternet="); sb.append(hasInternet);
			sb.append(", isCaptive="); sb.append(isCaptive);
			sb.append(", wefiOpnBypassStarted="); sb.append(wefiOpnBypassStarted);
			sb.append(", serviceDetectorResult="); sb.append(serviceDetectorResult);
	
			WfLog.Debug("BehaviorMgr", sb);
		}

		Log.e("BehaviorMgr", "BehaviorMgr.HandleInternetConnectionState END "+
				"connectionId="+ mWiFiMeasurement.connectionId+
				", parentConnId="+ mWiFiMeasurement.parentConnId+
				", SSID="+ mWiFiMeasurement.GetSsidString()+
				", OldInetState="+ WfEnumToString.InetStateStr(mWiFiMeasurement.inetState() ) +
				", TmpInetState="+ WfEnumToString.InetStateStr(eCurretninetStateToSet) +
				", NewInetState="+ WfEnumToString.InetStateStr(eInetStateToSet) +
				", hasInternet="+ hasInternet+
				", isCaptive="+ isCaptive+
				", wefiOpnBypassStarted="+ wefiOpnBypassStarted+
				", serviceDetectorResult="+ serviceDetectorResult);

		Log.d("BehaviorMgr", "HandleInternetConnectionState. calling setInetState for ssid: "+mWiFiMeasurement.GetSsid()+" newState"+eInetStateToSet);
		mWiFiMeasurement.setInetState(eInetStateToSet,mWiFiMeasurement.GetSsidString());
		// The history is keyed by the SSID string and gets the validated state, the same value
		// just stored.
		InetStateHistory.INSTANCE.recordInetState(mWiFiMeasurement.GetSsidString(), eInetStateToSet);

		Log.d("BehaviorMgr", "HandleInternetConnectionState. inetState for ssid: "+mWiFiMeasurement.GetSsid()+" is now "+eInetStateToSet);
		return 0;
	}




}
