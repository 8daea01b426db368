/*
 * Schedules and chains network quality tests (latency, connected peers and bandwidth) on the
 * current Wi-Fi or cellular connection, and reports each result to the behavior manager and a test
 * observer. A time-polling callback starts a chain only when the manager is idle and enough time
 * has passed. Each test's completion callback writes the next test into the shared connection
 * context, and HandleNextTest starts it; TST_NONE closes all tests and returns the manager to
 * idle. Every connection change bumps a context id, so late results from an earlier connection are
 * dropped. Config observers keep the bandwidth RSSI floor and latency URL current, and a forced
 * bandwidth test skips the RSSI and traffic-reduction gates.
 */
package com.bratenor.core.net.tests;

import cache.CommunityCacheItf;

import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.notif.Bandwidth;
import com.bratenor.behave.notif.ConnectedPeersNotif;
import com.bratenor.behave.notif.Latency;
import com.bratenor.behave.notif.TBandwidthType;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.net.WfBandwidthProbeData;
import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.core.net.trfc.WfTrafficReductionFactory;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfConnectedPeersItf;
import com.bratenor.net.WfConnectedPeersObserverItf;
import com.bratenor.net.WfHostAddressItf;
import com.bratenor.net.WfNameResolverItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.net.util.WfBandwidthFinder;
import com.bratenor.net.util.WfBandwidthFinderObserverItf;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.util.ArrayList;

import srvr.ServerTalkerItf;

public class WfNetworkTestMgr implements WfNetworkTestMgrItf, WfTimePollingThreadObserverItf, WfConnectedPeersObserverItf, WfLatencyObserverItf, WfBandwidthFinderObserverItf, WfConnectionChangeNotifierItf, WfConfigObserverItf
{
	
	/**
	 * Receives every Bandwidth, Latency and ConnectedPeers notification produced here, and
	 * supplies the average Rx rate used for the reselection decision.
	 */
	private BehaviorMgrInternalItf mBehaviorMgr;
	/**
	 * Running connected-peers test; together with mLatencyTest and mBwFinder it is non-null only
	 * while that test is active, and CloseTests cancels and clears all three.
	 */
	private WfConnectedPeersItf mConnectedPeers;
	private WfNetworkTestObserverItf mNetObserver;
	private ConnPickerItf mConnPicker;
	private ServerTalkerItf mServerTalker;
	private CommunityCacheItf mCommunityCache;
	private WfHostAddressItf mLatencyAddress;
	private WfNameResolverItf mNameResolver;
	private WfLatencyTest mLatencyTest;
	private ScannerItf mScanner;
	private ApMgrInternalItf mApMgr;
	private String mLatencyUrl;
	private TConnType mConnType;
	private WfCurrentConnectionsStatusItf mCurrentConStatus;
	private WfBandwidthFinder mBwFinder;
	/**
	 * The context that the current chain runs against; null when there is no single connection
	 * type, which makes polling return early and ForceBandwidthTest give up.
	 */
	private WfConnectionContext mConnectionContext;
	private WfBandwidthProbeData mProbData;
	private WfCellMgrItf mCellMgr;
	/**
	 * Local time of the last chain that chose a latency test; polling waits
	 * LATENCY_THRESHOLD_INTERVAL ms past it, and Cancel resets it to 0 so the next poll may start
	 * at once.
	 */
	private long mLastTestTimeStamp;
	/**
	 * Grows by one on each connection change; a context whose id differs from it is treated as
	 * stale by OutOfContext.
	 */
	private int mConnectionContextId;
	private TConnMode mConnMode;
	/**
	 * NTS_IN_PROGRES from the moment a chain or forced test is taken until CloseTests, Cancel or a
	 * finished forced test sets it back to NTS_IDLE.
	 */
	private TNetTestState mState;
	/**
	 * Wi-Fi RSSI below this value skips the bandwidth test unless a forced test is running; it
	 * defaults to MIN_BW_RSSI.
	 */
	private int mMinBwRssi;

	private String mLatencyHost;
	private int mLatencyPort;
	private String mLatencyPath;
	private boolean mLatencyIsSsl;
	private int mLastConnectionId;
	private String mResolverErr;
	/**
	 * Set when the latency URL is re-resolved after a config change; the next
	 * UpdateConnectionContext copies the new host, port, path, SSL flag and address into the
	 * context and clears it.
	 */
	private boolean mUpdateLatencyUrl;
	private boolean mIgonrePlatformLimitations;

	/**
	 * Default RSSI floor, low enough that only an RSSI below -1000000 dBm would skip the bandwidth
	 * test.
	 */
	private static final int  					MIN_BW_RSSI				= -1000000;
	/**
	 * Not final: HandleLatencyResultsWifi overwrites it from WfApQuality before each comparison.
	 */
	private static long              			LATENCY_THRESHOLD 			= 30000;
	/**
	 * Not final: each poll overwrites it from WfApQuality before checking the time since the last
	 * test.
	 */
	private static long                         LATENCY_THRESHOLD_INTERVAL 			= 500;
	/**
	 * Consecutive bad latency results in one chain before the connected access point is marked as
	 * degraded.
	 */
	private static final int                    MAX_BAD_LATENCY_CHECKS 	= 3;
	private static final String LOG_MSG_HANDLE_NEXT_MSG = "HandleNextTest: NextTest ";        
	/**
	 * Sentinel threshold value; IsReselactionEnabled reports reselection off only when both the
	 * latency and Rx thresholds equal their sentinels.
	 */
	private static final int DISABLED_LATENCY_THRESHOLD = 1000000;
	private static final int DISABLED_RX_THRESHOLD = 1000000;
	private static final String DEFAULT_LATENCY_URL = "cdn-test.example";
    private static final String module = "NetworkTestMgr";
	/**
	 * Forced bandwidth test phase; it is checked by the polling loop, ForceBandwidthTest and
	 * ReportBandwidthResults, and it lifts the RSSI and traffic-reduction gates while
	 * BWS_FORCED_TEST_STARTED.
	 */
	private TBwTestState mForcedBwTestState;
	/**
	 * Local time the forced test was started; polling ends a started forced test after twice the
	 * probe measurement duration.
	 */
	private long mForcedBwTestStart;

	private enum TBwTestState
	{
		BWS_NONE,						//no forced bandwidth measurement
		BWS_FORCED_TEST_PENDING,	//forced bandwidth measurement pending - waiting for existing measurement to finish
		BWS_FORCED_TEST_STARTED		//forced bandwidth measurement started
	}
	

	/**
	 * Builds the manager in two steps: the constructor only stores collaborators and defaults,
	 * then Construct reads config, resolves the latency URL and registers for polling, so the
	 * polling observer is added only after the fields it reads are set.
	 */
	public static WfNetworkTestMgr Create(ScannerItf Scanner, 		ServerTalkerItf serverTalker, ApMgrInternalItf apMgr, CommunityCacheItf communityCache, ConnPickerItf connPicker, 
			WfCellMgrItf cellMgr, BehaviorMgrInternalItf behaviorMgr, WfCurrentConnectionsStatusItf currentConnectionsStatus, WfNetworkTestObserverItf networkTestObserver) throws WfException
		{
		WfNetworkTestMgr mgr = new WfNetworkTestMgr(Scanner, serverTalker, apMgr, communityCache, connPicker, cellMgr, behaviorMgr, currentConnectionsStatus, networkTestObserver);
		
		mgr . Construct();
		
		return(mgr);
		}
	
	/**
	 * Stores collaborators and starting values only; nothing here calls out, and Create runs
	 * Construct right afterwards.
	 */
	private WfNetworkTestMgr(ScannerItf scanner, ServerTalkerItf serverTalker, ApMgrInternalItf apMgr,
			CommunityCacheItf communityCache, ConnPickerItf connPicker, WfCellMgrItf cellMgr,
			BehaviorMgrInternalItf behaviorMgr, WfCurrentConnectionsStatusItf currentConnectionsStatus,
			WfNetworkTestObserverItf networkTestObserver) 
	{
		mConnMode = TConnMode.WCM_AUTOMATIC;
		mState = TNetTestState.NTS_IDLE;
		mConnType = TConnType.CNT_NONE;
		mLastTestTimeStamp = 0L;	
		mConnectionContextId = 0;
		mLastConnectionId = 0;
		mResolverErr = null;
		mUpdateLatencyUrl = false;
		mIgonrePlatformLimitations = false;
		mForcedBwTestState = TBwTestState.BWS_NONE;
		mForcedBwTestStart = 0;
		mApMgr = apMgr;
		mConnPicker = connPicker;		
		mBehaviorMgr = behaviorMgr;
		mServerTalker = serverTalker;
		mCommunityCache = communityCache;
		mScanner = scanner;
		mCurrentConStatus = currentConnectionsStatus;
		mCellMgr = cellMgr;
		mNetObserver = networkTestObserver;

	}

	/**
	 * The order of steps matters: the name resolver and mLatencyUrl from LoadRuntimeVals must
	 * exist before ResolveLatencyUrl, and the polling observer is registered last, so the first
	 * poll sees a fully set manager.
	 */
	private void Construct() throws WfException
		{
		mProbData = WfBandwidthProbeData . Create(mBehaviorMgr, mCurrentConStatus);
		mConnMode = mConnPicker.GetConnectionMode();
		mNameResolver = WfNetGlobals . AllocateNameResolver();
		LoadRuntimeVals();
		WfTrafficReductionFactory . GetInstance() . SetIgnorePlatformLimitations(mIgonrePlatformLimitations);
		ResolveLatencyUrl(mLatencyUrl);
		TimeGlobals . GetFactory().AddTimePollingThreadObserver(this);
		}

	/**
	 * Reads the three runtime values from config and observes only bandwidth_rssi and
	 * latency_host; ignore_platform_limitations is read once here. Both registrations share one
	 * try block, so if the first throws, the second is not attempted.
	 */
	private void LoadRuntimeVals() 
	{
		WfConfigItf config = CoreFactory . GetConfig(); 
		mMinBwRssi = config.GetInt32("/wefi/runtime", "bandwidth_rssi", MIN_BW_RSSI);
		mLatencyUrl = config.GetString("/wefi/runtime", "latency_host", DEFAULT_LATENCY_URL);
		mIgonrePlatformLimitations = config.GetBoolean("/wefi/runtime", 
				"ignore_platform_limitations", false);

		WfLog.Debug(module, "Load Latency_url value: " + mLatencyUrl);
		WfLog.Debug(module, "Load ignore_platform_limitations value: " + mIgonrePlatformLimitations);
		
		// Builds "/wefi/runtime/bandwidth_rssi", the same path that OnNewConfValue later splits
		// back with ValueName.
		String bwRssiFullPath = RuntimeValue("bandwidth_rssi");

		String latencyUrlFullPath = RuntimeValue("latency_host");

		try
		{
			config.AddObserver(bwRssiFullPath, this);	//we want to be updated about bandwidth rssi changes
			config.AddObserver(latencyUrlFullPath, this);	//we want to be updated about latency host changes

		}
		catch (WfException e)
		{
			WfLog.Err(module, "Faild to register to bandwidth rssi config value changes");
		}
	}

	/**
	 * Routes a config event by the last path segment; other names are ignored. A removed value
	 * arrives as null, which sets the default back for either setting.
	 */
	private void OnNewConfValue(final String fullPath, WfConfigValueItf value) 
	{
		String valueName = ValueName(fullPath);
		if (valueName.equals("bandwidth_rssi"))
		{
			mMinBwRssi = SafeBwRssiValue(value, fullPath);
		}
		else if(valueName.equals("latency_host"))
		{
			mLatencyUrl = SafeLatencyUrlValue(value, fullPath);
			HandleLatencyUrlChange();
		}
	}

	/**
	 * Re-resolves under the lock and raises mUpdateLatencyUrl, so the running context is updated
	 * on the next UpdateConnectionContext and not in the middle of a test.
	 */
	private void HandleLatencyUrlChange() 
	{
		synchronized (this) {
			ResolveLatencyUrl(mLatencyUrl);
			mUpdateLatencyUrl = true;
		}
		
	}

	/**
	 * Falls back to DEFAULT_LATENCY_URL when the value is null, its string is null, or reading it
	 * throws; a throw also files a crash report with the config path.
	 */
	private String SafeLatencyUrlValue(WfConfigValueItf value, final String fullPath) 
	{
		String url = DEFAULT_LATENCY_URL;
		if (value == null)
		{
			return url;
		}

		try
		{
			String string = value.GetString();
			if (string !=null)
			{
				url = string;
			}			
		}
		catch (Throwable e)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to get latency url value", e, fullPath);
		}
		WfLog.Debug(module, "Change Latency url value to: " + url);
		return url;
	}
	/**
	 * Same fallback rule as for the URL: a null value, a null integer or an exception leaves
	 * MIN_BW_RSSI.
	 */
	private int SafeBwRssiValue(WfConfigValueItf value, final String fullPath) 
	{
		int rssi = MIN_BW_RSSI;
		if (null == value)
			return rssi;

		try
		{
			Integer x = value.GetInt32();

			if (null != x)		//if it is null (invalid) leave the default
				rssi = x;
		}
		catch (Throwable e)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to get bandwidth value", e, fullPath);
		}

		WfLog.Noise(module, "Bandwidath Rssi value: " + rssi);
		return rssi;
	}

	/**
	 * Returns the text after the last '/': "/wefi/runtime/latency_host" gives "latency_host"; a
	 * path with no '/' is returned unchanged.
	 */
	private static String ValueName(final String fullPath) 
	{
		int idx = fullPath.lastIndexOf('/');

		if(idx<0)
		{
			return  fullPath;
		}

		String valueName = fullPath.substring(idx+1);
		return valueName;
	}

	private static String RuntimeValue(final String valueName) 
	{
		return "/wefi/runtime/" + valueName;
	}


	/**
	 * Picks the first test of a chain by connection type; any other type leaves mNextTest at
	 * TST_NONE, so HandleNextTest just closes the tests.
	 */
	private void StartTests(WfConnectionContext conContext, long localTime) 
	{

		switch (conContext.mConnType)
		{
		case CNT_WIFI:
			HandleConnectedToWifi(conContext, localTime);
			break;
		case CNT_CELL:
			HandleConnectedToCell(conContext, localTime);
			break;
		default:
			break;
		}

	}

	/**
	 * On Wi-Fi, latency is chosen first when allowed, and only then is the time stamp that spaces
	 * out polls moved; otherwise connected peers run when the screen is on and they have not yet
	 * been done for this context.
	 */
	private void HandleConnectedToWifi(WfConnectionContext conContext, long localTime) 
	{
		boolean screenOn = IsScreenOn();
		SetAllowedTestsOnWifi(conContext, screenOn);
		
		if(conContext.mCanTestLatency==true)
		{			
			conContext . mNextTest = TTestType.TST_LATENCY;
			mLastTestTimeStamp = localTime;			
		}
		else if(screenOn && !conContext.mPeersDone)
		{
			conContext . mNextTest = TTestType.TST_PEERS;			
		}						
	}

	/**
	 * On cellular, only latency can start a chain, and the poll time stamp is moved only when it
	 * does.
	 */
	private void HandleConnectedToCell(WfConnectionContext conContext, long localTime) 
	{
		if(IsLatencyCheckAllowedOnCell(conContext)==true)
		{
			conContext . mNextTest = TTestType.TST_LATENCY;
			mLastTestTimeStamp = localTime;
		}
	}

	/**
	 * Runs each poll: the first locked block claims the idle manager, resets the context's
	 * per-chain latency flags and marks the manager in progress. The context is refreshed outside
	 * the lock, and the second locked block handles forced-test phases before choosing and
	 * starting the first test.
	 */
	@Override
	public void TimePollingThread_OnPolling(long timestamp) 
	{
	    long localTime = LocalTime();
	    // The spacing between chains follows the current WfApQuality value on every poll.
	    LATENCY_THRESHOLD_INTERVAL = WfApQuality.mLatencyThresholdTimeMili;
	    WfLog.Noise(module, "Entering timePolling: timeStamp=" + timestamp);

	    WfConnectionContext conContext;
	    synchronized (this) 
	    {
	      if (mConnectionContext == null)
	      {
	        return;
	      }
	      if (mState != TNetTestState.NTS_IDLE)
	      {
	        return;
	      }
	      // Example: with an interval of 500 ms and the last latency chain at 10000, a poll at
	      // 10300 returns and one at 10600 goes on.
	      if (localTime - mLastTestTimeStamp < LATENCY_THRESHOLD_INTERVAL)
	      {
	        return;
	      }
	      // Clears the bad-latency count and the degraded/good flags, so bad latency results are
	      // only counted within one chain.
	      ResetNetworkService();
	      conContext = mConnectionContext;
	      mState = TNetTestState.NTS_IN_PROGRES;
	    }

	    // UpdateConnectionContext queries other managers and runs without this lock held; mState
	    // is already NTS_IN_PROGRES, so a second poll cannot start a parallel chain.
	    if (conContext != null) {
	      UpdateConnectionContext(conContext);
	    }
	    synchronized (this) {
			switch (mForcedBwTestState ) {
			// A forced test marked pending while another chain ran is started now, in place of the
			// normal chain.
			case BWS_FORCED_TEST_PENDING :
				WfLog.Debug(module, "Pending forced bandwidth test: try to start test");
				DoForcedBandwidthTest();
				return;
			// Example: with a 10000 ms measurement, a forced test begun at 50000 is dropped to
			// BWS_NONE by a poll after 70000 if no result has ended it.
			case BWS_FORCED_TEST_STARTED :
				// a forced test that lasts twice the measurement duration is considered over
				if (localTime - mForcedBwTestStart > mProbData.GetMeasurementDurationInMilli() * 2)
				{
					mForcedBwTestState = TBwTestState.BWS_NONE;
				}
				break;
			case BWS_NONE:
				break; 
			default:
				break;
			}

			// The connection may have changed while the context was refreshed, or the context id
			// may have been set to -1; either way the chain is abandoned and the manager is idle
			// again.
			if (OutOfContext(conContext))
			{
				mState = TNetTestState.NTS_IDLE;
			}

			if (mState == TNetTestState.NTS_IDLE)
			{
				return;
			}
			conContext . mNextTest = TTestType.TST_NONE;
			StartTests(conContext, localTime);
			HandleNextTest(conContext);

	    }
	  }

	/**
	 * Acts on mConnectionContext, which the caller has just checked is non-null.
	 */
	private void ResetNetworkService() 
	{
		mConnectionContext.mBadLatencyCount = 0;
		mConnectionContext.mDegradedServiceFound = false;
		mConnectionContext.mGoodServiceFound = false;
		
	}

	/**
	 * Refreshes the context's snapshot of device state before tests are chosen. Only the latency
	 * URL copy needs the lock; the status queries after it run unlocked.
	 */
	private void UpdateConnectionContext(WfConnectionContext conContext) 
	{
		WfLog.Noise(module, "Updating connection context: " + "Id= " + conContext.GetId());

		synchronized (this) 
		{
			if(mUpdateLatencyUrl)
			{
				WfLog.Debug(module, "Update latency url in connection context");
				mUpdateLatencyUrl = false;
				conContext.mAddress = mLatencyAddress;
				conContext.mResolverErr = mResolverErr;
				conContext.mPath = mLatencyPath;
				conContext.mHost = mLatencyHost;
				conContext.mPort = mLatencyPort;
				conContext.mIsSsl = mLatencyIsSsl;
			}
		}


		// Queried for both connection types before the switch, and stored into the context by
		// SetForWifi or SetForCell.
		TConnMode connMode = mConnPicker.GetConnectionMode();
		boolean IsCurrentlyTalking = mServerTalker.IsCurrentlyTalking();
		boolean rxAvgAllowReselac = RxAvgAllowsReselection();
		TConnType connType = conContext.mConnType;

		switch (connType)
		{
		case CNT_WIFI:
			BeaconItf connectedAp = mApMgr.GetConnectedAccessPoint();
			if (connectedAp==null)
			{
				// A Wi-Fi context with no connected access point gets id -1, which never equals
				// mConnectionContextId, since that counter only grows from 0; OutOfContext then
				// drops the chain.
				conContext.SetId(-1);
				WfLog.Debug(module, "Seting context id to -1 because connected access poit is null");
				return;
			}
			
			boolean internetFoundOnConnectedWiFi = InternetFoundOnConnectedWiFi();
			boolean isUpdatingCommunityCache = mCommunityCache.IsUpdating();
				
			conContext.SetForWifi(IsCurrentlyTalking, internetFoundOnConnectedWiFi, isUpdatingCommunityCache, connMode, connectedAp.GetBssid(),rxAvgAllowReselac, connectedAp.GetRssi_dBm());
			break;
		case CNT_CELL:
			// Cellular counts as home when the network type is home or when platform limitations
			// are ignored by config.
			boolean isHomeNetwork = CellNotRoaming() || mIgonrePlatformLimitations;
			boolean isCellConnected = mCellMgr.IsCellConnected();
			boolean isStayingOnCell = mCellMgr.IsDecidedToStayConnected();
			
			conContext.SetForCell(isCellConnected, isStayingOnCell, isHomeNetwork, IsCurrentlyTalking, connMode, rxAvgAllowReselac);
			break;
		default:
			break;
		}
	}

	/**
	 * True only when an average is known and is below the Rx threshold; -1 from the behavior
	 * manager means no average, giving false. Example: threshold 500000, average 200000 gives
	 * true.
	 */
	private boolean RxAvgAllowsReselection() 
	{
		long rxThreshold = WfApQuality.mRxThresholdBps;
		long rxAverage = mBehaviorMgr.GetAverageRxBps();

		if (rxAverage == -1)
		{
			return false;
		}
		
		WfLog.Noise(module, "Current RxAvg= "+rxAverage);	

		if (rxAverage < rxThreshold)
		{
			WfLog.Noise(module, "Average Rx is lower than RxThreshold: "+"AverageRx= "+rxAverage+" < " +"RxThreshold= "+rxThreshold);
			return true;
		}
		return false;
	}

	/**
	 * Always returns true; the result arrives later through Latency_OnLatencyTestResults.
	 * mLatencyDone is set when the test starts, not when it ends.
	 */
	private boolean StartLatencyTest(WfConnectionContext conContext) throws WfException
	{
		mLatencyTest = WfLatencyTest . Create(this);
		mLatencyTest . StartAsync(mConnType, conContext); 
		conContext.mLatencyDone = true;
		WfLog.Debug(module , "Latency test started");
		return true;
	}

	/**
	 * Ends a chain: sets idle and cancels and clears any running test. Used for TST_NONE, unknown
	 * next tests, start failures and Cancel.
	 */
	private void CloseTests() 
	{
 		synchronized (this) 
		{
			mState = TNetTestState.NTS_IDLE;
			if (mLatencyTest!=null || mConnectedPeers!=null || mBwFinder!=null)
			{
				WfLog.Debug(module , "Closing all network tests");
			}
			
			if (mLatencyTest != null)
			{
				mLatencyTest.Cancel();
				mLatencyTest = null;
			}
			if (mConnectedPeers!=null)
			{
				mConnectedPeers.Cancel();
				mConnectedPeers = null;
			}
			if (mBwFinder!=null)
			{

				mBwFinder.Cancel();
				mBwFinder = null;
			}
		}				
	}

	/**
	 * Latency is always allowed on Wi-Fi; bandwidth is allowed only when no server exchange is
	 * running and the access point has Internet or was not tested. The remaining values are only
	 * logged.
	 */
	private void SetAllowedTestsOnWifi(WfConnectionContext conContext, boolean screenOn) 
	{
		conContext.mCanTestLatency = true;

		boolean reselactiomEnabled = IsReselactionEnabled();
		boolean rxAvgAllowsReselaction = conContext.mRxAvgAllowsReselection;
		boolean servTalkInProg  = conContext.mServerTalkerInProgress;
		boolean internetFound = conContext.mInternetFoundWifi;
		boolean isUpdatingCommCache = conContext.mIsUpdatingCommCache;
		TConnMode connMode = conContext.mConnMode;
		boolean bwInProg = !(mBwFinder==null);
		WfLog.Noise(module, "Latency and BW decision params: "
				+"screenOn=" + screenOn
				+" isUpdatingCommCache=" + isUpdatingCommCache            
				+" serverTalkerInProgress=" + servTalkInProg
				+" bwInProgress=" + bwInProg
				+" internetFound=" + internetFound
				+" connMode="+ WfEnumToString.ConnModeStr(connMode)
				+" reselactionEnabled=" + reselactiomEnabled
				+" rxAvgAllowsReselection=" + rxAvgAllowsReselaction
				);

		if (!servTalkInProg && internetFound)
		{
			conContext.mCanTestBw = true;       	

			WfLog.Debug(module, "Conditions allowes BW on wifi");

			if (reselactiomEnabled)
			{
				conContext.mCanTestLatency = true;
				WfLog.Debug(module, "Conditions allowes Latency on wifi");
			}       		
		}
	}

	/**
	 * Returns false only when both thresholds equal their disabled sentinels; one real threshold
	 * is enough to count reselection as enabled.
	 */
	private boolean IsReselactionEnabled() 
	{
		long rxThreshold = WfApQuality.mRxThresholdBps;
		long latencyThreshold = WfApQuality.mLatencyThresholdMili;
		return  !(rxThreshold==DISABLED_RX_THRESHOLD && latencyThreshold ==DISABLED_LATENCY_THRESHOLD);
	}

	
	/**
	 * Allows latency (and with it the cellular chain) when the cell is connected, the network is
	 * home or limitations are ignored, and no server exchange is running. Screen state, staying on
	 * cell and auto mode are only logged.
	 */
	private boolean IsLatencyCheckAllowedOnCell(WfConnectionContext conContext) 
	{
		boolean screenOn = IsScreenOn();
		TConnMode connMode = conContext.mConnMode;
		boolean homeNetworkOrIgnored = conContext.mHomeNetworkOrIgnored;
		boolean cellConnected = conContext.mCellConnected;
		boolean stayingOnCell = conContext.mStayingOnCell;
		boolean serverTalkerInProgress = conContext.mServerTalkerInProgress;
		boolean autoMdoeOn =  connMode == TConnMode.WCM_AUTOMATIC;
		
		WfLog.Noise(module, "Latency and BW decision param: "
				+"screenOn= " + screenOn
				+" homeNetworkOrIgnored=" + homeNetworkOrIgnored            
				+" cellConnected=" + cellConnected
				+" stayingOnCell=" + stayingOnCell
				+" serverTalkerInProgress=" + serverTalkerInProgress
				+" autoModeOn=" + autoMdoeOn
				);

		if (cellConnected && homeNetworkOrIgnored && !serverTalkerInProgress)
		{
			WfLog.Debug(module, "Conditions allows Latency and BW on cell");
			return true;
		}
	
		return false;
	}
	

	private boolean CellNotRoaming() 
	{
		TCellNetworkType type = mCellMgr . GetCellData().GetNetworkType();
		
		return (type == TCellNetworkType.CNT_HOME_NETWORK);
	}

	private boolean IsScreenOn() 
	{
		return (CoreFactory . GetSystemStateMgr().GetScreenState() == TScreenState.SST_SCREEN_ON);
	}

	/**
	 * A network that the service detector has not tested yet counts as having Internet.
	 */
	private boolean InternetFoundOnConnectedWiFi() 
	{
		AccessPointItf ap = mApMgr. GetConnectedAccessPoint();
	
		if (ap == null)
		{
			return false;
		}
	
		TServiceDetectorResult apServiceDetectorResult = ap . GetLastServiceDetectorResult();
	
		return (apServiceDetectorResult.hasInternet() || apServiceDetectorResult == TServiceDetectorResult.WF_SERVICE_NOT_TESTED);        
	}

	private static long LocalTime() 
	{
		return TimeGlobals.GetFactory() . LocalTime();        
	}

	/**
	 * Outside a started forced test, two gates can skip the test: Wi-Fi RSSI below mMinBwRssi
	 * (example: -85 with a floor of -80) and traffic reduction for the connection type. A skip
	 * returns false with mNextTest at TST_NONE, so HandleNextTest calls itself again and closes
	 * the tests.
	 */
	private boolean StartBandwidthCheck(WfConnectionContext conContext) throws WfException
	{
		if (mForcedBwTestState != TBwTestState.BWS_FORCED_TEST_STARTED) {
			if (conContext.mRssi < mMinBwRssi && conContext.mConnType == TConnType.CNT_WIFI) {
				SkipBandwidthDueToRssi(conContext);
				return false;
			}
			if (!WfTrafficReductionFactory.GetInstance().CanTestBw(conContext.mConnType)) {
				SkipBandwidthDueToTrafficReduction(conContext);
				return false;
			}
		}
		DoStartBandwidthCheck(conContext);
		return true;
	}

	/**
	 * Reports code -4 as the bandwidth value and keeps mBwRelevent true, so a later latency
	 * completion in AfterLatencyIsDone or the cellular handler can choose bandwidth again.
	 */
	private void SkipBandwidthDueToRssi(WfConnectionContext conContext) {
		WfLog.Debug(module,"Bandwidth test failed to start do to low rssi: "
				+"rssi="+conContext.mRssi+", minRssi="+mMinBwRssi);
		ReportBandwidthResults(-4, conContext.mConnType);
		
		conContext . mBwRelevent = true;
		
		conContext . mNextTest = TTestType.TST_NONE;
	}

	/**
	 * Reports code -3 and clears mBwRelevent, so latency results do not ask for bandwidth again on
	 * this context.
	 */
	private void SkipBandwidthDueToTrafficReduction(WfConnectionContext conContext) {
		WfLog.Debug(module, "Bandwidth Test failed to start due to traffic reduction in connection type - " + conContext.mConnType); 
		ReportBandwidthResults(-3, conContext.mConnType);
		
		conContext . mBwRelevent = false;
		
		conContext . mNextTest = TTestType.TST_NONE;		
	}

	/**
	 * mBwFinder is assigned before the URL check; a thrown WfException goes up to HandleNextTest
	 * or DoForcedBandwidthTest, which close the tests.
	 */
	private void DoStartBandwidthCheck(WfConnectionContext conContext) throws WfException {
		mBwFinder = WfBandwidthFinder . Create(this);
		String url = CreateUrl(conContext.mConnType);
		if (url==null)
		{
			throw new WfException("Bandwidth URL has not yet been set");
		}

		long duration = mProbData . GetMeasurementDurationInMilli();
		WfCurrentConnectionsStatusItf currentConStatus = mProbData . GetCurrentConnectionsStatus();
		mBwFinder . Start(url, duration, mConnType, currentConStatus, null, conContext);
		// Once a test has started, bandwidth is no longer relevant for this context, so
		// AfterLatencyIsDone will not schedule it again.
		conContext . mBwRelevent = false;
		
	}

	@Override
	public void BandwidthFinder_OnConnecting(final String urlLink, TConnType connType,	WfUnknownItf platformData, 	WfUnknownItf context) 
	{
		WfLog.Debug(module, "Bandwidth Test : Connecting");
		mNetObserver.NetworkTester_BandwidthOnConnecting(urlLink, connType, platformData);

	}

	@Override
	public void BandwidthFinder_OnStartMeasuring(final String urlLink, TConnType connType, WfUnknownItf platformData, 	WfUnknownItf context) 
	{
		WfLog.Debug(module, "Bandwidth Test : Start measuring");
		mNetObserver.NetworkTester_BandwidthOnStartMeasuring(urlLink, connType, platformData);
	}

	/**
	 * Reports the result unless the context is stale, then sets TST_NONE, so HandleNextTest closes
	 * the tests and the chain ends.
	 */
	@Override
	public void  BandwidthFinder_OnSuccess(long bandwidth, TConnType connType, WfUnknownItf platformData, 	WfUnknownItf context) 
	{
		WfLog.Info(module, "Bandwidth found: " + bandwidth + " bits/sec" + ", ConnType: " + connType);
		WfConnectionContext conContext = WfConnectionContext . UpCast(context);
		synchronized (this) 
		{
			if (OutOfContext(conContext))
			{
				return;
			}    	
		}
		ReportBandwidthResults(bandwidth, connType);
		mNetObserver.NetworkTester_BandwidthOnSuccess(bandwidth, connType, platformData);
		UpdateTrafficReductionAboutBandwdthTest(connType);
		conContext . mNextTest = TTestType.TST_NONE;
		HandleNextTest(conContext);

	}

	private void UpdateTrafficReductionAboutBandwdthTest(TConnType connType) 
	{
		WfTrafficReductionFactory.GetInstance().OnBandwidthResult(connType);
	} 

	/**
	 * Reports failures as code -2 to the behavior manager, passes the failure kind to the
	 * observer, and ends the chain in the same way as a success.
	 */
	@Override
	public void  BandwidthFinder_OnFailure(TBandwidthFailure failure, TConnType connType, WfUnknownItf platformData, 	WfUnknownItf context) 
	{
		WfLog.Debug(module, "Bandwidth measurement failed: "+ FailureString(failure) + ", ConnType: " + connType);
		WfConnectionContext conContext = WfConnectionContext . UpCast(context);
		synchronized (this) 
		{
			if (OutOfContext(conContext))
			{
				return;
			}    	
		}
		ReportBandwidthResults(-2, connType);
		mNetObserver.NetworkTester_BandwidthOnFailure(failure, connType, platformData);
		UpdateTrafficReductionAboutBandwdthTest(connType);
		conContext . mNextTest = TTestType.TST_NONE;
		HandleNextTest(conContext);
	}

	/**
	 * Peers run once per context; after them the chain goes to bandwidth if it was allowed on
	 * Wi-Fi, otherwise it ends.
	 */
	@Override
	public void ConnectedPeers_OnConnectedPeersResults(WfUnknownItf context, ArrayList<Bssid> peers, final String error) 
	{
		WfConnectionContext conContext = WfConnectionContext . UpCast(context);
		synchronized (this) 
		{
			if (OutOfContext(conContext))
			{
				return;
			}    	
		}

		ReportConnectedPeersResults(peers, error);

		conContext . mPeersDone = true;
		if (conContext.mCanTestBw)
			conContext . mNextTest = TTestType.TST_BANDWIDTH;
		else 
			conContext . mNextTest = TTestType.TST_NONE;
		HandleNextTest(conContext);
	}

	@Override
	public void ConnectionChange_OnCredentialsChanged() 
	{
	}

	/**
	 * Every change bumps the id and clears the context, so callbacks from tests already running
	 * are discarded. A new context is built only when exactly one of Wi-Fi IP and cellular is
	 * connected; with both or neither, none is built and polling stays paused.
	 */
	@Override
	public void ConnectionChange_OnConnectionChange() 
	{
    	boolean hasWiFiIpConnection = mApMgr.HasWiFiIpConnection();
    	boolean isCellConnected = mCellMgr.IsCellConnected();
    	TConnMode connMode = mConnPicker.GetConnectionMode(); 

    	boolean typeChanged =  hasWiFiIpConnection != isCellConnected;
        synchronized (this) 
        {
            ++mConnectionContextId;
			mConnectionContext = null;
        	if (typeChanged)
        	{
        		Cancel();
            	SetConnectionType(hasWiFiIpConnection);
                SetConnectionMode(connMode);
                // Retries resolution when an earlier attempt gave no address; the new context
                // takes a snapshot of the current latency fields.
                if (mLatencyAddress == null){
                	ResolveLatencyUrl(mLatencyUrl);
                }
                mConnectionContext = WfConnectionContext . Create(mConnectionContextId, mConnType, mConnMode, mLatencyAddress, mResolverErr, mLatencyPath, mLatencyHost, mLatencyPort, mLatencyIsSsl);
        	}
		}   	
	}

	/**
	 * Splits the URL into host, port, path and SSL flag, then resolves the full configured string.
	 * The address counts as usable if it resolved or the URL is HTTPS; only an unusable one stores
	 * the resolver's last error text.
	 */
	private void ResolveLatencyUrl(final String url) 
	{
		boolean latencyAddressIsValid;
		boolean isValidLatencyAddress = false;
		BreakdownUrl(url);
		
		mLatencyAddress = mNameResolver. GetHostAddressByName(url, 0);
		if (mLatencyAddress != null){
			latencyAddressIsValid = true;
		}else{
			latencyAddressIsValid = false;			
		}		

		if(latencyAddressIsValid || mLatencyIsSsl)
		{
			isValidLatencyAddress = true;
		}

		WfLog.Debug(module, "Resolving latency url: " + url +", isValidLatencyAddress="+isValidLatencyAddress+" ("+latencyAddressIsValid + "," + mLatencyIsSsl +")");

		if (!isValidLatencyAddress)
		{
			mResolverErr = mNameResolver.GetLastErrorString();
		}        
	}

	private void BreakdownUrl(final String urlSource) 
	{
		int idx;
    	final String HTTP = "http://";
    	final String HTTPS = "https://";
		int hostStart = 0;
		int hostLen = urlSource.length();
		
		mLatencyPath = "";
		int portNum = 80;
		mLatencyIsSsl = false;
		mLatencyHost = "";
		mLatencyPort = portNum;

 
        String Url2 = WfHttpUtils.ReplaceHostAndBuildUrlBySecurity(urlSource, "", false);
        if(WfLog.mLevel>=4){
        	WfLog.Debug(module , "BreakdownUrl url:"+urlSource + " url2:"+Url2);
        }
        	
        	
		if (0!=HTTP.compareToIgnoreCase(Url2.substring(0, HTTP.length()))) /*it is not http: in the start (case insensitive)*/
		{
			if (0==HTTPS.compareToIgnoreCase(Url2.substring(0, HTTPS.length())))/*it is https: in the start (case insensitive)*/
			{				
				mLatencyIsSsl  = true;
				hostStart = HTTPS.length();
			}
		}
		else 
		{			
			hostStart = HTTP.length();
		}


		idx = Url2.indexOf('/', hostStart);
		if (idx<0)
		{
			hostLen = Url2.length();											//no '/' after hostStart - normal end

		}
		else
		{
			hostLen = idx;
			mLatencyPath = Url2.substring(idx, Url2.length());

		}


		// hostLen is the end index of the host part within Url2, not a length.
		BreakdownHost(Url2, hostStart, hostLen, mLatencyIsSsl);			//in case of https:`website`:`port#`/.... extract the host from the url

	}

	/**
	 * Port defaults to 443 for SSL and 80 otherwise; a port after ':' replaces it only if it
	 * parses and lies within 1..65535. Example: "h.example:99999" keeps the default, and
	 * "h.example:8443" gives 8443.
	 */
	private void BreakdownHost(final String urlSource, int hostStart, int hostLen, boolean isSsl) 
	{
		int idx;
		final int HTTPS_PORT = 443;
		final int HTTP_PORT = 80;

		idx  = urlSource.indexOf(':', hostStart);				//search for the ':' after https:`host`:`port#`

		if (isSsl)
			mLatencyPort = HTTPS_PORT;
		else
			mLatencyPort = HTTP_PORT;

		if (idx<0)
		{
			mLatencyHost = urlSource.substring(hostStart, hostLen);
		}
		else
		{
			mLatencyHost = urlSource.substring(hostStart, idx);
			String portStr = urlSource.substring(idx+1, hostLen);

			try
			{
				int portVal = Integer.parseInt(portStr);
				if (portVal>=1 && portVal<=65535)
				{
					mLatencyPort = portVal;
				}				
			}
			catch (NumberFormatException e){
			}
		}

	}


	private void SetConnectionMode(TConnMode connMode) 
	{
        synchronized (this) 
        {
        	mConnMode = connMode;
        }
	}

	/**
	 * Besides closing the tests, resets the poll time stamp to 0, so the next poll after a
	 * connection change is not held back by the interval.
	 */
	private void Cancel() 
	{
		WfLog.Debug(module, "Cancelling network tests");
        synchronized (this) 
        {
        	CloseTests();
            mState = TNetTestState.NTS_IDLE;
            mLastTestTimeStamp = 0L;
        }
		
	}

	/**
	 * Negative values are error codes (-2 failure, -3 traffic reduction, -4 low RSSI). A positive
	 * value with any bit from 31 up set would not fit the int cast and is reported as -2. Example:
	 * 3000000000 bps becomes -2. Any result, skips included, ends a started forced test and sets
	 * idle.
	 */
	private void ReportBandwidthResults(long bps, TConnType connType) 
	{
		long bw;

		if (bps > 0 && (bps&0xFFFFFFFF80000000L)!=0)
		{
			//too big for storing in measurement. Treat as error 
			WfLog.Warn(module, "Bandwidth too big for storing in measurement. Treating this as an error");
			bps = -2;
		}


		bw = bps;

		long timeMsec = LocalTime();
		
		Bandwidth notification = new Bandwidth(timeMsec, connType, TBandwidthType.BTP_ACTIVE, (int)bw);

		mBehaviorMgr . Notify(notification);

		if (mForcedBwTestState == TBwTestState.BWS_FORCED_TEST_STARTED) {
			WfLog.Debug(module, "Forced bandwidth test result: " + bps + (bps < 0 ? " (error)" : " bps"));
			mState = TNetTestState.NTS_IDLE;
			mForcedBwTestState = TBwTestState.BWS_NONE;
		}
	}

	private String TBandwidthFailure2String(TBandwidthFailure failure) 
	{
		switch (failure){
		case BWF_BAD_URL: 
			return "Bad URL";
		case BWF_CANNOT_RESOLVE_HOST : 
			return "Cannot resolve host";
		case BWF_CONNECTION_CLOSED_BY_PEER: 
			return "Connection closed by peer";
		case BWF_CONNECTION_REFUSED: 
			return "Connection refused";
		case BWF_NOT_ENOUGH_DATA: 
			return "Not enough data";
		case BWF_TIMEOUT : 
			return "Timeout";
		case BWF_URL_UNAVAILABLE: 
			return "URL not available on server";
		case BWF_WRONG_CONN_TYPE: 
			return "Wrong connection type";
		default: 
			return "Unknown error";
		}
	}

	/**
	 * Formats as ordinal plus text, for example "5(Timeout)" when BWF_TIMEOUT has ordinal 5.
	 */
	private String FailureString(TBandwidthFailure failure) 
	{
		return failure.ordinal() + "("+TBandwidthFailure2String(failure)+ ")";
	}

	/**
	 * Appends "?x=" and the local time, so each probe URL differs: "u" at time 1000 becomes
	 * "u?x=1000".
	 */
	private String CreateUrl(TConnType conntType) 
	{
		String url;
		final String PARAM = "?x=";

		url = mProbData.GetUrl(conntType);

		if (url==null)
		{
			return WfStringUtils.NullString();
		}

		long nowMillisecondsSinceEpoch = TimeGlobals.GetFactory().LocalTime();
		return new StringBuilder(url).append(PARAM).append(nowMillisecondsSinceEpoch).toString();
	}

	private boolean StartConnectedPeersTest(WfConnectionContext conContext) throws WfException
	{
		mConnectedPeers = WfNetGlobals.AllocateConnectedPeers(this);
		mConnectedPeers. StartAsyncConnectedPeersTest(conContext); 
		WfLog.Debug(module , "Connected peers test started.");
		return true;
	}

	/**
	 * The stale and state checks run twice because the lock is released while ReportLatencyResults
	 * calls out to the behavior manager and observer. The degraded/good flags are cleared, then
	 * set by HandleLatencyResults under the lock. The access-point update and scan happen unlocked
	 * before the next test starts.
	 */
	@Override
	public void Latency_OnLatencyTestResults(long latencyTimeMiliSec, WfUnknownItf context) 
	{
		WfConnectionContext conContext = WfConnectionContext . UpCast(context);
		WfLog.Debug(module, "Latency result: " + latencyTimeMiliSec );

		synchronized (this) 
		{
			if(OutOfContext(conContext))
			{
				return;					
			}

			if (mState != TNetTestState.NTS_IN_PROGRES)
			{
				return;
			}
		}

		ReportLatencyResults(latencyTimeMiliSec);
		synchronized (this) 
		{
			if(OutOfContext(conContext))
			{
				return;					
			}
			if (mState != TNetTestState.NTS_IN_PROGRES)
			{
				return;
			}
			conContext.mDegradedServiceFound = false;
			conContext.mGoodServiceFound = false;
			try
			{
				conContext . mNextTest = TTestType.TST_NONE;
				HandleLatencyResults(latencyTimeMiliSec ,conContext);				
			} 
			catch (Throwable e)
			{
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to handle latency results", e, "");
			}
		}
		if(conContext.mDegradedServiceFound )
		{
			Bssid bssid = conContext.mConnectedBssid;
			WfLog.Debug(module, "Significant bad latency on connected Wi-Fi: " + "BSSID - " + bssid.toString());
			// If the access point manager does not accept the degraded mark, no scan is started
			// and the chain goes straight to its next test.
			if(mApMgr.SetDegradedService(conContext.mConnectedBssid, true)==false)
			{
				HandleNextTest(conContext);
				return;
			}
			if(IsScreenOn() == true && mConnMode == TConnMode.WCM_AUTOMATIC)
			{
				WfLog.Debug(module, "Screen is on and automatic mode is on, initiating scan due to significant bad latency on connected Wi-Fi");
				mScanner.Scan();
			}

		}
		if(conContext.mGoodServiceFound)
		{
			mApMgr.SetDegradedService(conContext.mConnectedBssid, false);
		}
		HandleNextTest(conContext);			
	}

	/**
	 * Runs the test held in mNextTest under the lock. Only StartBandwidthCheck can return false;
	 * the method then calls itself after the lock is released, and the skip helpers have already
	 * set TST_NONE, so the second pass closes the tests. Any exception files a crash report and
	 * ends the chain.
	 */
	private void HandleNextTest(WfConnectionContext conContext) 
	{
		TTestType nextTest;
		boolean testStarted;
		
		synchronized (this) 
		{			
			if(OutOfContext(conContext))
			{
				return;					
			}

			nextTest = conContext.mNextTest;
			WfLog.Debug(module, LOG_MSG_HANDLE_NEXT_MSG + nextTest);

			testStarted = true;
			try
			{
				switch (conContext.mNextTest)
				{
				case TST_LATENCY:
					testStarted = StartLatencyTest(conContext);
					break;
				case TST_PEERS:
					testStarted = StartConnectedPeersTest(conContext);
					break;
				case TST_BANDWIDTH:
					testStarted = StartBandwidthCheck(conContext);
					break;
				case TST_NONE:
					CloseTests();
					break;
				default:
					CloseTests();
					WfLog.Err(module, "Unhandled nextTest: " + conContext.mNextTest); 
				}				
			} 
			catch (Throwable e)
			{
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to start network test: ", e, "");
				CloseTests();
			}
		}
		
		if (!testStarted)	//the test was skipped: go on with the next one
			HandleNextTest(conContext);
	}

	/* Call this function only from a synchronized section*/
	private void HandleLatencyResults(long latencyTimeMiliSec, WfConnectionContext conContext) throws WfException
	{
		// Branches on the manager's connection type, not the context's;
		// ConnectionChange_OnConnectionChange keeps the two the same for a newly built context.
		switch (mConnType)
		{
		case CNT_WIFI:
			HandleLatencyResultsWifi(latencyTimeMiliSec,conContext);
			break;
		case CNT_CELL:
			HandelLatencyResultsCell(conContext);
			break;		
		default:
			break;
		}

	}

	/* Call this function only from a synchronized section*/
	private void HandleLatencyResultsWifi(long latencyTimeMiliSec, WfConnectionContext conContext) throws  WfException
	{
		// A result above the threshold or negative counts as bad. Example, threshold 300 ms:
		// results 500 and 450 give counts 1 and 2 and retry latency, a third bad result reaches 3
		// and marks degraded service before moving on; one good result clears the count and marks
		// good service.
		LATENCY_THRESHOLD = WfApQuality.mLatencyThresholdMili;

		Bssid connBssid = conContext.mConnectedBssid;
		if (WfLog.mLevel >= 4) 
		{
			WfLog.Debug(module, "Handling wifi latency results: "
					+ "ConnectedBssid= " + connBssid.toString()
					+ " ConnMode= " + WfEnumToString.ConnModeStr(mConnMode));
					
		}
		
		if (latencyTimeMiliSec > LATENCY_THRESHOLD || latencyTimeMiliSec < 0)
		{
			IncreaseBadLatencyCount(conContext);
			if (WfLog.mLevel >= 4) 
			{
				WfLog.Debug(module, "Latency test result: " + 
						latencyTimeMiliSec + ", LatencyThreshold= " + 
						LATENCY_THRESHOLD + ". BadLatencyCount= " +
						conContext.mBadLatencyCount + ".");
			}

			if (IsBadLatencyCountReachedNow(conContext))  
			{ 
				conContext.mDegradedServiceFound = true;
				conContext . mNextTest = AfterLatencyIsDone(conContext);
			}
			else if (conContext.mBadLatencyCount > MAX_BAD_LATENCY_CHECKS)
			{
				conContext . mNextTest = TTestType.TST_NONE;
			}
			else
			{
				conContext . mNextTest = TTestType.TST_LATENCY;
			}
		}
		else
		{
			ResetBadLatencyCount(conContext);
			conContext.mGoodServiceFound = true;
			conContext . mNextTest = AfterLatencyIsDone(conContext);
		}
		
	}
	
	/* Call this function only from a synchronized section*/
	private TTestType AfterLatencyIsDone(WfConnectionContext conContext) 
	{
		TTestType NextTest;
		
		if(conContext.mPeersDone)
		{
			if (conContext.mBwRelevent)
			{
				NextTest = TTestType.TST_BANDWIDTH;
			}
			else
			{
				NextTest = TTestType.TST_NONE;
			}
		}
		else
		{
			NextTest = TTestType.TST_PEERS;
		}

		return NextTest;
	}

	private boolean IsBadLatencyCountReachedNow(WfConnectionContext conContext) 
	{		
		return (MAX_BAD_LATENCY_CHECKS == conContext.mBadLatencyCount);		
	}

	private void ResetBadLatencyCount(WfConnectionContext conContext)
	{
		conContext.mBadLatencyCount = 0;
	}

	private void IncreaseBadLatencyCount(WfConnectionContext conContext)
	{
		conContext.mBadLatencyCount++;
	}

	/* Call this function only from a synchronized section*/
	private void HandelLatencyResultsCell(WfConnectionContext conContext)  
	{
		WfLog.Debug(module, "Handling Cell latency results and setting the next test");
		
		conContext . mNextTest = TTestType.TST_NONE;
		
		if (conContext.mBwRelevent)
			conContext . mNextTest = TTestType.TST_BANDWIDTH;
	}

	private void ReportLatencyResults(long latancyDuration) 
	{		
		long nowMilliSecSinceEpoch = LocalTime();

		Latency notification = new Latency(nowMilliSecSinceEpoch, mConnType, latancyDuration);
		mBehaviorMgr . Notify(notification);
		mNetObserver . NetworkTester_OnLatencyResults(latancyDuration,mConnType)		;
	}

	/**
	 * On error the peer count is reported as -1 and the list is passed through as received.
	 */
	private void ReportConnectedPeersResults(ArrayList<Bssid> foundPeers, final String errDesc) 
	{	int listSize = -1;
	boolean err;
	if (errDesc == null)
	{
		err = false;
		listSize = foundPeers.size(); 
	}
	else 
	{
		err = true;
	}

	ConnectedPeersNotif peersNotification = new ConnectedPeersNotif(err, foundPeers);

	WfLog.Debug(module, "Connected peers results : " 
			+ "PeersNum = " + listSize + ", "
			+ "Error = "    + errDesc);

	mBehaviorMgr . Notify(peersNotification);

	mNetObserver.NetworkTester_OnConnectedPeersResults(listSize);
	}

	private void SetConnectionType(boolean hasWiFiIpConnection) 
	{
        synchronized (this) 
        {
        	TConnType newConnType;

        	if (hasWiFiIpConnection)
        		newConnType = TConnType.CNT_WIFI;
        	else
        		newConnType = TConnType.CNT_CELL;

        	WfLog.Debug(module, "Connection changed: " + mConnType + "-->" + newConnType);
        	mConnType = newConnType;

        }

	}

	/**
	 * A null context or one whose id is not the current mConnectionContextId belongs to an earlier
	 * connection, and its results are ignored.
	 */
	private boolean OutOfContext(WfConnectionContext conContext) 
	{
		if (conContext == null)
		{
			return true;
		}

		return (mConnectionContextId!= conContext.GetId());
	}

	@Override
	public void WfConfig_OnValueCreated(final String fullPath, WfConfigValueItf newValue) 
	{
		OnNewConfValue(fullPath,newValue);
	}

	/**
	 * A removed value is handled as a null value, which sets the default back.
	 */
	@Override
	public void WfConfig_OnValueRemoved(final String fullPath, WfConfigValueItf oldValueItf) 
	{		
		OnNewConfValue(fullPath,null);
	}

	@Override
	public void WfConfig_OnValueChanged(final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) 
	{
		OnNewConfValue(fullPath,newValue);
	}

	/**
	 * Refuses when there is no connection and ignores a repeat while a forced test runs. If a
	 * chain is in progress, the request is only marked pending; the first poll after the chain
	 * ends runs it in place of a normal chain. Otherwise it claims the manager, refreshes the
	 * context unlocked, and starts the test under the lock.
	 */
	@Override
	public void ForceBandwidthTest()
	{
		WfLog.Debug(module, "Got forced bandwidth test command");
		//need to use the current connection context and block all other tests - including forced ones
		
		WfConnectionContext conContext;
		synchronized (this) {
			conContext = mConnectionContext;
			if (conContext == null) {
				WfLog.Debug(module, "no connection: forced bandwidth test canceled");
				return;
			}
			switch (mForcedBwTestState) {
			case BWS_FORCED_TEST_PENDING :	//either already pending or are about to start
				break;
			case BWS_FORCED_TEST_STARTED :	//already started
				return;
			default :
				mForcedBwTestState = TBwTestState.BWS_NONE;
			}

			switch (mState) {	//if no test is in progress kick in the forced one - otherwise mark it as pending
			case NTS_IN_PROGRES:
				WfLog.Debug(module, "another test is running: mark pending forced bandwidth test");
				mForcedBwTestState = TBwTestState.BWS_FORCED_TEST_PENDING;
				return;
				
			default: 
				mState = TNetTestState.NTS_IN_PROGRES;
				break;
			}
		}
	
		if (conContext != null)	{
			UpdateConnectionContext(conContext);
		}
		
		synchronized (this) {
			DoForcedBandwidthTest();
		}
	}
	
	/**
	 * Both callers hold the lock. A stale context or an idle manager leaves the forced phase as it
	 * is. The phase is set to started before StartBandwidthCheck so its gates are lifted; a throw
	 * or a false return reverts the phase to pending.
	 */
	private void DoForcedBandwidthTest() {
		boolean testStarted = false;
        if (OutOfContext(mConnectionContext)) {
            mState = TNetTestState.NTS_IDLE;
        }
		if (mState == TNetTestState.NTS_IDLE) {
			WfLog.Debug(module, "test state set to idle: forced bandwidth test canceled");
			return;				
		}
		try {
			mForcedBwTestState = TBwTestState.BWS_FORCED_TEST_STARTED;
			mForcedBwTestStart = LocalTime();
			WfLog.Debug(module, "forced bandwidth test started");
			testStarted = StartBandwidthCheck(mConnectionContext);
		} catch (Throwable t) {
			WfLog.Debug(module, "Failed to start network test: " + t.toString());
			CloseTests();
		}
		if (!testStarted) {
			mForcedBwTestState = TBwTestState.BWS_FORCED_TEST_PENDING;
		}
	}
		
	/**
	 * Only NTS_IDLE lets a poll or a forced test claim the manager; both then set NTS_IN_PROGRES.
	 */
	private enum TNetTestState
	{
		NTS_IDLE,
		NTS_IN_PROGRES
	}
	

}
