package com.bratenor.behave;

import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.notif.ApStart;
import com.bratenor.behave.notif.ApplicationChange;
import com.bratenor.behave.notif.Bandwidth;
import com.bratenor.behave.notif.BarPressure;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.behave.notif.BgFetch;
import com.bratenor.behave.notif.CallState;
import com.bratenor.behave.notif.CellAroundChanged;
import com.bratenor.behave.notif.CellDataAvailableChanged;
import com.bratenor.behave.notif.CellIdChanged;
import com.bratenor.behave.notif.CellNetworkConnected;
import com.bratenor.behave.notif.CellNetworkDecidedByWeFi;
import com.bratenor.behave.notif.CellNetworkDisconnected;
import com.bratenor.behave.notif.CellProviderChanged;
import com.bratenor.behave.notif.CellRssiChanged;
import com.bratenor.behave.notif.CellTechChanged;
import com.bratenor.behave.notif.CnrChange;
import com.bratenor.behave.notif.CnrEventInternetVerificationResult;
import com.bratenor.behave.notif.CnuChange;
import com.bratenor.behave.notif.ConnectedDevices;
import com.bratenor.behave.notif.ConnectedPeersNotif;
import com.bratenor.behave.notif.ConnectionFailure;
import com.bratenor.behave.notif.CustomCounterOperation;
import com.bratenor.behave.notif.FavoriteSpotPopup;
import com.bratenor.behave.notif.ForegroundApplication;
import com.bratenor.behave.notif.Latency;
import com.bratenor.behave.notif.LocChange;
import com.bratenor.behave.notif.MotionType;
import com.bratenor.behave.notif.NotificationClicked;
import com.bratenor.behave.notif.OpnConnectFailed;
import com.bratenor.behave.notif.OpnLoginSuccessful;
import com.bratenor.behave.notif.ProfileChange;
import com.bratenor.behave.notif.ScanReceived;
import com.bratenor.behave.notif.ServerTalkStatus;
import com.bratenor.behave.notif.SimpleEvent;
import com.bratenor.behave.notif.SyncTime;
import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TVisibilityState;
import com.bratenor.behave.notif.TagReportNotif;
import com.bratenor.behave.notif.TopologySucceeded;
import com.bratenor.behave.notif.TrafficApplications;
import com.bratenor.behave.notif.TrafficCell;
import com.bratenor.behave.notif.TrafficLimitExceeded;
import com.bratenor.behave.notif.TrafficWiFi;
import com.bratenor.behave.notif.TrafficWimax;
import com.bratenor.behave.notif.UgmSelection;
import com.bratenor.behave.notif.UxtMeasurementsDeleted;
import com.bratenor.behave.notif.VisibilityChanged;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOff;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOn;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.behave.notif.WeFiPremiumLoginFailure;
import com.bratenor.behave.notif.WeFiPremiumLoginSuccess;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.notif.WeFiStartsConnecting;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.behave.notif.WifiConnectPhase;
import com.bratenor.behave.notif.WifiRssiChanged;
import com.bratenor.behave.notif.WimaxNetworkConnected;
import com.bratenor.behave.notif.WimaxNetworkDisconnected;
import com.bratenor.behave.notif.WimaxRssiChanged;
import com.bratenor.behave.sample.WfSampleList;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TWifiConnectPhase;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import java.util.ArrayList;
import java.util.Map;

import opa.traffic.WfOpaTrafficAccumulator;
import uxt.WfNoUxt;
import uxt.WfUxt;
import uxt.WfUxtItf;
import wefi.cl.LocationAndAccuracy;

/**
 * Behavior manager: receives notifications through Notify and also acts as observer for system
 * state, time polling and location updates. Instances come only from Create, which runs Construct
 * after the constructor.
 */
class BehaviorMgr implements BehaviorMgrInternalItf,WfSystemStateMgrObserverItf,
                                    WfTimePollingThreadObserverItf,WfAsyncItf,
                                    WfLocationMgrObserverItf
{   
	final private static int     ACCURACY_NO_LOCATION_VALUE = 3456;
	/**
	 * 10 * 60 * 1000 = 600,000 ms, i.e. ten minutes.
	 */
	final private static long    BIG_TIME_CHANGE_MS = 10 * 60 * 1000;
	final private static String  CLOSED_FILES_DIR = "behaveclosed";
	final private static int     DEFAULT_MAX_ITEMS = 3000;
	final private static int     DEFAULT_ALMOST_FULL_PERCENT = 80;
	/**
	 * 15 * 1000 = 15,000 ms, the default lower bound on session length.
	 */
	final private static long    DEFAULT_MIN_SESSION_MILLI = 15*1000;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	final private static long    DEFAULT_MAX_SESSION_MILLI = 60*60*1000;
	final private static int     DEFAULT_OPN_NETWORK_ID = -1;
	final private static long    MAX_IGNORABLE_NO_RUNNING_DURATION_MILLI = 60 * 1000;
	final private static long    MAX_INTERVAL_BETWEEN_WIFI_SCAN_AND_STATE_UPDATES = 30 * 1000;
	final private static String  MEASUREMENT_CONCLUSION_IGNORED = "Ignored";
	final private static String  MEASUREMENT_CONCLUSION_OK = "Concluded";
	final private static long    MIN_LOST_TRAFFIC_TO_REPORT = 1000000;
	/**
	 * 5 * 60 * 1000 = 300,000 ms, five minutes.
	 */
	final private static long    MIN_SESSION_DURATION_FOR_WEFI_TRAFFIC_CHECK_MILLI = 5 * 60 * 1000;
	final private static long    NO_CONNECTION_TIMESTAMP_INTERVAL = 60 * 1000;
	final private static long    NO_CONN_CELL_AROUND_UPDATE_AFTER_SESSION_START_INTERVAL = 10 * 1000;
	/**
	 * 33 * 1000 = 33,000 ms after the session starts.
	 */
	final private static long    NO_CONN_CELL_DATA_UPDATE_AFTER_SESSION_START_INTERVAL = 33 * 1000;
	final private static String  PARAMS_FILE = "behave_params.bin";
	final private static String  STORAGE_FILE = "behave_storage.bin";
	/**
	 * Declared int; 2 * 60 * 1000 = 120,000 fits easily.
	 */
	final private static int     WIFI_AROUND_MIN_MILLI = 2 * 60 * 1000;
	final private static boolean TRAFFIC_FROM_ANY_CONNECTION = true;
	final private static long    TRAFFIC_INTENSIVE_PERSIST_DURATION_MILLI = 60 * 1000;
	final private static long    TRAFFIC_INTENSIVE_SAVING_INTERVAL_MILLI = 10 * 1000;
	final private static long    TRAFFIC_SAVING_INTERVAL_MILLI = 60 * 1000;
	final private static String  module = "BehaviorMgr";

	private LocationAndAccuracy location;
	private long locationTimestamp;
	private WfUxt mActiveUxt;
	private long mBestGradeCnrInPreviouslySentApList;
	private AccessPointItf mConnectPhaseAp;
	private WfDebugInfoItf mDebugInfoMgr;
	private IncompleteMeasurements mIncompleteMeasurements;
	private long mLastTrafficSaveTimeMilli;
	private WfNoUxt mNoUxt;
	private WfOpaTrafficAccumulator mOpaAppsTraffic;
	private LayerTwoConn.SenselessTraffic mSenselessTrafficData;
	private WfSampleList mTrafficSampleList;
	private Map<Bssid, Integer> mUnreportedNumConnFailures;
	private Map<Bssid, Integer> mUnreportedNumInetFailures;
	private WfUxtItf mUxt;
	private long mWeFiOwnTrafficCurrConnectionId;
	private long mWeFiOwnTrafficPrevConnectionId;
	private boolean mWefiTrafficExceedingConnectionTrafficAlreadyReported;

	private boolean mActivated = false;
	private boolean mEnabledLocally = true;
    private int     mMaxItems          = DEFAULT_MAX_ITEMS;
    private int     mAlmostFullPercent = DEFAULT_ALMOST_FULL_PERCENT;
    private long    mWefiVersion = 0;
	/**
	 * Starts off until the first card state update arrives.
	 */
	private TWiFiCardState mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
    private long mWiFiCardStateChangeLocalTime;
    private long    mMaxSessionMilli   = DEFAULT_MAX_SESSION_MILLI;    
    private long    mMinCellSessionMilli   = DEFAULT_MIN_SESSION_MILLI;
    private long    mMinNoConnSessionMilli = DEFAULT_MIN_SESSION_MILLI;
	/**
	 * Starts off until the first screen state update arrives.
	 */
	private TScreenState mScreenState = TScreenState.SST_SCREEN_OFF;


	private TAppStartType mAppStartType = TAppStartType.AST_NONE;
	private TVisibilityState mVisibilityState = TVisibilityState.VCH_UNKNOWN;
	
	private boolean mCreateExtraVirtualSessions=false;
	
	private TWifiConnectPhase mConnectPhase=TWifiConnectPhase.WCP_DISCONNECTED;
	private long mConnectPhaseStart=0;

	private TDeviceOperationMode mDeviceOperationMode = TDeviceOperationMode.DOM_NORMAL_MODE;
	/**
	 * Final: the reference is never reassigned, so its contents are updated in place.
	 */
	private final Traffic mWeFiOwnTrafficPrevConnectionTraffic = new Traffic();
	private WifiMeasurement mWiFiMeasurement = null;
	private CellMeasurement mCellMeasurement = null;
	private WimaxMeasurement mWimaxMeasurement = null;
	private NoConnMeasurement mNoConnMeasurement = null;
	private NoRunningMeasurement mNoRunningWifi = null;
	private NoRunningMeasurement mNoRunningCell = null;
	private Event mEvent = null;
	private WfStorageMgr mStorageMgr = null;
	private boolean mSendingReport = false;
	private PendingItems mPendingItems = null;
	private String mStorageDir = WfStringUtils.NullString();
	private boolean mCellConnected = false;
	private BehaveParams mPersist = null;
	private boolean mWeFiStarted = false;
	private final WfAuditConnObserverItf mAuditConnObserver;


	private ArrayList<BehaviorMgrObserverItem> mForObserver;

	private ArrayList<BehaviorMgrObserverItf> mObservers;

	/////////////////////////////
    public static BehaviorMgr Create(final String dir, WfAuditConnObserverItf observer) throws WfException {
		  return DoCreate(dir, observer);
	  }
		  /**
		   * Construct returns 0 on success; any other value is an error code that becomes part of
		   * the exception message. The half-built manager is never handed out in that case.
		   */
		  private static BehaviorMgr DoCreate(final String dir, WfAuditConnObserverItf observer) throws WfException {
		  BehaviorMgr mgr = new BehaviorMgr(observer);
    int i = mgr.Construct(dir);
    if (i != 0) {           		    		    	    	
      // LogThrowable logs the exception and returns it typed as a throwable, hence the cast before
      // throwing.
      throw (WfException)WfLog.LogThrowable(BehaviorMgr.module, new WfException("Failed to create behavior manager. Error: " + i ));
    }	    
    return mgr;
  }
  @Override
  public void Notify(final BaseNotif notification) {
      // Filtered notifications return here, so TellObserver is not reached for them.
      if (!AllowHandling(notification)) {
          return;
      }
        switch (notification.Code()) {
			  case ESimpleEvent :
			  {
			  	Handle((SimpleEvent)notification);
			  	break;
			  }
			  case ECnrEventInternetVerificationResult :
			  {
			  	Handle((CnrEventInternetVerificationResult)notification);
			  	break;
			  }
        case EWeFiStart      : {

        	// Dispatched to Handle_CALLSBACK, not Handle, as are the other Handle_CALLSBACK cases
        	// below.
        	Handle_CALLSBACK((WeFiStart)notification);
        	
        	break;
        }
        case EWeFiShutdown   : {
        	Handle_CALLSBACK((WeFiShutdown)notification);
        	break;
        }
        case EWeFiStartsConnecting   : {
        	Handle((WeFiStartsConnecting)notification);
        	break;
        }
        case EApStart: {
        	Handle((ApStart)notification);
        	break;
        }
        case EWeFiConnectingResult: {
        	Handle((WeFiConnectingResult)notification);
        	break;
        }
        case ETrafficCell    : {
        	Handle((TrafficCell)notification);            			               
        	break;
        }
      case ETrafficWimax: {
        	Handle((TrafficWimax)notification);
        	break;
        }
        case ETrafficWiFi    : {
        	Handle((TrafficWiFi)notification);         			            
        	break;
        }
        case ETrafficApplications    : {
        	Handle((TrafficApplications)notification);         			            
        	break;
        }
      case ESyncTime       : {
      	Handle((SyncTime)notification);
      	
      	break;
      }
        case ECnrChange      : {
        	Handle((CnrChange)notification);            
        	break;
        }
        case ECnuChange: {
        	Handle((CnuChange)notification);            
        	break;
        }
        case EConnectedDevices: {
        	Handle((ConnectedDevices)notification);            
        	break;
        }
        case EBandwidth: {
        	Handle((Bandwidth)notification);            
        	break;
        }
      case EWiFiNetworkConnected: {
      	Handle_CALLSBACK((WiFiNetworkConnected)notification);
        	break;
        }
      case EWiFiNetworkDisconnected: {
        	// Disconnect notifications carry no reason here, so DSR_NO_REASON is passed
        	// explicitly.
        	Handle_CALLSBACK((WiFiNetworkDisconnected)notification,TDisconnectReason.DSR_NO_REASON);
        	break;
        }
      	case EWeFiVersionUpdate: {
      		Handle((WeFiVersionUpdate)notification);
      		break;
      	}
      	case EBehaviorReportDone: {
      		Handle((BehaviorReportDone)notification);
      		break;
      	}
      	case EConnectedPeers: {
      		Handle((ConnectedPeersNotif)notification);
      		break;
      	}
      	case EPremiumLoginFailure: {
      		Handle((WeFiPremiumLoginFailure)notification);
      		break;
      	}
      	case EPremiumLoginSuccess: {
      		Handle((WeFiPremiumLoginSuccess)notification);
      		break;
      	}
      	case ECellNetworkConnected: {
      		Handle_CALLSBACK((CellNetworkConnected)notification);
      		break;
      	}
      	case EWimaxNetworkConnected: {
      		Handle_CALLSBACK((WimaxNetworkConnected)notification);
      		break;
      	}
      	case ECellNetworkDisconnected: {
      		// Same as Wi-Fi disconnect: no reason is available from this notification.
      		Handle_CALLSBACK((CellNetworkDisconnected)notification, TDisconnectReason.DSR_NO_REASON);
      		break;
      	}
      	case EWimaxNetworkDisconnected: {
      		Handle_CALLSBACK((WimaxNetworkDisconnected)notification);
      		break;
      	}
      	case ECellNetworkDecidedByWeFi: {
      		Handle_CALLSBACK((CellNetworkDecidedByWeFi)notification);
      		break;
      	}
      	case ECellIdChanged: {
      		Handle_CALLSBACK((CellIdChanged)notification);
      		break;
      	}
      	case ECellTechChanged: {
      		Handle_CALLSBACK((CellTechChanged)notification);
      		break;
      	}
      	case ELatency: {
      		Handle((Latency)notification);
      		break;
      	}
      	case EFavoriteSpotPopup: {
      		Handle((FavoriteSpotPopup)notification);
      		break;
      	}
      	case EWeFiAttemptToTurnWiFiOff: {
      		Handle((WeFiAttemptToTurnWiFiOff)notification);
      		break;
      	}
      	case EWeFiAttemptToTurnWiFiOn: {
      		Handle((WeFiAttemptToTurnWiFiOn)notification);
      		break;
      	}
      	case ENotificationClicked: {
      		Handle((NotificationClicked)notification);
      		break;
      	}
      	case EProfileChange: {
      		Handle((ProfileChange)notification);
      		break;
      	}
      	case ETopologySucceeded: {
      		Handle_CALLSBACK((TopologySucceeded)notification);
      		break;
      	}
      	case ETrafficLimitExceeded: {
      		Handle((TrafficLimitExceeded)notification);
      		break;
      	}
      case EUxtMeasurementDeleted: {
      	Handle((UxtMeasurementsDeleted)notification);
      	break;
      }
      case EOpnLoginSuccessful: {
      	Handle((OpnLoginSuccessful)notification);
      	break;
      }
      	case EOpnConnectFailed: {
      		Handle((OpnConnectFailed)notification);
      		break;
      	}
      	case EUgmSelection: {
      		Handle((UgmSelection)notification);
      		break;
      	}
      	case EServerTalkStatus: {
      		Handle((ServerTalkStatus)notification);
      		break;
      	}
      	case ECellRssiChanged: {
        	Handle((CellRssiChanged)notification);
        	break;
      	}
			  case EVisibilityChanged: {
              	Handle_CALLSBACK((VisibilityChanged)notification);
              	break;
			  }
      	case EWiFiRssiChanged: {
        	Handle((WifiRssiChanged)notification);
        	break;
			  }
      case EWimaxRssiChanged: {
      	Handle((WimaxRssiChanged)notification);
        	break;
        }
				case ECustomCounterOperation: {
					Handle((CustomCounterOperation)notification);
					break;
				}
			  case EApplicationChange: {
				  Handle((ApplicationChange)notification);
				  break;
			  }
			  case EForegroundApplication: {
				  Handle((ForegroundApplication)notification);
				  break;
			  }
			  case EConnectionFailure: {
				  Handle((ConnectionFailure)notification);
				  break;
			  }
			  case EWifiConnectPhase: {
				  Handle((WifiConnectPhase)notification);
				  break;
			  }
			  case EScanReceived: {
				  Handle((ScanReceived)notification);
				  break;
			  }
			  case EBgFetch: {
				  Handle((BgFetch)notification);
				  break;
			  }
				  case ELocChange: {
					  Handle((LocChange)notification);
					  break;
				  }
				  case ECellProviderChanged: {
					  Handle((CellProviderChanged)notification);
					  break;
				  }
				  case ECellAroundChanged: {
					  Handle((CellAroundChanged)notification);
					  break;
				  }
				  case ECellDataAvailableChanged: {
					  Handle((CellDataAvailableChanged)notification);
					  break;
				  }
				  case ECallState: {
					  Handle((CallState)notification);
					  break;
				  }
				  case EMotionType: {
					  Handle((MotionType)notification);
					  break;
				  }
				  case EDisconnectReason: {
					  Handle((WfDisconnectReason)notification);
					  break;
				  }
				  case EBarPressure: {
					  Handle((BarPressure)notification);
					  break;
				  }
				  case EtagReported: {
					  Handle((TagReportNotif)notification);
					  break;
				  }
            	default: {
    		        // Unknown codes are only logged when the level is at least 2; execution still
    		        // falls through to TellObserver below.
    		        if (WfLog.mLevel>=2) WfLog.Warn(BehaviorMgr.module, new StringBuilder("Unhandled behavior notification: ").append(notification.Code()));
            	}
        }        
        // Runs after every dispatched notification, including unrecognised codes.
        TellObserver();
  	}

	// Saves any Tag reported to persist it
	private void Handle(TagReportNotif notification){
		// The tag and its local time are read once and used for both the preferences and the
		// storage manager, so the two copies match.
		String tag = notification.getmTag();
		long ms = notification.LocalTimeMsSince1970();

		// The preferences update happens outside the lock; only the storage manager call below is
		// synchronized on this manager.
		EnginePrefsItf enginePrefs = EnginePrefs.getInstance();
		enginePrefs.setLastTag(tag);
		enginePrefs.setLastTagTime(ms);
		synchronized (this) {
			mStorageMgr.SaveTag(tag,ms);

		}
	}
    @Override
    public void NotifyConnected(BeaconItf itf){
    	mWiFiMeasurement.venueName 			 = itf.GetWiFiVenueName();
    	mWiFiMeasurement.operatorFriendlyName= itf.GetWiFiOperatorFriendlyName();		
    }

	/**
	 * Stores the disconnect reason through the storage manager, without taking the lock on this
	 * manager.
	 */
	private void Handle(final WfDisconnectReason disconnectReason){
		mStorageMgr.SetDisconnectReason(disconnectReason);
	}

	// Forwards call state changes to the UXT
	private void Handle(final CallState notif){
		TCallState callState = notif.GetCallState();
		long ms = notif.LocalTimeMsSince1970();
		// The level check comes before building the message, so no StringBuilder is created when
		// debug logging is off.
		if (WfLog.mLevel>=4) WfLog.Debug(module, new StringBuilder("CallState change: ").append(callState).append(", time=").append(ms));
		// UXT calls are made under the manager lock, like the other UXT updates below.
		synchronized (this) {
			switch (callState) {
				case CST_INCOMING_CALL:
					mUxt.OnIncomingCall(ms);
					break;
				case CST_OUTGOING_CALL:
					mUxt.OnOutgoingCall(ms);
					break;
				case CST_ENDED_CALL:
					mUxt.OnEndedCall(ms);
					break;
				case CST_UNANSWERED_CALL:
					mUxt.OnUnansweredCall(ms);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Passes motion type, confidence and time to the UXT under the manager lock.
	 */
	private void Handle(final MotionType notif){
		TMotionType motionType = notif.GetMotionType();
		byte confidence = notif.GetConfidence();
		long ms = notif.LocalTimeMsSince1970();
		if (WfLog.mLevel>=4) WfLog.Debug(module, new StringBuilder("MotionType change: ").append(motionType).append("Confidence: ").append(confidence).append(", time=").append(ms));
		synchronized (this) {
			mUxt.setMotionType(motionType, confidence, ms);
		}
	}

	/**
	 * Passes barometric pressure and its time to the UXT under the manager lock.
	 */
	private void Handle(final BarPressure notif){
		int pressure = notif.GetBarPressure();
		long ms = notif.LocalTimeMsSince1970();
		if (WfLog.mLevel>=4) WfLog.Debug(module, new StringBuilder("BarPressure change: ").append(pressure).append(", time=").append(ms));
		synchronized (this) {
			mUxt.setBarPressure(pressure, ms);
		}
	}

}
