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

import android.util.Log;
import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.CnrEventBase;
import com.bratenor.behave.notif.TAppChange;
import com.bratenor.behave.notif.TBandwidthType;
import com.bratenor.behave.notif.TConnectingResult;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.behave.notif.TOpnConnectFailReason;
import com.bratenor.behave.notif.TUxtDeleteReason;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.statistics.TrafficCounterData;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.lang.thrd.ThreadsGlobals;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.WefiSessionDataItf;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCandidateType;
import com.bratenor.types.hes.TCellAround;
import com.bratenor.types.hes.TCellDataState;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TCrashState;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TLatencyUnavailability;
import com.bratenor.types.hes.TMobileHs;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TProfileCreator;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.hes.TTrafficLimit;
import com.bratenor.types.hes.TUgmChoice;
import com.bratenor.types.hes.TUgmType;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfPermissionsInfoItf;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;
import dtct.InetStateHistory;
import uxt.WfInstalledAppsConfSetterItf;
import uxt.WfInstalledAppsProviderItf;
import uxt.WfUxtHttpUrlBuilderItf;
import uxt.WfUxtParamsItf;
import uxt.WfUxtReadOnlyItf;
import uxt.WfUxtUploaderObserver;
import uxt.WfUxtUtils;
import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.OsInfoV10;
import wefi.cl.OsVersion;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.SessionData;
import wefi.cl.WeFiHesConv;
import wefi.cl.WimaxData;
import java.io.IOException;
import java.util.List;

// manages behavior of the client.
// observes the system state so that it will be notified on state change
//  Receives notifications from other components (e.g. CellRssiChanged)
// Keeps a state of the current situation, e.g. are we connected to wifi, to cell, etc..
// Records events and updates the current measurements
//This class implements BehaviorMgr functionality
/**
 * Behavior manager: receives notifications through Notify and also acts as observer for system
 * state, time polling and location updates. Instances come only from Create, which runs Construct
 * after the constructor.
 *
 * Records measurements and events into storage and keeps the Internet state of the current Wi-Fi
 * measurement up to date.
 *
 * Receives notifications from several observer interfaces; state-changing handlers do their work
 * inside synchronized(this).
 *
 * Turns behavior notifications into measurements and events and stores them. Methods that change
 * measurement state do so while synchronized on this instance.
 *
 * Tracks Wi-Fi, cell and WiMAX sessions and event records. It reacts to system-state, time-polling
 * and location notifications and persists incomplete measurements between runs.
 *
 * Shared measurement state is changed inside synchronized(this). Values from WfBehaveMeta are read
 * before taking the lock.
 *
 * Measurement state is read and changed under this instance's monitor. Callback data and virtual
 * session splits are handled outside it.
 *
 * Listens to: ScanReceived, WifiRssiChanged, CellRssiChanged,
 * 			   VisibilityChanged
 *
 * Keeps per-connection measurements updated with location, distance and traffic, queues observer
 * notifications, and switches UXT handling between the active and the no-op implementation.
 */
class BehaviorMgr implements BehaviorMgrInternalItf,WfSystemStateMgrObserverItf,
                                    WfTimePollingThreadObserverItf,WfAsyncItf,
                                    WfLocationMgrObserverItf
{   
	/**
	 * UpdateLocation compares a location's accuracy with the same value, 3456, written as a
	 * literal, to tell a fix that carries no real accuracy from one that does.
	 */
	final private static int     ACCURACY_NO_LOCATION_VALUE = 3456;
	/**
	 * Ten minutes in milliseconds, 600000; BigTimeGapChange uses the same bound to decide that a
	 * SyncTime notification shows a clock jump.
	 */
	final private static long    BIG_TIME_CHANGE_MS = 10 * 60 * 1000;
	/**
	 * Directory name for closed storage files; Construct passes it to WfStorageMgr.Create through
	 * BuildFileName, which simply appends it to the storage directory.
	 */
	final private static String  CLOSED_FILES_DIR = "behaveclosed";
	/**
	 * Default upper bound on stored plus pending items; the constructor also writes 3000 into
	 * mMaxItems, and SetMaxItems may change it to any value of at least 2.
	 */
	final private static int     DEFAULT_MAX_ITEMS = 3000;
	/**
	 * Default percentage of mMaxItems at which IsAlmostFull starts to answer true;
	 * SetAlmostFullPercent accepts values from 0 to 100.
	 */
	final private static int     DEFAULT_ALMOST_FULL_PERCENT = 80;
	/**
	 * Fifteen seconds: the default minimum for cell, WiMAX and no-connection sessions; shorter
	 * ones are not stored and only their AP failure counts are kept for later.
	 */
	final private static long    DEFAULT_MIN_SESSION_MILLI = 15*1000;
	/**
	 * One hour: the default session length after which the time-polling work splits a running
	 * session into a new virtual one; SetMaxSessionDurationMinutes overrides it.
	 */
	final private static long    DEFAULT_MAX_SESSION_MILLI = 60*60*1000;
	/**
	 * Network id meaning no OPN network; the connected handlers likewise start their networkId at
	 * -1 and keep it when the cell data carries no OPN.
	 */
	final private static int     DEFAULT_OPN_NETWORK_ID = -1;
	/**
	 * One minute; DoRestoreAfterNoRunning keeps a session from the previous run only when the gap
	 * is at most this long, comparing with the literal 60000.
	 */
	final private static long    MAX_IGNORABLE_NO_RUNNING_DURATION_MILLI = 60 * 1000;
	/**
	 * Thirty seconds; ValidateWifiDataConsistency creates a crash report when the card-state
	 * change and the scan time are further apart than 30000 ms.
	 */
	final private static long    MAX_INTERVAL_BETWEEN_WIFI_SCAN_AND_STATE_UPDATES = 30 * 1000;
	/**
	 * DoConcludeConnMeasurement returns the texts "Ignored" and "Concluded" as literals, and its
	 * callers store the measurement only when the result equals "Concluded".
	 */
	final private static String  MEASUREMENT_CONCLUSION_IGNORED = "Ignored";
	final private static String  MEASUREMENT_CONCLUSION_OK = "Concluded";
	final private static long    MIN_LOST_TRAFFIC_TO_REPORT = 1000000;
	/**
	 * Five minutes; CheckIfWefiTrafficExceedsCurrentConnectionTraffic compares the two traffic
	 * figures only once a measurement is older than 300 seconds.
	 */
	final private static long    MIN_SESSION_DURATION_FOR_WEFI_TRAFFIC_CHECK_MILLI = 5 * 60 * 1000;
	/**
	 * One minute; UpdateNoConnectionTimestamp refreshes the no-connection lastTimestamp at most
	 * this often, using the literal 60 * 1000.
	 */
	final private static long    NO_CONNECTION_TIMESTAMP_INTERVAL = 60 * 1000;
	/**
	 * Ten and 33 seconds: after a no-connection session starts, cell-around and
	 * cell-data-available changes are copied into it only within these windows.
	 */
	final private static long    NO_CONN_CELL_AROUND_UPDATE_AFTER_SESSION_START_INTERVAL = 10 * 1000;
	final private static long    NO_CONN_CELL_DATA_UPDATE_AFTER_SESSION_START_INTERVAL = 33 * 1000;
	/**
	 * File names under the storage directory: the persisted parameters file and the open storage
	 * file, both built with BuildFileName in Construct.
	 */
	final private static String  PARAMS_FILE = "behave_params.bin";
	final private static String  STORAGE_FILE = "behave_storage.bin";
	/**
	 * Two minutes; DecideWifiAround splits "Wi-Fi around" from "around two minutes ago" at 120000
	 * ms since the last scan.
	 */
	final private static int     WIFI_AROUND_MIN_MILLI = 2 * 60 * 1000;
	final private static boolean TRAFFIC_FROM_ANY_CONNECTION = true;
	/**
	 * SaveTraffic persists sessions every 10 s during a connection's first minute and every 60 s
	 * afterwards, using these values as literals.
	 */
	final private static long    TRAFFIC_INTENSIVE_PERSIST_DURATION_MILLI = 60 * 1000;
	final private static long    TRAFFIC_INTENSIVE_SAVING_INTERVAL_MILLI = 10 * 1000;
	final private static long    TRAFFIC_SAVING_INTERVAL_MILLI = 60 * 1000;
	/**
	 * Log tag; the methods below mostly pass the same text "BehaviorMgr" directly.
	 */
	final private static String  module = "BehaviorMgr";

	/**
	 * Latest location fix from LocationMgr_OnLocationReportReceived; it stays null until the first
	 * report, and UpdateLocation leaves measurements untouched while it is null.
	 */
	private LocationAndAccuracy location;
	/**
	 * Time of that fix; UpdateLocation stores its offset from each measurement's start as the
	 * location's milliseconds-since-start.
	 */
	private long locationTimestamp;
	/**
	 * mUxt always points to mActiveUxt or mNoUxt; OnPossibleUxtActivationSwitch_CALLSBACK swaps it
	 * by the UXT params' Enabled flag, so all UXT calls go through mUxt.
	 */
	private WfUxt mActiveUxt;
	/**
	 * cnr of the best-quality AP in the last AP list that was kept in a stored measurement, or -1;
	 * a later list still containing it is dropped.
	 */
	private long mBestGradeCnrInPreviouslySentApList;
	/**
	 * AP of the Wi-Fi connect phase in progress; used to close that phase as failed if a new
	 * association starts before it ended.
	 */
	private AccessPointItf mConnectPhaseAp;
	private WfDebugInfoItf mDebugInfoMgr;
	/**
	 * Persisted in-progress sessions and shared state: connecting state, layer-two traffic
	 * sessions, cell decision counter and the clean-shutdown flag.
	 */
	private IncompleteMeasurements mIncompleteMeasurements;
	/**
	 * Time of the last persist by SaveTraffic; the throttle measures from here.
	 */
	private long mLastTrafficSaveTimeMilli;
	private WfNoUxt mNoUxt;
	private WfOpaTrafficAccumulator mOpaAppsTraffic;
	/**
	 * Senseless-traffic details captured by ConcludeWiFiTraffic; ConcludeWiFiMeasurement reports
	 * them only when the stored session lasted over 30 s and always clears them at its end.
	 */
	private LayerTwoConn.SenselessTraffic mSenselessTrafficData;
	/**
	 * Traffic samples behind GetAverageRxBps; fed only with connection traffic, not own traffic,
	 * and reset after each real Wi-Fi connection.
	 */
	private WfSampleList mTrafficSampleList;
	/**
	 * Per-BSSID failure counts taken from AP lists of measurements too short to store;
	 * AddUnreportedFailureCounters adds them to the next stored measurement and then empties both
	 * maps.
	 */
	private Map<Bssid, Integer> mUnreportedNumConnFailures;
	private Map<Bssid, Integer> mUnreportedNumInetFailures;
	private WfUxtItf mUxt;
	/**
	 * Own-traffic bookkeeping: the connection id current when own traffic was last reset, the
	 * previous one, and the unsent own traffic kept from that previous connection, so a
	 * measurement concluded after a new connection began can still claim it.
	 */
	private long mWeFiOwnTrafficCurrConnectionId;
	private long mWeFiOwnTrafficPrevConnectionId;
	/**
	 * Set after the first traffic-excess warning for a connection; each Restart... method clears
	 * it so the next connection is checked again.
	 */
	private boolean mWefiTrafficExceedingConnectionTrafficAlreadyReported;

	/**
	 * Set only by Activate; HandleEnabling_CALLSBACK returns at once while it is false.
	 */
	private boolean mActivated = false;
	/**
	 * Local enable switch; HasReport answers false while it is false, and turning it back on
	 * rebuilds the measurements.
	 */
	private boolean mEnabledLocally = true;
    private int     mMaxItems          = DEFAULT_MAX_ITEMS;
    private int     mAlmostFullPercent = DEFAULT_ALMOST_FULL_PERCENT;
    /**
     * Version stamped into every concluded measurement and every event.
     */
    private long    mWefiVersion = 0;
	/**
	 * Card state starts as switched off, so GetWiFiState reports Wi-Fi off until a card-state
	 * update arrives.
	 */
	private TWiFiCardState mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
    /**
     * Local time of the last card-state change through the observer callback; compared with the
     * scan time in ValidateWifiDataConsistency.
     */
    private long mWiFiCardStateChangeLocalTime;
    private long    mMaxSessionMilli   = DEFAULT_MAX_SESSION_MILLI;    
    private long    mMinCellSessionMilli   = DEFAULT_MIN_SESSION_MILLI;
    private long    mMinNoConnSessionMilli = DEFAULT_MIN_SESSION_MILLI;
	/**
	 * Screen state, read once in SetSystemStateMgr and then kept current by the observer callback;
	 * copied into cell measurements and used for active mode.
	 */
	private TScreenState mScreenState = TScreenState.SST_SCREEN_OFF;


	/**
	 * App start type from the last WeFiStart and the last visibility state; both feed
	 * DetermineSessionType of every new session.
	 */
	private TAppStartType mAppStartType = TAppStartType.AST_NONE;
	private TVisibilityState mVisibilityState = TVisibilityState.VCH_UNKNOWN;
	
	/**
	 * When true, screen changes split Wi-Fi sessions and LTE sub-technology changes split cell
	 * sessions; set to true only when SetCreateExtraVirtualSessions receives 1.
	 */
	private boolean mCreateExtraVirtualSessions=false;
	
	/**
	 * Current Wi-Fi connect phase and when it began; the difference to the next phase notice gives
	 * the phase duration sent to UXT.
	 */
	private TWifiConnectPhase mConnectPhase=TWifiConnectPhase.WCP_DISCONNECTED;
	private long mConnectPhaseStart=0;

	private TDeviceOperationMode mDeviceOperationMode = TDeviceOperationMode.DOM_NORMAL_MODE;
	private final Traffic mWeFiOwnTrafficPrevConnectionTraffic = new Traffic();
	/**
	 * Current measurement objects, created in Construct; restoring after a restart may replace
	 * them with measurements loaded from the previous run.
	 */
	private WifiMeasurement mWiFiMeasurement = null;
	private CellMeasurement mCellMeasurement = null;
	private WimaxMeasurement mWimaxMeasurement = null;
	private NoConnMeasurement mNoConnMeasurement = null;
	private NoRunningMeasurement mNoRunningWifi = null;
	private NoRunningMeasurement mNoRunningCell = null;
	/**
	 * One reusable event record: InitEvent resets it, a handler fills its fields, and StoreEvent
	 * saves or filters it, all under the lock.
	 */
	private Event mEvent = null;
	private WfStorageMgr mStorageMgr = null;
	/**
	 * True from a successful BehaviorReport until BehaviorReportDone; while set, every store goes
	 * to mPendingItems instead of WfStorageMgr.
	 */
	private boolean mSendingReport = false;
	private PendingItems mPendingItems = null;
	/**
	 * Storage directory as returned by NormalizeDir; BuildFileName appends file names to it
	 * without adding a separator.
	 */
	private String mStorageDir = WfStringUtils.NullString();
	private boolean mCellConnected = false;
	/**
	 * Persisted parameters: last synced local, GMT and server times, the connection id counter,
	 * the last shutdown time and the last limit-exceeded time.
	 */
	private BehaveParams mPersist = null;
	/**
	 * Set by WeFiStart and cleared by WeFiShutdown; AllowHandling and every In...Measurement check
	 * depend on it.
	 */
	private boolean mWeFiStarted = false;
	/**
	 * Receives new parent connection ids; may be null, so each use checks it first.
	 */
	private final WfAuditConnObserverItf mAuditConnObserver;


	/**
	 * Observer items queued by PushObserverItem; ClearObserverItems hands the whole list to
	 * TellObserver and leaves null behind.
	 */
	private ArrayList<BehaviorMgrObserverItem> mForObserver;

	/**
	 * Registered observers; SetObserver appends to this list and TellObserver and the foreground
	 * handler iterate it.
	 */
	private ArrayList<BehaviorMgrObserverItf> mObservers;

	/////////////////////////////
    public static BehaviorMgr Create(final String dir, WfAuditConnObserverItf observer) throws WfException {
		  // Delegates to DoCreate, which builds the object and runs Construct; any nonzero
		  // Construct code is turned into a logged WfException, so callers never get a half-built
		  // manager.
		  return DoCreate(dir, observer);
	  }
		  private static BehaviorMgr DoCreate(final String dir, WfAuditConnObserverItf observer) throws WfException {
		  BehaviorMgr mgr = new BehaviorMgr(observer);
    int i = mgr.Construct(dir);
    // Construct returns -1071 for a bad directory, -1003 when storage could not be created and
    // -1070 when the parameters file could not be loaded.
    if (i != 0) {           		    		    	    	
      throw (WfException)WfLog.LogThrowable(BehaviorMgr.module, new WfException("Failed to create behavior manager. Error: " + i ));
    }	    
    return mgr;
  }
  @Override
  public void Notify(final BaseNotif notification) {
      // Drops notifications that arrive before WeFiStart, except a few kinds, and a second
      // WeFiStart; the observer queue is not flushed for them either.
      if (!AllowHandling(notification)) {
          return;
      }
        // Each code maps to one overloaded handler; the _CALLSBACK ones call out to WfBehaveMeta
        // providers and hold the lock only for part of their work.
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
        	// A platform Wi-Fi disconnection carries no reason of its own; virtual splits call the
        	// same handler with their own reason.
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
    		        if (WfLog.mLevel>=2) WfLog.Warn(BehaviorMgr.module, new StringBuilder("Unhandled behavior notification: ").append(notification.Code()));
            	}
        }        
        // Runs after every handled notification, outside any lock, to deliver the observer items
        // that successful stores queued during the handler.
        TellObserver();
  	}

	// Saves any Tag reported to persist it
	private void Handle(TagReportNotif notification){
		// Keeps the tag in engine preferences first, without the lock, and then saves it to
		// behavior storage under the lock.
		String tag = notification.getmTag();
		long ms = notification.LocalTimeMsSince1970();

		EnginePrefsItf enginePrefs = EnginePrefs.getInstance();
		enginePrefs.setLastTag(tag);
		enginePrefs.setLastTagTime(ms);
		synchronized (this) {
			mStorageMgr.SaveTag(tag,ms);

		}
	}
    @Override
    public void NotifyConnected(BeaconItf itf){
    	// Copies the beacon's venue and operator names into the current Wi-Fi measurement, without
    	// the lock and without checking that a Wi-Fi session is running.
    	mWiFiMeasurement.venueName 			 = itf.GetWiFiVenueName();
    	mWiFiMeasurement.operatorFriendlyName= itf.GetWiFiOperatorFriendlyName();		
    }

	private void Handle(final WfDisconnectReason disconnectReason){
		// Hands the disconnect reason to storage directly, without the lock.
		mStorageMgr.SetDisconnectReason(disconnectReason);
	}

	// Forwards call state changes to the UXT
	private void Handle(final CallState notif){
		TCallState callState = notif.GetCallState();
		long ms = notif.LocalTimeMsSince1970();
		if (WfLog.mLevel>=4) WfLog.Debug(module, new StringBuilder("CallState change: ").append(callState).append(", time=").append(ms));
		synchronized (this) {
			// Call states other than the four listed are ignored.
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

	private void Handle(final MotionType notif){
		// Motion type and its confidence go straight to UXT under the lock; no measurement is
		// changed.
		TMotionType motionType = notif.GetMotionType();
		byte confidence = notif.GetConfidence();
		long ms = notif.LocalTimeMsSince1970();
		if (WfLog.mLevel>=4) WfLog.Debug(module, new StringBuilder("MotionType change: ").append(motionType).append("Confidence: ").append(confidence).append(", time=").append(ms));
		synchronized (this) {
			mUxt.setMotionType(motionType, confidence, ms);
		}
	}

	private void Handle(final BarPressure notif){
		// Barometric pressure is passed to UXT under the lock; no measurement is changed.
		int pressure = notif.GetBarPressure();
		long ms = notif.LocalTimeMsSince1970();
		if (WfLog.mLevel>=4) WfLog.Debug(module, new StringBuilder("BarPressure change: ").append(pressure).append(", time=").append(ms));
		synchronized (this) {
			mUxt.setBarPressure(pressure, ms);
		}
	}

    /**
     * Tells the WeFiStart helpers whether to report a connected Wi-Fi to UXT;
     * HandleEnabling_CALLSBACK passes UXT_DONT because it only rebuilds the measurements.
     */
    private enum TUxtAction {
        UXT_DONT, UXT_DO,
    }

    private int Handle(final WifiConnectPhase notif) {
        final long localTime = notif.LocalTimeMsSince1970();
        AccessPointItf currAp = notif.GetAp();
        TWifiConnectPhase currPhase = notif.ConnectPhase();
        // Duration of the phase now ending, measured from its recorded start; it is computed
        // before the lock, so it uses the start value seen on entry.
        long duration = localTime - mConnectPhaseStart;
        // Any phase other than WCP_DISCONNECTED counts as still connecting or connected, and
        // decides whether the closed phase succeeded.
        boolean connected = (currPhase != TWifiConnectPhase.WCP_DISCONNECTED);
        synchronized (this) {
            boolean uxtMsgIsInOrder = true;
            if (currPhase == TWifiConnectPhase.WCP_ASSOCIATING) // association measurement starts
            {
                EndConnectPhaseIfNeeded(); // close previous phase, if any
            } else if (mConnectPhase == TWifiConnectPhase.WCP_CONNECTED_AND_HAS_IP) {
                uxtMsgIsInOrder = false;
            } // association ends
            else if (mConnectPhase == TWifiConnectPhase.WCP_ASSOCIATING) {
                // Example: association started at 1000 and the DHCP phase arrives at 1800; UXT
                // gets OnWifiAssociationEnded(800, true, ...), then the new phase is recorded as
                // starting at 1800.
                mUxt.OnWifiAssociationEnded(duration, connected, currAp, localTime);
            } // DHCP ends
            else if (mConnectPhase == TWifiConnectPhase.WCP_OBTAINING_IP) {
                mUxt.OnWifiDhcpEnded(duration, connected, currAp, localTime);
            } else {
                // The previous phase was disconnected and the new one is not an association:
                // nothing to close, and the new phase is not recorded.
                uxtMsgIsInOrder = false;
            }
            if (uxtMsgIsInOrder) {
                if (WfLog.mLevel >= 4) {
                    WfLog.Debug("BehaviorMgr", "Current wifi connect phase: prevPhase=" + mConnectPhase + ", " +
                            "currPhase=" + currPhase + ", ap=" + currAp.toString() + ", prevPhaseStart=" +
                            mConnectPhaseStart + ", currPhaseStart=" + localTime + ", duration=" + duration);
                }
                // Records the new phase with its AP and start time, or resets to disconnected when
                // the notice says disconnected.
                HandleConnectPhase(connected, currPhase, currAp, localTime);
            }
        }
        return 0;
    }

    private int Handle(final BgFetch notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "BgFetch notification");
        // Counts the fetch in the running measurements and persists each one that was counted.
        IncrementCounters(notif);
        return 0;
    }

    private int Handle(final LocChange notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "LocChange notification");
        // Counts the location change in the running measurements and persists each one that was
        // counted.
        IncrementCounters(notif);
        return 0;
    }

    // A cell provider change while on cell is handled as a virtual disconnection and reconnection
    private int Handle(final CellProviderChanged notif) {
        boolean roamingTypeChanged = notif.RoamingTypeChanged();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "CellProviderChanged notification: roaming type changed = " + roamingTypeChanged);
        // A provider change splits only a running cell session; the reason tells whether the
        // roaming type changed as well.
        if (GetCurrentConnectioType() == TConnType.CNT_CELL) {
            TDisconnectReason reason = roamingTypeChanged ? TDisconnectReason.DSR_CELL_PROVIDER_AND_ROAMING_TYPE_CHANGED
                    : TDisconnectReason.DSR_CELL_PROVIDER_CHANGED;
            PerformCellVirtualDisconnectionAndConnection_CALLSBACK(notif.LocalTimeMsSince1970(), reason);
        } else {
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "CellProviderChanged notif while not connected to cell - ignored");
        }
        return 0;
    }

    private int Handle(final CellAroundChanged notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "CellAroundChanged notification");
        // Only a running no-connection session records cell-around changes; connected sessions
        // ignore them.
        if (InNoConnMeasurement()) {
            UpdateNoConnCellAround(notif.LocalTimeMsSince1970());
        }
        return 0;
    }

    private void UpdateNoConnCellAround(long localTime) {
        // The no-connection measurement is read before the lock, so the session start and the
        // cellData object are those seen on entry.
        long noConnDuration = localTime - mNoConnMeasurement.crTmLcl;
        CellData sessDataCopy = mNoConnMeasurement.cellData;
        // Queries the cell provider outside the lock; a null result means no cell data, and the
        // method returns without changing anything.
        final CellData newCellData = GetCellData_CALLSBACK();
        if (newCellData == null) {
            return;
        }
        // Only updated shortly after the no-conn session has started
        if (noConnDuration < 10000L) {
            // Example: the session started at 5000 and the notice comes at 12000; 7000 < 10000, so
            // cell-around is copied; at 16000 it is only logged.
            byte newCellDataState = newCellData.getCellAround();
            synchronized (this) {
                if (WfLog.mLevel >= 4)
                    WfLog.Debug("BehaviorMgr", "UpdateNoConnCellAround: new state=" + newCellData.getCellAround());
                // The session may still have no cell data object, in which case nothing is
                // updated.
                if (sessDataCopy != null) {
                    sessDataCopy.setCellAround(newCellDataState);
                }
            }
        } else {
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "UpdateNoConnCellAround: new state=" + newCellData.getCellDataState() +
                        ". Not updated because too much time elapsed since session start: " + noConnDuration);
        }
    }

    private int Handle(final CellDataAvailableChanged notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "CellDataAvailableChanged notification");
        if (InNoConnMeasurement()) {
            UpdateNoConnCellDataAvailable(notif.LocalTimeMsSince1970());
        }
        return 0;
    }

    private void UpdateNoConnCellDataAvailable(long localTime) {
        long noConnDuration = localTime - mNoConnMeasurement.crTmLcl;
        CellData sessDataCopy = mNoConnMeasurement.cellData;
        // The cell provider is queried outside the lock; unlike the cell-around case, a null
        // result is only checked inside the window below.
        final CellData newCellData = GetCellData_CALLSBACK();
        // Only updated shortly after the no-conn session has started
        if (noConnDuration < 33000L) {
            // Example: session start 5000, notice at 30000: 25000 < 33000, so the data state is
            // copied into the session's cell data.
            synchronized (this) {
                if (newCellData != null) {
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug("BehaviorMgr", "UpdateNoConnCellDataAvailable: new state=" + newCellData
                                .getCellDataState());
                    if (sessDataCopy != null) {
                        sessDataCopy.setCellDataState(newCellData.getCellDataState());
                    }
                }
            }
        } else {
            if (WfLog.mLevel >= 4 && newCellData != null)
                WfLog.Debug("BehaviorMgr", "UpdateNoConnCellDataAvailable: new state=" + newCellData
                        .getCellDataState() + ". Not updated because too much time elapsed since session start: " +
                        noConnDuration);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Increments the bg fetch / loc change counters of the running measurements.
    // The no-conn measurement is counted only when neither Wi-Fi nor cell was counted
    // -------------------------------------------------------------------------------------------
    private void IncrementCounters(final BaseNotif notif) {
        // Wi-Fi and cell can both be counted for one notification when both measurements run;
        // no-connection counts only when neither did.
        boolean didIncWifi = false;
        if (InWifiMeasurement()) {
            IncrementCounter(mWiFiMeasurement, TConnType.CNT_WIFI, notif.Code());
            didIncWifi = true;
        }
        boolean didIncCell = false;
        if (InCellMeasurement()) {
            IncrementCounter(mCellMeasurement, TConnType.CNT_CELL, notif.Code());
            didIncCell = true;
        }
        if (!didIncCell && !didIncWifi) {
            if (InNoConnMeasurement()) {
                IncrementCounter(mNoConnMeasurement, TConnType.CNT_NONE, notif.Code());
            }
        }
    }

    private void IncrementCounter(MsrBase sess,
                                  TConnType phase,
                                  TCode notif) {
        // Bumps the fetch or location-change counter on sess, then persists the measurement for
        // the given type; any other code returns before storing.
        switch (notif) {
            case EBgFetch:
                sess.IncrementBgFetchCount();
                break;
            case ELocChange:
                sess.IncrementLocChangeCount();
                break;
            default: // other notifications are not counted
                return;
        }
        switch (phase) {
            case CNT_WIFI:
                // Persists the field for the type, which is the same object as sess for all three
                // callers in IncrementCounters.
                mIncompleteMeasurements.StoreTempWiFi(mWiFiMeasurement);
                break;
            case CNT_CELL:
                mIncompleteMeasurements.StoreTempCell(mCellMeasurement);
                break;
            case CNT_NONE:
                mIncompleteMeasurements.StoreTempNoConn(mNoConnMeasurement);
                break;
        }
    }

    // ===========================================================================================
    // Connect Phase detection
    // ===========================================================================================
    private void EndConnectPhaseIfNeeded() {
        // Closes a previous connect phase that was not ended, reporting it as unsuccessful
        if (mConnectPhase == TWifiConnectPhase.WCP_OBTAINING_IP) {
            // The unfinished phase is reported with duration 0, as unsuccessful, at its own start
            // time.
            mUxt.OnWifiDhcpEnded(0, false, mConnectPhaseAp, mConnectPhaseStart);
        } else if (mConnectPhase == TWifiConnectPhase.WCP_ASSOCIATING) {
            mUxt.OnWifiAssociationEnded(0, false, mConnectPhaseAp, mConnectPhaseStart);
        }
    }

    private void HandleConnectPhase(boolean connected,
                                    TWifiConnectPhase currPhase,
                                    final AccessPointItf currAp,
                                    long localTime) {
        // -------------------------------------------------------------------------------------------
        // Handle phase end
        // -------------------------------------------------------------------------------------------
        if (!connected) {
            // Only reached under the lock, from the WifiConnectPhase handler.
            ResetWifiConnectPhase();
        }
        // -------------------------------------------------------------------------------------------
        // Handle phase start
        // -------------------------------------------------------------------------------------------
        else {
            mConnectPhase = currPhase;
            mConnectPhaseAp = currAp;
            mConnectPhaseStart = localTime;

            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "Set Wifi connect phase");
        }
    }

    private void ResetWifiConnectPhase() {
        // Only the phase is reset; the AP and start time stay until the next phase overwrites
        // them.
        mConnectPhase = TWifiConnectPhase.WCP_DISCONNECTED;
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "Reset wifi connect phase");
    }

    // ===========================================================================================
    // Returns false if the given notification shall not be handled at current time, depending on
    // WeFiStart arrival. Notifications out of order are logged with a warning
    private boolean AllowHandling(final BaseNotif notification) {
        boolean allowNotif = false;
        TCode notifTCode = notification.Code();
        synchronized (this) {
            // WeFiStart not received yet?
            if (!mWeFiStarted) {
                switch (notifTCode) {
                    case EWeFiStart:
                        // The first WeFiStart is always handled, without a warning.
                        return true;
                    // The below are handled even before WeFiStart, with a warning
                    case ESimpleEvent:
                    case ESyncTime:
                    case EWeFiVersionUpdate:
                    case EBehaviorReportDone:
                        allowNotif = true;
                        break;
                    default:
                        allowNotif = false;
                        break;
                }
            } else // WeFiStart was already received
            {
                // After start, everything but a second WeFiStart is handled at once; a duplicate
                // WeFiStart falls through to the warning and is ignored.
                allowNotif = (notifTCode != TCode.EWeFiStart);
                if (allowNotif) {
                    return true;
                }
            }
        } // END of synchronized

        // Reached only for out-of-order cases; the warning is logged whether the notification is
        // then handled or dropped.
        if (WfLog.mLevel >= 2)
            WfLog.Warn("BehaviorMgr", "Behavior notif out of order: notif=" + notifTCode + (allowNotif ?
                    ". Handling anyway." : ". Ignoring."));
        return allowNotif;
    }

    @Override
    public boolean HasReport() {
        boolean hasReport = false;
        synchronized (this) {
            if (!mWeFiStarted) {
                // mDebugInfoMgr is used without a null check, so SetDebugInfoItf or Activate must
                // have run before this.
                mDebugInfoMgr.AddDebugInfoLine("behavior manager is null - not sending behavior");
                return false;
            }
            if (!mEnabledLocally) {
                mDebugInfoMgr.AddDebugInfoLine("behavior manager is disabled - not sending behavior");
                return false;
            }
            int countPending = mStorageMgr.StorageNumItems();
            // Counts only items already in storage; pending items alone do not make a report.
            hasReport = countPending > 0;

            // No report while sending is still on: mark the report as done
            if (!hasReport && mSendingReport) {
                if (WfLog.mLevel >= 1)
                    WfLog.Err("BehaviorMgr", "No report to send, while sending report is on.");
                VirtualBehaviorReportDone();
            }
        } // END of synchronized

        // Observer is told outside synchronization
        TellObserver();

        return hasReport;
    }

    @Override
    public int BehaviorReport(ReqBehaviorV10 behaviorReport) {
        // Clears every list first, so a failed or empty request carries no sessions from an
        // earlier use of the object.
        behaviorReport.setWifiSessions(null);
        behaviorReport.setCellSessions(null);
        behaviorReport.setWimaxSessions(null);
        behaviorReport.setNoConnSessions(null);
        behaviorReport.setEventList(null);
        behaviorReport.setDeviceTags(null);


        // Groups are read from WfBehaveMeta before the lock and turned into a SessionAdjuster that
        // storage applies while filling the report.
        String groups = WfBehaveMeta.Groups_CALLSBACK();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "SessionAdjuster: groups=" + groups);
        SessionAdjuster sessAdjust = SessionAdjuster.Create(groups);

        int errorCode;
        synchronized (this) {
            // HasReport takes the same monitor again, which is reentrant, and delivers queued
            // observer items while this lock is still held.
            if (!HasReport())
            {
                if (WfLog.mLevel >= 2)
                    WfLog.Warn("BehaviorMgr", "Behavior report requested when no report is available");
                // -1005 means no report is available; the request lists stay null.
                return -1005;
            }

            // The local-minus-server offset lets storage convert stored local times into server
            // times.
            errorCode = mStorageMgr.GetData(behaviorReport, mPersist.LocalMinusServer(), sessAdjust);
            if (errorCode == 0) {
                // From here until BehaviorReportDone, new measurements and events are kept in
                // mPendingItems instead of storage.
                mSendingReport = true;
                if (WfLog.mLevel >= 4)
                    WfLog.Debug("BehaviorMgr", "Behavior report: wifi=" + NumWiFi(behaviorReport) + ",cell="
                            + NumCell(behaviorReport) + ",wimax=" + NumWimax(behaviorReport) + ",no-conn=" +
                            NumNoConn(behaviorReport) + ",events=" + NumEvents(behaviorReport));
            } else { // Failed to get items from storage
                // On failure the report is closed as successful at once, so the sending flag does
                // not stay set.
                VirtualBehaviorReportDone();
                mDebugInfoMgr.CloseSentMeasureIdsLine("Failed to get the data");
            }
        } // END of synchronized

        // Observer is told outside synchronization
        TellObserver();

        return errorCode;
    }

    @Override
    public int GetNumItems() {
        synchronized (this) {
            // Stored plus pending items; IsAlmostFull divides this by mMaxItems.
            return mStorageMgr.NumItems() + mPendingItems.NumItems();
        }
    }

    // ===========================================================================================
    // SETTERS
    // ===========================================================================================

    @Override
    public void SetDebugInfoItf(WfDebugInfoItf debugInfoItf) {
        mDebugInfoMgr = debugInfoItf;
    }


    @Override
    public void SetEnabledLocally(boolean enabledLocally) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "Enabled locally: " + enabledLocally);
        // The debug line is written for a disable request even when the manager is already
        // disabled.
        if (!enabledLocally) {
            mDebugInfoMgr.AddDebugInfoLine("behavior manager - set Enabled locally to false");
        }
        // Tested outside synchronization
        if (enabledLocally && !mEnabledLocally) {
            // Only a false-to-true change rebuilds the measurements; the flag is written
            // afterwards, under the lock.
            HandleEnabling_CALLSBACK();
        }
        synchronized (this) {
            mEnabledLocally = enabledLocally;
        }
    }

    private void HandleEnabling_CALLSBACK() {
        // Ends any pending report and restarts all measurements from the current state
        boolean startNoRunningMeasurement = true;
        long currTimeMs = LocalTime();

        synchronized (this)
        {
            // Before Activate there is nothing to rebuild.
            if (!mActivated) {
                return;
            }
            // Closes any report in progress as successful, moving pending items into storage.
            VirtualBehaviorReportDone();
            // Decided before the reinitialization below, because after it no connection
            // measurement would appear to run.
            startNoRunningMeasurement = !InWifiMeasurement() && !InCellMeasurement() && !InWimaxMeasurement();

            WeFiStart weFiStartParams = new WeFiStart();
            // Builds a WeFiStart-like snapshot from the measurements before they are reset.
            PopulatePseudoWeFiStart(currTimeMs, weFiStartParams);

            TVirtualSession virtual = TVirtualSession.VS_NON_VIRTUAL_SESSION;
            // All six measurements are reset as non-virtual; the per-type helpers then receive the
            // snapshot.
            mWiFiMeasurement.Initialize(virtual);
            mCellMeasurement.Initialize(virtual);
            mWimaxMeasurement.Initialize(virtual);
            mNoConnMeasurement.Initialize();
            mNoRunningWifi.Initialize();
            mNoRunningCell.Initialize();

            // UXT already knows about the current connection, so it is not told again.
            TUxtAction uxtAction = TUxtAction.UXT_DONT;
            HandleWiFiInWeFiStart(weFiStartParams, uxtAction); // Dont send UXT measurement
            HandleCellInWeFiStart(weFiStartParams, uxtAction); // Dont send UXT measurement
            HandleWimaxInWeFiStart(weFiStartParams, uxtAction); // Dont send UXT measurement
        } // END of synchronized

        // Only when no connection measurement was running; the start method takes the lock itself.
        if (startNoRunningMeasurement) {
            StartNoConnMeasurement_CALLSBACK(currTimeMs);
        }
    }

    // Fills a WeFiStart notification from the current measurements
    private void PopulatePseudoWeFiStart(long currTimeMs, WeFiStart fillMe) {
        // Defaults to automatic mode; the blocks below overwrite it in the order WiMAX, cell,
        // Wi-Fi, so the last running one of these wins.
        TConnMode connMode = TConnMode.WCM_AUTOMATIC;

        boolean inWimax = InWimaxMeasurement();
        Traffic wimaxTraffic = new Traffic();
        if (inWimax) {
            // Traffic totals come from the persisted layer-two sessions, not from the
            // measurements.
            wimaxTraffic.Copy(mIncompleteMeasurements.mWimaxSession.GetTotal());
            connMode = mWimaxMeasurement.connMode;
        }

        boolean inCell = InCellMeasurement();
        Traffic cellTraffic = new Traffic();
        if (inCell) {
            cellTraffic.Copy(mIncompleteMeasurements.mCellSession.GetTotal());
            connMode = mCellMeasurement.connMode;
        }

        TWiFiState wistate = GetWiFiState();
        Traffic wifiTraffic = new Traffic();

        // cnr stays -1 and BSSID and SSID stay null when Wi-Fi is not connected.
        long cnr = -1;
        Bssid curBssid = null;
        Ssid curSsid = null;
        boolean isWiFiMSR = (wistate == TWiFiState.EWiFiConnected) || (wistate == TWiFiState.EWiFiConnectedExternally);
        TProfileStatus passProfile = TProfileStatus.PFS_UNKNOWN;
        // The synthetic notice always carries AST_NONE as start reason.
        TAppStartType startReason = TAppStartType.AST_NONE;

        if (isWiFiMSR) {
            wifiTraffic.Copy(mIncompleteMeasurements.mWiFiSession.GetTotal());

            cnr = mWiFiMeasurement.GetCnr();
            curBssid = mWiFiMeasurement.GetBssid();
            curSsid = mWiFiMeasurement.GetSsid();
            connMode = mWiFiMeasurement.connMode;
            passProfile = mWiFiMeasurement.ProfileStatus();
        }

        fillMe.Set(currTimeMs, wistate, wifiTraffic, cnr, curBssid, curSsid, connMode, inCell, inWimax, cellTraffic,
                wimaxTraffic, passProfile, startReason);
    }

    private TWiFiState GetWiFiState() {
        // Card off wins over any measurement; otherwise a running Wi-Fi measurement means
        // connected. EWiFiConnectedExternally is never returned here.
        if (mWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF) {
            return TWiFiState.EWiFiOff;
        } else if (mWiFiMeasurement.InMeasurement()) {
            return TWiFiState.EWiFiConnected;
        } else {
            return TWiFiState.EWiFiOn;
        }
    }

    @Override
    public boolean IsEnabledLocally() {
        // Read without the lock.
        return mEnabledLocally;
    }

    @Override
    public void SetMaxItems(int maxItems) throws WfException {
        // At least 2, because the store methods refuse items from mMaxItems - 1 on, keeping one
        // slot for the limit-exceeded event.
        if (maxItems < 2) {
            throw (WfException) WfLog.LogThrowable("BehaviorMgr",
                    new WfException("BehaviorMgr: Cannot set max items to " + maxItems + ". Must be 2 or more"));
        }
        synchronized (this) {
            if (mMaxItems == maxItems) {
                return;
            }
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr",
                        "Max items changed: " + mMaxItems + "->" + maxItems);
            mMaxItems = maxItems;
            // Queues an observer item so observers can re-check fullness; TellObserver delivers it
            // after the lock is released.
            PushObserverItem(mSendingReport);
        } // END of synchronized
        TellObserver();
    }

    @Override
    public int GetMaxItems() {
        return mMaxItems;
    }

    @Override
    public void SetMetaDataSuppliers(WfDeviceAndOsItf deviceAndOsSupplier,
                                     WfPackageSupplierItf packageSupplier,
                                     WfPermissionsInfoItf permissionsInfo,
                                     WefiSessionDataItf sessionData) {
        // The providers are kept statically by WfBehaveMeta, not in this instance.
        WfBehaveMeta.SetDeviceAndOsProvider(deviceAndOsSupplier);
        WfBehaveMeta.SetPackageSupplier(packageSupplier);
        WfBehaveMeta.SetPermissionsInfo(permissionsInfo);
        WfBehaveMeta.SetSessionData(sessionData);
    }

    @Override
    public void InitializeUxt(WfUxtUploaderObserver uxtUpObs,
                              WfInstalledAppsProviderItf installedAppsProvider,
                              int foregroundAlgorithmMethod,
                              WfUxtHttpUrlBuilderItf httpUrlBuilder) throws WfException {
        // Creates both implementations; mUxt starts as the no-op one until
        // OnPossibleUxtActivationSwitch_CALLSBACK finds UXT enabled. This must run before Activate
        // and before any handler, since mUxt is used without null checks.
        mActiveUxt = WfUxt.Create_CALLSBACK(mStorageDir, this, uxtUpObs, installedAppsProvider,
                foregroundAlgorithmMethod, httpUrlBuilder);
        mNoUxt = WfNoUxt.Create();
        mUxt = mNoUxt;
    }

    @Override
    public void SetAlmostFullPercent(int percent) throws WfException {
        // Both 0 and 100 are accepted.
        if ((percent < 0) || (percent > 100)) {
            throw (WfException) WfLog.LogThrowable("BehaviorMgr",
                    new WfException("Bad almost-full percent:" + percent));
        }
        synchronized (this) {
            if (mAlmostFullPercent == percent) {
                return;
            }
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr",
                        "Almost full percent changed: " + mAlmostFullPercent + "->" + percent);
            mAlmostFullPercent = percent;
            // Queues an observer item, delivered by TellObserver after the lock.
            PushObserverItem(mSendingReport);
        } // END of synchronized
        TellObserver();
    }
	
	@Override
	public boolean IsAlmostFull()
	{
		// Integer percentage, truncated: with max 3000, 2399 items gives 79 and is below the
		// default 80; 2400 items gives 80 and returns true.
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

	//////////////////////////////////////////////////////////
	@Override
	public int GetAlmostFullPercent()
	{
		return mAlmostFullPercent;
	}
	
	@Override
	public void SetMaxSessionDurationMinutes(int minutes)throws WfException
	{
        // Zero or negative minutes are rejected with a logged exception.
        if (minutes < 1)
            throw (WfException)WfLog.LogThrowable("BehaviorMgr", new WfException("Max session duration less than 1: " + minutes));

        synchronized (this)
        {
            // Example: 90 minutes gives 5400000 ms; an unchanged value is not logged.
            final long milli = 60000 * minutes;
            final long cur = mMaxSessionMilli;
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
		// Converts back with integer division, so the result is in whole minutes.
		return (int) (mMaxSessionMilli / (60 * 1000));
	}
	
	@Override
	public void SetCellDataSupplier(WfCellDataSupplierItf cellDataSupplier)
	{
		// This and the setters below only forward providers to WfBehaveMeta, where the measurement
		// code reads them.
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
    	// Stamped into every measurement concluded and every event initialized afterwards.
    	mWefiVersion = version;
    }

	@Override
	public void SetSystemStateMgr(WfSystemStateMgrItf systemStateMgr)
	{
		// Reads the initial screen state and device mode before registering, so the callbacks only
		// need to report later changes.
		WfBehaveMeta.SetSystemStateMgr(systemStateMgr);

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
		// Observers are appended without the lock; TellObserver and the foreground handler iterate
		// the same list.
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
        // Unlike SystemStateMgr_OnNewWiFiCardState, this leaves mWiFiCardStateChangeLocalTime
        // unchanged and stores no event.
        mWiFiCardState = cardState;
    }
	
    //////////////////////////////////////////////////////////////////////////
	private long NoConnectionId()
	{
		// -1 when no no-connection measurement is running.
		if( InNoConnMeasurement() )
			return mNoConnMeasurement.connectionId;
		return -1;
	}
	
	@Override
	public long GetConnectionId()
	{
		// Id of the running connection measurement, checked Wi-Fi first, then cell, then WiMAX;
		// otherwise the no-connection id or -1. InitEvent stamps every event with it.
		MsrBase msr = GetCurrentConnectionMeasurement();
		if( msr != null )
			return msr.connectionId;
		return NoConnectionId();
	}

	@Override
	public int GetUeidHash()
	{
		// Hashes the UEID the same way as the UUID below.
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
        // Null when no connection measurement runs.
        TConnType ct = GetCurrentConnectioType();
        return ConnMeasurementByConnType(ct);
    }

    private TConnType GetCurrentConnectioType()
    {
        // Priority is Wi-Fi, then cell, then WiMAX; before WeFiStart this always gives CNT_NONE
        // because InMeasurement requires mWeFiStarted.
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
		// Always the active implementation's params, even while mUxt is the no-op one.
		return mActiveUxt.GetParams();
	}
	
	@Override
	public void SetUxtChangeableConfParams(long installedAppsInterval,long lastInstalledAppsSent,int installedAppsCounterMax,
																int lastInstalledAppsCounter,
																long lastAppsSessionsCounter,
																WfInstalledAppsConfSetterItf confSetter)
	{
		// Configuration goes to the active implementation regardless of which one mUxt currently
		// is.
		mActiveUxt.SetUxtChangeableConfParams(installedAppsInterval,lastInstalledAppsSent,
				installedAppsCounterMax,lastInstalledAppsCounter,lastAppsSessionsCounter,confSetter);
	}
	
	
	@Override
	public WfUxtReadOnlyItf GetUxtReadOnly()
	{
		// Returns whichever implementation is current, so callers see the no-op one while UXT is
		// disabled.
		return mUxt;
	}
	
	@Override
	public void OnUxtConfigParamsChange_CALLSBACK()
	{
		// May switch implementations first, so the change reaches the one that is in use
		// afterwards.
		OnPossibleUxtActivationSwitch_CALLSBACK();
		
		mUxt.OnConfigParamsChange();
	}
	
	@Override
	public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value)
	{
 		// Stored without the lock; only airplane mode affects the running no-connection session.
 		mDeviceOperationMode = value;
        if (value == TDeviceOperationMode.DOM_AIRPLANE_MODE)
        {
            // Checked before taking the lock.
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
        // Example: the no-connection session started 4000 ms before airplane mode; 4000 < 10000,
        // so its cell data is marked as no cell around.
        final long timeAfterStart = localTime - mNoConnMeasurement.crTmLcl;

        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "airplane mode event " + timeAfterStart + " milli after start of no-conn session");
        }

        CellData cellData = mNoConnMeasurement.cellData;
        if (timeAfterStart < 10 * 1000 && cellData != null)
        {
            cellData.setCellAround((byte)TCellAround.CAS_NO_CELL_AROUND.FromEnumToInt());
        }
    }

    
    @Override
    public void SystemStateMgr_OnNewScreenState(TScreenState value)
    {
    	// Taken before the lock so the split and the stored data use one time.
    	final long curLocal = LocalTime(); 
        
    	boolean cellMsr;
        boolean wifiMsr;
        TDisconnectReason reason;
        
        synchronized (this) 
        {
        	// The measurement flags are captured under the lock and used after release for the
        	// split.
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

                // A screen-on is passed to UXT as a chance to obtain the UEID.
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

        // Wi-Fi is split only when extra virtual sessions are on; otherwise a running cell session
        // is split even with extra sessions off. Only one connection type is split per screen
        // change.
        if (mCreateExtraVirtualSessions && wifiMsr)
        {
            // Runs outside the lock because the split calls out to providers; its handlers take
            // the lock themselves.
            PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(curLocal, reason);
        }
        else if (cellMsr)
        {
            PerformCellVirtualDisconnectionAndConnection_CALLSBACK(curLocal, reason);
        }

        synchronized (this) 
        {
        	// After a screen-off, the running cell and Wi-Fi copies are persisted again.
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
			// Both times are taken under the lock.
			curLocal = LocalTime();
			final long curUtc = LocalUtcTime();
		
			LayerTwoConn s = mIncompleteMeasurements.mWiFiSession; 
		    
			// Switched on: the card counters become the new baseline of the Wi-Fi layer-two
			// session.
			if( cardState == TWiFiCardState.WCD_SWITCHED_ON )
			{
				if (WfLog.mLevel >= 4)
				{
					WfLog.Debug("BehaviorMgr", "WiFiOn event");
				}
	
				Traffic trf = new Traffic(rxCardTraffic, txCardTraffic, used_api);
				TSessionTrafficStatus sttt = StatusFromTrafficValues(trf);
				// Tests the raw values, before negatives are zeroed below.
				final boolean v = IsValidTraffic(rxCardTraffic, txCardTraffic);
	
				// if card traffic is invalid: report it, and proceed 
				String sessionErrorMessage = (v) ? "" : ("Got Wi-Fi on event with rx="+rxCardTraffic+",tx="+txCardTraffic);
				// Example: rx=-1, tx=500 gives status NEGATIVE and an error message, then both
				// become 0, so the session is marked sensible with that status and message.
				if (rxCardTraffic < 0 || txCardTraffic < 0)
				{
					rxCardTraffic = 0;
					txCardTraffic = 0;
					if (WfLog.mLevel >= 2)
					{
						WfLog.Warn("BehaviorMgr", "Got WiFiOn, but card traffic is invalid. Assuming card traffic is zero.");
					}
				}
	
				s.SetTrafficMakesSense(IsValidTraffic(rxCardTraffic, txCardTraffic), sttt ,sessionErrorMessage);

				// The baseline is the zeroed or the real card counters.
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
	
				// Any state other than switched on is handled as Wi-Fi off.
				InitEvent(curLocal, curUtc, TRecType.RTP_WIFI_DISABLED);
				sr = true;	// no-connection session must start
	
			}
			
			// The event still passes through StoreEvent's type filter and item limit.
			StoreEvent(curLocal);
			
			// Card state and its change time are updated after the event.
			mWiFiCardState=cardState;
			mWiFiCardStateChangeLocalTime = curLocal;
	
			// Persists the shared state, including the new session baseline.
			mIncompleteMeasurements.StoreSelf();
		}
		
		// Started after the lock is released; it does nothing if another measurement is running.
		if(sr)
			StartNoConnMeasurement_CALLSBACK(curLocal);
		
		TellObserver();
	}

	@Override
	public void SystemStateMgr_OnNewCellCardState(TCellCardState cardState, long rxCardTraffic, long txCardTraffic, int used_api)
	{
		// Provider values are read before the lock, since they call out.
		final int prvdId = ProvisionId_CALLSBACK(); 
        final int ActiveCampGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
		final String Groups = WfBehaveMeta.Groups_CALLSBACK();
		final int battery = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
		
		synchronized (this)
 		{
			final long curLocal = LocalTime();
		
	        LayerTwoConn s = mIncompleteMeasurements.mCellSession;
	
	        // Switched on: the counters become the baseline; unlike Wi-Fi, negative values are
	        // kept and only marked through the makes-sense flag.
	        if( cardState == TCellCardState.CCS_SWITCHED_ON )
	        {
	            if (WfLog.mLevel >= 4)
	            {
	                WfLog.Debug("BehaviorMgr", "CellOn notification");
	            }
	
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
	            
	            // Any other state concludes the cell session as non-virtual with an unknown
	            // reason; if no cell session runs, the conclusion only warns.
	            ConcludeCellMeasurement(curLocal, prvdId, ActiveCampGroup, Groups, battery, TVirtualSession.VS_NON_VIRTUAL_SESSION, TDisconnectReason.DSR_UNKNOWN);
	
	            mCellConnected = false;
	            
	            // Counters are zeroed and marked as having no traffic until the next cell-on or
	            // connection.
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
			// Each running measurement gets its charging time updated and is persisted; several
			// can run at once.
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
        // Charging sets the start time; not charging adds the elapsed time and clears the start.
        // Example: start 10000, stop 70000 adds 60000 ms. Other states change nothing.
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
		// Session work is handed to another thread; UXT polling runs on this thread.
		OnTimePolling();
		mUxt.OnTimePolling();
	}
	
	// do actual work on other thread than time-polling thread 
	private void OnTimePolling()
	{
		try {
			// Runs StartLongOperation on another thread; a launch failure becomes a crash report
			// instead of an exception.
			ThreadsGlobals.GetFactory().LaunchAsyncOperation(this);
		}catch (Throwable th)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to create thread for starting virtual session", th, th.getMessage());
		}
	}
	
	@Override
	public int StartLongOperation()
	{
		// Runs on the asynchronous thread; the split methods take the lock inside their handlers.
		final long curLocal = LocalTime();
		StartVirtualSessionIfMaxDurationElapsed_CALLSBACK(curLocal);
		UpdateNoConnectionTimestamp(curLocal);

		return 0;
	}
	
	private void UpdateNoConnectionTimestamp(long curLocal)
	{
		NoConnMeasurement msr = mNoConnMeasurement;
		// Read without the lock; a crTmLcl above 0 means a no-connection session has started.
		if (msr.crTmLcl > 0)
		{
            final long elapsed = curLocal - msr.lastTimestamp;
            // Example: lastTimestamp 100000, now 161000; 61000 >= 60000, so lastTimestamp becomes
            // 161000 and is persisted. Restore measures the gap after a crash from this value.
            if (elapsed >= 60 * 1000)
            {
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
		// BeyondLatestTime decides whether the session passed mMaxSessionMilli; each type is
		// checked and split on its own with DSR_FULL_HOUR_ELAPSED, even when the maximum is not an
		// hour.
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
	
    private BehaviorMgr(WfAuditConnObserverItf auditConnObserver)
    {
		// Only two fields are set here; DoCreate always follows with Construct, which builds
		// everything else.
		mMaxItems = 3000;
    	mAuditConnObserver = auditConnObserver;
    }
    
	
	private int Construct(final String dir)
	{
		
		try {
        	// On failure returns -1071 before any other object is created.
        	mStorageDir = WeFiFileUtils.NormalizeDir(dir);
        }
        catch (Exception ex)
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
		
		// Checked after the other objects exist; a failure code makes DoCreate throw, so the
		// partly built instance is discarded.
		if (mStorageMgr == null)
		{
			return -1003;
		}
		
		mPersist = BehaveParams.Create(BuildFileName("behave_params.bin"));
		if( mPersist == null)
			return -1070;
		
		mUnreportedNumConnFailures = BaseUtilExt.createMap();
		mUnreportedNumInetFailures = BaseUtilExt.createMap();
		
		// Registers for time polling last, after every object the polling work touches has been
		// created.
		TimeGlobals.GetFactory().AddTimePollingThreadObserver(this);
		
		return 0;
	}

  private void SetOsInfoToSessions(final OsInfoV10 osInfo)
  {
    final int major = osInfo.getOsMaj();
    final int minor = osInfo.getOsMin();
    final int build = osInfo.getOsBuild();
    // One OsVersion object is shared by all six measurements.
    final OsVersion osVer = new OsVersion(major, minor, build);

    mWiFiMeasurement.osVersion=osVer;
    mCellMeasurement.osVersion=osVer;
    mWimaxMeasurement.osVersion=osVer;
    mNoConnMeasurement.osVersion=osVer;
    mNoRunningWifi.osVersion=osVer;
    mNoRunningCell.osVersion=osVer;
  }

	private String             BuildFileName(final String file) { return mStorageDir + file; }
	
	private void StorePendingItems()
	{
		// The pending list is purged and sending cleared whatever DoStorePendingItems returns.
		DoStorePendingItems();
		// cleanup:
		mPendingItems.PurgeData();
		mSendingReport = false;
	}

	private int  DoStorePendingItems()
	{
		WifiMeasurement     WiFiMeasurement;
		Event				WfEvent;

		final ArrayList<WifiMeasurement> WiFiMeasurementArr = mPendingItems.GetWiFiMeasurements();
		// Saves in the order Wi-Fi, cell, WiMAX, no-connection, events; the first failure returns
		// its code and leaves the later items unsaved.
		for (int i=0; i<WiFiMeasurementArr.size(); i++)
		{
	   		WiFiMeasurement = WiFiMeasurementArr.get(i);
	   		
	   		// Pending Wi-Fi and cell measurements are saved with no disconnect reason.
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
		synchronized (this)
		{
			// Fills the shared event under the lock; StoreEvent then decides by record type
			// whether it is kept.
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


		// Internet counts as present if either the notice or its service-detector result says so.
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

		synchronized (this)
		{
			if (!hasInternet)
			{
				// Records a failure event for automatic connections, at most once per session.
				HandleInternetVerificationFailure(notif);
			}
			
			// UXT gets the combined result before the Internet state is updated.
			mUxt.OnInternetResult(notif.GetSsid(), notif.GetBssid(), hasInternet, notif.Duration(), notif.LocalTimeMsSince1970());

			// The three flags describe the stored state; the third is true for every stored state
			// other than unknown, available and unavailable-without-captive.
			final boolean isInetStateUnknown      = mWiFiMeasurement.inetState() == TInetState.INS_UNKNOWN.FromEnumToInt();
			final boolean isInetStateInteneAvaillable = TInetState.hasInternet(mWiFiMeasurement.inetState());
			final boolean isInetStateValidCaptiveState = (mWiFiMeasurement.inetState() != TInetState.INS_UNKNOWN.FromEnumToInt() &&
														   mWiFiMeasurement.inetState() != TInetState.INS_INET_AVAILABLE.FromEnumToInt() &&
														   mWiFiMeasurement.inetState() != TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE.FromEnumToInt());
			
			// A captive network that now has Internet while the stored state is known and has no
			// Internet means the portal was bypassed, so the session is split with a bypass
			// reason.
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
					// OBS_WEFI_REPORTED splits only when the stored state was
					// unavailable-captive-by-WeFi; otherwise the reason stays unknown and no split
					// happens.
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
					// A stored WeFi captive failure turns into the user-bypass-after-failure
					// state; every other case uses the plain bypass state.
					TInetState newState = TInetState.INS_INET_UNAVAILABLE_CAPTIVE_BYPASS;

		        	if (mWiFiMeasurement.inetState() == TInetState.INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED.FromEnumToInt())
						newState = TInetState.INS_INET_UNAVAILABLE_CAPTIVE_USER_BYPASS_WEFI_FAILED;

					long disconnectLocalTime = notif.LocalTimeMsSince1970();

		        	Log.d("BehaviorMgr", "HandleInternetVerificationResult. calling validateNewState");
		        	// validateNewState may keep the stored state instead of the proposed one.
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

		        	// Set before the split, so the session concluded by the split carries this
		        	// state.
		        	mWiFiMeasurement.setInetState(validatedState, mWiFiMeasurement.GetSsidString());
	
		        	// The split runs while this method still holds the lock; the handlers it calls
		        	// take the same monitor again.
		        	PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(disconnectLocalTime, disconnectReason);
	        	}
			}
			
			// The state is then recomputed for the session that is current after any split, with
			// hadInternet taken from before it.
			return HandleInternetConnectionState(hasInternet,
								     			 isInetStateInteneAvaillable,
								     			 notifIsCaptive,
									     		 notifWeFiOpnBypassStatus,
									     		 notifServiceDetectorResult);
		}
	}


	private static TInetState validateNewState(final byte oldStateByte, final TInetState newStateByte, final String ssid){
		final TInetState newState = newStateByte;
		TInetState oldState = TInetState.INS_UNKNOWN;
		try{
			// A byte that is not a valid state leaves oldState as unknown; the error is only
			// logged.
			oldState = TInetState.FromIntToEnum(oldStateByte);
			Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+" oldState: "+oldState+" newState: "+newState);

		}catch(Throwable t){
			WfLog.Err("BehaviorMgr", "ERROR converting "+oldStateByte+" to TInetState Msg="+t.toString());
		}
		// Parsed as (old captive and known) or (new is neither available-captive-by-user nor plain
		// captive). Example: new INS_INET_AVAILABLE passes, and is returned unless old was
		// available-captive-by-WeFi.
		if(oldState.isCaptive() && oldState!=TInetState.INS_UNKNOWN ||
				(newState!=TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_USER &&
				newState!=TInetState.INS_INET_UNAVAILABLE_CAPTIVE)){
			Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+" newState: "+newState);
			if(oldState==TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI || newState==TInetState.INS_UNKNOWN){
				Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+" returning: "+oldState);
				return oldState;
			}else{
				Log.d("BehaviorMgr", "validateNewState. ssid: "+ssid+" returning: "+newState);
				return newState;
			}
		}else{
			// Otherwise the new state is one of the two captive values: from unknown it becomes
			// available or unavailable-without-captive by its hasInternet, and any other old state
			// is kept.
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

		// -1041 when no Wi-Fi session runs; the state is left unchanged.
		if (!InWifiMeasurement())
		{
			WfLog.Err("BehaviorMgr", "BehaviorMgr.HandleInternetConnectionState: ERROR! Not in WiFi Measurement, aborting.");
			return -1041;
		}
		
		TInetState eInetStateToSet = TInetState.INS_UNKNOWN;
		// A bypass by WeFi with Internet wins over every other input.
		if (serviceDetectorResult == TServiceDetectorResult.WF_SERVICE_INTERNET_CAPTIVE_BYPASSED_BY_WEFI)
		{
			eInetStateToSet = TInetState.INS_INET_AVAILABLE_CAPTIVE_BY_WEFI;
		}
		else
		{
			// The service detector can add Internet the caller did not report.
			hasInternet = hasInternet || serviceDetectorResult.hasInternet();

			final boolean wasBypassedByWeFi = (wefiOpnBypassStarted == TWeFiOpnBypassStatus.OBS_WEFI ||
					 				  	 	   wefiOpnBypassStarted == TWeFiOpnBypassStatus.OBS_WEFI_REPORTED);

			if (hasInternet) // Internet is available!
			{
				// Example: Internet now, none before, captive, OBS_USER gives
				// INS_INET_AVAILABLE_CAPTIVE_BY_USER; the same without captive gives
				// INS_INET_AVAILABLE.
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

				// The captive check overwrites the switch result, except for a captive network not
				// bypassed by WeFi whose stored state is already a WeFi captive state. Example:
				// not captive with WF_SERVICE_CAPTIVE ends as INS_INET_UNAVAILABLE_NO_CAPTIVE.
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
		
		// Value before validation, kept for the log.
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
		// Writes the result into the measurement and into the process-wide history for this SSID.
		mWiFiMeasurement.setInetState(eInetStateToSet,mWiFiMeasurement.GetSsidString());
		InetStateHistory.INSTANCE.recordInetState(mWiFiMeasurement.GetSsidString(), eInetStateToSet);

		Log.d("BehaviorMgr", "HandleInternetConnectionState. inetState for ssid: "+mWiFiMeasurement.GetSsid()+" is now "+eInetStateToSet);
		return 0;
	}

    private int HandleInternetVerificationFailure(final CnrEventBase notif) 
    {
        // Marks the failure on every call; an event is attempted only for automatic mode and only
        // until one store succeeds in this session.
        boolean automatic = (this.mWiFiMeasurement.connMode == TConnMode.WCM_AUTOMATIC );
        int rslt = 0;
        this.mWiFiMeasurement.internetFailure = true;

        if ( automatic && !this.mWiFiMeasurement.internetFailureReported )
        {
            this.InitEvent(notif, TRecType.RTP_FAIL_INTERNET);

            this.SetCnrEvent(notif); 

            // StoreEvent filters RTP_FAIL_INTERNET out and returns 0, so the reported flag is set
            // without an event being saved.
            rslt = this.StoreEvent(notif);
            if ( rslt == 0 )
            {
                this.mWiFiMeasurement.internetFailureReported = true;
            }
        }
        return rslt;
    }

    private void SetCnrEvent(final CnrEventBase notif)
    {
        // The BSSID is written without separators; null BSSID or SSID leave the event fields as
        // InitEvent set them.
        long cnr = notif.GetCnr();
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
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

    private String CnrEventBaseLog( StringBuilder sb, final CnrEventBase notif )
    {
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
        String ssidStr;
        String bssidStr;

        // Null values are logged as "null".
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
        // Provider values are gathered before the lock.
        int provisionId = ProvisionId_CALLSBACK();
        int groups = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        String alternateGroupNames = WfBehaveMeta.Groups_CALLSBACK();
        int batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();

        synchronized (this)
        {
            // Set first, so the In...Measurement checks used during restore see the manager as
            // started.
            this.mWeFiStarted = true;
            this.mAppStartType = notif.AppStartType();

            // Continues or concludes the previous run's sessions and stores the gap as no-running
            // records.
            this.RestoreAfterNoRunning( notif, provisionId, groups, alternateGroupNames, batteryChargePercent );

            // The WiMAX and no-connection measurements are reinitialized after the restore step.
            this.mWimaxMeasurement.Initialize( TVirtualSession.VS_NON_VIRTUAL_SESSION );
            this.mNoConnMeasurement.Initialize();

            // UXT hears about a connected Wi-Fi; the cell and WiMAX helpers do nothing with the
            // notice.
            this.HandleWiFiInWeFiStart( notif, TUxtAction.UXT_DO );
            this.HandleCellInWeFiStart( notif, TUxtAction.UXT_DO );
            this.HandleWimaxInWeFiStart( notif, TUxtAction.UXT_DO );

            // A no-connection session starts only if nothing is connected.
            createNoConnMsr = this.ShouldStartNoConn( notif );

            long localTime = notif.LocalTimeMsSince1970();
            this.InitEvent( notif, TRecType.RTP_WEFI_START );
            // A saved shutdown time gives the start event the downtime as duration and is then
            // cleared. Example: shutdown 1000000, start 1090000 gives duration 90000.
            if( this.mPersist.getLastWeFiShutdownMs() > 0 )
            {
                long duration = localTime - this.mPersist.getLastWeFiShutdownMs();
                this.mEvent.duration = duration;
                this.mPersist.setLastWeFiShutdownMs( 0 );
            }
            // RTP_WEFI_START is outside StoreEvent's allowed types, so this returns 0 without
            // saving.
            rslt = this.StoreEvent( notif );
        }
        
        // Started after the lock is released.
        if ( createNoConnMsr )
        {
            this.StartNoConnMeasurement_CALLSBACK( notif.LocalTimeMsSince1970() );
        }
        return rslt;
    }

    private void LogWeFiStart( final WeFiStart notif )
    {
        // Returns at once below debug level, so the strings are not built.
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

        if ( notif.WiFiState() != TWiFiState.EWiFiOff )
        {
            if ( WfLog.mLevel >= 4 ) { WfLog.Debug( "BehaviorMgr", "  wifiTraffic: Rx = " + notif.WiFiTraffic().mRx + ", Tx = " + notif.WiFiTraffic().mTx ); }
        }

        if ( notif.CellAlreadyConnected() )
        {
            if ( WfLog.mLevel >= 4 ) { WfLog.Debug( "BehaviorMgr", "  cellTraffic: Rx = " + notif.CellTraffic().mRx + ", Tx = " + notif.CellTraffic().mTx ); }
        }
    }

    static private String AppStartTypeStr( final TAppStartType type )
    {
        // Values not listed keep "<unknown value>".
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

    private void RestoreAfterNoRunning( final WeFiStart notif, int provisionId, int groups, final String alternateGroupNames, int batteryChargePercent )
    {
        // The temp WiMAX and no-connection copies are cleared once restore has used them.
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
        // Starts from a clean record; SetConnectionId is reached only when both traffic totals are
        // valid, and the Store... methods skip a record whose id is still -1.
        msr.Initialize();
        if ( prevSession != null )
        {
            long prevSessionTime = prevSession.GetLastUpdate();

            // The gap starts at the previous session's last update; with none recorded, it starts
            // now and the duration keeps its initial value.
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

            // Both the current and the previous totals must be non-negative.
            if ( this.IsValidTraffic( currentTraffic ) )
            {
                Traffic prevTraffic = prevSession.GetTotal();

                if ( this.IsValidTraffic( prevTraffic ) )
                {
                    // A counter that went down gives a negative delta. For example, prev 5000 and
                    // current 1200 give deltaRx = -3800.
                    long deltaRx = currentTraffic.mRx - prevTraffic.mRx;
                    long deltaTx = currentTraffic.mTx - prevTraffic.mTx;

                    boolean negRx = deltaRx < 0;
                    boolean negTx = deltaTx < 0;

                    int posNegIssues = 0;

                    if ( negRx )
                    {
                        // Bit 0 marks negative rx and bit 3 negative tx; increase issues add bits
                        // 6 and 7, and all go into capexTrafficCost.
                        posNegIssues = LayerTwoConn.setBit( 0, posNegIssues );
                    }

                    if ( negTx )
                    {
                        posNegIssues = LayerTwoConn.setBit( 3, posNegIssues );
                    }

                    msr.SetRx(0);
                    msr.SetTx(0);

                    // Rx and tx are filled only when neither counter went down; otherwise both
                    // stay 0.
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

                    // The increase is measured from the last traffic value that went up, with the
                    // same sign rule.
                    Traffic prevIncreaseTraffic = prevSession.GetLastIncreaseTraffic();

                    msr.SetIncRx(0);
                    msr.SetIncTx(0);

                    int incIssues = 0;
                    if ( this.IsValidTraffic( prevIncreaseTraffic ) )
                    {
                        long rxIncrease = currentTraffic.mRx - prevIncreaseTraffic.mRx;
                        long tTxIncrease = currentTraffic.mTx - prevIncreaseTraffic.mTx;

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

                    // The absolute counters at both ends are recorded whether or not the deltas
                    // were usable.
                    msr.SetStartAbsRx( prevTraffic.mRx );
                    msr.SetStartAbsTx( prevTraffic.mTx );
                    msr.SetEndAbsRx( currentTraffic.mRx );
                    msr.SetEndAbsTx( currentTraffic.mTx );

                    // Combines the current and previous usedApi values through
                    // LayerTwoConn.setBit.
                    int usedApi = LayerTwoConn.setBit( currentTraffic.mUsedApi, 0 );
                    usedApi = LayerTwoConn.setBit( prevTraffic.mUsedApi, usedApi );
                    msr.SetUsedApi( usedApi );

                    msr.capexTrafficCost = posNegIssues | incIssues;

                    // A new connection id is promoted only for a record whose traffic could be
                    // computed.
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

    private long DetermineNoRuningDuration( NoRunningMeasurement wiFiNoRunningMeasurement, NoRunningMeasurement cellNoRunningMeasurement )
    {
        // Returns the shorter duration, ignoring Wi-Fi when its duration is below 0. Example:
        // Wi-Fi 90000, cell 45000 gives 45000; Wi-Fi -1 gives the cell value; cell -1 gives the
        // Wi-Fi value.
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

    private long AssignCommonNoRunningStartTime( NoRunningMeasurement wiFiNoRunningMeasurement, NoRunningMeasurement cellNoRunningMeasurement )
    {
        // Both records get the later start. Example: Wi-Fi 1000, cell 4000 gives 4000 for both.
        long crTmLcl = wiFiNoRunningMeasurement.crTmLcl;
        if ( crTmLcl < cellNoRunningMeasurement.crTmLcl )
        {
            crTmLcl = cellNoRunningMeasurement.crTmLcl;
        }

        wiFiNoRunningMeasurement.crTmLcl = crTmLcl;
        cellNoRunningMeasurement.crTmLcl = crTmLcl;

        return crTmLcl;
    }

    private void CopyNoRunninngMeasurementData( NoRunningMeasurement src, ConnMeasurement dst )
    {
        // Copies ids, every traffic view, session type, mode and cost bits from the gap record
        // into a real measurement.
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

    private void SetSomeNoRunninngMeasurementData( long crTmLcl, long duration, MsrBase dst, int provisionId, final String groups )
    {
        // Fields shared by every stored gap record, including the current package name and
        // version.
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
        // -1 means the gap traffic could not be computed.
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
        // A fresh measurement is built and stored; the current Wi-Fi measurement is not touched.
        wfWiFi = WifiMeasurement.Create();
        
        wfWiFi.Initialize( TVirtualSession.VS_NON_VIRTUAL_SESSION );
        SetSomeNoRunninngMeasurementData( crTmLcl, duration, wfWiFi, provisionId, groups );
        this.CopyNoRunninngMeasurementData( this.mNoRunningWifi, wfWiFi );

        // Written to mNoRunningWifi after its data was copied, so the stored measurement keeps the
        // values computed earlier.
        this.mNoRunningWifi.SetEndAbsRx( TrafficCounterData.getInstance().getTrafficWifi().getRxBytes() );
        this.mNoRunningWifi.SetEndAbsTx( TrafficCounterData.getInstance().getTrafficWifi().getTxBytes() );

        {
            // Average rate over the gap, in bits per second.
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

        // Zero or negative duration leaves the rates unset. Example: 1500000 bytes over 60000 ms
        // gives 1500000 * 8000 / 60000 = 200000 bit/s.
        if ( msr.duration <= 0 )
        {
            return;
        }

        msr.maxRxThrpt = msr.GetRx() * 8000 / msr.duration; // 8 - because bit not a byte, 1000 - because duration in msec
        msr.maxTxThrpt = msr.GetTx() * 8000 / msr.duration;
    }

    private void StoreNoRunningDuration( long crTmLcl, long duration, long localTime, int provisionId, final String groups )
    {
        if ( WfLog.mLevel >= 4 )
        {
            WfLog.Debug( "BehaviorMgr", "StoreNoRunningDuration: startTime=" + TimeString(crTmLcl) + ", duration=" + duration + ", localTime=" + TimeString(localTime) );
        }
        // Nothing is stored for a zero or negative gap; otherwise a no-connection record of type
        // TST_NOT_RUNNING in monitor mode covers it.
        if ( duration <= 0 )
        {
            return;
        }

        NoConnMeasurement noConnMsr = NoConnMeasurement.Create();
        noConnMsr.Initialize();
        noConnMsr.SetConnectionId( mPersist.PromoteConnectionId(), TVirtualSession.VS_NON_VIRTUAL_SESSION );
        noConnMsr.sessType = TSessType.TST_NOT_RUNNING;
        noConnMsr.connMode = TConnMode.WCM_MONITOR_MODE;

        this.SetSomeNoRunninngMeasurementData( crTmLcl, duration, noConnMsr, provisionId, groups );

        this.StoreNoConnMeasurement( noConnMsr, localTime );
    }

	//////////////////////////////////////// IncompleteMeasurement

	// Restores the sessions of the previous run and decides whether to keep them or to conclude them
	private void DoRestoreAfterNoRunning(final WeFiStart notif, int provisionId, int group, final String groups, int batteryChargePercent)
	{
		long currLclTm = notif.LocalTimeMsSince1970();
		// Loads the shared state saved by the previous run.
		mIncompleteMeasurements.LoadCommonFromPreviousRun();

		// A saved shutdown flag means the previous run ended cleanly; otherwise restored sessions
		// are marked as crashed. The flag is cleared for this run.
		TCrashState crashState = mIncompleteMeasurements.mWeFiShutDown ? TCrashState.CRS_NO_CRASH : TCrashState.CRS_CRASH;
		mIncompleteMeasurements.mWeFiShutDown = false;

		// Gap records are computed from each layer-two session's last update to now.
		CalculateNoRunningMeasurement(mIncompleteMeasurements.mWiFiSession, currLclTm, notif.WiFiTraffic(), mNoRunningWifi, "Wi-Fi");
		CalculateNoRunningMeasurement(mIncompleteMeasurements.mCellSession, currLclTm, notif.CellTraffic(), mNoRunningCell, "cell");

		long noRunningStartTime = AssignCommonNoRunningStartTime(mNoRunningWifi, mNoRunningCell);
		long noRunningDuration = DetermineNoRuningDuration(mNoRunningWifi, mNoRunningCell);

		// Sessions are kept only if the no-running period was up to one minute
		boolean shortNoRunning = (noRunningDuration > 0 && noRunningDuration <= 60000);

		// Previous measurements come from the room storage, each possibly null. Example: a 45000
		// ms gap allows keeping sessions; 0 or 61000 ms does not.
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

		// The Wi-Fi session is kept only if Wi-Fi is connected now to the same BSSID and the gap
		// was short; otherwise it is concluded at the gap start and reinitialized.
		if (prevWifi != null && prevWifi.IsConnected())
		{
			mWiFiMeasurement = prevWifi;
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
				// A kept session means no gap records are stored.
				storeNoRunning = false;
			}
			else
			{
				// Concluded at the gap start, when the previous run stopped updating it.
				ConcludeWiFiMeasurement(mNoRunningWifi.crTmLcl, provisionId, group, groups, batteryChargePercent, TDisconnectReason.DSR_UNKNOWN);
				RestartWiFiMeasurement("End of Wi-Fi connection from previous run", TVirtualSession.VS_NON_VIRTUAL_SESSION);
				storeNoRunning = true;
			}
			// Any restored Wi-Fi session rules out keeping a no-connection session.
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

		// Cell is kept on a current connection and a short gap alone, with no identity check; a
		// kept cell also suppresses the gap records.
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

		// Current counters are fed to the traffic handlers, so kept sessions take in the traffic
		// over the gap.
		Traffic wifiTraffic = notif.WiFiTraffic();
		HandleTrafficWiFi(currLclTm, wifiTraffic.mRx, wifiTraffic.mTx, wifiTraffic.mUsedApi);
		Traffic cellTraffic = notif.CellTraffic();
		HandleTrafficCell(currLclTm, cellTraffic.mRx, cellTraffic.mTx, cellTraffic.mUsedApi);

		// A previous WiMAX session is always concluded, after taking current traffic if it is
		// still connected.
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

		// A no-connection session can continue only if no connection session was restored; its gap
		// is measured from its last timestamp, or its start if none.
		if (prevNoConn != null)
		{
			if (noConnPossible)
			{
				mNoConnMeasurement = prevNoConn;
				prevNoConn.crashState = crashState;
				if (prevNoConn.lastTimestamp == -1)
				{
					prevNoConn.lastTimestamp = prevNoConn.crTmLcl;
				}
				noRunningStartTime = prevNoConn.lastTimestamp;
				boolean noConnNow = !notif.IsWiFiConnected() && !notif.CellAlreadyConnected() && !notif.WimaxAlreadyConnected();
				noRunningDuration = currLclTm - noRunningStartTime;

				// Example: last timestamp 500000, start now 550000, nothing connected: 50000 <=
				// 60000, so the session is kept.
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
				// A no-connection session found next to a connection session is discarded.
				RestartNoConnMeasurement("restore after crash");
			}
		}

		// Gap records use the no-connection timestamp when that path set it, otherwise the common
		// Wi-Fi/cell gap start.
		if (storeNoRunning)
		{
			if ( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", "store no-running measurements");
			StoreNoRunningWifiMeasurement(noRunningStartTime, noRunningDuration, currLclTm, provisionId, groups);
			StoreNoRunningCellMeasurement(noRunningStartTime, noRunningDuration, currLclTm, provisionId, groups);
			StoreNoRunningDuration(noRunningStartTime, noRunningDuration, currLclTm, provisionId, groups);
		}
	}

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
		// Only a connected Wi-Fi reaches UXT; measurement state is untouched here.
		TWiFiState wiFiState = notif.WiFiState();
		boolean wifiConnected = (wiFiState == TWiFiState.EWiFiConnected ||
				wiFiState == TWiFiState.EWiFiConnectedExternally);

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
		// Builds a minimal AP from the notice with unknown encryption and an RSSI of -70.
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
			// The saved shutdown time lets the next WeFiStart record the downtime.
			mPersist.setLastWeFiShutdownMs(notif.LocalTimeMsSince1970());
			// The flag tells the next restore that this run ended cleanly.
			mIncompleteMeasurements.mWeFiShutDown = true;
			mIncompleteMeasurements.StoreSelf();
			InitEvent(notif, TRecType.RTP_WEFI_SHUTDOWN);
			// From here AllowHandling drops most notifications until the next WeFiStart.
			mWeFiStarted = false;
			mAppStartType = TAppStartType.AST_NONE;
			mIncompleteMeasurements.ClearTempWimax();
			mIncompleteMeasurements.ClearTempNoConn();
			// RTP_WEFI_SHUTDOWN is outside StoreEvent's allowed types, so this returns 0.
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
			// -1066 when Internet was already found on Wi-Fi; nothing changes.
			if (mIncompleteMeasurements.mWeFiState == TWeFiState.EInternetFoundOnWiFi)
			{
				if ( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr","Got WeFiStartsConnecting when already connected to Wi-Fi with Internet. Ignoring.");
				return -1066;
			}

			// reset internal params
			ResetConnectingParams();

			// The start time is later checked in SetWifiMeasurementData before apConnTm is
			// computed.
			mIncompleteMeasurements.mWeFiConnnectingStart = notif.LocalTimeMsSince1970();
			mIncompleteMeasurements.mWeFiState = TWeFiState.ELookingForConnection;

			// Connecting after a cell decision is noted, so the next cell decision resets the
			// Wi-Fi measurement.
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
			// Valid only while looking for a connection; otherwise -1067 and nothing is stored.
			if (mIncompleteMeasurements.mWeFiState != TWeFiState.ELookingForConnection)
			{
				if ( WfLog.mLevel >= 2 )
					WfLog.Warn("BehaviorMgr","ApStart in an unappropriate state: " + mIncompleteMeasurements.mWeFiState + " Ignoring.");
				return -1067;
			}

			// Store profile status at ap_start time
			mWiFiMeasurement.profileStatus = (byte)notif.ProfileStatus().FromEnumToInt();
			// Used only for automatic connections, to compute apConnTm.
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

		// Returns 0 before the lock, so the connecting state stays unchanged.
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
				// Virtual-session results skip this state check.
				if ( WfLog.mLevel >= 2 )
					WfLog.Warn("BehaviorMgr", "WeFiConnectingResult when state was " + mIncompleteMeasurements.mWeFiState + ". Ignoring");
				return -1050;
			}

			if (result == TConnectingResult.EInternetFoundOnWiFi)
			{
				mWiFiMeasurement.internetFailure = false; // reset failure (we know we've got an Internet)

				// An inconsistent Internet state becomes a crash report, but handling continues.
				if (TInetState.hasInternet(mWiFiMeasurement.inetState()) == false)
				{
					// We got a WeFiConnectingResult with EInternetFoundOnWiFi
					// However, we do not have inetState as found on Wi-Fi.
					CrossDevException excp = new CrossDevException("Unexpected inetState during Wi-Fi conn result");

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
				// Prevents a new WeFiStartsConnecting from resetting the parameters while Internet
				// is on Wi-Fi.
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
			// A new id is allocated only if the measurement has none; non-virtual ids are passed
			// to the audit observer as parent ids.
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
		// An invalid RSSI is stored with its flag but kept out of the average.
		boolean rssiIsValid = BehaveUtils.IsRssiValid(rssi);
		mWiFiMeasurement.SetRssi(rssi, rssiIsValid);
		if (rssiIsValid)
		{
			AddRssiToAverage(TConnType.CNT_WIFI, rssi);
		}

		// Virtual sessions store -1 instead of the battery percent.
		int batteryChargePercentValue = batteryChargePercent;
		if (virtualSession == TVirtualSession.VS_VIRTUAL_SESSION)
		{
			// Virtual sessions get no battery value
			batteryChargePercentValue = -1;
		}

		// The charging start is now when charging, else 0.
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

		// apConnTm is the time from ApStart to this connection, only for automatic mode with both
		// starts recorded. Example: ApStart at 20000, connected at 23500 gives 3500.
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

		// Marks the measurement connected with the AP identity last, then persists it.
		mWiFiMeasurement.SetConnected(currLclTm, ap.GetCnr(), ap.GetBssid(), ap.GetSsid(), ap.GetEncMode(), ap.getApIpAddress());
		StoreTempWiFi();
	}

	private void AddRssiToAverage(TConnType connType, int rssi)
	{
		 // No session for the type means nothing is averaged.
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

	private String WeFiConnectingResultLog(final WeFiConnectingResult notif )
	{
		return "WeFiConnectingResult notification: result = " + notif.Result() + ", cnr=" + notif.GetCnr() + 
		", bssid=" + BssidString(notif.GetBssid()) + ", rssi=" + notif.GetRssi_dBm() + 
		", wefiState=" + mIncompleteMeasurements.mWeFiState +
		", virtual session=" + notif.VirtualSession();		
	}
	
	// Traffic
	
	private int Handle(final TrafficCell notif )
	{
		if (WfLog.mLevel >= 5) {
			WfLog.Noise("BehaviorMgr", TrafficCellLog(notif));
		}
		// UXT and the session update both run under the lock.
		synchronized(this) {
			long localTimeMsSince1970 = notif.LocalTimeMsSince1970();
			long rx = notif.ReceivedBytes();
			long tx = notif.SentBytes();
			int usedApi = notif.UsedApi();
			mUxt.OnCellTraffic(rx, tx, localTimeMsSince1970);
			return HandleTrafficCell(localTimeMsSince1970, rx, tx, usedApi);
		}
	}
	
	private int Handle(final TrafficWimax notif )
	{
		if (WfLog.mLevel >= 5) {
			WfLog.Noise("BehaviorMgr", TrafficWimaxLog(notif));
		}
		synchronized(this) {
			// The WiMAX session is updated under the lock; UXT is not told.
			return HandleTrafficWimax(notif.LocalTimeMsSince1970(),
					notif.ReceivedBytes(),
					notif.SentBytes(),
					notif.UsedApi());
		}
	}
	
	private static Traffic NotSentIgnoreGlitchesTraffic(final LayerTwoConn session)
	{
		return session.NotSentYet().mIgnoreGlitchesTraffic;
	}

	private void SaveTraffic(long localTimeMsSince1970)
	{
		// Persists at most every 10 s in a connection's first minute and every 60 s otherwise.
		// Example: start 0, last save 5000, now 16000: age below 60000 gives 10000, and 11000 >=
		// 10000 saves.
		MsrBase current = GetCurrentConnectionMeasurement();
		long intervalMsec = 60 * 1000;	// default: minute
		if(current != null)
		{
			long age = localTimeMsSince1970 - current.crTmLcl;
			if (age < 60 * 1000) {
				intervalMsec = 10 * 1000;	// first minute: 10 sec
			}
		}
		else
		{
			if(WfLog.mLevel >= 2)
			{
				WfLog.Warn("BehaviorMgr", "No current measurement while saving traffic");
			}
			
		}
		
		if (localTimeMsSince1970 - mLastTrafficSaveTimeMilli >= intervalMsec) {
			if (WfLog.mLevel >= 5) {
				WfLog.Noise("BehaviorMgr", "persist session traffic" + ", time " + localTimeMsSince1970);
			}
			mLastTrafficSaveTimeMilli = localTimeMsSince1970;
			mIncompleteMeasurements.StoreSelf();
		}
	}
	/**
	 * Once per connection and only after five minutes, compares the unsent channel traffic with
	 * the unsent own traffic and warns when own traffic is larger.
	 */
	private void CheckIfWefiTrafficExceedsCurrentConnectionTraffic(
			TConnType trafficType,
			final LayerTwoConn session,
			long localTimeMsSince1970)
	{
		LayerTwoConn wefiTraffic = mIncompleteMeasurements.mWeFiOwnTraffic;
		long crTmLcl = 0;
		if(trafficType == TConnType.CNT_WIFI)
		{
			crTmLcl = mWiFiMeasurement.crTmLcl;
		}
		else if(trafficType == TConnType.CNT_CELL)
		{
			crTmLcl = mCellMeasurement.crTmLcl;
		}
		else if(trafficType == TConnType.CNT_WIMAX)
		{
			crTmLcl = mWimaxMeasurement.crTmLcl;
		}
		if(crTmLcl > 0)
		{
			long measurementAge = localTimeMsSince1970 - crTmLcl;
			if(measurementAge > 300L * 1000L)
			{
				if(!mWefiTrafficExceedingConnectionTrafficAlreadyReported)
				{
					Traffic mySession = NotSentIgnoreGlitchesTraffic(session); 
					Traffic myWeFiTraffic = NotSentIgnoreGlitchesTraffic(wefiTraffic);
					if((mySession.mRx < myWeFiTraffic.mRx) || (mySession.mTx < myWeFiTraffic.mTx))
					{
						StringBuilder builder = new StringBuilder("<< ");
						boolean serious = false;
						if(mySession.mRx < myWeFiTraffic.mRx)
						{
							serious = true;
							builder.append(TConnTypeStr(trafficType));
							builder.append(" rx = ");
							builder.append(mySession.mRx);
							builder.append(", WeFi rx = ");
							builder.append(myWeFiTraffic.mRx);
						}
						builder.append(" >><< ");
						if(mySession.mTx < myWeFiTraffic.mTx)
						{
							serious = true;
							builder.append(TConnTypeStr(trafficType));
							builder.append(" tx = ");
							builder.append(mySession.mTx);
							builder.append(", WeFi tx = ");
							builder.append(myWeFiTraffic.mTx);
						}
						builder.append(" >>");
						mWefiTrafficExceedingConnectionTrafficAlreadyReported = true;
						if(serious)
						{
							long diffRx = myWeFiTraffic.mRx -  mySession.mRx;
							long diffTx = myWeFiTraffic.mTx -  mySession.mTx;
							final long OneMBit = 1024L * 1024L;
							final long fiftyKbit = 500L * 1024L;
							// A crash report is made only when own rx exceeds by more than 1048576
							// bytes or own tx by more than 512000 bytes; smaller excesses are only
							// logged.
							if((diffRx > OneMBit) || (diffTx > fiftyKbit))
							{
								// serious problem
								CrossDevException exc = new CrossDevException("WeFi Traffic exceeds channel traffic");
								WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "WeFi Traffic exceeds channel traffic", exc, builder.toString());
							}
							WfLog.Warn("BehaviorMgr", "WeFi Traffic exceeds channel traffic: " + builder.toString());
						}
					}
				}
			}
		}
	}

	
	private int HandleTrafficCurrentConnection(
			TConnType trafficType,
			boolean isWeFiTraffic,
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi,
			LayerTwoConn session,
			boolean trafficBelongsToCurrentConnection,
			ConnMeasurement connMsr)
	{
		// 0 when the values were applied or became a baseline; 1 when they were ignored.
		int result = 1;
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", new StringBuilder(TrafficType(trafficType, isWeFiTraffic))
				.append(" traffic: ")
				.append("time=").append(localTimeMsSince1970)
				.append(", rx=").append(rx)
				.append(", tx=").append(tx));
		}
		// Negative rx or tx makes the notice invalid.
		boolean ignoreTraffic = !IsValidTraffic(rx, tx);
		if(ignoreTraffic)
		{
			if(trafficBelongsToCurrentConnection)
			{
				StringBuilder infoBuilder = new StringBuilder("Invalid ")
					.append(TrafficType(trafficType, isWeFiTraffic))
					.append(" traffic notification: rx=").append(rx)
					.append(", tx=").append(tx)
					.append(". Ignoring notification.");
				String info = infoBuilder.toString();
				if(WfLog.mLevel >= 4)
				{
					WfLog.Debug("BehaviorMgr", info);
				}
				session.mLastTrafficZeroIgnored = true;
				if(connMsr != null)
				{
					// Capabilities and extended capabilities
					int capex = 0;
					if(rx == 0)
					{
						// bit 0: rx is zero
						capex = SetBit(1, capex);					
					}
					if(tx == 0)
					{
						// bit 2: tx is zero
						capex = SetBit(4, capex);
					}
					SetCapex(connMsr, capex);
				}
			}
		}
		else
		{
			// Good traffic
			if(trafficBelongsToCurrentConnection)
			{
				session.mLastTrafficZeroIgnored = false;
				// Sensible session: apply the values as an update; otherwise they become the new
				// baseline and throughput measurement starts over.
				if(session.TrafficMakesSense())
				{
					// check update time
					long lastTime = session.GetLastUpdate();	// existing
					// Updates older than the last one are dropped without changing totals.
					if (lastTime > localTimeMsSince1970)
					{
						if (WfLog.mLevel >= 4) {
							WfLog.Debug("BehaviorMgr", new StringBuilder("Traffic update out of order, ignored: ")
							.append("last time=").append(lastTime)
							.append(", current time=").append(localTimeMsSince1970));
						}
					}
					else
					{
						int capex = session.SetTotalAndThroughput(localTimeMsSince1970, rx, tx, usedApi);
						if(connMsr != null)
						{
							SetCapex(connMsr, capex);
						}
						result = 0;
						// Own traffic is kept out of the rate samples.
						if(!isWeFiTraffic)
						{
							mTrafficSampleList.HandleTraffic(trafficType, localTimeMsSince1970, rx, tx);
						}
		
						if (WfLog.mLevel >= 5) {
							WfLog.Noise("BehaviorMgr", TrafficLog(TrafficType(trafficType, isWeFiTraffic) + 
									" measurement: " +
									" traffic not yet sent: " , NotSentIgnoreGlitchesTraffic(session)));
						}
						// The excess check runs only at debug log level 4 or above.
						if (WfLog.mLevel >= 4) {
							CheckIfWefiTrafficExceedsCurrentConnectionTraffic(trafficType, session, localTimeMsSince1970);
						}
					}
				}
				else
				{
					session.InitTrafficAndStartMeasuringThroughput(localTimeMsSince1970, new Traffic(rx, tx, usedApi));
					result = 0;
				}
				// Any valid value for the current connection marks the session sensible from now
				// on.
				session.SetTrafficMakesSense(true, TSessionTrafficStatus.STS_OK, "");
			}
			else
			{
				// traffic for another connection type. ignore.
				if (WfLog.mLevel >= 4) {
					WfLog.Debug("BehaviorMgr", new StringBuilder(TrafficType(trafficType, isWeFiTraffic)).append(" traffic notification not of current connection."));
				}
			}
			// Persistence is throttled by SaveTraffic, also for traffic of another connection
			// type.
			SaveTraffic(localTimeMsSince1970);
		}
		return result;
	}

	private int HandleTrafficCell(
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi)
	{
		CellMeasurement connMsr = mCellMeasurement;
		// Counts as current only while a cell measurement runs.
		return HandleTrafficCurrentConnection(TConnType.CNT_CELL, false, localTimeMsSince1970, rx, tx, usedApi, mIncompleteMeasurements.mCellSession, InCellMeasurement(), connMsr);
	}
	
	private int HandleTrafficWimax(
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi)
	{
		WimaxMeasurement connMsr = mWimaxMeasurement;
		// Counts as current only while a WiMAX measurement runs.
		return HandleTrafficCurrentConnection(TConnType.CNT_WIMAX, false, localTimeMsSince1970, rx, tx, usedApi, mIncompleteMeasurements.mWimaxSession, InWimaxMeasurement(), connMsr);
	}

	private int HandleWeFiOwnTraffic(
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi)
	{
		LayerTwoConn session = mIncompleteMeasurements.mWeFiOwnTraffic;
		// Consider initialization
		Traffic total = session.GetTotal();
		// A zero rx total is taken as not initialized: the current values become the baseline
		// first, and the call below then applies the same values.
		if(total.mRx == 0)
		{
			// zero.
			// cannot use to compute throughput yet.
			if (WfLog.mLevel >= 4) {
				WfLog.Debug("BehaviorMgr", new StringBuilder("WeFi own traffic zero: init to current value, ").append("rx=").append(rx).append(", tx=").append(tx).append(", usedApi=").append(usedApi));
			}
			InitWefiOwnTraffic(localTimeMsSince1970, new Traffic(rx, tx, usedApi));
		}
		// Own traffic always counts as current, and there is no measurement to mark.
		return HandleTrafficCurrentConnection(TConnType.CNT_NONE, true, localTimeMsSince1970, rx, tx, usedApi, session, true, null);
	}
	
	private String WefiTrafficLog(final ApplicationTraffic wefiTraffic)
	{
		return TrafficLog("WeFi Traffic:", new Traffic(wefiTraffic.Rx(), wefiTraffic.Tx(), wefiTraffic.UsedApi()));
	}

	private String TrafficCellLog(final TrafficCell notif )
	{
		return TrafficLog("TrafficCell notification:", new Traffic(notif.ReceivedBytes(), notif.SentBytes(), notif.UsedApi()));
	}
	
	private String TrafficWimaxLog(final TrafficWimax notif )
	{
		return TrafficLog("TrafficWimax notification:", new Traffic(notif.ReceivedBytes(), notif.SentBytes(), notif.UsedApi()));
	}

	private int Handle(final TrafficWiFi notif )
	{
		if (WfLog.mLevel >= 5) {
			WfLog.Noise("BehaviorMgr", TrafficWiFiLog(notif));
		}		
		long rx = notif.ReceivedBytes();
		long tx = notif.SentBytes();
		int usedApi = notif.UsedApi();
		long localTimeMsSince1970 = notif.LocalTimeMsSince1970();
		// UXT hears before the lock here, unlike the cell handler.
		mUxt.OnWifiTraffic(rx, tx, localTimeMsSince1970);
		synchronized(this) {
			return HandleTrafficWiFi(localTimeMsSince1970, rx, tx, usedApi);
		}
	}

	private int HandleTrafficWiFi(
			long localTimeMsSince1970, 
			long rx, 
			long tx,
			int usedApi)
	{
		WifiMeasurement connMsr = mWiFiMeasurement;
		LayerTwoConn session = mIncompleteMeasurements.mWiFiSession;		
		// Uses the measurement's connected flag, not InWifiMeasurement, so it does not depend on
		// mWeFiStarted.
		return HandleTrafficCurrentConnection(TConnType.CNT_WIFI, false, localTimeMsSince1970, rx, tx, usedApi, session, connMsr.IsConnected(), connMsr);
	}
	
	private String TrafficWiFiLog(final TrafficWiFi notif )
	{
		final String otherInfo = ", wifiConn=" + mWiFiMeasurement.IsConnected();
		return TrafficAndOtherInfoLog("TrafficWiFi notification:",
				new Traffic(notif.ReceivedBytes(), notif.SentBytes(), notif.UsedApi()),
				otherInfo);
	}
	
	private int Handle(final TrafficApplications notif )
	{
		// The own-traffic entry is appended to the list given to UXT; a null list becomes an empty
		// one first.
		ApplicationTraffic wefiTraffic = notif.WefiTraffic();
		ArrayList<ApplicationTraffic> allTraffic = notif.Applications();
		if(allTraffic == null)
		{
			allTraffic = new ArrayList<ApplicationTraffic>();
		}
		if(wefiTraffic != null)
		{
			if (WfLog.mLevel >= 5) {
				WfLog.Noise("BehaviorMgr", WefiTrafficLog(wefiTraffic));
			}
			allTraffic.add(wefiTraffic);
		}
		mUxt.OnApplicationTraffic(notif.LocalTimeMsSince1970(), allTraffic);
		synchronized(this) {
			// Without an own-traffic entry there is nothing more to do.
			if(wefiTraffic == null)
			{
				return 0;
			}
			return HandleWeFiOwnTraffic(wefiTraffic.Timestamp(),
					wefiTraffic.Rx(),
					wefiTraffic.Tx(),
					wefiTraffic.UsedApi());
		}
	}
	
	/**
	 * @return always 0
	 */
	private int Handle(final SyncTime notif )
	{
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "SyncTime notification");
		}

		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "SyncTime notification:");
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  old Local ", mPersist.getLocalMs()));
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  new Local ", notif.LocalTimeMsSince1970())); 
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  old Gmt   ", mPersist.getGmtMs()));
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  new Gmt   ", notif.GmtTimeMsSince1970())); 
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  old Server", mPersist.getServerMs()));
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  new Server", notif.ServerTimeMsSince1970())); 
		}

		synchronized(this) {

			// All three saved times zero means this is the first sync, and a big gap change is not
			// treated as a jump.
			boolean isFirst = (mPersist.getLocalMs() == 0) && (mPersist.getGmtMs() == 0) && (mPersist.getServerMs() == 0);
			long oldLocalGmtGap = mPersist.LocalMinusGmt();
			long oldGmtServerGap = mPersist.GmtMinusServer();
			mPersist.setLocalMs(notif.LocalTimeMsSince1970());
			mPersist.setGmtMs(notif.GmtTimeMsSince1970());
			mPersist.setServerMs(notif.ServerTimeMsSince1970());
			long newLocalGmtGap = mPersist.LocalMinusGmt();
			long newGmtServerGap = mPersist.GmtMinusServer();
			// Example: local-minus-GMT was 7200000 and becomes 7900000; the change 700000 exceeds
			// 600000, so the current measurements are marked ignored.
			boolean bigLocalChange = BigTimeGapChange(newLocalGmtGap - oldLocalGmtGap); //big time change check
			boolean bigGmtChange = BigTimeGapChange(newGmtServerGap - oldGmtServerGap); //big time change check
			boolean ignore = bigLocalChange || bigGmtChange;

			if (WfLog.mLevel >= 4) {
				WfLog.Debug("BehaviorMgr", "  is first         = " + isFirst); //logger
				WfLog.Debug("BehaviorMgr", TimeGapString("  oldLocalGmtGap  ", oldLocalGmtGap)); //logger
				WfLog.Debug("BehaviorMgr", TimeGapString("  newLocalGmtGap  ", newLocalGmtGap)); //logger
				WfLog.Debug("BehaviorMgr", "  Big local change = " + bigLocalChange); //logger
				WfLog.Debug("BehaviorMgr", TimeGapString("  newGmtServerGap ", newGmtServerGap)); //logger
				WfLog.Debug("BehaviorMgr", TimeGapString("  oldGmtServerGap ", oldGmtServerGap)); //logger
				WfLog.Debug("BehaviorMgr", "  Big GMT change   = " + bigGmtChange); //logger
			}

			if (ignore && !isFirst) {
				if(WfLog.mLevel >= 2)
				{
					WfLog.Warn("BehaviorMgr", "Big time change. Ignoring current measurement");
				}
				// Only Wi-Fi, cell and WiMAX are marked; an ignored measurement is dropped at
				// conclusion and its flag reset.
				mWiFiMeasurement.ignoreThis = true;
				mCellMeasurement.ignoreThis = true;
				mWimaxMeasurement.ignoreThis = true;
			}
			// Persisted only after WeFiStart.
			if(mWeFiStarted)
			{
				mIncompleteMeasurements.StoreSelf();
			}
		}
		return 0;
	}
	
	private static String NameAndTimeString(final String name, long time)
	{
		StringBuilder builder = new StringBuilder(name);
		builder.append(" = ");
		builder.append(time);
		builder.append("(");
		builder.append(TimeString(time));
		builder.append(")");
		return builder.toString();
	}
	
	private static String TimeString(long t)
	{
		return TimeGlobals.GetFactory().TimeString(t);
	}
	
	/**
	 * Formats a gap as years of 365 days, days and hh:mm:ss.mmm. Example: 90061001 ms gives "1
	 * days and 01:01:01.001".
	 */
	private static String TimeGapString(final String name, long gap)
	{
		StringBuilder builder = new StringBuilder(name);
		builder.append(" = ");
		builder.append(gap);
		builder.append('(');
		if(gap < 0)
		{
			builder.append('-');
			gap = -gap;
		}
		long years = gap / 31536000000L;
		long tmp = gap % 31536000000L; 
		long days = tmp / 86400000L;
		tmp %= 86400000L;
		long hours = tmp / 3600000L;
		tmp %= 3600000L;
		long minutes = tmp / 60000L;
		tmp %= 60000L;
		long seconds = tmp / 1000L;
		long remainder = tmp % 1000L;
		if(years > 0)
		{
			builder.append(years);
			builder.append(" years, ");
		}
		
		if((years > 0) || (days > 0))
		{
			builder.append(days);
			builder.append(" days and ");
		}
		// hh:mm:ss.sss
		if(hours < 10)
		{
			builder.append('0');
		}
		builder.append(hours);
		builder.append(":");

		if(minutes < 10)
		{
			builder.append('0');
		}
		builder.append(minutes);
		builder.append(":");

		if(seconds < 10)
		{
			builder.append('0');
		}
		builder.append(seconds);
		builder.append('.');
		if(remainder < 100)
		{
			builder.append('0');
		}
		if(remainder < 10)
		{
			builder.append('0');
		}
		builder.append(remainder);
		builder.append(')');
		return builder.toString();
	}
	

	private int Handle(final CnrChange notif )
	{
		final Bssid bssid = notif.GetBssid();
		// A null BSSID returns 1 without touching the measurement.
		if(bssid == null)
		{
			if(WfLog.mLevel >= 1)
			{
				WfLog.Err("BehaviorMgr", "CnrChange: BSSID is NULL");
			}
			return 1;
		}
		
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "CnrChange notification" +
					", mCnr="  + notif.Cnr() + 
					",bssid=" + bssid.toString());
		}

		synchronized(this) {

			// Passes the cnr and BSSID to the Wi-Fi measurement and persists it.
			mWiFiMeasurement.OnCnrChange(notif.Cnr(), notif.GetBssid());
			StoreTempWiFi();
		}
		return 0;
	}
	
	
	private int Handle(final CnuChange notif )
	{
		if (WfLog.mLevel >= 2) {
			WfLog.Warn("BehaviorMgr", "CnuChange notification is obsolete. Ignored");
		}
		return 0;
	}
	
	private int Handle(final ConnectedDevices notif )
	{
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "ConnectedDevices notification" +
					", num=" + notif.NumDevices());
		}

		synchronized(this) {
			// A plain count also clears the peer mask.
			mWiFiMeasurement.connDev = notif.NumDevices();
			mWiFiMeasurement.connDevMask = 0;
			StoreTempWiFi();
		}
		return 0;
	}
	
	private int Handle(final ConnectedPeersNotif notif )
	{
		if (WfLog.mLevel >= 4) {
			WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, error indication=" + notif.GetError());
		}
		synchronized(this) {
			// Builds a 64-bit mask from each peer MAC's last byte. Example: last byte 0x45 gives
			// 0x45 & 0x3f = 5, so bit 5 is set.
			mWiFiMeasurement.connDevMask = 0;
			ArrayList<Bssid> list = notif.GetList();
			if(notif.GetError() || (list == null))
			{
				// invalid peer list
				mWiFiMeasurement.connDev = -1;
				return 0;
			}
			int size = list.size();
			if (WfLog.mLevel >= 4) {
				WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, list size is " + size);
			}
			Map<Bssid, Integer> bssidUnique = BaseUtilExt.createMap();
			final Integer no = 0;
			for(int i = 0; i < size; i++)
			{
				Bssid bssidItf = list.get(i);
				bssidUnique.put(bssidItf, no);
				// The byte is signed; masking with 0x3f keeps the shift in 0..63 even for negative
				// values.
				int lastByte = bssidItf.Value()[5];
				int shift = lastByte & 0x3f;
				mWiFiMeasurement.connDevMask |= (1L << shift);
				if (WfLog.mLevel >= 4) {
					WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, got mac: " + 
							bssidItf.toString() + ", shift = " + shift +
							", mask: " + Long.toHexString(mWiFiMeasurement.connDevMask));
				}
				
			}
			// connDev is the list size, -1 for an invalid list and -2 when MACs repeat.
			mWiFiMeasurement.connDev = size;
			if(bssidUnique.size() != size)
			{
				// duplicate MAC addresses in the list
				mWiFiMeasurement.connDev = -2;
			}
			if (WfLog.mLevel >= 4) {
				WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, connDev=" + mWiFiMeasurement.connDev + ", mask" + mWiFiMeasurement.connDevMask);
				WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, mask (decimal format) = " + mWiFiMeasurement.connDevMask);
			}
			StoreTempWiFi();
			return 0;
		}
	}
		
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
			// Only active measurements are handled; any other type returns -1.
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
					// Example: a cell bandwidth of -3 while Wi-Fi is active is stored on the Wi-Fi
					// measurement; a value of 5000 in the same case returns -1.
					if (activeConn != connType)
					{
						// On a conn type mismatch only error values are expected, not a positive bandwidth
						if ( WfLog.mLevel  >= 4 )
							WfLog.Debug( "BehaviorMgr", "Bandwidth conn type mismatch: bw msr=" + WfEnumToString.ConnTypeStr(connType) + ", active=" + WfEnumToString.ConnTypeStr(activeConn));
						if ( bw > 0 )
						{
							if ( WfLog.mLevel >= 1 )
								WfLog.Err ( "BehaviorMgr", "Measured bandwidth " + bw + " reported during connection type mismatch between bandwidth request and actual connection. Error value expected in such case." ); 							
							return -1;
						}
					}
					// With no active connection the lookup gives null and nothing is stored, with
					// result 0.
					ConnMeasurement ConnMeasurement = ConnMeasurementByConnType ( activeConn );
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
		
		HandleWiFiNetworkConnected_CALLSBACK ( ms, ap, traf, wfOwnTraf, TVirtualSession.VS_NON_VIRTUAL_SESSION ); // WiFiNetworkConnected from platform is always non virtual
		// UXT hears after the measurement work, outside the lock.
		mUxt.OnWifiConnected(ap, rx, tx, ms);
		
		// Reset periodic traffic sample list (non-virtual connections only)
		mTrafficSampleList.Reset ();
		
		return ret;
	}

    /**
     * Wi-Fi wins ties. Example: Wi-Fi grade 3 and cell 3 give CND_WIFI; cell 4 gives CND_CELL;
     * neither available gives CND_UNKNOWN.
     */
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
	 * Requires both data enabled and a cell around.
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
					// Same BSSID: the previous session continues, with no new id and no
					// no-connection end.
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
			// Only these states end a no-connection session.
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
			// Keeps the earlier own traffic under the old id, then sets this connection's
			// baseline.
			OnNetworkConnected ( ms, wifi, rx, tx, usedApi, wefiOwnTraffic, wifiMeasurement.connectionId, "WiFiNetworkConnected", wifiMeasurement );
	
			// Set WiFi data
			SetWifiInfo ( mWiFiMeasurement, candidates, totalApAround, apData.GetLastWifiScanTime () );
			// Cell data is also stored, for cell costs on a Wi-Fi session.
			SetCellData ( mWiFiMeasurement, cellData ); // To hold Cell Capex, etc.
			
			StoreTempWiFi (); // always to store this traffic piece.
			mIncompleteMeasurements.StoreSelf ();
		}

		return 0;
	}
	
	
	private void OnNetworkConnected ( long msec, LayerTwoConn ConnMeasurement, long rx, long tx, int usedApi,
										final Traffic weFiOwnTraffic, long connectionId, final String funcName, ConnMeasurement connMeasurement )
	{
		// Must run before the new baseline, so unsent own traffic is kept for the previous
		// connection.
		SaveAndInitWefiOwnTraffic ( msec, weFiOwnTraffic, connectionId );
		
		// measuring traffic will be only after creating the session/measurement
		ConnMeasurement.InitTrafficAndStartMeasuringThroughput ( msec, new Traffic ( rx, tx, usedApi ) );
		ConnMeasurement.ClearAverageLatency ();
		
		// Invalid counters get a crash report; the session stays not sensible, so the next valid
		// traffic becomes its baseline.
		boolean makesSense = IsValidTraffic ( rx, tx );		
		
		String info = "";
		if ( ! makesSense )
		{
			// Create crash report
			info = "OnNetworkConnected:" + funcName + " rx=" + rx + ",tx=" + tx + ",connectionId=" + connectionId;
			String desc = "Invalid traffic";
			WfLog.CreateCrashReport (TCrashReportType.CRT_DEVELOPER, desc, new CrossDevException (desc) , info);
		}
		
		// Mark whether the traffic values make sense
		ConnMeasurement.SetTrafficMakesSense ( makesSense, TSessionTrafficStatus.STS_NO_TRAFFIC, info );
		
		// Sensible values are applied once as an update to collect anomaly bits.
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
    		// ORs anomaly bits into mCapex, treating a negative value as 0. Example: mCapex 2 and
    		// capex 16 give 18; mCapex -1 and capex 2 give 2.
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
		
		// Both positive gives OK; both non-negative with a zero gives ZERO; any negative gives
		// NEGATIVE. Example: rx 0, tx 10 gives STS_TRAFFIC_ZERO.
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
		
		// Invalid values keep the old baseline but mark the session not sensible.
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
		// Shifts ids: current becomes previous, and the unsent own traffic is copied for it.
		mWeFiOwnTrafficPrevConnectionId = mWeFiOwnTrafficCurrConnectionId;
		mWeFiOwnTrafficCurrConnectionId = connId;
		mWeFiOwnTrafficPrevConnectionTraffic.Copy ( WeFiOwnTrafficNotSentYet () );
    }

	private Traffic GetWeFiOwnTrafficFromPrevConnection ( long connectionId )
    {
		Traffic ret = new Traffic ();
		
		// Returns kept traffic only for a matching id, and clears it in every case, so it is
		// claimed at most once.
		if ( connectionId == mWeFiOwnTrafficPrevConnectionId ) // we are reconnected to the same interface (by comparing connId)
		{
			ret.Copy ( mWeFiOwnTrafficPrevConnectionTraffic );
			if ( WfLog.mLevel >= 4 )
				WfLog.Debug ( "BehaviorMgr", "WeFiOwnTraffic: using prev conn trfc, connId=" + connectionId );
		}
		
		mWeFiOwnTrafficPrevConnectionId = 0;
		mWeFiOwnTrafficPrevConnectionTraffic.Zero ();
		
		return ret;
    }

	private int Handle_CALLSBACK ( final WiFiNetworkDisconnected notif, TDisconnectReason disconnectReason)
	{
		int ret = 0;

		if ( WfLog.mLevel >= 4 )
			WfLog.Debug ( "BehaviorMgr", "WiFiNetworkDisconnected notification" + ", ignore = " + mWiFiMeasurement.ignoreThis + ", sessType = " + mWiFiMeasurement.sessType + ", connMode = " + mWiFiMeasurement.connMode + ", t=" + mWiFiMeasurement.crTmLcl + ", time=" + notif.LocalTimeMsSince1970() );
		
		// Provider values are read before the lock.
		int prvsnId = ProvisionId_CALLSBACK ();
		int aGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK ();
		String groups = WfBehaveMeta.Groups_CALLSBACK ();
		int batteryCharge = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK ();
		
		synchronized ( this )
		{
			// Concludes under the lock; a virtual disconnect does not reset the connecting state.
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
						// -1039 on purge failure; the pending items are still moved into storage.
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
				// Example: max 3000, 2997 items: 2997 < 2999, so both exceeded and recovered
				// events are written.
				long limitExceeded = mPersist.getLastLimitExceededMs();
				if ( limitExceeded != 0 )
				{
					int items = mStorageMgr.NumItems() + mPendingItems.NumItems();
					if (items < mMaxItems - 1) // 1 less, leaving room for the recovered event
					{
						// The exceeded event keeps its original time; its UTC is derived from that
						// local time.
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
		// RTP_FILE_LIMIT_EXCEEDED passes StoreEvent's filter and may use the reserved slot.
		InitEvent ( ms, sysMs, TRecType.RTP_FILE_LIMIT_EXCEEDED );
		StoreEvent(ms);
	}

	private void CreateLimitRecoverEvent( long localTimeMsSince1970, long utcMsSince1970 )
	{
		InitEvent ( localTimeMsSince1970, utcMsSince1970, TRecType.RTP_FILE_LIMIT_RECOVERED );
		// Duration from the saved exceed time to now, then the saved time is cleared so recovery
		// is reported once. Example: exceeded at 1000, recovered at 61000 gives 60000.
		if ( mPersist.getLastLimitExceededMs() != 0 )
		{
			mEvent.duration = localTimeMsSince1970 - mPersist.getLastLimitExceededMs();
			mPersist.setLastLimitExceededMs(0);
		}
		StoreEvent ( localTimeMsSince1970 );
	}

    private int HandleEndOfWiFiConnection(long localTime, TVirtualSession virtualSession, int parentConnId, int adId, final String groups, int batteryChargePercent, TDisconnectReason disconnReason)
    {
        // With no connected Wi-Fi there is nothing to end, and 0 is returned.
        if (!mWiFiMeasurement.IsConnected()){
            if (WfLog.mLevel>=4)WfLog.Debug("BehaviorMgr", "HandleEndOfConnection called when there was no Wi-Fi connection");
            return 0;
        }
        if (WfLog.mLevel>=4)WfLog.Debug("BehaviorMgr", EndOfWiFiConnectionLog(localTime));
        // UXT hears only about real disconnections.
        if (virtualSession==TVirtualSession.VS_NON_VIRTUAL_SESSION)
            mUxt.OnWifiDisconnected(localTime);
        ConcludeWiFiMeasurement(localTime, parentConnId, adId, groups, batteryChargePercent, disconnReason);
        // A real disconnect moves the Internet-found state back to idle.
        if (virtualSession==TVirtualSession.VS_NON_VIRTUAL_SESSION && mIncompleteMeasurements.mWeFiState == TWeFiState.EInternetFoundOnWiFi)
            mIncompleteMeasurements.mWeFiState = TWeFiState.EIdle;
        // Marks the traffic sent and not sensible, so the next connection starts a baseline.
        ZeroWiFiTraffic();
        final String reason = "End of Wi-Fi connection";
        RestartWiFiMeasurement(reason, virtualSession);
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
        synchronized(this)
        {
            // StoreEvent decides by record type whether this event is kept.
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
        synchronized(this)
        {
	        // StoreEvent decides by record type whether this event is kept.
	        InitEvent(notif, TRecType.RTP_PREMIUM_LOGIN_SUCCESS);
	        mEvent.cnr = cnr;
		    mEvent.ssid = ssid;
	        return StoreEvent(notif);
        }
	}

    private boolean IsValidTraffic(final Traffic traffic)
    {
	    // Null traffic is invalid.
	    boolean result = (   traffic != null  &&  IsValidTraffic(traffic.mRx, traffic.mTx) );
	    return result;
    }

    private int HandleCellTechChanged_CALLSBACK(long localTime, long receivedBytes, long sentBytes, int wefiUsedApi)
    {
        // Wraps the values in a synthetic notice and reuses the CellTechChanged handler.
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

		// Defaults when no cell data is available: unknown tech, -1 ids, cellTechChanged -1 for
		// unknown.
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

        // With cell data, tech fields and OPN costs are filled; UXT hears only about real
        // connections.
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
        // Virtual sessions keep battery percent -1.
        if (!isVirtualSession)
            batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();

        // A session kept from the previous run is only updated with tech and traffic; that handler
        // takes the lock itself.
        if (mCellMeasurement.IsFromPreviousWeFiRun())
        {
        	if ( WfLog.mLevel >= 4 )
        		WfLog.Debug("BehaviorMgr", "CellNetworkConnected: continue session from previous WeFi run - only update cell tech/sub-tech/traffic");

    		return HandleCellTechChanged_CALLSBACK(localTime, receivedBytes, sentBytes, wefiUsedApi);
        }

        synchronized(this)
        {
	        // Ends a running no-connection session; it only warns if none runs.
	        EndNoConnMeasurement(localTime, parentConnId, adId, groups, batteryChargePercent);
	
			mCellConnected = true;
	        
	        CellMeasurement cellMsr = mCellMeasurement;
	        LayerTwoConn second = mIncompleteMeasurements.mCellSession;
	
	        // A new id only if none is assigned yet.
	        if ( cellMsr.connectionId == -1L )
	        {
	        	TVirtualSession virtualSession = notif.VirtualSession();
		        cellMsr.SetConnectionId(mPersist.PromoteConnectionId(), virtualSession);
	        }
	
	        
            cellMsr.bestCandidateType = bestCandType;
            final long activeConnStartTime = batteryState == TBatteryChargingState.BCH_CHARGING ? localTime : 0;
            
            SetCommonParamsOnSessionStart(localTime, cellMsr, connFilter, apList, batteryChargePercent, activeConnStartTime, wimaxData, packageStr, version);

	        cellMsr.mobileHs = (byte) MobileHs(mobileHotspotConfigState).FromEnumToInt();
            cellMsr.cellTech = cellTech;
            cellMsr.cellSubTech = cellSubTech;
            cellMsr.setTelephonyDisplayInfo(telephonyDisplayInfo);
            cellMsr.cellTechChanged = cellTechChanged;
            cellMsr.screenState = mScreenState;
            cellMsr.SetOpnParams(capex, opex, networkId);
            cellMsr.DetermineSessionType(connMode, connModeReason, mAppStartType, mVisibilityState);
            // A cell decision made before the connection marks it as deliberate.
            int decisionCounter = mIncompleteMeasurements.mCellDecisionCounter;
            if (decisionCounter > 0)
                OnDeliberateCellConnectionStart();

	        
	        // Own traffic comes from the notice; the session baseline is the cell counters.
	        OnNetworkConnected(localTime, second, receivedBytes, sentBytes, wefiUsedApi, new Traffic(notif.WefiRx(), notif.WefiTx(), notif.WefiUsedApi()), cellMsr.connectionId, "CellNetworkConnected", cellMsr);
	        second.SetCellSubtech(cellSubTech, telephonyDisplayInfo, localTime);
	
	        // the start signal is only known when cell data is available
	        if (cellUp != null)
	            cellMsr.SetCellSubTechStartSignal(cellSubTech, telephonyDisplayInfo, (byte) cellUp.GetRssi_dBm());

            SetWifiInfo(cellMsr, numCandidates, numAps, apData.GetLastWifiScanTime());
            SetCellData(cellMsr, cellData);

            // RSSI and grade come from cell data; nothing is set when it is null.
            SetSignalAndGrade(cellMsr, cellData, isVirtualSession);

            SetActiveMode(cellMsr);
            
            cellMsr.SetCreateExtraVirtualSessions(mCreateExtraVirtualSessions);
	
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

        // Virtual sessions store -1 as battery percent.
        int batteryChargePercent;
        if ( notif.IsVirtualSession() )
        	batteryChargePercent = -1;
        else
        	batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
	        
        synchronized(this)
        {
            EndNoConnMeasurement(localTime, parentConnId, adId, groups, batteryChargePercent);
	
            MsrBase wMsr = mWimaxMeasurement;
            if ( wMsr.connectionId == -1L )
            {
		        TVirtualSession virtualSession = notif.VirtualSession();
		        wMsr.SetConnectionId(mPersist.PromoteConnectionId(), virtualSession);
            }
            
            mWimaxMeasurement.bestCandidateType = bestCandType;

            SetActiveMode(mWimaxMeasurement);

            final long activeConnStartTime = batteryState == TBatteryChargingState.BCH_CHARGING ? localTime : 0;
            SetCommonParamsOnSessionStart(localTime, mWimaxMeasurement, connFilter, apList, batteryChargePercent, activeConnStartTime, wimaxData, packageStr, version);

            // Invalid RSSI is stored with its flag but not averaged.
            final boolean wimaxRssiIsValid = BehaveUtils.IsRssiValid(wimaxRssi);
            mWimaxMeasurement.SetRssi(wimaxRssi, wimaxRssiIsValid);
            if (wimaxRssiIsValid)
                AddRssiToAverage(TConnType.CNT_WIMAX, wimaxRssi);

            mWimaxMeasurement.wifiState = ConvertWiFiCardState();
            mWimaxMeasurement.SetOpnParams(capex, opex, networkId);
            // Sets the session type and marks Internet found on WiMAX.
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

    private TMobileHs MobileHs(TMobileHotspotState mobileHotspotState) {
        // Any other hotspot state maps to MH_UNKNOWN.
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
		// Fills fields common to all session types; every caller holds the lock.
		SetAccessPoints(msr, apList);
        msr.hostedAppVersion = version;
        msr.hostedAppPkgName = packageStr;

		msr.crTmLcl = localTime;
        msr.batteryPercentBegin = (byte) batteryChargePercent;
        msr.batteryChargingStartTime = activeConnStartTime; // = 0 if currently not charging

	    msr.connFilter = connFilter;
	    
	    msr.wimaxData = wimaxData;

        WfPermissionsInfoItf permissions = WfBehaveMeta.GetPermissionsInfo();
        // No provider stores 0; a -1 from the provider is stored and logged.
        if(permissions == null) {
            msr.permsBitFlag = 0;
        } else {
            long permsBitFlag = permissions.GetPermsBitFlag();
            msr.permsBitFlag = permsBitFlag;
            if(permsBitFlag == -1)
                WfLog.Warn("BehaviorMgr", "Got -1 result in PermsBitFlag. Class is:" + permissions.getClass().getCanonicalName());
        }

        WfLog.Debug("BehaviorMgr", "SetCommonParamsOnSessionStart permsBitFlag=" + msr.permsBitFlag);

		// Session data is copied field by field; a missing provider gives an empty object.
		WefiSessionDataItf wefiSessionData = WfBehaveMeta.GetSessionData();
		if(wefiSessionData != null)
			msr.sessionData = CopySessionData(wefiSessionData);
		else
			msr.sessionData = new SessionData();
        // Server start time from the synced offset, or -1 before the first sync. Example: local
        // 5000000 and offset 2000 give 4998000.
        if (mPersist.getServerMs() > 0)
            msr.crTmSrvr = localTime - mPersist.LocalMinusServer();
        else
            msr.crTmSrvr = -1;
        
        // Takes the last saved location, if any.
        UpdateLocation(msr);
        
        if (WfLog.mLevel>=4)
        {
	        String name = msr.MeasurementName();
	        WfLog.Debug("BehaviorMgr", "Session start: sessionName=" + name + ", connId=" + msr.connectionId + ",parConnId=" + msr.parentConnId + ",crTmLcl=" + msr.crTmLcl + ",batteryChargingStartTime=" + msr.batteryChargingStartTime);
        }
	}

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
	private void SetAccessPoints(MsrBase msr, ArrayList<CnrScan> lst)
	{
        // an empty list is stored as null
        msr.apList = ((lst!=null)&&(lst.size()==0))?null:lst;
	}

    private void UpdateAccessPoints(MsrBase msr, ArrayList<CnrScan> newApList)
    {
        // Refreshes cnr values of APs already listed from the new scan, matched by BSSID; new APs
        // are not added.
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
    
    static private Map<Bssid, CnrScan> CnrScanMapFromList(final ArrayList<CnrScan> apList)
    {
    	// Null gives null; repeated BSSIDs keep the last entry.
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

  //Find best-grade cnr and best-grade candidate cnr.
  private void FindBestGradeCnrs(ConnMeasurement conn)
  {
    // Only a Wi-Fi best type gets a best candidate; for cell it only warns when cell data is
    // missing.
    TCandidateType bestCandidateType = conn.bestCandidateType;

    if (bestCandidateType == TCandidateType.CND_WIFI)
    {
        List<CnrScan> apList = conn.apList;
        int numAps = 0;

        if (null != apList)
          numAps = apList.size();
        else
        {
          if(WfLog.mLevel >=4)
            WfLog.Debug("BehaviorMgr", "AP list empty: no best-grade cnrs.");
          return;
        }

        int bestGradeQuality_1 = -1;
        CnrScan cnrWithBestGradeQuality_1 = null;
        int bestGradeQualityCandidateMode_2 = -1;
        CnrScan cnrWithBestGradeQualityAtCandidateTime_2 = null;

        for (int i = 0; i < numAps; i++)
        {
          final CnrScan cnr = apList.get(i);
          int currentQualityGrade = cnr.getQualityGrade();
          if (bestGradeQuality_1 < currentQualityGrade)
          {
            bestGradeQuality_1 = currentQualityGrade;
            cnrWithBestGradeQuality_1 =  cnr;
          }

          if (1 == cnr.getIsCandidate())
          {
            //If several candidates appear, the one having the greatest quality is kept.
            if (bestGradeQualityCandidateMode_2 < currentQualityGrade)
            {
              bestGradeQualityCandidateMode_2 = currentQualityGrade;
              cnrWithBestGradeQualityAtCandidateTime_2 = cnr;
            }
          }
        }

        // Only the best candidate is stored; the overall best is logged. Ties keep the earlier AP,
        // since the test is strictly greater.
        conn.bestCandidateGradeCnr = cnrWithBestGradeQualityAtCandidateTime_2;
        if(WfLog.mLevel >=4)
          WfLog.Debug("BehaviorMgr", new StringBuilder("Best-grade cnr: ").append(cnrWithBestGradeQuality_1 != null ? cnrWithBestGradeQuality_1.getCnr() : -1L).append(", Best-grade candidate cnr: ").append(cnrWithBestGradeQualityAtCandidateTime_2 != null ? cnrWithBestGradeQualityAtCandidateTime_2.getCnr() : -1L));
    }
    else if (bestCandidateType == TCandidateType.CND_CELL)
    {
        if(conn.cellData == null && WfLog.mLevel >=2)
          WfLog.Warn("BehaviorMgr", "Best candidate type is cell but cell data is null.");
    }
  }

  private void DeleteCnrListIfPreviousBestGradeCnrStillSeen(MsrBase msr)
  {
    // A list still holding the previous best cnr is dropped, its failure counts kept; otherwise
    // this list's best cnr becomes the reference. Zero cnrs are skipped.
    List<CnrScan> apList = msr.apList;
    
    if (null == apList)
    {
      mBestGradeCnrInPreviouslySentApList = -1L;
      if(WfLog.mLevel >=4)
        WfLog.Debug("BehaviorMgr", "AP list empty: best-grade reset.");
      return;
    }
    else
    {

      int bestQuality = -1;
      long bestCnr = -1L;

      for (CnrScan cnr : apList)
      {
        long cnrlong = cnr.getCnr();

        if (0L != cnrlong)
        {
          if (cnrlong == mBestGradeCnrInPreviouslySentApList)
          {
            KeepUnreportedFailureCounters(msr);
            msr.apList= null;
            if(WfLog.mLevel >=4)
              WfLog.Debug("BehaviorMgr", new StringBuilder("Best-grade cnr ").append(cnrlong).append(" in previously sent list still seen. AP list deleted."));
            return;
          }
          int currentQuality = cnr.getQualityGrade();
          if (currentQuality > bestQuality)
          {
            bestQuality = currentQuality;
            bestCnr = cnrlong;
          }
        }
      }
      // -1 stays when no non-zero cnr exists.
      mBestGradeCnrInPreviouslySentApList = bestCnr;
      if(WfLog.mLevel >=4)
        WfLog.Debug("BehaviorMgr", new StringBuilder("Best-grade cnr in AP list: ").append(mBestGradeCnrInPreviouslySentApList));

    }
  }

  private TWiFiStateType ConvertWiFiCardState()
  {
    // Any other card state gives unknown.
    if (mWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF)
      return TWiFiStateType.WST_WIFI_OFF;
    if (mWiFiCardState == TWiFiCardState.WCD_SWITCHED_ON)
      return TWiFiStateType.WST_WIFI_ON;

    return TWiFiStateType.WST_UNKNOWN;
  }

  private void SetWifiInfo(MsrBase msr, byte candidatesWiFi, int numTotal, long apListUpdateTime)
  {
    // wifiState is set first because DecideWifiAround reads it.
    msr.wifiState = ConvertWiFiCardState();
    msr.candidatesWiFi = candidatesWiFi;
    msr.wifiAround = DecideWifiAround(apListUpdateTime, numTotal, msr);
    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", new StringBuilder("Set wi-fi info: candidates=").append(candidatesWiFi).append(",wifiAround=").append(WfEnumToString.WiFiAroundTypeStr(msr.wifiAround)).append(",wifiState=").append(WfEnumToString.WiFiStateTypeStr(msr.wifiState)));
    ValidateWifiDataConsistency(msr, apListUpdateTime);
  }

  private TWiFiAroundType DecideWifiAround(long apListUpdateTime, int numTotal, MsrBase msr)
  {
    // No scan time gives unknown. Example: 3 APs seen 60000 ms ago give WAT_WIFI_AROUND; no APs
    // 150000 ms ago with the card on give WAT_NO_WIFI_AROUND_2_MIN.
    if (apListUpdateTime <= 0L)
      return TWiFiAroundType.WAT_UNKNOWN;

    long now = LocalTime();
    long mmsecSinceAPListUpdate = now - apListUpdateTime;

    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", new StringBuilder("DecideWifiAround: timeDiff=").append(mmsecSinceAPListUpdate).append(", numToatl=").append(numTotal));

    if (numTotal > 0)
    {
      if (0L < mmsecSinceAPListUpdate && mmsecSinceAPListUpdate <= 120000L)
        return TWiFiAroundType.WAT_WIFI_AROUND;
      if (120000L < mmsecSinceAPListUpdate)
        return TWiFiAroundType.WAT_WIFI_AROUND_2_MIN;
    }
    else
    {
      if (msr.wifiState == TWiFiStateType.WST_WIFI_OFF)
        return TWiFiAroundType.WAT_UNKNOWN;

      if (0L < mmsecSinceAPListUpdate && mmsecSinceAPListUpdate <= 120000L)
        return TWiFiAroundType.WAT_NO_WIFI_AROUND;
      if (120000L < mmsecSinceAPListUpdate) {
        return TWiFiAroundType.WAT_NO_WIFI_AROUND_2_MIN;
      }
    }
    return TWiFiAroundType.WAT_UNKNOWN;
  }

  private void ValidateWifiDataConsistency(MsrBase msr, long apListUpdateTime)
  {
    // Card off with APs just seen: both become unknown; a crash report follows only when scan and
    // card change are over 30000 ms apart.
    if ( (msr.wifiState == TWiFiStateType.WST_WIFI_OFF) && (msr.wifiAround == TWiFiAroundType.WAT_WIFI_AROUND) )
    {
      msr.wifiState = TWiFiStateType.WST_UNKNOWN;
      msr.wifiAround = TWiFiAroundType.WAT_UNKNOWN;
      if(WfLog.mLevel >=4)
        WfLog.Debug("BehaviorMgr", "Wi-Fi card is off but Wi-Fi Around is true - setting both to unknown");

      long offset = apListUpdateTime - mWiFiCardStateChangeLocalTime;

      if (offset < 0L)
      {
        offset = -offset;
      }

      if (offset > 30000L)
      {
        StringBuilder msg = new StringBuilder("Wi-Fi card off but AP scan list is non-empty: too much time between card state and scan results updates.");

        StringBuilder desc = new StringBuilder().append("Update times: card state=").append(mWiFiCardStateChangeLocalTime).append(", scan aresults=").append(apListUpdateTime).append(", max allowed=").append(30000L);

        if(WfLog.mLevel >=2)
        {
          msg.append(" ").append(desc.toString());
          WfLog.Warn("BehaviorMgr", msg);
        }
        final CrossDevException ex = new CrossDevException(msg.toString());
        WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, msg.toString(), ex, desc.toString());
      }
    }
  }

  private void SetCellData(MsrBase msr, CellData cellData)
  {
    msr.cellData = cellData;
  }

  private void SetSignalAndGrade(ConnMeasurement conn, CellData cellData, boolean virtualSession)
  {

    // Null cell data leaves the measurement unchanged.
    if (cellData != null)
    {
      int RSSI = cellData.getSignal();
      boolean isValidRssi = BehaveUtils.IsRssiValid(RSSI);

      conn.SetRssi(RSSI, isValidRssi);
      if (isValidRssi)
      {
        AddRssiToAverage(TConnType.CNT_CELL, RSSI);
      }
      conn.connectedGrade = (short)cellData.getQualityGrade();
    }
  }

  private byte GetNumWiFiCandidatesInByte(BehaviorApProviderDataItf cardData)
  {
    int numSeen = cardData.GetNumWiFiCandidates();
   
    // Clamps to -1..127 to fit a byte. Example: 300 gives 127, -5 gives -1.
    if (numSeen < 0)
      numSeen = -1;
    else if (numSeen > 127)
    {
      numSeen = 127;
    }

    return (byte)numSeen;
  }
  
  
  private CellData GetCellData_CALLSBACK()
    {
      // Converts the provider's data and adds the quality grade; null when no cell data.
      WfCellItf wfCellItf = WfBehaveMeta.GetCellData_CALLSBACK();
      CellData ret = WfCellItf2CellData(wfCellItf);
      if (ret != null)
      {
        ret.setQualityGrade(WfBehaveMeta.GetCellQuality_CALLSBACK());
      }
      return ret;
    }

  
   private WimaxData GetWimaxData_CALLSBACK()
    {
      WfWimaxItf wimaxItf = WfBehaveMeta.GetWimaxData_CALLSBACK();
      return WfWimaxItf2WimaxData(wimaxItf);
    }

  private int GetWimaxRssi_CALLSBACK()
  {
    WfWimaxItf wimaxItf = WfBehaveMeta.GetWimaxData_CALLSBACK();
    return wimaxItf.GetRssi_dBm();
  }
  
  
  private static CellData WfCellItf2CellData(final WfCellItf cellData)
    {
      if (null == cellData)
        return null;

      CellData ret = new CellData();
      TCellNetworkType networkType = cellData.GetNetworkType();
      TCellDataState cellDataState = cellData.IsDataAvailable() ? TCellDataState.CLS_CELL_DATA_ENABLED : TCellDataState.CLS_CELL_DATA_DISABLED;
      TCellAround isCellAround = cellData.IsCellAround() ? TCellAround.CAS_CELL_AROUND : TCellAround.CAS_NO_CELL_AROUND;

      // The APN field is filled from the user plan type.
      ret.setApn(SingleServiceContext.getInstance().cmds().getUserPlanType());
      ret.setNetworkType(networkType.FromEnumToInt());
      ret.setSignal(cellData.GetRssi_dBm());
      ret.setCellDataState((byte) cellDataState.FromEnumToInt());
      ret.setCellAround((byte) isCellAround.FromEnumToInt());

      ret.setLteTac(cellData.GetLteTac());
      ret.setLteCi(cellData.GetLteCid());
      ret.setLteMcc(cellData.GetLteMcc());
      ret.setLteMnc(cellData.GetLteMnc());
      ret.setLtePci(cellData.GetLtePci());
      ret.setLteRsrp(cellData.GetLteRsrp());
      ret.setLteRsrq(cellData.GetLteRsrq());
      ret.setLteRssnr(cellData.GetLteRssnr());
      ret.setLteEarfcn(cellData.GetLteEarfcn());
      ret.setLteBandwidth(cellData.GetLteBandwidth());
      ret.setLteBands(cellData.GetLteBands());
      ret.setNrBands(cellData.GetNrBands());
      ret.setNrArfcn(cellData.GetNrArfcn());

      ret.setCellBandwidths(cellData.GetCellBandwidths());

      ret.setGsmMcc(cellData.GetGsmMcc());
      ret.setGsmMnc(cellData.GetGsmMnc());
      ret.setGsmLac(cellData.GetGsmLac());
      ret.setGsmCid(cellData.GetGsmCid());
      ret.setGsmArfcn(cellData.GetGsmArfcn());
      ret.setGsmBsic(cellData.GetGsmBsic());
      ret.setGsmMccString(cellData.GetGsmMccString());
      ret.setGsmMncString(cellData.GetGsmMncString());

      ret.setCdmaNetworkId(cellData.GetCdmaNid());
      ret.setCdmaSystemId(cellData.GetCdmaSid());
      ret.setCdmaBasestationId(cellData.GetCdmaBsid());
      ret.setCdmaLat(cellData.GetCdmaLat());
      ret.setCdmaLong(cellData.GetCdmaLong());

      SetCellStationLocation(cellData, ret);

      return ret;
    }

  private static WimaxData WfWimaxItf2WimaxData(final WfWimaxItf wimaxData)
    {
      if (null == wimaxData)
        return null;

      WimaxData ret = new WimaxData();

      ret.setBsid(wimaxData.GetBsid());
      ret.setNap(wimaxData.GetNap());
      ret.setNsp(wimaxData.GetNsp());

      // The WiMAX state enum is stored as a byte.
      byte wbyte = (byte) wimaxData.GetWimaxState().FromEnumToInt();
      ret.setWimaxState(wbyte);

      return ret;
    }

  private static void SetCellStationLocation(final WfCellItf cellData, CellData CellDataFromCorGen)
    {
      StringBuilder bld = new StringBuilder();
      StringBuilder cellStationBld = new StringBuilder();
      int cellStationSystem = 0;

      TCellTech cellTech = cellData.GetTech();
      int cellSubTech = cellData.GetSubTech();
      // The listed CDMA sub-techs use SID, NID and BSID; LTE uses PLMN, TAC and CID; anything else
      // uses GSM PLMN, LAC and CID.
      switch (cellTech)
      {
      case CTC_CDMA:
        if ( (cellSubTech == TCellSubTech.CST_TYPE_1xRTT.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_EVDO_0.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_CDMA.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_EVDO_A.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_EVDO_B.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_TD_SCDMA.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_EDGE.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_UNKNOWN.FromEnumToInt()) || (cellSubTech == TCellSubTech.CST_IWLAN.FromEnumToInt()) ){
          cellStationSystem = cellData.GetCdmaSid();
          bld.append(cellData.GetCdmaNid());
          cellStationBld.append(cellData.GetCdmaBsid());
        }
        else
        {
          if (cellSubTech == TCellSubTech.CST_LTE.FromEnumToInt())
          {
            cellStationSystem = cellData.GetLtePlmn();
            bld.append(cellData.GetLteTac());
            cellStationBld.append(cellData.GetLteCid());
          }
          else
          {
            cellStationSystem = cellData.GetGsmPlmn();
            bld.append(cellData.GetGsmLac());
            cellStationBld.append(cellData.GetGsmCid());
          }
        }
        break;
      default:
        if (cellSubTech == TCellSubTech.CST_LTE.FromEnumToInt())
        {
          cellStationSystem = cellData.GetLtePlmn();
          bld.append(cellData.GetLteTac());
          cellStationBld.append(cellData.GetLteCid());
        }
        else
        {
          cellStationSystem = cellData.GetGsmPlmn();
          bld.append(cellData.GetGsmLac());
          cellStationBld.append(cellData.GetGsmCid());
        }
      }

      String cellTechStation = bld.toString();
      String cellTechStationNetwork = cellStationBld.toString();
      SetCellStationLocation(CellDataFromCorGen, cellStationSystem, cellTechStation, cellTechStationNetwork);
    }

  private static void SetCellStationLocation(CellData CellDataFromCorGen, int systemID, final String networkID, final String cellStationID)
    {
      // The second value goes into lac, the third into cellId.
      CellDataFromCorGen.setPlmn(systemID);
      CellDataFromCorGen.setLac(networkID);
      CellDataFromCorGen.setCellId(cellStationID);
    }
  
  //Handle WimaxNetworkDisconnected notification.
  private int Handle_CALLSBACK(final WimaxNetworkDisconnected notif)
  {
    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", "WimaxNetworkDisconnected");

    int provisionId = ProvisionId_CALLSBACK();
    int packageGroup =  WfBehaveMeta.ActivePackageGroup_CALLSBACK();
    String groups =  WfBehaveMeta.Groups_CALLSBACK();

    // Decided before the lock from the notice.
    boolean isVirtualSession = (notif.VirtualSession() == TVirtualSession.VS_VIRTUAL_SESSION);
    int BatteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
   
    synchronized(this)
    {
      ConcludeWimaxMeasurement(notif.LocalTimeMsSince1970(), provisionId, packageGroup, groups, BatteryChargePercent, notif.VirtualSession());
      // Marks no traffic, so the next connection starts a new baseline.
      mIncompleteMeasurements.mWimaxSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC, "");
     
      mIncompleteMeasurements.StoreSelf();
    }
    
    // A no-connection session starts only after a real disconnect.
    if (!isVirtualSession)
    {
      StartNoConnMeasurement_CALLSBACK(notif.LocalTimeMsSince1970());
    }
    return 0;
  }
  
  private int Handle_CALLSBACK(final CellNetworkDisconnected notif, TDisconnectReason disconnectReason)
  {
    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", "CellNetworkDisconnected");

    int userPlanType = ProvisionId_CALLSBACK();
    int packageGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
    String groups =  WfBehaveMeta.Groups_CALLSBACK();
    long now = notif.LocalTimeMsSince1970();
    int BatteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
    boolean isVirtualSession = notif.IsVirtualSession();

    // UXT hears only about real disconnections, before the lock.
    if (!isVirtualSession)
    {
      mUxt.OnCellDisconnected(now);
    }
    synchronized (this)
    {
     
      LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
      // Sub-tech is set to unknown at the disconnect time before concluding.
      cellSession.SetCellSubtech(TCellSubTech.CST_UNKNOWN.FromEnumToInt(),-1, notif.LocalTimeMsSince1970());
      ConcludeCellMeasurement(notif.LocalTimeMsSince1970(), userPlanType, packageGroup, groups, BatteryChargePercent, notif.VirtualSession(), disconnectReason);
      cellSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC, "");
      mCellConnected = false;
      mIncompleteMeasurements.StoreSelf();
    }

    if (!isVirtualSession)
    {
      StartNoConnMeasurement_CALLSBACK(now);
    }
    return 0;
  }

  private int Handle_CALLSBACK(final CellNetworkDecidedByWeFi notif)
  {
    if(WfLog.mLevel >=4)
      WfLog.Debug("BehaviorMgr", new StringBuilder("CellNetworkDecidedByWeFi. decision-counter=").append(mIncompleteMeasurements.mCellDecisionCounter));

    TConnMode mode = WfBehaveMeta.GetConnMode_CALLSBACK();
    TConnModeReason reason = WfBehaveMeta.GetConnModeReason_CALLSBACK();
 
    synchronized (this)
    {
      // First decision: a connected cell gets its type recomputed and marked deliberate. Example:
      // counter 0 to 1 handles that; 1 to 2 with the flag set restarts Wi-Fi.
      if (++mIncompleteMeasurements.mCellDecisionCounter == 1)
      {
        if (mCellConnected)
        {
          mCellMeasurement.DetermineSessionType(mode, reason, mAppStartType, mVisibilityState);
          OnDeliberateCellConnectionStart();
        }
      }
      else if (mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision)
      {
        RestartWiFiMeasurement("No Wi-Fi connection is better than cell", TVirtualSession.VS_NON_VIRTUAL_SESSION);
      }
      // The flag is cleared in every case.
      mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = false;
     
      StoreTempCell();
      mIncompleteMeasurements.StoreSelf();
    }
    
    return 0;
  }

    private void StartNoConnMeasurement_CALLSBACK(long localTime) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "StartNoConnMeasurement");

        // Provider data is gathered before the lock.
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

        synchronized (this) {
            // Does nothing if any session runs; Wi-Fi is tested by its connected flag.
            if (InNoConnMeasurement() || InCellMeasurement() || InWimaxMeasurement() ||
                mWiFiMeasurement.IsConnected()) {
                return;
            }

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

            // In airplane mode, the no-cell-around mark is applied at once, 0 ms after start.
            if (mDeviceOperationMode == TDeviceOperationMode.DOM_AIRPLANE_MODE)
            	UpdateNoConnCellAroundOnAirplaneModeEvent(localTime);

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

        // Set to the end time, because the conclusion measures the duration up to lastTimestamp.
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

        // Example: start 100000, last 110000: 10000 < 15000, so the session is ignored and its
        // failure counts kept.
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
            AddUnreportedFailureCounters(msr);

            msr.provId = provId;
            msr.group = group;
            msr.groups = groups;
            msr.duration = duration;
            msr.wefiVersion = mWefiVersion;
            msr.batteryPercentEnd = (byte)batteryChargePercent;     
            // Adds charging time up to the end when charging was running.
            if (msr.batteryChargingStartTime > 0)
            	msr.batteryChargingDuration += (localTime - msr.batteryChargingStartTime);
            
            DeleteCnrListIfPreviousBestGradeCnrStillSeen(msr);

            int rc = StoreNoConnMeasurement(mNoConnMeasurement, localTime);
            if (WfLog.mLevel >= 4)
                WfLog.Debug("BehaviorMgr", "StoreNoConnMeasurement returned "+rc);
        }
        // Restarts whether stored or not.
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

            // Only positive counts are kept.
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
        // Adds to the BSSID's count. Example: 2 stored and 3 new give 5.
        Integer stored = unreportedFailureCounters.get(bssid);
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

            // Adds the kept counts for each listed BSSID; then both maps are cleared entirely,
            // including BSSIDs not in this list. A null list returns before clearing.
            cnrscan.setNumConnFailure(cnrscan.getNumConnFailure() + 
            		GetUnreportedCounter(bssid, this.mUnreportedNumConnFailures));
            cnrscan.setNumInetFailure(cnrscan.getNumInetFailure() + 
            		GetUnreportedCounter(bssid, this.mUnreportedNumInetFailures));
        }

        // Since these counters were included in the new measurement, remove them
        // from the unreported counters.
        mUnreportedNumConnFailures.clear();
        mUnreportedNumInetFailures.clear();
    }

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

        // UXT hears of the change before the lock.
        mUxt.OnCellTechChange(cell, rx, tx, localTimeMsSince1970);

        synchronized (this) {
            if (InCellMeasurement()) {
                // Invalid or out-of-order traffic abandons the change and returns that code.
                rc = HandleTrafficCell(localTimeMsSince1970, rx, tx, usedApi);

                if (rc != 0) {
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug("BehaviorMgr", new StringBuilder("CellTechChanged: aborted. HandleTrafficCell returned ").append(rc));
                    return rc;
                }

                LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
                existingCellSubTech = cellSession.GetCellSubTech();
                // Applies the same values again to collect anomaly bits into capex.
                int CnrGradeCShouldBeStored = cellSession.SetTotalAndThroughput(localTimeMsSince1970, rx, tx, usedApi);
                SetCapex(mCellMeasurement, CnrGradeCShouldBeStored);

                // a change to or from LTE starts a new virtual cell session
                if (mCreateExtraVirtualSessions
                		&& ((existingCellSubTech >= TCellSubTech.CST_LTE.FromEnumToInt()) || (subTech >= TCellSubTech.CST_LTE.FromEnumToInt()))
                		&& (existingCellSubTech != subTech)) {
	
	                // Example: from a sub-tech below LTE to LTE with extra sessions on gives
	                // DSR_CELL_SUBTECH_CHANGED_TO_LTE and a split after the lock.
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

        // The split runs outside the lock.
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

        // Only UXT is told; the cell measurement is unchanged.
        mUxt.OnCellIdChange(cell, rx, tx, localTimeMsSince1970);

        return 0;
    }

    private void OnDeliberateCellConnectionStart() {
        // Also persists the cell copy and shared state.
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

    private ConnMeasurement ConnMeasurementByConnType(TConnType connType) {
        switch (connType) {
            // CNT_NONE and others give null.
            case CNT_WIFI:  return mWiFiMeasurement;
            case CNT_CELL:  return mCellMeasurement;
            case CNT_WIMAX: return mWimaxMeasurement;
            default: return null;
        }
    }

    private int Handle(final Latency latency) {	
        // UXT receives the raw milliseconds only when DoHandle accepted them.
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
        // Example: 250 is returned as is; 0x80000000 has a high bit set, so its int cast must be a
        // known code or becomes the general socket error.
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
            // Converted under the lock.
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
                // Only the first latency of a session is stored on the measurement and persisted;
                // every non-negative value goes into the average.
                if (msr.latency < 0) {
                    msr.latency = milli;

                    int rc = mIncompleteMeasurements.StoreTempByConnType(msr, connType);
                    success = rc == 0;
                    if (WfLog.mLevel >= 4)
                        WfLog.Debug("DoHandle", new StringBuilder("Incomplete Latency: ").append("connType=")
                            .append(WfEnumToString.ConnTypeStr(connType)).append(", milli=").append(msr.latency));
                }

                // Negative values or a failed persist leave the average unchanged and return
                // false.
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

    private void PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(
    		long localTimeMsSince1970, 
    		TDisconnectReason reason)
    {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "PerformWifiVirtualDisconnectionAndConnection");

        IncompleteMeasurements inc = mIncompleteMeasurements;
        LayerTwoConn session = inc.mWiFiSession;
        LayerTwoConn weFi = inc.mWeFiOwnTraffic;

        // Totals are read before the disconnect, which marks the session sent.
        Traffic total = session.GetTotal();
        Traffic own = weFi.GetTotal();

        long cnr = mWiFiMeasurement.GetCnr();
        Bssid bssid = mWiFiMeasurement.GetBssid();
        Ssid ssid = mWiFiMeasurement.GetSsid();
        TEncMode encMode = mWiFiMeasurement.GetEncMode();
        TProfileStatus profileStatus = mWiFiMeasurement.ProfileStatus();
        int startRssi = mWiFiMeasurement.startRssi;

        // Each split also stores the battery-optimization setting as an event.
        BatteryOptOutEvent();

        // disconnect WiFi
        WiFiNetworkDisconnected disconnected = new WiFiNetworkDisconnected(localTimeMsSince1970);

        disconnected.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);     // this disconnection ends a virtual session

        // A virtual disconnect concludes and stores with the reason, starts no no-connection
        // session and does not notify UXT.
        Handle_CALLSBACK(disconnected, reason);

        // connect WiFi
        NaiveAccessPoint wap = NaiveAccessPoint.Create(bssid, cnr, ssid, encMode, startRssi, profileStatus, "");

        // Reconnects with the same AP identity and start RSSI, using the totals as the new
        // baseline.
        HandleWiFiNetworkConnected_CALLSBACK(
        	localTimeMsSince1970, 
        	wap, 
        	total, 
        	own, 
        	TVirtualSession.VS_VIRTUAL_SESSION);
    }

    private void PerformCellVirtualDisconnectionAndConnection_CALLSBACK(
    		long localTimeMsSince1970, 
    		TDisconnectReason reason) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "PerformCellVirtualDisconnectionAndConnection");

        IncompleteMeasurements inc = mIncompleteMeasurements;
        LayerTwoConn session = inc.mCellSession;
        LayerTwoConn weFi = inc.mWeFiOwnTraffic;

        Traffic own = weFi.GetTotal();
        Traffic total = session.GetTotal();

        long rx = total.mRx;
        long tx = total.mTx;
        int usedApi = total.mUsedApi;

        // Each split also stores the battery-optimization setting as an event.
        BatteryOptOutEvent();

        // disconnect Cell
        CellNetworkDisconnected disconnected = new CellNetworkDisconnected(localTimeMsSince1970);

        disconnected.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
      
        // Concludes the cell session without UXT and without a no-connection start.
        Handle_CALLSBACK(disconnected, reason);

        // connect Cell
        CellNetworkConnected ca = new CellNetworkConnected(localTimeMsSince1970, 
        	rx, 
        	tx, 
        	usedApi,
            own.mRx, 
            own.mTx, 
            own.mUsedApi);

        ca.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);

        // Starts the new virtual cell session with the earlier totals as baseline.
        Handle_CALLSBACK(ca);
    }
	
	
	    
    private void PerformWimaxVirtualDisconnectionAndConnection_CALLSBACK(long timeMs, TDisconnectReason reason)
    {
        LayerTwoConn wimax = mIncompleteMeasurements.mWimaxSession;
        Traffic weFiTraffic = mIncompleteMeasurements.mWeFiOwnTraffic.GetTotal();
        Traffic wimaxTraffic = wimax.GetTotal();

        long rcvd = wimaxTraffic.mRx;
        long tx = wimaxTraffic.mTx;
        int usedApi = wimaxTraffic.mUsedApi;

        // Each split also stores the battery-optimization setting as an event.
        BatteryOptOutEvent();
        // disconnect

        WimaxNetworkDisconnected disconnected = new WimaxNetworkDisconnected(timeMs);
        disconnected.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
        Handle_CALLSBACK(disconnected);

        // connect

        WimaxNetworkConnected connected = new WimaxNetworkConnected(timeMs, rcvd, tx,usedApi, 
        	weFiTraffic.mRx, weFiTraffic.mTx, weFiTraffic.mUsedApi);
        connected.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
        Handle_CALLSBACK(connected);
    }
	
    /**
     * Handles Favorite Spot popup
     * @param FavoriteSpotPopup notif - Favorite Spot popup
     * @return 0
     */
    private int Handle(final FavoriteSpotPopup notif) {
        // Stores a popup event with the spot's identity; missing BSSID or SSID become null
        // strings.
        long cnr = notif.GetCnr();
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
        String bssidStr = bssid != null ? bssid.toStringNoSep() : WfStringUtils.NullString();
        String ssidStr = ssid != null ? ssid.toString() : WfStringUtils.NullString();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "FavoriteSpotPopup: cnr=" + cnr + "," + bssidStr + "," + ssidStr);

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_USER_FAVORITE_SPOT_POPUP);
            mEvent.cnr = cnr;
            mEvent.strParam1 = bssidStr;
            mEvent.ssid = ssidStr;
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * WeFi attempted to turn WiFi on
     * @param WeFiAttemptToTurnWiFiOn notif - the reason for the event
     * @return 0
     */
    private int Handle(final WeFiAttemptToTurnWiFiOn notif) {
        // The reason bit field goes into intParam1.
        int reason = notif.ReasonBitField();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "WeFiAttemptToTurnWiFiOn: reason=" +   Integer.toHexString(reason));

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON);
            mEvent.intParam1 = reason;
            StoreEvent(notif);
        }

        return 0;
    }

    private String NotificationClickedLog(final NotificationClicked notif) 
    {
        return CnrEventBaseLog(new StringBuilder().append("NotificationClicked: ")
        		.append("type=").append(notif.GetNotifClickType())
        		,notif);
    }

    /**
     * Notification clicked
     * @param NotificationClicked notif - the notification clicked
     * @return 0
     */
    private int Handle(final NotificationClicked notif) {
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", NotificationClickedLog(notif));

        synchronized (this) {
            // Click type goes into intParam1.
            TNotifClickType type = notif.GetNotifClickType();
            InitEvent(notif, TRecType.RTP_NOTIFICATION_CLICKED);
            SetCnrEvent(notif);
            this.mEvent.intParam1 = type.FromEnumToInt();
            StoreEvent(notif);
        }

        return 0;
    }

   
    /**
     * created or removed (forgot network) a profile
     * @param ProfileChange notif - the profile change
     * @return 0 always
     */
    private int Handle(final ProfileChange notif) {
        // take the data out of the notification
        long timeMs = notif.LocalTimeMsSince1970();
        // The record type comes from the notice, so one handler serves both created and removed
        // profiles.
        TRecType recType = notif.RecType();
        long cnr = notif.GetCnr();
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
        TProfileCreator creator = notif.GetCreator();
        TProfileModifier modifier = notif.GetModifier();
        TEncMode encMode = notif.GetEncMode();
        long connId = notif.GetConnectionId();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "ProfileChange: type=" + recType + ",time=" + TimeString(timeMs) +  "(" +
                    WfEnumToString.RecTypeStr(recType)  + "),cnr=" + cnr + ",bssid=" + (bssid == null ? "null" : bssid.toString()) +
					",ssid=" + (ssid == null ? "null" : ssid.toString()) +
					",creator="+ creator + ",modifier=" + modifier + ",connId=" + connId);


        synchronized (this) {
            InitEvent(notif, recType);
            mEvent.cnr = cnr;
            mEvent.intParam1 = encMode.fromEnumToInt();
            mEvent.failReason = creator.FromEnumToInt();
            mEvent.connectionId = connId;
            if (ssid != null)
                mEvent.ssid = ssid.toString();
            if (bssid != null)
                mEvent.strParam1 = bssid.toStringNoSep();

            StoreEvent(notif);

            boolean removed = recType == TRecType.RTP_WIFI_PROFILE_REMOVED;
            // UXT hears whether the profile was removed.
            mUxt.OnProfileChanged(timeMs, removed, cnr, ssid, modifier);
        }

        return 0;
    }

    /**
     * Updates the access points of the current measurements after a successful topology
     * @param TopologySucceeded notif
     * @return 0
     */
    private int Handle_CALLSBACK(final TopologySucceeded notif) {

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "Topology succeeded");

        // Returns early when neither cell nor Wi-Fi runs, even if WiMAX does; checked again under
        // the lock.
        if (!InCellMeasurement() && !InWifiMeasurement())
            return 0;

        ArrayList<CnrScan> ApList =  WfBehaveMeta.GetAccessPointData_CALLSBACK(false).GetApList();


        synchronized(this) {
            if (InCellMeasurement()) {
                UpdateAccessPoints(mCellMeasurement, ApList);
                StoreTempCell();
            }
            
            if (InWimaxMeasurement()) {
                UpdateAccessPoints(mWimaxMeasurement, ApList);
                StoreTempWimax();
            }

            if (InWifiMeasurement()) {
                UpdateAccessPoints(mWiFiMeasurement, ApList);
                StoreTempWiFi();
            }
        }

        return 0;
    }

    /**
     * WeFi attempted to turn WiFi off
     * @param WeFiAttemptToTurnWiFiOff notif - reason for attempting to turn WiFi off
     * @return 0
     */
    private int Handle(final WeFiAttemptToTurnWiFiOff notif) {
        // The reason bit field goes into intParam1.
        int reason = notif.ReasonBitField();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "WeFiAttemptToTurnWiFiOff: reason=" +   Integer.toHexString(reason));

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_OFF);
            mEvent.intParam1 = reason;
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * Handles when user exceeds his traffic limit
     * @param TrafficLimitExceeded notif - traffic type that exceeded its limit
     * @return 0
     */
    private int Handle(final TrafficLimitExceeded notif) {
    	
        TTrafficLimit type = notif.GetLimitType();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "TrafficLimitExceeded: type=" + type.FromEnumToInt());

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_TRAFFIC_LIMIT_EXCEEDED);
            // The limit type goes into intParam1.
            mEvent.intParam1 = type.FromEnumToInt();
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * UXT measurements were deleted
     * @param UxtMeasurementsDeleted notif - reason for measurements deletion
     * @return 0
     */
    private int Handle(final UxtMeasurementsDeleted notif) {
        TUxtDeleteReason deleteReason = notif.GetDeleteReason();
        int deletedFileCount = notif.GetdeletedFileCount();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "UxtMeasurementsDeleted: reason=" + deleteReason.FromEnumToInt() + ", count=" + deletedFileCount);

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_UXT_MEASUREMENTS_DELETED);
            mEvent.intParam1 = deleteReason.FromEnumToInt();
            // The file count goes into failReason.
            mEvent.failReason = deletedFileCount;
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * Successful login to opn
     * @param OpnLoginSuccessful notif - the notification itself
     * @return 0
     */
    private int Handle(final OpnLoginSuccessful notif) {
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();

        String bssidStr = bssid != null ? bssid.toStringNoSep() : WfStringUtils.NullString();
        String ssidStr = ssid != null ? ssid.toString() : WfStringUtils.NullString();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "OpnLoginSuccessful: bssid=" + bssidStr + ",ssid=" + ssidStr);

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_SUCCESSFUL_LOGIN_TO_OPN);
            // BSSID without separators, or a null string when missing.
            mEvent.strParam1 = bssidStr;
            mEvent.ssid = ssidStr;
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * failed to connect to opn
     * @param OpnConnectFailed notif - the notification itself
     * @return 0
     */
    private int Handle(final OpnConnectFailed notif) {
        Bssid bssid = notif.GetBssid();
        Ssid ssid = notif.GetSsid();
        int wispr = notif.GetWisprStatus();
        TOpnConnectFailReason failReason= notif.GetFailReason();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "OpnConnectFailed: bssid=" + bssid.toString() + ",ssid=" + ssid.toString() +
                    ",wispr=" + wispr + ",reason=" + failReason.FromEnumToInt());

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_FAILED_TO_CONNECT_TO_OPN);
            mEvent.strParam1 = bssid.toStringNoSep();
            mEvent.ssid = ssid.toString();
            // WISPR status into intParam1, fail reason code into failReason.
            mEvent.intParam1 = wispr;
            mEvent.failReason = failReason.FromEnumToInt();
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * User selection on a User Generated Measurement (UGM)
     * @param UgmSelection notif - the notification itself
     * @return 0
     */
    private int Handle(final UgmSelection notif) {
        Ssid ssid = notif.GetSsid();
        long cnr = notif.Cnr();
        TUgmType ugmType = notif.UgmType();
        TUgmChoice ugmChoice = notif.UgmChoice();

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "UgmSelection: ssid=" + (ssid != null ? ssid.toString() : "<null>") +
                    ",cnr=" + cnr + ",type=" + ugmType);

        synchronized (this) {
            InitEvent(notif, TRecType.RTP_CLIENT_UGM_SELECTION);

            if (ssid != null)
                mEvent.ssid = ssid.toString();

            mEvent.cnr = cnr;
            // UGM type into intParam1, choice into failReason.
            mEvent.intParam1 = ugmType.FromEnumToInt();
            mEvent.failReason = ugmChoice.FromEnumToInt();
            StoreEvent(notif);
        }

        return 0;
    }

    /**
     * contains the status of the connection to the server.
     * @param ServerTalkStatus notif - the notification itself
     * @return 0
     */
    private int Handle(final ServerTalkStatus notif) {
        TServerTalkStatus status = notif.Status();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "ServerTalkStatus: status=" + WfEnumToString.ServerTalkStatusStr(status));

        synchronized (this) {
            // Done under the lock.
            UpdateServerTalkStatus(status);
        }

        return 0;
    }

    /**
     * RSSI has changed but this is for Wimax
     * @param WimaxRssiChanged notif - the new rssi of the wimax connection
     * @return 0
     */
    private int Handle(final WimaxRssiChanged notif) {
        int rssi = notif.GetRssi_dBm();
        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "WimaxRssiChanged: rssi=" + rssi);

        synchronized (this) {
            // Done under the lock.
            HandleWimaxRssiChanged(rssi);
        }

        return 0;
    }

    /**
     * Handles an operation to perform on a numeric counter
     * of the organization whose key is provided.
     * @param notif - The notification containing the required data
     * @return 0
     */
    private int Handle(final CustomCounterOperation notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        String organizationKey = notif.GetOrganizationKey();
        String counterName = notif.GetCounterName();
        TCounterOperation operation = notif.GetOperation();
        long value = notif.GetValue();

        long updatedVal = mUxt.OnCustomCounterOperation(timeMs, organizationKey, counterName, operation, value);

        // The updated counter value is written back into the notice for its sender.
        notif.SetUpdatedValue(updatedVal);

        return 0;

    }

    /**
     * Reports events when an application is installed, uninstalled or upgraded
     * @param notif - The notification containing the required data
     * @return 0
     */
    private int Handle(final ApplicationChange notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        TAppChange change = notif.AppChange();
        String appName = notif.Name();
        String appVersion = notif.Version();

        switch (change) {
            case APC_INSTALL:
                mUxt.OnAppInstalled(timeMs, appName, appVersion);
                break;
            case APC_UNINSTALL:
                mUxt.OnAppUninstalled(timeMs, appName, appVersion);
                break;
            case APC_UPGRADE:
                mUxt.OnAppUpgraded(timeMs, appName, appVersion);
                break;

            default:
                CrossDevException cde = new CrossDevException("Bad application change");
                // Unknown change values produce a developer crash report.
                WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Bad application change", cde, "appChange=" + change);
                break;
        }


        return 0;
    }

    /**
     * Reports event when an application comes to the foreground
     * @param notif - The notification containing the required data.
     * @return 0
     */
    private int Handle(final ForegroundApplication notif) {
        long utc = notif.LocalTimeMsSince1970();
        String appName = notif.Name();
        String pckgName = notif.ApiAppName();

        // UXT, then every observer, without the lock.
        mUxt.OnForegroundReport(utc, appName, pckgName);
        TellObserversForegroundChange(notif);

        return 0;
    }

    private void TellObserversForegroundChange(final ForegroundApplication notif) {
        if (mObservers != null ) {
            long utc = notif.LocalTimeMsSince1970();
            String appName = notif.Name();

            for (int i = 0, cnt = mObservers.size(); i < cnt; ++i) {
                BehaviorMgrObserverItf observer = mObservers.get(i);
                observer.BehaviorMgr_OnForegroundChange(utc, appName);
            }
        }
    }

    /**
     * Inform Opa list of apps to monitor their traffic.
     * @param list - the apps to monitor their traffic.
     */
    @Override
    public void InformsOpaAppList(ArrayList<String> list){
    	// Set without the lock, while the reads below take it.
    	mOpaAppsTraffic.SetOpaAppList(list);
    }
    
    /**
     * Gets info of all monitored apps traffic.
     * @return a map for each app with last measured throughput
     */
    @Override
    public Map<String, Long> GetOpaAppsThrpt(){
    	synchronized (this) {
    		return mOpaAppsTraffic.GetAppsThroughput();
		}
    }
    
    /**
     * Gets info of certain app traffic.
     * @param appId - the id of an app.
     * @return app traffic info
     */
    @Override
    public Long GetOpaAppThrpt(final String appId){
    	synchronized (this) {
    		return mOpaAppsTraffic.GetAppThroughput(appId);
		}
    }

    /**
     * Handle WiFi RSSI Change
     * @param WifiRssiChanged notif - the new rssi
     * @return 0
     */    
    private int Handle(final WifiRssiChanged notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        int rssi = notif.GetRssi_dBm();
        int linkSpeed = notif.GetLinkSpeed();

        if (WfLog.mLevel >= 5)
            WfLog.Noise("BehaviorMgr", "WifiRssiChanged: rssi=" + rssi + ", linkSpeed=" + linkSpeed);

        synchronized (this) {
            // Done under the lock.
            HandleWifiRssiChanged( timeMs, rssi, linkSpeed);
        }

        return 0;
    }

    
    /**
     * Handle WiFi scan received notification
     * @param ScanReceived notif - the notification itself
     * @return 0
     */    
    private int Handle(final ScanReceived notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        ArrayList<AccessPointItf> apl = notif.GetApList();

        synchronized (this) {
            // Only UXT receives scans.
            HandleScanReceived( timeMs, apl);
        }

        return 0;

    }

     /**
     * Handles Scan receive upon refreshing access point list.
     * @param timeMs - local time of the scan
     * @param apl - scanned access point list
     */
    private void HandleScanReceived(final long timeMs, final ArrayList<AccessPointItf> apl) {

        mUxt.OnScanReceived(apl, timeMs);
    }

    /**
     * Handle cellular RSSI Change
     * @param CellRssiChanged notif - the new rssi
     * @return 0
     */ 
    private int Handle(final CellRssiChanged notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        int rssi = notif.GetRssi_dBm();
        int ber = notif.GetBer();
        int ecio = notif.GetEcio();

        if (WfLog.mLevel >= 5)
            WfLog.Noise("BehaviorMgr", "CellRssiChanged: rssi=" + rssi + ", ber=" + ber + ", ecio="+ ecio );

        synchronized (this) {
            // Done under the lock.
            HandleCellRssiChanged(timeMs, rssi, ber, ecio);
        }

        return 0;
    }

     /**
     * Handle application visibility change
     * @param VisibilityChanged notif - visibility change
     * @return 0
     */ 
    private int Handle_CALLSBACK(final VisibilityChanged notif) {
        long timeMs = notif.LocalTimeMsSince1970();
        TVisibilityState state = notif.NewState();

        if (WfLog.mLevel >= 5)
            WfLog.Noise("BehaviorMgr", "VisibilityChanged: change=" + MsrBase.VisibilityStateStr(state));

        HandleVisibilityChanged_CALLSBACK(timeMs, state);

        return 0;
    }

    /**
     * Handles application visibility change
     * @param timeMs - local time of the change
     * @param state - Application visibility state.
     */
    private void HandleVisibilityChanged_CALLSBACK(final long timeMs, TVisibilityState state) {
        // Only iOS foreground/background switches get a specific reason; others split with
        // DSR_UNKNOWN.
        TDisconnectReason reason = TDisconnectReason.DSR_UNKNOWN;

        switch (state) {

            case VCH_IOS_BG:
                reason = TDisconnectReason.DSR_IOS_FG_TO_BG;
                break;

            case VCH_IOS_FG:
                reason = TDisconnectReason.DSR_IOS_BG_TO_FG;
                break;

            default:
                break;
        }

        // Stored before the splits, so the new sessions use it in DetermineSessionType.
        mVisibilityState = state;

        // Both Wi-Fi and cell are split when both run; no lock is held here.
        if (InWifiMeasurement()) {
        	PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(timeMs, reason);
        }

        if (InCellMeasurement()) {
        	PerformCellVirtualDisconnectionAndConnection_CALLSBACK(timeMs, reason);
        }
    }

     /**
     * Updates server talk status in the correspond current connection
     * @param status - Server talk status
     */
    private void UpdateServerTalkStatus(TServerTalkStatus status) {
        ConnMeasurement conn = null;

        if (InWifiMeasurement())
            conn = mWiFiMeasurement;
        else if (InCellMeasurement())
            conn = mCellMeasurement;
        else if (InWimaxMeasurement())
        	conn = mWimaxMeasurement;

        // should never be, but to handle errors we pass only in case there is a measurement
        // we 'promote' the status with the connection
        if (conn != null &&
                (status.FromEnumToInt() > conn.serverTalkStatus.FromEnumToInt())) {
            // Example: stored status 1, new 3 replaces it; new 0 keeps it.
            conn.serverTalkStatus = status;
        }
    }
    
    private void HandleCellRssiChanged(final long timeMs, final int rssi, final int ber, final int ecio) {
        if (InCellMeasurement()) {
            boolean rssiValid = BehaveUtils.IsRssiValid(rssi);

            mCellMeasurement.SetRssi(rssi, rssiValid);
            mCellMeasurement.SetCellSnr(ber, ecio);

            // need to differentiate between gsm and 3g;
            if (mCellMeasurement.cellTech == TCellTech.CTC_GSM)
                mUxt.OnCellBerChanged(mCellMeasurement.GetLastBer(), timeMs);
            else
                mUxt.OnCellEcioChanged(mCellMeasurement.GetLastEcio(), timeMs);

            // Invalid RSSI is stored but neither averaged nor sent to UXT.
            if (rssiValid) {
                AddRssiToAverage(TConnType.CNT_CELL, rssi);
                mUxt.OnCellRssiChanged(timeMs, (byte) rssi);
            }
        }
    }
    
    private void HandleWimaxRssiChanged(final int rssi) {
        if (InWimaxMeasurement()) {
            boolean rssiValid = BehaveUtils.IsRssiValid(rssi);

            mWimaxMeasurement.SetRssi(rssi, rssiValid);
            if (rssiValid) {
                AddRssiToAverage(TConnType.CNT_WIMAX, rssi);
            }
        }
    }


	private void HandleWifiRssiChanged(long localTimeMsSince1970, int rssi, int linkSpeed) {
		if (this.InWifiMeasurement()) {
			//  Wi-Fi is connected?

			boolean rssiIsValid =  BehaveUtils.IsRssiValid(rssi);

			this.mWiFiMeasurement.SetRssi(rssi, rssiIsValid );
			this.mWiFiMeasurement.SetWifiSnr(linkSpeed );

			// Link speed reaches UXT even with invalid RSSI; the averages and RSSI only with valid
			// RSSI.
			mUxt.OnWifiLinkSpeedChanged(this.mWiFiMeasurement.GetLastLinkSpeed(), localTimeMsSince1970);

			if ( rssiIsValid ){
				//Update the average rssi
				AddRssiToAverage(TConnType.CNT_WIFI, rssi );
				AddLinkSpeedToAverage(TConnType.CNT_WIFI, linkSpeed );

				// Notify UXT of the rssi change
				mUxt.OnWifiRssiChanged(localTimeMsSince1970, (byte)rssi);
			}
		} else if (WfLog.mLevel >= 2) {
			WfLog.Warn("BehaviorMgr", "Got RSSI change notification while Wi-Fi was not reported as connected");
		}
	}

	private void InitEvent( final BaseNotif baseNotif, TRecType recType)
	{
		InitEvent(baseNotif.LocalTimeMsSince1970(),baseNotif.getmLocalTimeMsUtc(), recType);
	}

	private void InitEvent(long localTimeMsSince1970, long localTimeMsUtc, TRecType recType)
	{
		long serverTimeMs = 0;
		// Server time stays 0 before the first sync. Example: local 5000000 and offset 3000 give
		// 4997000.
		if ( 0 < this.mPersist.getServerMs() )
		{
			serverTimeMs = localTimeMsSince1970 - this.mPersist.LocalMinusServer();
		}
		mEvent.Reset(localTimeMsSince1970, serverTimeMs, localTimeMsUtc, recType, mWefiVersion, GetConnectionId());
	}

	private int StoreEvent( final BaseNotif  baseNotif)
	{
		return this.StoreEvent(baseNotif.LocalTimeMsSince1970());
	}

	private int StoreEvent(long localTimeMsSince1970)
	{
		int numItems = this.mStorageMgr.NumItems();
		int numPendingItems = this.mPendingItems.NumItems();
		TRecType recType;
		boolean dontStore;
		try {
			 // An unknown record type is skipped with 0.
			 recType = TRecType.FromIntToEnum(mEvent.recType);

		} catch (WfException e) {
			if (WfLog.mLevel >= 2){ WfLog.Warn("BehaviorMgr","Cannot convert from int to TRecType - not storing the event");}
			return  0;
		}
		//filtering noisy events
		switch ( recType )//if true, don't store event
		{
			case RTP_APPROACH_FLOODGATE_LIMIT:
			case RTP_CLIENT_UGM_SELECTION:
			case RTP_ENTER_AIRPLANE_MODE:
			case RTP_EXIT_AIRPLANE_MODE:
			case RTP_FAILED_TO_CONNECT_TO_OPN:
			case RTP_FILE_LIMIT_EXCEEDED:
			case RTP_FILE_LIMIT_RECOVERED:
			case RTP_SETTING_CHANGED:
			case RTP_TRAFFIC_LIMIT_EXCEEDED:
			case RTP_UXT_MEASUREMENTS_DELETED:
			case RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_OFF:
			case RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON:
			case RTP_WIFI_DISABLED:
			case RTP_WIFI_ENABLED:
				dontStore = false;
				break;
			default:
				dontStore = true;
		}
		if (WfLog.mLevel >= 4) {
			String s = "Storing event: evTmLcl="+ mEvent.evTmLcl+",evTmUtc="+ mEvent.evTmUtc+",connId="+ mEvent.connectionId+",recType="+ mEvent.recType+",cnr="+ mEvent.cnr+",ssid="+S(mEvent.ssid)+",duration="+ mEvent.duration+",int1="+ mEvent.intParam1 +",str1="+mEvent.strParam1+",fail="+mEvent.failReason+",storage="+numItems+",pending="+numPendingItems+",filtered="+dontStore;
			WfLog.Debug("BehaviorMgr",s);
		}
		// Only the listed types are kept; every other type returns 0 without saving, so callers
		// see success either way.
		if (dontStore){ return  0;}
		// One below the limit: the slot is reserved, so any other event triggers
		// OnFileLimitExceeded instead; the exceeded event itself is saved. Example: max 3000, 2999
		// items.
		if ((numItems + numPendingItems) == (this.mMaxItems - 1)) {
			if (mEvent.recType != TRecType.RTP_FILE_LIMIT_EXCEEDED.FromEnumToInt()) {
				String str1 = "Cannot store event, Creating limit exceeding event - number of items in storage is bigger than max items,numItems="+(numItems + numPendingItems)+",max="+ this.mMaxItems;
				this.mDebugInfoMgr.AddDebugInfoLine(str1);
				if (WfLog.mLevel >= 4){ WfLog.Debug("BehaviorMgr", str1);}
				this.OnFileLimitExceeded(localTimeMsSince1970);
				return 0;
			}
		}
		else if ((numItems + numPendingItems) >= this.mMaxItems) {
			// At or over the limit nothing is saved.
			String str = "Cannot store event - number of items in storage is bigger than max items,numItems="+(numItems + numPendingItems)+",max="+ this.mMaxItems;
			this.mDebugInfoMgr.AddDebugInfoLine(str);
			if(WfLog.mLevel >= 2){WfLog.Warn("BehaviorMgr", str);}
			return  0;
		}
		int res;
		// During a report, the event goes to pending items.
		if (this.mSendingReport)
		{
			res = this.mPendingItems.Add(this.mEvent);
		}
		else {
			res = this.AddEventToStorage();
		}
		if (res == 0){
			// A successful save queues an observer item.
			PushObserverItem(this.mSendingReport);
		}
		else {
			if (WfLog.mLevel >= 1){ WfLog.Err("BehaviorMgr", (("Failed to "+ (this.mSendingReport? "add a pending" : "store an") )+" event: ") + res );}

		}
		return res;
	}



	private int AddEventToStorage()
	{
		return this.mStorageMgr.SaveMeasure(this.mEvent);
	}


	private void ConcludeWiFiMeasurement(long localTimeMsSince1970, int provisionId, int group, String groups, int batteryChargePercent, TDisconnectReason disconnectReason) {
		// Traffic figures move into the measurement first, even for one that will be ignored.
		this.ConcludeWiFiTraffic();
		// Sessions not decided by WeFi are marked ignored and never stored.
		boolean externalConnection = this.mWiFiMeasurement.sessType == TSessType.TST_NOT_DECIDED_BY_WEFI;

		boolean wiFiMeasureStarted = this.InWifiMeasurement();

		//Log Wi-Fi conclusion start
		if (WfLog.mLevel >= 4) WfLog.Debug("BehaviorMgr","Conclude Wi-Fi: start="+ this.mWiFiMeasurement.crTmLcl +",type="+ this.mWiFiMeasurement.sessType +",wefi started="+ this.mWeFiStarted +",ignore="+ this.mWiFiMeasurement.ignoreThis);
		
		if (!wiFiMeasureStarted)
		{
			if (WfLog.mLevel >= 2) WfLog.Warn("BehaviorMgr","Trying to conclude a Wi-Fi measurement when Wi-Fi measurement was not started. Ignoring.");
		}
		else
		{
			if (externalConnection)  //Handling of Wi-Fi
			{
				if (WfLog.mLevel >= 4) WfLog.Debug("BehaviorMgr","Ignoring external session measurement");
				// Don't report external Wi-Fi sessions
				this.mWiFiMeasurement.ignoreThis = true;
			}

			// Ignored measurements only reset the flag for next use.
			if (this.mWiFiMeasurement.ignoreThis)
			{
				this.mWiFiMeasurement.ignoreThis = false;
			}
			else
			{
				this.AddUnreportedFailureCounters(this.mWiFiMeasurement);

				this.mWiFiMeasurement.provId = provisionId;

				this.mWiFiMeasurement.group = group;

				this.mWiFiMeasurement.groups = groups;

				this.mWiFiMeasurement.duration =  localTimeMsSince1970 - this.mWiFiMeasurement.crTmLcl;

				// Senseless-traffic details are reported only for sessions longer than 30 s.
				if (this.mWiFiMeasurement.duration > 30 * 1000) {
					if (this.mSenselessTrafficData != null) {
						Throwable throwable = mSenselessTrafficData.throwable;
						String info = mSenselessTrafficData.info;
						WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Senseless traffic", throwable, info);
					}
				}

				Traffic total = new Traffic(this.mWiFiMeasurement.GetRx(), this.mWiFiMeasurement.GetTx(), this.mWiFiMeasurement.GetUsedApi());
				// Totals, duration and bandwidth go into the persisted statistics.
				this.mPersist.ReportSessionWiFi(total, this.mWiFiMeasurement.duration,this.mWiFiMeasurement.bw);

				if (WfLog.mLevel >= 4) {
					this.ConcludeWiFiMeasurementLog();
				}




				this.mWiFiMeasurement.wefiVersion = this.mWefiVersion;

				this.mWiFiMeasurement.batteryPercentEnd = (byte) batteryChargePercent;
				if (this.mWiFiMeasurement.batteryChargingStartTime > 0) {
					this.mWiFiMeasurement.batteryChargingDuration  += (localTimeMsSince1970 - this.mWiFiMeasurement.batteryChargingStartTime);//get duration of charging during session
				}

				this.FindBestGradeCnrs(this.mWiFiMeasurement);

				int storeResult =this.StoreWifiMeasurement(this.mWiFiMeasurement, localTimeMsSince1970, disconnectReason);
				if (WfLog.mLevel >= 4) WfLog.Debug("BehaviorMgr","StoreMeasurement returned "+ storeResult);
			}
		}
		// Cleared whether stored or not.
		this.mSenselessTrafficData = null;
	}

	private void ConcludeWiFiTraffic()
	{
		LayerTwoConn wifiSession = this.mIncompleteMeasurements.mWiFiSession;
		TSessionTrafficStatus   trafficStatus = wifiSession.GetSessionTrafficStatus();
		ConnMeasurement measurement = this.mWiFiMeasurement;

		// Sensible traffic: copy the unsent figures, throughput and cost.
		if (wifiSession.TrafficMakesSense())
		{
			if (trafficStatus != TSessionTrafficStatus.STS_OK &&
					trafficStatus != TSessionTrafficStatus.STS_NO_TRAFFIC &&
					WfLog.mLevel >= 1)
			{
				WfLog.Err("BehaviorMgr","traffic-makes-sense = true but traffic-status = "+ trafficStatus.getDisplayName());
			}

			WfTotalTrafficHolder notSentHolder = wifiSession.NotSentYet();
			Traffic total = notSentHolder.mIgnoreGlitchesTraffic;
			if (total.mRx < 0 || total.mTx < 0)
			{
				Throwable throwable = new CrossDevException("Traffic makes sense by flag but not by values");
				String info = "rx=" + total.mRx + ",tx=" + total.mTx;
				WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Traffic makes sense by flag but not by values", throwable, info);
			}

			this.SetTrafficValues(notSentHolder, measurement);
			this.CalculateThroughput(measurement, wifiSession);
			this.CalculateCost(measurement);
		}
		else
		{
			if (trafficStatus == TSessionTrafficStatus.STS_OK)
			{
				if (WfLog.mLevel >= 1){WfLog.Err("BehaviorMgr","traffic-makes-sense = false but traffic-status = ok");}
			}
			else
			{
				if (WfLog.mLevel >= 4){WfLog.Debug("BehaviorMgr","Conclude WiFi Traffic: traffic status: "+ trafficStatus.getDisplayName());}
			}


			Traffic allTraffic = wifiSession.GetTotal();

			// A status from totals replaces the session's status unless it is OK.
			TSessionTrafficStatus backupTrafficStatus = this.StatusFromTrafficValues(allTraffic);
			if (backupTrafficStatus != TSessionTrafficStatus.STS_OK)
			{
				trafficStatus = backupTrafficStatus;
			}
			// Rx and tx become the negated status code, so a code n is stored as -n.
			int negativeStatus = -trafficStatus.fromEnumToInt();
			measurement.SetRx(negativeStatus);
			measurement.SetTx(negativeStatus);

			this.mSenselessTrafficData = wifiSession.GetAndResetSenselessTraffic(); // Store this info for later, i.e. store with the *results* of this session, not the conclusion event

			Throwable throwable=  new CrossDevException("Invalid session traffic");
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,"Invalid session traffic",throwable,"Traffic makes sense flag = false, traffic status="+trafficStatus.getDisplayName());
		}

		// Throughput is cleared either way; latency, RSSI and link speed averages are concluded
		// next.
		wifiSession.ClearThroughput();

		//Update and conclude Wefi traffic
		this.ConcludeWeFiOwnTraffic(measurement);

		//Update and conclude the average latency for the given session
		TConnType  connType  =  TConnType.CNT_WIFI;
		this.ConcludeAverageLatency(measurement, wifiSession, connType);

		//Update and conclude the average RSSI for the given session
		this.ConcludeAverageRssi(measurement, wifiSession, connType);

		//Update and conclude the average Link Speed for the given session
		this.ConcludeAverageLinkSpeed(measurement, wifiSession, connType);
	}


	private void SetTrafficValues(WfTotalTrafficHolder trafficHolder, ConnMeasurement connMeasure)
	{
		// Copies each traffic view: API flags, glitch-free totals, increases, absolute start and
		// end counters, negative and positive deltas.
		connMeasure.SetUsedApi(trafficHolder.mUsedApisBitflag);

		Traffic tmpTraffic = trafficHolder.mIgnoreGlitchesTraffic;

		connMeasure.SetRx(tmpTraffic.mRx);
		connMeasure.SetTx(tmpTraffic.mTx);


		tmpTraffic = trafficHolder.mIncreaseTraffic;

		connMeasure.SetIncRx(tmpTraffic.mRx);
		connMeasure.SetIncTx(tmpTraffic.mTx);

		tmpTraffic = trafficHolder.mStartAbsTraffic;

		connMeasure.SetStartAbsRx(tmpTraffic.mRx);
		connMeasure.SetStartAbsTx(tmpTraffic.mTx);

		tmpTraffic = trafficHolder.mEndAbsTraffic;

		connMeasure.SetEndAbsRx(tmpTraffic.mRx);
		connMeasure.SetEndAbsTx(tmpTraffic.mTx);

		tmpTraffic = trafficHolder.mNegativeTraffic;

		connMeasure.SetNegDeltaRx(tmpTraffic.mRx);
		connMeasure.SetNegDeltaTx(tmpTraffic.mTx);

		tmpTraffic = trafficHolder.mPositiveTraffic;

		connMeasure.SetPosDeltaRx(tmpTraffic.mRx);
		connMeasure.SetPosDeltaTx(tmpTraffic.mTx);
	}

	private void CalculateThroughput(ConnMeasurement msr, LayerTwoConn session)
	{
		msr.maxRxThrpt = session.SessionMaxRxThrpt();
		msr.maxTxThrpt = session.SessionMaxTxThrpt();
		msr.wAvgRxThrpt = session.SessionWAvgRxThrpt();
		msr.wAvgTxThrpt = session.SessionWAvgTxThrpt();
		msr.maxRxThrptBytes = session.SessionMaxRxThrptBytes();
		msr.maxTxThrptBytes = session.SessionMaxTxThrptBytes();
		msr.thrptTimeMilli = session.SessionThrptTimeMilli();

		if (WfLog.mLevel >= 4)
		{
			WfLog.Debug("BehaviorMgr", "_Thrghpt_ CalculateThroughput: " + msr.maxRxThrpt + " " + msr.maxTxThrpt);
		}
	}

	private void CalculateCost(ConnMeasurement msr)
	{
		// Costs are the accumulated mCapex and mOpex values.
		msr.capexTrafficCost = (msr.mCapex);

		msr.opexTrafficCost = (msr.mOpex);
	}

	private void ZeroWiFiTraffic()
	{
		// Marks traffic sent and not sensible; the next valid value becomes the baseline.
		LayerTwoConn wifiSession = this.mIncompleteMeasurements.mWiFiSession;
		wifiSession.MarkAllAsSent();
		wifiSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC,"ZeroWiFiTraffic");
		wifiSession.ClearThroughput();
	}


	private void ConcludeWiFiMeasurementLog()
	{
			if (WfLog.mLevel >= 4){ WfLog.Debug("BehaviorMgr","ConcludeMeasurement: ignore=" + this.mWiFiMeasurement.ignoreThis + ", sessType=" + this.mWiFiMeasurement.sessType + ", connMode=" + this.mWiFiMeasurement.connMode + ", t=" + this.mWiFiMeasurement.crTmLcl);}
			LogMeasurementTraffic("WiFi", this.mIncompleteMeasurements.mWiFiSession);
	}

	private static void LogMeasurementTraffic(final String connType,final LayerTwoConn connObj)
	{
		// Returns early below debug level.
		if (WfLog.mLevel < 4)
		{
			return;
		}

			if (WfLog.mLevel >= 4){WfLog.Debug("BehaviorMgr",connType + ": ");}

			Traffic NotSentYet = NotSentIgnoreGlitchesTraffic(connObj);
			Traffic ToReportTraffic = new Traffic(NotSentYet);

			if (WfLog.mLevel >= 4)
			{
				WfLog.Debug("BehaviorMgr", TrafficLog("  Total  ", connObj.GetTotal()));
				WfLog.Debug("BehaviorMgr", TrafficLog("  NotSent", NotSentYet));
				WfLog.Debug("BehaviorMgr", TrafficLog("  Report ", ToReportTraffic));
			}
	}

	private static String TrafficLog(final String header,final  Traffic traffic)
	{
		return TrafficAndOtherInfoLog(header, traffic, "");
	}

	private static String TrafficAndOtherInfoLog(final String header,final  Traffic traffic,final  String xtr)
	{
		String str = "" + header + " Rx=" + traffic.mRx + ", Tx=" + traffic.mTx + xtr;
		return str;
	}

	private void ConcludeMeasurementLog( ConnMeasurement  measurement,LayerTwoConn connObj,TConnType connType)
	{
			if (WfLog.mLevel >= 4){ WfLog.Debug("BehaviorMgr","Conclude "+ TConnTypeStr(connType) +" measurement: ignore="+ measurement.ignoreThis +", t="+ measurement.crTmLcl);}
			LogMeasurementTraffic(TConnTypeStr(connType), connObj);
	}

	private int ProvisionId_CALLSBACK()
	{
		int provId = -1;
		ArrayList<BehaviorCacheFileDataItf> provisions = WfBehaveMeta.GetCacheFiles_CALLSBACK("PROV");
		if (provisions != null)
		{
			int MaxNumProvisions = provisions.size();
			if (MaxNumProvisions > 0)
			{
				// File id of the PROV cache file with the latest server timestamp, or -1. Example:
				// timestamps 10 and 20 give the second file's id; ties keep the first.
				long maxServerTimestamp = -1;
				for (int i = 0; i < MaxNumProvisions; i++)
				{
					BehaviorCacheFileDataItf  providerFile = provisions.get(i);

					long serverTimestamp = providerFile.GetServerTimestamp();
					if (serverTimestamp > maxServerTimestamp)
					{
						maxServerTimestamp = serverTimestamp;
						provId = providerFile.GetFileId();//get provisionId from latest provision file
					}

				}
			}
		}

		return provId;
	}

	private int StoreWifiMeasurement(WifiMeasurement measurement, long localTimeMsSince1970, TDisconnectReason disconnectReason)
	{
			if (WfLog.mLevel >= 4) WfLog.Debug("BehaviorMgr","Store Wi-Fi measurement: connId="+ measurement.connectionId +", parConnId="+ measurement.parentConnId +", duration="+ measurement.duration +", report= "+ this.mSendingReport +", numStore= "+ this.mStorageMgr.NumItems() +", numPending="+ this.mPendingItems.NumItems() +", max="+ this.mMaxItems);
			// Negative traffic gets a crash report but is still stored.
			if (measurement.GetRx()< 0 || measurement.GetTx() < 0)
			{

				CrossDevException ex = new CrossDevException("Negative traffic values: ");
				String info = "connId="+ measurement.connectionId +", parConnId="+ measurement.parentConnId +", dur="+ measurement.duration +", rx="+ measurement.GetRx() +", tx="+ measurement.GetTx()+", wefiRx="+ measurement.wefiRx+", wefiTx="+ measurement.wefiTx+", wefiEngRx="+ measurement.wefiEngRx+", wefiEngTx="+ measurement.wefiEngTx;
				WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Negative traffic values: ", ex, info);
			}
			int numItems = this.mStorageMgr.NumItems() + this.mPendingItems.NumItems();
			// Stores are refused from max - 1 on; exactly max - 1 triggers limit handling.
			// Example: max 3000: 2998 stored, 2999 handled, 3000 dropped.
			if (numItems >= (this.mMaxItems - 1))
			{
				if (WfLog.mLevel >= 2){ WfLog.Warn("BehaviorMgr","Cannot store measurement, limit exceeded.");}
				if (numItems == (this.mMaxItems - 1))
				{
					this.OnFileLimitExceeded(localTimeMsSince1970);
				}
				return 0;
			}
			int res;
			if (this.mSendingReport)
			{
				res = this.mPendingItems.Add(measurement);
			}
			else
			{
				res = this.AddWifiMeasurementToStorage(measurement, disconnectReason);
			}
			if (res == 0)
			{
				PushObserverItem(this.mSendingReport);
			}
			else
			{
				if (WfLog.mLevel >= 1)
				{
					WfLog.Err("BehaviorMgr","Failed to " + (this.mSendingReport ? "add a pending" : "store a") + " Wi-Fi measurement: " + res);
				}
			}
			return res;
	}

	private int AddWifiMeasurementToStorage( WifiMeasurement msr, TDisconnectReason disconnectReason)
	{
		return mStorageMgr.SaveMeasure(msr, disconnectReason);
	}

    private void OnFileLimitExceeded(final long time)
	{
		if (WfLog.mLevel >= 2)
			WfLog.Warn("BehaviorMgr", "File limit exceeded. While-sending=" + mSendingReport + ",storage=" + mStorageMgr.NumItems() + ",pending=" + mPendingItems.NumItems());
		// make sure limit exceed time is saved
		if (mPersist.getLastLimitExceededMs() == 0)
			{
			// Only the first exceed time is kept.
			mPersist.setLastLimitExceededMs(time);
			}
		// try to purge data, if possible
        boolean bDataPurged = false;
		// Storage is purged only when no report is in progress.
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
            // After a purge, exceeded and recovered events are written. Example: exceeded 1000,
            // purged 5000: recovered with duration 4000.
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
		// Same reserved-slot rule as for Wi-Fi.
		if (numItems >= mMaxItems - 1) { // one spot for limit exceeded
			if (WfLog.mLevel >= 2)
				WfLog.Warn("BehaviorMgr", "Cannot store cell measurement, limit exceeded.");
			if (numItems == mMaxItems - 1)
				OnFileLimitExceeded(time);
			return 0;
		}
		int code;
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
		// Same reserved-slot rule as for Wi-Fi.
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
		// Same reserved-slot rule as for Wi-Fi.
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

	private int RestartWiFiMeasurement(final String reason, TVirtualSession virtualSession)
		{
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", "Restarting Wi-Fi measurement: " + reason);
		// Reinitializes, drops the temp copy and re-arms the traffic-excess check.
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
		// Sub-tech results are copied into the measurement before it is concluded and stored.
		cellularSession.CopyResultsToCellSubTechDataMap(mCellMeasurement.cellSubTechDataMap);
		final String reason = DoConcludeCellMeasurement(time, provisionId, group, groups, batteryChargePercent, disconnectReason);
		// Afterwards the session is marked sent and not sensible, decision state cleared, and the
		// measurement restarts whether stored or not.
		cellularSession.MarkAllAsSent();
		cellularSession.SetTrafficMakesSense(false, TSessionTrafficStatus.STS_NO_TRAFFIC, ""); // prepare for next measurement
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
		// Not started: callers then do not store.
		if (!InConnMeasurement(msmt))
		    {
			if (WfLog.mLevel >= 2)
				WfLog.Warn("BehaviorMgr", TConnTypeStr(connType) + " measurement: Trying to conclude measurement which was not started. Ignoring.");
			return "Conclude while not started";
		    }


		// Ignored: flag reset and "Concluded" returned; callers read ignoreThis beforehand and
		// still skip storing.
		if (msmt.ignoreThis)
			{
			msmt.ignoreThis = false; // prepare for next use
			}
		else{
			// handle connection measurement
			long duration = time - msmt.crTmLcl; // physical connection time
			// The minimum is mMinCellSessionMilli for WiMAX too. Example: 10000 ms with default
			// 15000 gives "Ignored", failure counts kept.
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
			// Without sensible traffic, the traffic fields are left as they were.
			if (session.TrafficMakesSense()) // have BW and throughput been measured?
				{
				WfTotalTrafficHolder notSent = session.NotSentYet(); // get the data
				SetTrafficValues(notSent, msmt); // fill the measurement
				CalculateThroughput(msmt, session); // calculate connection throughput
                CalculateCost(msmt); // calculate the cost of the connection's traffic
				}

			session.ClearThroughput();

			// conclude the traffic of WeFi's own use
			ConcludeWeFiOwnTraffic(msmt);

			ConcludeAverageLatency(msmt, session, connType);

            ConcludeAverageRssi(msmt, session, connType);   // avg rssi is added as data to the measurement

            ConcludeAverageLinkSpeed(msmt, session, connType);   // avg link speed is added as data to the measurement

			// report the traffic, duration and bandwidth of this measurement to the persisted session data
			Traffic limitedTraffic = new Traffic(msmt.GetRx(), msmt.GetTx(), msmt.GetUsedApi());
            String cellId = CellId(msmt.cellData);
            // Reported under the cell statistics for WiMAX as well.
            mPersist.ReportSessionCell(limitedTraffic, msmt.duration, msmt.bw, cellId);

			if (WfLog.mLevel >= 4) 
				ConcludeMeasurementLog(msmt, session, connType);

            msmt.wefiVersion = this.mWefiVersion;
			msmt.batteryPercentEnd = (byte)batteryChargePercent;
            if (msmt.batteryChargingStartTime > 0)
                msmt.batteryChargingDuration += time - msmt.batteryChargingStartTime;

            FindBestGradeCnrs(msmt);
            // Cell measurements with a measured bandwidth keep their list; WiMAX always goes
            // through the check.
            if (msmt.bw == -1 || connType != TConnType.CNT_CELL)
                DeleteCnrListIfPreviousBestGradeCnrStillSeen(msmt);
			}
		return "Concluded";
		}

    private static String CellId(final CellData cellData)
        {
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
		// The measurement with the current id takes the unsent own traffic and marks it sent;
		// otherwise traffic kept from the previous connection may be used.
		if (msmt.connectionId == mWeFiOwnTrafficCurrConnectionId)
			{
            // Reset so only one measurement claims it.
            mWeFiOwnTrafficCurrConnectionId = 0;
            traffic.Copy(WeFiOwnTrafficNotSentYet());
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
		// Zero traffic when own traffic is not sensible.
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
		// Truncated to int and cleared for the next session.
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
			// Stored only if not ignored and concluded.
			int storeResult = StoreCellMeasurement(mCellMeasurement, time, disconnectReason);
			if (WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", "StoreCellMeasurement returned " + storeResult);
		    }

		return reason;
		}

	private String DoConcludeWimaxMeasurement(final long time, int provisionId, int group, final String groups,
                                              int batteryChargePercent)
		{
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
		// Also persists the Wi-Fi measurement, whatever type msmt is.
		msmt.SetActiveMode(mScreenState);
		StoreTempWiFi(); // move the Wi-Fi msmt to a temp. record
		}

	private void VirtualBehaviorReportDone()
		{
		// Handles a success directly: storage is purged and pending items move in. The caller
		// holds the lock, and the handler takes it again.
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
	
	private void PushObserverItem (boolean forSendInfo)
	{
		// Created outside the lock, added inside; the list is recreated after TellObserver takes
		// it.
		BehaviorMgrObserverItem item = BehaviorMgrObserverItem.Create(forSendInfo);
		synchronized(this)
		{
		  if(mForObserver == null)
			  mForObserver = CreateObserverList ();
		  mForObserver.add(item);
		}
	}

	private ArrayList<BehaviorMgrObserverItem> ClearObserverItems ()
	{
		synchronized(this)
		{
			// Takes the list and leaves null, so each item is delivered once.
			ArrayList<BehaviorMgrObserverItem> retObserv = mForObserver;
		  mForObserver = null;
      return retObserv; 
		}
	}

	private static ArrayList<BehaviorMgrObserverItem> CreateObserverList ()
	{
	   return new ArrayList<BehaviorMgrObserverItem> ();
	}

	private void TellObserver ()
	{
 	  // Every observer gets every item. Example: 2 items and 3 observers make 6 calls.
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

	private static int NumWiFi (ReqBehaviorV10 req)
	{
		// -2 marks a null request in logs.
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
  	// Needs InitializeUxt first, since mActiveUxt is used without a null check.
  	mActivated = true;
  	mDebugInfoMgr = WfDebugInfoMgr.GetInstance ();
  	RegisterForLocation ();
    OnPossibleUxtActivationSwitch_CALLSBACK ();
  }

	private void RegisterForLocation ()
	{
		WfBehaveMeta.AddLocationObserver (this);
	}	

  private void OnPossibleUxtActivationSwitch_CALLSBACK ()
  {
  	WfUxtParamsItf params = mActiveUxt.GetParams ();
  	boolean isActive = mUxt == mActiveUxt;
  	boolean shouldActive = params.Enabled ();
  	if(isActive == shouldActive)
  		return; // already in the requested state
  	// Enabling also starts app sessions when configured; disabling stops them before deactivating.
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
		synchronized(this)
		{
  		// Saves the fix, then updates location and distance of every running measurement, under
  		// the lock.
  		SaveLocation(time, latitude, longitude, accuracyMeters, hasBearing, bearing, hasSpeed, speed, hasAltitude, altitude);
  		UpdateLocationAndDistanceForAllConnections ();
		}
	}
	
	private void UpdateLocationAndDistanceForAllConnections()
	{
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
		// Measurements that are not running are skipped.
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
		// Keeps the first location, replaced only by a more accurate one with real accuracy.
		// Example: stored 50 m, new 20 m replaces; new 80 m keeps.
		if(msrLoc == null || (msrLoc.getAccuracy() > loc.getAccuracy() && hasAccuracy))
		{
			LocationAndAccuracy newLoc;
			// Built under the measurement's own monitor as well.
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
		msr.locationForDistanceCalculation = currLoc;
		if(prevLoc != null)
		{
		  distSegment = (int)WfEarthUtils.DistanceInMeters(
				  prevLoc.getLat(),
				  prevLoc.getLongt(),
				  currLoc.getLat(),
				  currLoc.getLongt());
		  // Adds distance only beyond the two accuracies combined. Example: 100 m apart with 30
		  // and 40 adds 100; 60 m apart adds 0.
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
		// The stored offset is 0; UpdateLocation adds the per-measurement offset.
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
			if(msr == null)
			{
				if(WfLog.mLevel >= 2)
					WfLog.Warn("BehaviorMgr", new StringBuilder("wefi eng traffic for unsupported connection, ignored: type=")
									.append(TConnTypeStr(connType)).append(", rx=").append(rxByteCount).append(", tx=").append(txByteCount));
				return;
			}
		  // Uses the measurement's own InMeasurement, without the mWeFiStarted test.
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
		// Only 1 enables; any other value disables.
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
			// Example: 20 seconds gives 20000 ms; also the minimum for WiMAX.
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
		  // The timer is narrowed to int.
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
		// Only for the connected BSSID and not for PFS_NO_PROFILE; the first matching entry is
		// updated and the loop stops.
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
  		// Only while the state is unknown: treated as captive without Internet. No lock is taken.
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
	  		long localTime = WeFiTimeType.localTimeInMillis();
	  		InitEvent (localTime, WeFiTimeType.utcTimeInMillis(), TRecType.RTP_SETTING_CHANGED);
	  		// Stores the battery-optimization flag at current wall time; the lock is reentrant for
	  		// locked callers.
	  		mEvent.intParam1 = SingleServiceContext.getInstance().isIgnoringBatteryOptimizations();
	  		return StoreEvent(localTime);
    }
  }

  // a change of more than 10 minutes, in either direction
  private boolean BigTimeGapChange (long gapChangeMs)
  {
  	// Example: -700000 gives true; 600000 gives false.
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
  	// Zero counts as valid; only negatives fail.
  	return rx >= 0L && tx >= 0L;
  }

  private static String S (final String v)
  {
    return (v == null ? "null" : v);
  }
  
	private int SetBit (int bit, int org)
	{
		final int BASE = 1;
		// Example: SetBit(4, 1) gives 17.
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
  	// The generic cast lets callers throw any throwable without declaring it.
  	throw (T) thrown;
  }
}
