package srvr;

import android.util.Log;

import cache.CommunityCacheItf;
import cache.CommunityCacheMgr;
import cache.CommunityCacheObserverItf;
import cache.WfCacheFileInfoItf;
import cache.type.TCommCacheDownloadResult;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.BehaviorMgrObserverItf;
import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.behave.notif.ServerTalkStatus;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.core.impl.WfVolatileParams;
import com.bratenor.core.net.WfHttpUtils;
import com.bratenor.core.net.trfc.TServerTalkerCompletion;
import com.bratenor.core.net.trfc.WfTrafficReductionFactory;
import com.bratenor.core.net.trfc.WfTrafficReductionItf;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WriteFileItf;
import com.bratenor.hessian.THesResult;
import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.hessian.WfHesResponseHandlerItf;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.WfFloodgateItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigKeyItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;
import conf.wrap.WfConfidentialConfigItf;
import conf.wrap.WfConfigWrapper;
import conf.wrap.WfDefaultServerConfigItf;
import conf.wrap.WfGlobalConfigItf;
import conf.wrap.WfRuntimeConfigItf;

import dtct.ServiceDetectorItf;

import java.util.ArrayList;

import srvr.hand.AccessHandler;
import srvr.hand.AccessHandlerClientItf;
import srvr.hand.BehaviorHandler;
import srvr.hand.BehaviorHandlerClientItf;
import srvr.hand.ConnectHandler;
import srvr.hand.ConnectHandlerClientItf;
import srvr.hand.HessianHandlerItf;
import srvr.hand.RegisterHandler;
import srvr.hand.RegisterHandlerClientItf;
import srvr.hand.TopologyHandler;
import srvr.hand.TopologyHandlerClientItf;

import wefi.cl.ApRes;
import wefi.cl.LocationAndAccuracy;
import wefi.cl.LocationReq;
import wefi.cl.MobileNetwork;
import wefi.cl.PublicInfoRes;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.RssiLimit;

/**
 * Shared state is guarded by mLocker. Callbacks arrive from the hessian client, timers, config and
 * the location, behavior and cache managers, and observers are called outside the lock where
 * possible.
 */
public class ServerTalker implements ServerTalkerItf, WfHesResponseHandlerItf, WfTimerObserverItf,
		AccessHandlerClientItf, ConnectHandlerClientItf, RegisterHandlerClientItf, BehaviorHandlerClientItf, TopologyHandlerClientItf, 
		WfConfigObserverItf, WfConnectionChangeNotifierItf, WfSystemStateMgrObserverItf,
		BehaviorMgrObserverItf, WfLocationMgrObserverItf, CommunityCacheObserverItf 

/**
 * The main class of the server-talker unit.
 * Manages a sequence of hessian packets pertaining to ONE server-talking 
 */
{

	private static final String mModule = "ServerTalker";
	protected static LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.OFFLOAD_SENDER);

	private static final long SINGLE_PACKET_TIMEOUT_MILLI = 60000;
	private static final int MAX_FAILURES = 2;
	private static final long MAX_DELAY_TIME = 7 * 24 * 60 * 60 * 1000; // receive from server >=- one week

	public static ServerTalker Create(ServerTalkerObserverItf observer,
			ServerTalkerDataSupplierItf dataSupplier,
			WfPackageSupplierItf packageSupplier, WfConfigItf config,
			ApMgrInternalItf apMgr, BehaviorMgrItf behaviorMgr,
			ServiceDetectorItf serviceDetector, CommunityCacheItf comCache,
			ScannerItf scanner, WfLocationMgrItf locationMgr, CriticalLocker locker,
			WfServerTalkerTrafficReductionItf srvrTlkrTrfcRdctnItf, WfServerTalkerReportedApsSetterItf reportedApsSetter) throws WfException {
		ServerTalker res = new ServerTalker(observer, dataSupplier,
				packageSupplier, config, apMgr, behaviorMgr, serviceDetector,
				comCache, scanner, locationMgr, locker, srvrTlkrTrfcRdctnItf, reportedApsSetter);
		// Load must run first, because startServerTalkerTrafficReduction reads
		// mCommunityCacheLoaded, which Load sets.
		res.Load();
		res.startServerTalkerTrafficReduction();
		return res;
	}

	public void HandleUpgrade() {
		ResetCnc("Installation/upgrade");
	}

	@Override
	public void ResetCnc(final String reason) 
	{
		// A failure to get the volatile params is only logged, and the CNC is then left as it was.
		WfVolatileParams prms = null;
		try {			
			prms = WfVolatileParams.GetInstance();
			WfLog.Info(mModule, "CNC has been reset: " + reason);
		}
		catch (WfException e) {
			WfLog.Warn(mModule, "Failed to get volatile params for resetting CNC: " + e.toString());
		}
		if(prms!=null)
			prms.ResetCnc();
	}
	
	@Override
	public void OnInfoInitialized()
 {
		boolean shouldStart = false;
		synchronized (mLocker) {
			WfLog.Debug(mModule, "All information initialized");
			// Talking needs both the info and the community cache. This call and
			// CommCache_OnChange each check for the other, so whichever completes second starts
			// the talk.
			if (mCommunityCacheLoaded) {
				SetInfoAndCacheInitialized(true);
				shouldStart = true;
			}
		}
		if (shouldStart)
			StartTalkingIfPossible(TSrvrTalkReqTrigger.INFO_INITILIZED);
	}

	@Override
	public TForceTalkResult ForceTalking(WfUnknownItf platformSpecific)
	{
		return ForceTalking(platformSpecific, TSrvrTalkReqTrigger.FORCE_TALK);
	}

	private TForceTalkResult ForceTalking(WfUnknownItf platformSpecific, TSrvrTalkReqTrigger trigger) {
		// Connectivity is checked before locking. Refusals while sending or while the community
		// cache updates leave the force flag unchanged.
		if (!IsConnected())
			return TForceTalkResult.FTR_NO_CONNECTION;

		synchronized (mLocker) {
			if (IsSending()) {
				WfLog.Warn(mModule, "ForceTalking refused: Already sending, state=" + mState);
				return TForceTalkResult.FTR_ALREADY_IN_PROGRESS;
			}

			if (mCommunityCache.IsUpdating()) {
				WfLog.Warn(mModule, "ForceTalking refused: Cache is updating");
				return TForceTalkResult.FTR_ALREADY_IN_PROGRESS;
			}
			// SetForce(true) also records the state before forcing. A force begun from idle is
			// cancelled again when the conversation ends.
			SetForce(true);
		} // synchronized

		if (!StartTalking(platformSpecific, trigger)) 
		{
			synchronized (mLocker) {
				OnConversationEnd();
			}
			return TForceTalkResult.FTR_GENERAL_ERROR;
		}
		return TForceTalkResult.FTR_OK;
	}

	// Cancels the talk
	@Override
	public void Cancel(final String reasonForDebug) {
		DoCancel(true, reasonForDebug);
	}

	@Override
	public void OnInternetTestResult(boolean hasInternet) {
		if (hasInternet && !IsInProgress() && mLastProgress != TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED) {
			// Writing 0 clears the failure delay stamped by IncreaseFailoresCounter, so the new
			// talk is not held back by earlier failures.
			SetFailureDelayTimestampConf(0); // zero means not set - i.e. clear timestamp
			WfLog.Debug(mModule, "Previous talk failed and now Internet found. Talk again.");
			StartTalking(null, TSrvrTalkReqTrigger.INTERNET_TEST_RESULT);
		}
	}
	
	@Override
	public void OnScanReceived() {
		WfLog.Noise(mModule, "New scan received, try to initiate ServerTalk");
		StartTalking(null, TSrvrTalkReqTrigger.SCAN);
	}

	@Override
	public void SystemStateMgr_OnBatteryChargeRate(int percent) {
	}

	@Override
	public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value) {
	}

	@Override
	public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value) {
	}

	@Override 
	public void SystemStateMgr_OnNewCellCardState(TCellCardState state, long bytesRx, long bytesTx, int mobileApiLevel) {
		
	}

	@Override
	public void SystemStateMgr_OnNewDeviceOperatorMode(
			TDeviceOperationMode value) {
	}

	@Override
	public void SystemStateMgr_OnNewPowerSupply(TPowerSupply value) {
	}

	@Override
	public void SystemStateMgr_OnNewScreenLock(TScreenLock value) {
	}

	@Override
	public void SystemStateMgr_OnNewScreenState(TScreenState value) {
		WfLog.Noise(mModule, "Got new screen state:" + value);
		// Every screen state other than off, including unknown values, counts as screen on.
		boolean isScreenOn = (value != TScreenState.SST_SCREEN_OFF);
		if (isScreenOn)
			StartTalking(null, TSrvrTalkReqTrigger.SCREEN_STATE);
	}

	@Override 
	public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long bytesRx, long bytesTx, int mobileApiLevel) {
		
	}

	/**
	 * Cancelling when idle does nothing. The hessian client is cancelled only while a packet is in
	 * flight, and the final result is handled outside the lock.
	 */
	private void DoCancel(boolean doReport, final String reasonForDebug) {
		synchronized (mLocker) {
			if (!IsInProgress())
				return;

			WfLog.Info(mModule, "Cancelling talking with server: " + reasonForDebug);
			CancelTimer();

			// In the retransmit state no client exists yet, so only the timer needs cancelling.
			if (mState == TServerTalkerState.STS_SENDING) {
				if (mHessianClient != null) {
					mHessianClient.Cancel();
					mHessianClient = null;
				}
			}
		}
		HandleFinalResult(TServerTalkerResult.STR_CANCELLED, doReport);
	}

	private void Load() throws WfException {
		WfConfigWrapper wrp = WfConfigWrapper.Create(mConfig);
		WfRuntimeConfigItf runtimeConfig = null;
		try {
			runtimeConfig = wrp.GetRuntimeConfig();
			runtimeConfig.Open();

			final String path = ServerTalkerIntervalPath();
			final String defPath = DefaultServerPath();
			final String notifPath = NotifBehaviorRequestSentPath();
			mConfig.AddObserver(path, this);
			mConfig.AddObserver(defPath, this);
			mConfig.AddObserver(notifPath, this);
			RegisterForLocation();
			mSrvrTlkrTrfcRdctn.SetTalkAlways(runtimeConfig.GetServerTalkAlways());

			mLastServerIndicator = mConfig.GetString(ServerTalkerPath(), "last_server", "");
			mNotifBehaviorRequestSent = mConfig.GetBoolean(BehaviorNotifPath(), "notif_behavior_request_sent", mNotifBehaviorRequestSent);
			WfLog.Debug(mModule, "Set new Behavior nptification parameter to " + mNotifBehaviorRequestSent);

		} 
		finally {
			Close(runtimeConfig);
		}
		// Without a community cache, the cache counts as loaded from the start.
		if (mCommunityCache == null)
			mCommunityCacheLoaded = true;
		else {
			if (!mCommunityCacheLoaded) {
				((CommunityCacheMgr) mCommunityCache)
						.RegisterObserver(this);
			}
			// The cache counts as loaded only when it is not updating at construction time.
			// Otherwise CommCache_OnChange marks it loaded later.
			mCommunityCacheLoaded = !mCommunityCache.IsUpdating();
			WfLog.Debug(mModule, "At start, comm cache loaded="
					+ mCommunityCacheLoaded);
		}

		BuildDefaultUrl();
	}

	private void RegisterForLocation() {
		mTalkOnChange = mConfig.GetInt32(ServerTalkerPath(), "talk_on_location_change", 1) != 0;
		mTalkOnFirst = mConfig.GetInt32(ServerTalkerPath(), "talk_on_first_location", 0) != 0;
		mAlreadyTalkedOnFirst = LoadAlreadyTalked();
		WfLog.Debug(mModule, "Location: onFirst=" + mTalkOnFirst + ",alreadyTalked=" + mAlreadyTalkedOnFirst + ",onChange=" + mTalkOnChange);
		WfLog.Debug(mModule, "Registering for location");
		mLocationMgr.AddObserver(this);
	}

	/**
	 * Any error while checking is read as "not talked yet", which lets the first-location talk run
	 * again.
	 */
	private static boolean LoadAlreadyTalked() {
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		final String fname = AlreadyTalkedIndicatorFile();
		boolean exists = false;
		try {
			fileMgr.Open();
			exists = fileMgr.FileExists(fname);
		} catch (Throwable t) {
			WfLog.Warn(mModule, "Could not determine whether already talked or not: " + t.toString());
			return false;
		} finally {
			fileMgr.Close();
		}
		return exists;

	}

	/**
	 * The indicator file's existence is the only flag, and nothing is written into it. Errors are
	 * swallowed, and the file is then simply absent.
	 */
	private static void MarkAlreadyTalked() {
		final String fname = AlreadyTalkedIndicatorFile();
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		WriteFileItf wrtFl = null;
		try {
			fileMgr.Open();
			wrtFl = fileMgr.AllocateWriteFile();
			wrtFl.Open(fname);
		} catch (Throwable t) {
		} finally {
			Close(wrtFl, fileMgr);
		}
	}

	private static void Close(WriteFileItf wrtFl, FileMgrItf fileMgr) {
		if (wrtFl != null)
			try {
				wrtFl.Close();
			} catch (Throwable t) {
			}
		if (fileMgr != null)
			fileMgr.Close();
	}

	private static String AlreadyTalkedIndicatorFile() {
		return CoreFactory.GetWeFiRootDir() + "already_talked.ind";
	}

	private static String NotifBehaviorRequestSentPath() {
		return BehaviorNotifPath() + "/notif_behavior_request_sent";
	}

	// decides which packet need to be sent after an access packet
	private THessianPacket DecidePacketAfterAccess() 
	{
		if(!CoreFactory.IsRegistered())
			return THessianPacket.HPT_REGISTER;
		else
			return THessianPacket.HPT_CONNECT;
	}
	
	// decides which packet need to be sent after another packet
	private THessianPacket NextInConnectingSequence(boolean connectionChanged) throws WfException 
	{
		// according to internal state machine 	
		THessianPacket requestToSend = THessianPacket.HPT_NONE;
		// Connecting sequence: none -> access -> register (only when not yet registered) ->
		// connect. HPT_NONE as a result means the sequence is done, and DecideHessianPacket then
		// chooses behavior or topology. Topology after behavior also returns to HPT_NONE.
		switch (mLastSuccessPacket) {
		case HPT_NONE:
			requestToSend = THessianPacket.HPT_ACCESS;
			break;
		case HPT_ACCESS:
			requestToSend = DecidePacketAfterAccess();
			break;
		case HPT_REGISTER:
			requestToSend = THessianPacket.HPT_CONNECT;
			break;
		case HPT_BEHAVIOR:
			requestToSend = THessianPacket.HPT_TOPOLOGY;
			break;
		case HPT_CONNECT:
			requestToSend = THessianPacket.HPT_NONE;
			break;
		case HPT_TOPOLOGY:
			requestToSend = THessianPacket.HPT_NONE;
			break;
		default:
			throw new WfException("Unknown last request: " + mLastSuccessPacket);
		}
		
		// special case:
		//  behavior/ topology return to connect if connection changed
		if(connectionChanged)
		{
			// handle connection change
			if (requestToSend != THessianPacket.HPT_ACCESS
					&& requestToSend != THessianPacket.HPT_REGISTER) 
			{
				// already registered but the connection changed - just connect
				requestToSend = THessianPacket.HPT_CONNECT;
			} 
		}
		return requestToSend;
	}

	private boolean ShouldSendBehavior() 
	{
		//should check if new behavior exist or not 
		WfDebugInfoItf debugRep = WfDebugInfoMgr.GetInstance();
		
		if (mBehaviorMgr == null) {
			debugRep.AddDebugInfoLine("behavior manager is null - not sending behavior");
			return false;
		}
		if(!mBehaviorMgr.HasReport()) {
			debugRep.AddDebugInfoLine("behavior manager has no report - not sending behavior");
			return false;
		}
		
		return true;
	}
	
	// decides which packet need to be sent 
	// @pre mLastSuccessPacket initialized
	// throws exception if no connection is available
	private THessianPacket DecideHessianPacket() throws WfException 
	{
		final Bssid prevBssid = mLastBssid;
		final BeaconItf connectedAp = mApMgr.GetConnectedAccessPoint(); // can be NULL if cellular connected
		Bssid currBssid = null;
		WfCellItf connectedCell = null;

		if (connectedAp == null) 
		{	// not connected to Ap. tryning cellular
			connectedCell = CoreFactory.GetCellMgr().GetConnectedCell();
			if (connectedCell == null) 
			{	
				WfLog.Warn(mModule, "Hessian requested while not connected");
				throw new WfException("No connection is available");
			}
		} 
		else
			currBssid = connectedAp.GetBssid();

		// This is updated before the comparison below so the next decision compares against this
		// connection. On cellular it becomes null.
		mLastBssid = currBssid;

		// Get connection change
		boolean connectionChanged = IsConnectionChanged(prevBssid, currBssid, connectedCell);
		THessianPacket requestToSend = NextInConnectingSequence(connectionChanged);
		WfDebugInfoMgr.GetInstance().AddDebugInfoLine(String.valueOf(requestToSend));
		
		if (requestToSend != THessianPacket.HPT_NONE)
			return requestToSend;

		// connecting sequence is done: send behavior if there is a report, otherwise topology
		if(ShouldSendBehavior())
			requestToSend = THessianPacket.HPT_BEHAVIOR;
		else
			requestToSend = THessianPacket.HPT_TOPOLOGY;
		
		return requestToSend;
	}

	// returns the information about connection change
	private boolean IsConnectionChanged(final Bssid prevBssid, final Bssid currBssid, final WfCellItf cell) 
	{		
		boolean connectionChanged = true;
		// On cellular, only a move from a known Wi-Fi BSSID counts as a change. On Wi-Fi, the
		// first connection and a reconnect to the same BSSID do not count.
		if (cell != null) 
		{
			// connected with cellular
			if (prevBssid == null)	// cellular connection is not considered as connection change
				connectionChanged = false;
		} else 
		{
			if (prevBssid == null) // first time
				connectionChanged = false;
			else if (currBssid.equals(prevBssid)) // got connected to same as before
				connectionChanged = false;	
		}
		return connectionChanged;
	}

	private void InvalidateSessionAndNotifyExpiration() {
		InvalidateSession(true);
	}

	private void InvalidateSessionWithoutNotifying() {
		InvalidateSession(false);
	}

	private void InvalidateSession(boolean notifySessionExpired) {
		// After invalidation the id is WfStringUtils.NullString(), and the expiry notice is sent
		// only when the id was not null.
		final boolean hadSessionId = mHessianSessionId != null;
		mLastSuccessPacket = THessianPacket.HPT_NONE;
		mHessianSessionId = WfStringUtils.NullString();
		if (hadSessionId && notifySessionExpired)
			ReportProgress(TServerTalkerProgress.STP_SESSION_EXPIRED);
	}

	// start the next request
	private void StartNextRequest(TConnType originalConnType, TSrvrTalkReqTrigger trigger) throws WfException {
//an initialization step which Decides which packet should be sent
//also attaches mHessianSessionId to newly created handler
		HessianHandlerContext handlerContext = InitializeRequest(); 
		if(handlerContext == null)
			return; // Just nothing to wait for.
		try {
			WfLog.Noise(mModule, "Start next request");
			LaunchRequest(handlerContext, originalConnType);
		} catch (WfException e) {			
			// We get here only if the request failed to launch.
			// If handling the response fails, we do not, as the mHessianClient already removed itself)
			HessianHandlerItf handler = handlerContext.Handler();
			String s = "Launch request failed: " + e.toString();
			handler.OnResponseFailure(s);
			WfLog.Err(mModule, s);
			throw e;
		} catch (Throwable t) {
			// Same as above, but catching all throwables
			HessianHandlerItf handler = handlerContext.Handler();
			String s = "Launch request failed: " + t.toString();
			handler.OnResponseFailure(s);
			WfLog.Err(mModule, s);
			// Convert throwable to WfException
			throw new WfException(t.toString());
		}
	}

	private void StartNextRequestNoThrow(TConnType originalConnType, TSrvrTalkReqTrigger trigger) {
		boolean success = false;
		try {
			// The force-talk trigger time is recorded before the first packet goes out, even if
			// launching then fails.
			if(mForce)		// last force trigger time = the time we initiated the forced communication
			{
				final long now = LocalTime();
				mSrvrTlkrTrfcRdctn.SetLastForceTalkTriggerTime(now);
			}
			StartNextRequest(originalConnType, trigger);
			success = true;
		} catch (Throwable t) {
		}
		// handle conversation fail in case 
		if (!success)
			OnConversationFailure("Failed to start next packet");
	}

// initialization step which Decides which packet should be sent
// also attaches mHessianSessionId to newly created handler
	private HessianHandlerContext InitializeRequest() throws WfException { 	
		// decide packet which should be used
		try {
			// Fill mCurrentPacket
			mCurrentPacket = DecideHessianPacket(); 
		} catch (WfException e) {
			WfLog.Warn(mModule, "Cannot decide next packet: " + e.toString());

			ReportProgress(TServerTalkerProgress.STP_LAST_PACKET_FAILED);

			throw e;
		}

		WfLog.Debug(mModule, "=== Initializing server request: " + mCurrentPacket);
		Log.d(mModule, "=== Initializing server request: " + mCurrentPacket);

		HessianHandlerItf handler = null;
		switch (mCurrentPacket) {
			case HPT_ACCESS:
				// An empty host makes BuildUrl use the default URL. The access response then
				// supplies the host used by the following packets.
				mHost = ""; // empty host means the default url is used
				// get the last location report
				LocationReq locationReq = SafeLocationReq();
				
				LocationAndAccuracy locAndAcc = null;
				if(locationReq != null)
				{
					//	convert location request to location and accuracy
					locAndAcc = new LocationAndAccuracy(locationReq.getLat(),
							locationReq.getLongt(), locationReq.getAccuracy(),
							locationReq.getMsSince(), locationReq.hasBearing(),
							locationReq.getBearing(), locationReq.hasSpeed(),
							locationReq.getSpeed(), locationReq.hasAltitude(),
							locationReq.getAltitude());
				}
				
				// send access packet with location (null location is allowed)
				handler = AccessHandler.Create(mDataSupplier, this, mPackageSupplier, mConfig, CoreFactory.GetCnc(), locAndAcc);
				
				break;
				
			case HPT_REGISTER:
				handler = RegisterHandler.Create(mDataSupplier, mPackageSupplier, this, mBehaviorMgr);
				break;
			case HPT_BEHAVIOR:
				handler = BehaviorHandler.Create(mBehaviorMgr, this);
				break;
			case HPT_CONNECT:
				Log.d("Connect message", "InitializeRequest");
				// Without a CNC no connect request is built, and null is returned so nothing is
				// launched and no timer is started.
				if (CoreFactory.GetCnc() == 0) {
					return null; // no CNC - nothing to send
				}

				handler = ConnectHandler.Create(mDataSupplier, mPackageSupplier, mObserver, mApMgr, this,
						mServiceDetector, mConfig, mBehaviorMgr, CoreFactory.GetCnc());
				break;
			case HPT_TOPOLOGY:

				// The age of the stored report is refreshed first. A report older than ten minutes
				// is dropped, and topology is then sent without a location.
				UpdateLocationReportAge();
				LocationReq htts10LocationReq = SafeLocationReq();
				handler = TopologyHandler.Create(mDataSupplier, mApMgr, mBehaviorMgr,
						this, mCommunityCache, mConfig, mForce, htts10LocationReq);
				break;
			default:
				WfLog.Err(mModule,
						"Unknown Hessian packet: " + mCurrentPacket);
				InvalidateSessionWithoutNotifying();
				throw new WfException("Unknown Hessian packet");
		}
		handler.InitRequest(mDataSupplier, mHessianSessionId);
		
		return CreateHandlerContext(handler);
	}

	private LocationReq SafeLocationReq()
	{
		LocationReq copy = null;
		synchronized (mLocker) {
			copy = mLocationReport;
		}
		return copy;
	}

	// OnHessianResponse is called by the hessian client
	// The current Hessian packet (topology/behaviour/connect/etc) is drawn from the handler
	@Override
	public void OnHessianResponse(WfHesClientItf caller, THesResult result, Object response, WfUnknownItf userRequest) {		
		if(result == THesResult.WF_HES_OK	&&
				mServiceDetector != null )
		{
			mServiceDetector.OnInternetExternallyDetected();
		}	
		
		TConnType originalConnType = mDataSupplier.GetConnectionType();
		// We may receive the last response to a previous request if the request was cancelled
		// We can detect this scenario by the handler being null. If it's null, the message is ignored.
		synchronized (mLocker) {
			HessianHandlerItf handler = GetHandler(userRequest);
			if (handler == null)
				return;
			// The context is cleared before anything else. A packet timer that fires afterwards
			// then finds no matching handler, and GotResultBefore makes it drop the event instead
			// of failing the conversation a second time.
			NullifyHandlerContext();
			
			CancelTimer();
			mHessianClient = null;
			
			if (result != THesResult.WF_HES_OK)
			{
				HandleHessianFailure(result, handler);				
			}
			else
			{
				HandleResponse(handler, originalConnType, response);
			}
		}		
	}
	
	private void HandleResponse(HessianHandlerItf handler, TConnType originalConnType, Object response) {
		TSrvrTalkReqTrigger trigger = TSrvrTalkReqTrigger.HESSIAN_RESPONSE; // receiving hession is a good trigger to start next hession request
		TServerTalkerProgress problem = TServerTalkerProgress.STP_LAST_PACKET_FAILED;
		String respProblem = null;
		boolean handledOk = true;

		try {
			if (response == null) 
			{
				respProblem = "Server returned NULL";
				handledOk = false;
			} 
			else 
			{
				handler.HandleResponse(response);
			}
		} catch (WfException e) {
			WfLog.Err(mModule, e.getMessage());
			respProblem = e.getMessage();
			handledOk = false;
			// The session-expired case is recognised only by this exact exception message. Any
			// other handler error is reported as a failed packet.
			if ("Session expired".equals(e.getMessage()))
				problem = TServerTalkerProgress.STP_SESSION_EXPIRED;
		} catch (ClassCastException e) {
			WfLog.Err(mModule, "Got unexpected response from server: Cast exception says:" + e.toString());
			respProblem = "Unexpected server response";
			handledOk = false;
		}

		if (handledOk) 
		{
			// save last successful packet
			mLastSuccessPacket = mCurrentPacket;
			// report the success
			NotifyStatusToBehaviorMgr(SuccessPacketToServerTalkStatus(mLastSuccessPacket));

			
			// check for last packet in order to finish the server talker process 
			boolean SendNextPacket = true;
			// The conversation ends after topology. It also ends after behavior when it was
			// started to send behavior and is not forced. In every other case the next packet
			// follows.
			if ((mCurrentPacket == THessianPacket.HPT_TOPOLOGY)
					|| ((mCurrentPacket == THessianPacket.HPT_BEHAVIOR) && mStartedForSendingBehavior && !mForce)) 
			{
				SendNextPacket = false;
			} 
			if(!SendNextPacket)
			{
				// finished successfully, do not continue to send other packets
				boolean wasForced = OnConversationEnd();
				ReportProgress(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED);

				// When successfully finishing ServerTalk conversation - ask for more data from the node scanner
				WfLog.Debug(mModule, "Triggering scan because server talker completed");
				if(mScanner != null)
					mScanner.Scan();
				
				// update the server talker traffic reduction 
				WfTrafficReductionItf trfcRdctn = WfTrafficReductionFactory.GetInstance();
				boolean wasCell = mSrvrTlkrTrfcRdctn.GetWasConnectedToCell();
				trfcRdctn.ServerTalkerConversationCompleted(TServerTalkerCompletion.STC_SUCCESS, wasCell);
				mNumFailures = 0;

				// This must run before SetNotInProgress. DoCancel returns early once the state is
				// idle, so a force talk begun from idle could not be cancelled after that point.
				if (wasForced && mStateBeforeForce == TServerTalkerState.STS_IDLE) {
					DoCancel(false, "Force talk done successfully");
					SetForce(false);
				}
				SetNotInProgress();
			}
			else
			{
				// no problem with handling response -- send next packet unless the server asked for a delay
				if (!mSrvrTlkrTrfcRdctn.IsServerDelayOn())
					StartNextRequestNoThrow(originalConnType, trigger);
			}
		} 
		else 
		{
			// handling failed
			final String description = "Hessian response has a problem: " + respProblem;
			WfLog.Warn(mModule, description);
			final boolean isTimout = false;
			HandleFailure(isTimout, problem, handler, description);
		}
	}

	// implements ServerTalkerImplItf
	@Override
	public boolean StartTalking(WfUnknownItf platformSpecific, final String reasonForDebug) {
		WfLog.Debug(mModule, "Start Talking, platform decision: " + reasonForDebug);
		return StartTalking(platformSpecific, TSrvrTalkReqTrigger.PLATFORM_DECISION);
	}

	
	private boolean StartTalking(WfUnknownItf platformSpecific, TSrvrTalkReqTrigger trigger) {
		synchronized (mLocker) {
			boolean isSending = IsInProgress();
			WfLog.Noise(mModule, "Server Talk Trigger: " + trigger + ", isInProgress = " + isSending + ", State = " + mState);
			if (!isSending)
			{
				final String triggerStr = WfTypeStr.TSrvrTalkReqTrigger_(trigger);
				if (mSrvrTlkrTrfcRdctn.CanStartServerTalkerConversation(triggerStr, mBehaviorMgr.GetNumItems())) 
				{
					boolean nextConv = mStartedForSendingBehavior;
					WfLog.Info(mModule, "**Start Server Talk**" + ", trigger = " + triggerStr);
					SetNextConversationForBehavior(nextConv);
					mPlatformSpecific = platformSpecific;
					// Invalidating the session resets the last successful packet, so every new
					// conversation starts with access. The zero-delay timer with a null context
					// then launches it from timer_OnTime.
					InvalidateSessionWithoutNotifying(); // invalidating session for initiating starting 
														// sequence from access
					mState = TServerTalkerState.STS_RETRANSMIT;
					try {
						StartTimer(0, null, trigger);
						return true;
					} catch (Throwable t) {
						WfLog.Warn(mModule, "Start talking failed: " + t.toString());
					}
					OnConversationFailure("Force talk failed to start");		
				}
			}
		} // synchronized
		return false;
	}

	// handles the hessian failure by informing the handler
	private void HandleHessianFailure(THesResult result, HessianHandlerItf handler) {
		WfLog.Warn(mModule, "Hessian failure. Packet=" + mCurrentPacket + ",result=" + result); 
		final boolean isTimeout = (result == THesResult.WF_HES_TIMEOUT);	
		HandleFailure(isTimeout, TServerTalkerProgress.STP_LAST_PACKET_FAILED, handler, 
		"HandleHessianFailure - isTimeout=" + isTimeout);
	}

	// handles the failure by increment the failure counter in order to set delay,
	// also handles the force talk case
	private void HandleFailure(boolean retransmitSame, 
		TServerTalkerProgress progressReport, HessianHandlerItf handler, final String s) {
		if (handler != null)
			handler.OnResponseFailure(s);
		boolean wasForcedTalk = OnConversationEnd();
		IncreaseFailoresCounter();
		
		//inform traffic reduction that conversation completed in failure
		boolean wasCell = mSrvrTlkrTrfcRdctn.GetWasConnectedToCell();
		WfTrafficReductionItf trfcRdctn = WfTrafficReductionFactory.GetInstance();
		trfcRdctn.ServerTalkerConversationCompleted(TServerTalkerCompletion.STC_FAILURE, wasCell);

		// An expired session is invalidated instead of being reported as a plain failure. That
		// resets the sequence, so the next conversation restarts from access.
		if (progressReport == TServerTalkerProgress.STP_SESSION_EXPIRED) 
		{
			// Session expired - need to invalidate and restart from Access
			InvalidateSessionAndNotifyExpiration();
		} 
		else
			ReportProgress(progressReport);

		
		// Only a non-timeout failure of connect drops the session and reports the connect as
		// failed. A timeout keeps the session so that the same packet can be sent again.
		if (mCurrentPacket == THessianPacket.HPT_CONNECT && !retransmitSame) 
		{
			InvalidateSessionWithoutNotifying();
			ReportConnectResult(false, 0);
		}

		// As in HandleResponse, this runs while the state is still in progress, so DoCancel is not
		// skipped.
		if (wasForcedTalk && mStateBeforeForce == TServerTalkerState.STS_IDLE)
			DoCancel(false, "Force talk terminated");

		SetNotInProgress();
	}

	// increase failures counter and put delay if needed
	private void IncreaseFailoresCounter() 
	{
		// Only every MAX_FAILURES-th failure stamps the failure-delay timestamp. With 2, the first
		// failure just counts, the second stamps the time and resets the count to 0, and the third
		// counts again.
		mNumFailures++;
		if (mNumFailures >= MAX_FAILURES) 
		{
			WfLog.Debug(mModule, "Failure Counter: Start Delay");
			final long now = LocalTime();
			SetFailureDelayTimestampConf(now);
			mNumFailures = 0;
		}
	}

	private void OnConversationFailure(final String cancelMsg) {
		boolean wasForcedTalk = OnConversationEnd();
		if (wasForcedTalk && mStateBeforeForce == TServerTalkerState.STS_IDLE)
			DoCancel(false, cancelMsg);

		ReportProgress(TServerTalkerProgress.STP_LAST_PACKET_FAILED);
		IncreaseFailoresCounter();
		SetNotInProgress();
	}

	/**
	 * The return value is whether the conversation was forced. Callers use it to decide whether to
	 * cancel a force that began from idle.
	 */
	private boolean OnConversationEnd() {
		SetNextConversationForBehavior(false);
		return mForce;
	}

	private void LaunchRequest(HessianHandlerContext handlerContext, TConnType originalConnType)	throws WfException 
	{
		LOG.d(mModule, "LaunchRequest. Entry");
		// A closed floodgate for this connection type fails the launch before any client is
		// allocated. StartNextRequest then tells the handler about the failure.
		ThrowIfFloodgateClosed(originalConnType);

		mHessianClient = WfHesGlobals.GetFactory().AllocateHessianClient();
		HessianHandlerItf handler = handlerContext.Handler();
		final String method = handler.GetMethodName();
		Object request = handler.GetGenericRequest();
		WfUnknownItf ctx = handlerContext.ToContext();

		final String url = BuildUrl();
		WfLog.Info(mModule, "Sending " + handler.GetMethodName() + "(" + url + ")");
		// The client is given 6/5 of the packet timeout, 60000 * 6 / 5 = 72000 ms. The 60000 ms
		// timer started below therefore fires about 12 s before the client would give up, so the
		// timeout path here runs first and cancels the client.
		mHessianClient.Send(url, method, request, this, 
				ServerTalker.SINGLE_PACKET_TIMEOUT_MILLI * 6 / 5, mPlatformSpecific, ctx);
		// The state becomes sending only after Send returns. IsSending, and so ForceTalking
		// refusals, see this state while the packet is in flight.
		mState = TServerTalkerState.STS_SENDING;
		WfLog.Info(mModule, "Sent " + handler.GetMethodName());
		final TServerTalkerProgress progress = handler.ProgressReportCode();
		ReportProgress(progress);

		if (progress == TServerTalkerProgress.STP_SEND_ACCESS) 
		{
			// send a start notify for access request
			NotifyStartToBehaviorMgr();
		}
		else if(progress == TServerTalkerProgress.STP_SEND_BEHAVIOR)
		{
			Log.d(mModule, "Behavior - STP_SEND_BEHAVIOR");
			if (mNotifBehaviorRequestSent) 
			{// Check if Behavior Data request was Sent by ServerTalker
				Log.d(mModule, "Behavior - mNotifBehaviorRequestSent");
				ReqBehaviorV10 behavior = (ReqBehaviorV10) handler.GetGenericRequest();
				mObserver.ServerTalker_OnBehaviourRequestSent(behavior); 
			}
		}

		// If the request failed, no timer is started.. (OnResponseFailure was already called)
		if (!IsInProgress())
			return;

		TSrvrTalkReqTrigger trigger = TSrvrTalkReqTrigger.FAILURE_HANDLER;
		LOG.d(mModule, "LaunchRequest. Start Timer = " , ServerTalker.SINGLE_PACKET_TIMEOUT_MILLI);
		StartTimer(ServerTalker.SINGLE_PACKET_TIMEOUT_MILLI, handlerContext, trigger);
	}

	private static void ThrowIfFloodgateClosed(TConnType connType) throws WfException 
	{
		WfFloodgateItf floodgate = WfNetGlobals.GetFloodgate();
		if (floodgate != null) 
		{
			if (floodgate.IsDownloadClosed(connType)
					|| floodgate.IsUploadClosed(connType)) 
			{
				throw new WfException("Floodgate is closed");
			}
		}
	}

	private String BuildUrl()
	 {
		if (mHost == null || mHost.length() == 0)
			return mDefaultUrl;

		return WfHttpUtils.ReplaceHostAndBuildUrlBySecurity(mHost, mPath, mPort, mEncryptedPort);
	}

	private void BuildDefaultUrl() throws WfException 
	{
		WfConfigWrapper wrapper = WfConfigWrapper.Create(mConfig);
		WfGlobalConfigItf globalConfig = null;
		WfDefaultServerConfigItf defaultServerConfig = null;
		try 
		{
			globalConfig = wrapper.GetGlobalConfig();
			globalConfig.Open();
			defaultServerConfig = globalConfig.GetDefaultServer();
			defaultServerConfig.Open();
			String host = defaultServerConfig.GetHost();
			final String path = defaultServerConfig.GetPath();
			synchronized (mLocker) {
				mDefaultUrl = WfHttpUtils.BuildUrlBySecurity(host, path);
			}
		} 
		finally 
		{
			Close(defaultServerConfig, globalConfig);
		}
	}

	private void StartTimer(long delay, HessianHandlerContext handlerContext, TSrvrTalkReqTrigger trigger) throws WfException 
	{
		CancelTimer();
		mTimer = TimeGlobals.GetFactory().CreateTimer();

		String triggerStr = WfTypeStr.TSrvrTalkReqTrigger_(trigger);
		WfLog.Debug(mModule,
				"Server Talk schedule new Timer" + ", time = " + delay
						+ ", trigger = " + triggerStr);
		// The delays passed here are 0 or 60000 ms, well inside int range.
		mTimer.Start((int) delay, this, handlerContext);
	}

	private void CancelTimer() {
		if (mTimer != null) {
			mTimer.Cancel();
			mTimer = null;
		}
	}

	// timer_OnTime is trigger to start next hession request
	@Override
	public void timer_OnTime(Object context) 
	{
		TConnType originalConnType = mDataSupplier.GetConnectionType();

		TSrvrTalkReqTrigger trigger;
		synchronized (mLocker) {
			// A null context means the zero-delay start timer set by StartTalking. A non-null
			// context means the per-packet timeout set by LaunchRequest.
			if (context == null)
			{
				// retransmision timer 
				WfLog.Noise(mModule, "Retransmission timer fired");
				trigger = TSrvrTalkReqTrigger.TIMER; // retransmission
				StartNextRequestNoThrow(originalConnType, trigger);
			}
			else
			{
				// packet timeout
				if (GotResultBefore(context)) {
					WfLog.Noise(mModule, "Request timer: already got result. Ignoring event.");
					return;
				}
				WfLog.Warn(mModule, "Timeout on Hessian request");

				HessianHandlerItf handler = GetHandler(context);
				NullifyHandlerContext();

				if (mHessianClient != null) 
				{
					mHessianClient.Cancel();
					mHessianClient = null;
				}
				// A timeout is treated as retransmittable, so HandleFailure keeps the session even
				// for connect.
				final boolean retransmitSame = true;
				HandleFailure(retransmitSame, TServerTalkerProgress.STP_LAST_PACKET_FAILED, handler,
						"Timeout on Hessian request");
			}
		}
	}

	@Override
	public void HandlerBase_OnNewSessionId(final String sid) 
	{
		synchronized (mLocker) {
			// sid must not be null. The observer is told only about a changed id, and outside the
			// lock.
			if (sid.equals(mHessianSessionId))
				return;
			mHessianSessionId = sid;
		}

		if (mObserver != null)
			mObserver.ServerTalker_OnNewSessionId(sid);
	}

	@Override
	public void HandlerBase_OnNewApListRes(
			final ArrayList<ApRes> apList) {
		final long now = LocalTime();
		mReportedAps.UpdateReportedList(apList, now);
	}

	@Override
	public void AccessHandler_OnResults(final String host, int port,
			int encryptedPort, final String path, long newInterval) {
		final String indicator = BuildServerIndicator(host, port,
				encryptedPort, path);
		boolean changed = false;
		synchronized (mLocker) {
			mHost = host;
			mPort = port;
			mEncryptedPort = encryptedPort;
			mPath = path;

			// Only host, port and encrypted port make up the indicator, so a change of path alone
			// is not treated as a server change and does not reset the CNC.
			changed = (mLastServerIndicator == null || !mLastServerIndicator
					.equals(indicator));
			if (changed)
				mLastServerIndicator = indicator;
		}
		if (changed) {
			ResetCnc("Server changed");
			try {
				// The indicator is persisted and read back in Load, so a server change is still
				// detected across restarts.
				mConfig.SetString(ServerTalkerPath(), "last_server", indicator);
			} catch (Throwable t) {
				WfLog.Warn(mModule, "Failed to save last server indicator");
			}
		}
		// This runs even when the server is unchanged. A positive interval here postpones talking
		// and cancels the current conversation.
		HandleDelayValue(newInterval);
	}

	private static String BuildServerIndicator(final String host, int port,
			int encryptedPort, final String path) {
		return host + "/" + port + "/" + encryptedPort;
	}
	
	// if received delay from server, sets the delay and stop take actions with the server.
	private void HandleDelayValue(long delaTmFrmSrvr) {
		long delay;
		// Only a positive delay is stored, together with the local time it was received. Zero or a
		// negative value leaves the stored delay untouched.
		if(delaTmFrmSrvr > 0 ) {
			final long now = LocalTime();
			 // set delay, delay timestamp to conf file
			delay = GetTalkerDelay(delaTmFrmSrvr);
			SetServerDelayConf(delay);
			SetServerDelayTimestampConf(now);
			Cancel("Delay value is bigger then 0");
		}
	}
	
	// gets real delay time according to max delay
	private long GetTalkerDelay(long delay) {
		// The server delay is capped at one week, 604,800,000 ms. For example, 864,000,000 ms (ten
		// days) becomes 604,800,000, and zero or a negative value becomes 0.
		final boolean biggerThanMax = delay > MAX_DELAY_TIME;
    	if(delay > 0) {
			if(biggerThanMax) {
	    		WfLog.Debug(mModule, "GetTalkerDelay, received value is bigger then MAX_DELAY_TIME: " + "MAX_DELAY_TIME=" + MAX_DELAY_TIME + " delay=" + delay);
	    		delay = MAX_DELAY_TIME;
	    	}
	    	else {
	    		WfLog.Debug(mModule, "GetTalkerDelay: " + delay);
	    	}
    	}
    	else {
    		delay = 0; // received delay at negative value. 
    	}
		return delay;
	}

	@Override
	public void ConnectHandler_OnNetworkConfig(final RssiLimit wifiLimit) 
	{
		if (wifiLimit != null) 
		{
			WfConfigKeyItf wifiPolicyKey = null;
			int rssiMin = wifiLimit.getMin();
			int rssiMax = wifiLimit.getMax();
			try 
			{
				wifiPolicyKey = mConfig.CreateByAbsolutePath(WiFiPolicyPath());
				wifiPolicyKey.Open();
				wifiPolicyKey.SetInt32("rssi_min", rssiMin);
				wifiPolicyKey.SetInt32("rssi_max", rssiMax);
			} catch (WfException e) {
				WfLog.Warn(mModule, "OnNetworkConfig failed: " + e.toString());
			} finally {
				Close(wifiPolicyKey);
			}
		}
	}

	@Override
	public void ConnectHandler_OnSuccessfulConnect(TConnType connType, long cnr,
			PublicInfoRes publicInfo, final String groups) {		
		mApMgr.OnConnectResponse(connType, cnr, publicInfo, groups);
		ReportConnectResult(true, cnr);
	}
	
	@Override
	public void ConnectHandler_OnTopologyInterval(int topologyInterval) 
	{
		WfConfigWrapper wrapper = WfConfigWrapper.Create(mConfig);
		WfRuntimeConfigItf runtimeConfig = null;
		
		try 
		{
			runtimeConfig = wrapper.GetRuntimeConfig();
			runtimeConfig.Open();
			
			final long curTime = runtimeConfig.GetServerTalkIntervalMilli();
			// The interval is written only when it differs and auto-update is enabled. Otherwise
			// the configured interval stays.
			if (curTime != topologyInterval) 
			{
				if (runtimeConfig.GetServerTalkerIntervalAutoUpdate())	
					runtimeConfig.SetServerTalkIntervalMilli(topologyInterval);
			}
		} 
		catch (WfException e) 
		{
			WfLog.Warn(mModule, "OnTopologyInterval failed: " + e.toString());
		} 
		finally 
		{
			Close(runtimeConfig);
		}
	}

	@Override
	public void ConnectHandler_OnTrafficReductionParameters(	final MobileNetwork mblNtwParam) 
	{
			WfConfigItf config = CoreFactory.GetConfig();
			WfConfigKeyItf runtimeTrffcRdctnLimitsCfg = null;
			WfConfigKeyItf runtimeTrffcRdctnIntervalsCfg = null;
			WfConfigKeyItf runtimeTrffcRdctnTplgyFreshness = null;
			boolean res = true;

			// save limits
			try {
				runtimeTrffcRdctnLimitsCfg = config.CreateByAbsolutePath("/wefi/runtime/traffic_reduction/limits");
				runtimeTrffcRdctnLimitsCfg.Open();
				runtimeTrffcRdctnLimitsCfg.SetInt32("packet_limit_cell", mblNtwParam.getPacketLimitCell());
				runtimeTrffcRdctnLimitsCfg.SetInt32("cache_limit_cell", mblNtwParam.getCacheFilesLimitCell());
				runtimeTrffcRdctnLimitsCfg.SetInt32("packet_limit_wifi", mblNtwParam.getPacketLimitWiFi());
				runtimeTrffcRdctnLimitsCfg.SetInt32("cache_limit_wifi", mblNtwParam.getCacheFilesLimitWiFi());

			} catch (WfException e) {
				WfLog.Err(mModule, "save config TrfcRdct limits: " + e.toString());
				res = false;
			} finally {
				Close(runtimeTrffcRdctnLimitsCfg);
			}
		
			// save intervals
			try {
				runtimeTrffcRdctnIntervalsCfg = config.CreateByAbsolutePath("/wefi/runtime/traffic_reduction/intervals");
				runtimeTrffcRdctnIntervalsCfg.Open();
				runtimeTrffcRdctnIntervalsCfg.SetInt32("bw_interval_cell", mblNtwParam.getBwIntervalOnCell());
				runtimeTrffcRdctnIntervalsCfg.SetInt32("bw_interval_wifi", mblNtwParam.getBwIntervalOnWifi());
				runtimeTrffcRdctnIntervalsCfg.SetInt32("bw_interval_ap", mblNtwParam.getBwIntervalOnAp());
				
				
				// A zero from the server is not stored, so the previously configured limit stays
				// in effect.
				int tmstmp = mblNtwParam.getMaxDstSncLstTalk();
				if(tmstmp != 0)
					runtimeTrffcRdctnIntervalsCfg.SetInt32("srvr_interval_max_location", tmstmp);
				else
					WfLog.Warn(mModule, "MaxDstSncLstTalk received 0 from server");
				tmstmp = mblNtwParam.getMaxTmSncLstTalkCell() ;
				if(tmstmp != 0)
					runtimeTrffcRdctnIntervalsCfg.SetInt32("srvr_interval_max_time_cell", tmstmp );
				else
					WfLog.Warn(mModule, "MaxTmSncLstTalkCell received 0 from server");
				tmstmp = mblNtwParam.getMaxTmSncLstTalkWifi();
				if(tmstmp != 0)
					runtimeTrffcRdctnIntervalsCfg.SetInt32("srvr_interval_max_time_wifi", tmstmp);
				else
					WfLog.Warn(mModule, "MaxTmSncLstTalkWifi received 0 from server");
				tmstmp = mblNtwParam.getMinTmPassSncLstTalk();
				if(tmstmp != 0) 
				{
					runtimeTrffcRdctnIntervalsCfg.SetInt32("srvr_interval_min_time", tmstmp);
				}
				else
					WfLog.Warn(mModule, "MinTmPassSncLstTalk received 0 from server");
				
			} catch (WfException e) {
				WfLog.Err(mModule, "save config TrfcRdct intervals: " + e.toString());
				res = false;
			} finally {
				Close(runtimeTrffcRdctnIntervalsCfg);
			}
			// save interval between download of tplgy
			try {
				runtimeTrffcRdctnTplgyFreshness = config.CreateByAbsolutePath("/wefi/runtime/traffic_reduction/tplgyFresh");
				runtimeTrffcRdctnTplgyFreshness.Open();
				int tplgyFreshnessPeriod = mblNtwParam.getTplgyFreshPeriod();
				if(tplgyFreshnessPeriod != 0) 
				{
					mReportedAps.SetTplgyFreshPeriodMins(tplgyFreshnessPeriod);
					runtimeTrffcRdctnTplgyFreshness.SetInt32("tplgy_fresh_period", tplgyFreshnessPeriod);
				}
				else
					WfLog.Warn(mModule, "TplgyFreshPeriodMins received 0 from server");
				
			} catch (WfException e) {
				WfLog.Err(mModule, "save config TrfcRdct intervals: " + e.toString());
				res = false;
			} finally {
				Close(runtimeTrffcRdctnTplgyFreshness);
			}
			
			if(res == true){
				WfLog.Debug(mModule, "update TrfcRdct params from connect res");	
			}
	}

	@Override
	public void RegisterHandler_OnResults(int cnc, final String uuid,
			final String uniqueId, final String uniqueMobileId, final String serverId) {
		try
		{
			WfVolatileParams.GetInstance().SetRegisterResults(cnc, uuid, uniqueId, uniqueMobileId, serverId);
		}
		catch(Throwable t) 
		{
			WfLog.Debug(mModule, "Failed to get WfVolatileParams");
		}
	}

	@Override
	public void WfConfig_OnValueChanged(final String fullPath,
			WfConfigValueItf oldVal, WfConfigValueItf newVal) {
		HandlePreferenceValue(fullPath, newVal);
	}

	@Override
	public void WfConfig_OnValueCreated(final String fullPath,
			WfConfigValueItf val) {
		HandlePreferenceValue(fullPath, val);
	}

	@Override
	public void WfConfig_OnValueRemoved(final String fullPath,
			WfConfigValueItf val) {
	}

	@Override
	public void ConnectionChange_OnConnectionChange() {	
		StartTalkingIfPossible(TSrvrTalkReqTrigger.CONNECTION_CHANGE);
	}

	private void StartTalkingIfPossible(TSrvrTalkReqTrigger trigger) {
		final boolean hasWiFiConnection = mApMgr.HasWiFiIpConnection();
		final boolean hasCellularConnection = CoreFactory.GetCellMgr().IsCellConnected();
		// Talking starts when either Wi-Fi or cellular reports a connection. With neither, the
		// current talk is only cancelled.
		boolean conected = hasWiFiConnection || hasCellularConnection;
		String triggerStr = WfTypeStr.TSrvrTalkReqTrigger_(trigger);
		WfLog.Debug(mModule, "Server Talk stop previouse talk"  + ", State = " + mState + ", trigger = " + triggerStr);
		// The current talk is always cancelled first, so a conversation started on the old
		// connection never continues on the new one.
		Cancel(triggerStr);
		if (conected)
			StartTalking(null, trigger);
	}

	@Override
	public void ConnectionChange_OnCredentialsChanged() {
	}

	@Override
	public void BehaviorMgr_OnItemAdded(boolean startedByThisObject) {
		// Items this object added itself are ignored. Talking starts only when the behavior store
		// is almost full and no packet is in flight.
		if (startedByThisObject)
			return;
		boolean almostFull = mBehaviorMgr.IsAlmostFull();
		if(!almostFull)
			return;
		synchronized (mLocker) {
			TServerTalkerState state = mState;
			if (state == TServerTalkerState.STS_SENDING)
				return;			
		}
		StartTalking(null, TSrvrTalkReqTrigger.BEHAVIOR_LIMIT);
	}
	
	@Override
	public void BehaviorMgr_OnForegroundChange(long timestamp, final String appName) {
	}

	// update the location report when location changed
	// also may force talk if changed enough
	@Override
	public void LocationMgr_OnLocationReportReceived(long timestamp,
			double latitude, double longitude, int accuracyMeters,
			TLocationSource source, boolean hasBearing, float bearing,
			boolean hasSpeed, float speed, boolean hasAltitude, double altitude) {
		UpdateLocationReport(latitude, longitude, accuracyMeters, timestamp, hasBearing, bearing, hasSpeed, speed, 
				hasAltitude, altitude, source);
		ForceTalkOnFirst(timestamp);
		ForceTalkOnNewLocation(timestamp, latitude, longitude);
	}

	@Override
	public void CommCache_OnLoadStart() {
	}

	@Override
	public void CommCache_OnLoadComplete() {
	}

	@Override
	public void CommCache_OnChange(ArrayList<WfCacheFileInfoItf> downloadedFiles) {
		boolean startTalking = false;
		synchronized (mLocker) {
			if (!mCommunityCacheLoaded) {
				WfLog.Debug(mModule, "Community cache completed loading");
				mCommunityCacheLoaded = true;
				// This is the counterpart of OnInfoInitialized. The cache finishing first only
				// records that it is loaded.
				if (mObserver.ServerTalker_IsInfoAvailable()) {
					startTalking = true;
					SetInfoAndCacheInitialized(true);
				}
			}
		}
		if (startTalking)
			StartTalkingIfPossible(TSrvrTalkReqTrigger.COMMCACHE_CHANGE);
	}

	@Override
	public void CommCache_OnDowloadComplete(final String url,
			final String tempFilePath, TWfHttpResult httpResult) {
	}

	@Override
	public void CommCache_OnDownloadStart() {
	}

	@Override
	public void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult result) {
	}

	///////////////////////////////////////////////////////////////////
	//
	// enums
	//
	//////////////////////////////////////////////////////////////////
	enum TServerTalkerState {
		STS_CHECKING, STS_IDLE, STS_SENDING, STS_RETRANSMIT, 
	}

	
	////////////////////////////////////////////////////////////////////
	//
	// members  
	//
	////////////////////////////////////////////////////////////////////
	private ServerTalkerObserverItf mObserver;
	private WfUnknownItf mPlatformSpecific;
	private ServerTalkerDataSupplierItf mDataSupplier;
	private WfPackageSupplierItf mPackageSupplier;
	private WfConfigItf mConfig;
	private ApMgrInternalItf mApMgr;
	private CommunityCacheItf mCommunityCache;
	private ScannerItf mScanner;
	private WfLocationMgrItf mLocationMgr;
	private String mLastServerIndicator;
	private boolean mStartedForSendingBehavior;
	private boolean mForce;
	private TServerTalkerState mStateBeforeForce;
	private boolean mNotifBehaviorRequestSent; // notification indication for ServerTalker behavior request sent
	private TServerTalkerProgress mLastProgress;
	private boolean mTalkOnChange;
	private boolean mTalkOnFirst;
	private boolean mAlreadyTalkedOnFirst;
	private long mFirstTalkFailureTime;
	private LocationReq mLocationReport;
	private long mLocationReportTimestamp;
	private boolean mCommunityCacheLoaded;

	private String mHessianSessionId;	// will be used while talking with server to track communication  
	private Bssid mLastBssid; // for connection change logic
	private String mHost;		// host for packets to the server. If empty - Will use default url

	// will be set by server in access response. empty unless specified

	private int mPort;
	private int mEncryptedPort;
	private String mPath;
	private String mDefaultUrl;
	
	
	private BehaviorMgrItf mBehaviorMgr; // may be null
	private ServiceDetectorItf mServiceDetector;
	private HessianHandlerContext mHandlerContext;
	private WfHesClientItf mHessianClient;
	private WfTimerItf mTimer;
	private THessianPacket mCurrentPacket; 	// last packet sent
	private THessianPacket mLastSuccessPacket; // last packet which replied with success
	private final CriticalLocker mLocker;
	private int mNumFailures;
	private TServerTalkerState mState;
	private WfServerTalkerTrafficReductionItf mSrvrTlkrTrfcRdctn;
	private WfServerTalkerReportedApsSetterItf mReportedAps; 

//internal methods
	private ServerTalker(ServerTalkerObserverItf observer,
			ServerTalkerDataSupplierItf dataSupplier,
			WfPackageSupplierItf packageSupplier, WfConfigItf config,
			ApMgrInternalItf apMgr, BehaviorMgrItf behaviorMgr,
			ServiceDetectorItf serviceDetector, CommunityCacheItf comCache,
			ScannerItf scanner, WfLocationMgrItf locationMgr,
			CriticalLocker locker, WfServerTalkerTrafficReductionItf srvrTlkrTrfcRdctnItf, WfServerTalkerReportedApsSetterItf reportedApsSetterItf ) 
	{
		mStateBeforeForce = TServerTalkerState.STS_IDLE;
		mLastProgress = TServerTalkerProgress.STP_NONE;
		mCommunityCacheLoaded = false;
		mNotifBehaviorRequestSent = false; // default value 
		mObserver = observer;
		mPlatformSpecific = null;
		mDataSupplier = dataSupplier;
		mPackageSupplier = packageSupplier;
		mConfig = config;
		mApMgr = apMgr;
		mCommunityCache = comCache;
		mScanner = scanner;
		mLocationMgr = locationMgr;
		mHessianSessionId = null;	// will be set after access
		mLastBssid = null;	// for changing connection
		mHost = null;	// will be filled at access
		mPort = 0;
		mEncryptedPort = 0;
		mPath = null;
		mDefaultUrl = null;
		mBehaviorMgr = behaviorMgr;
		mServiceDetector = serviceDetector;
		mHandlerContext = null;
		mHessianClient = null;
		mTimer = null;
		mCurrentPacket = mLastSuccessPacket = THessianPacket.HPT_NONE;	
		mLocker = locker;
		mNumFailures = 0;
		mState = TServerTalkerState.STS_IDLE;
		mSrvrTlkrTrfcRdctn= srvrTlkrTrfcRdctnItf;
		mReportedAps = reportedApsSetterItf; 

	}
	
	private void startServerTalkerTrafficReduction()
	{
		// Traffic reduction is told initialization is done only when both the info and the
		// community cache are ready.
		boolean isInit = mObserver.ServerTalker_IsInfoAvailable();			
		if(isInit)
			isInit = mCommunityCacheLoaded;
		SetInfoAndCacheInitialized(isInit);
	}
	
	private void SetInfoAndCacheInitialized(boolean isAllInit)
	{
		mSrvrTlkrTrfcRdctn.SetInfoAndCacheInitialized(isAllInit);
	}
	
	private HessianHandlerContext CreateHandlerContext(HessianHandlerItf handler) {
		mHandlerContext = HessianHandlerContext.Create(handler);
		return mHandlerContext;
	}

	private void NullifyHandlerContext() {
		mHandlerContext = null;
	}

	/**
	 * Handlers are matched by context id, so a response to a cancelled or superseded request
	 * yields null and is ignored.
	 */
	private HessianHandlerItf GetHandler(Object userRequest) {
		if (mHandlerContext == null) {
			WfLog.Warn(mModule, "Trying to get handler while handler context is null");
			return null;
		}

		HessianHandlerContext hc = HessianHandlerContext.FromContext(userRequest);
		if (hc.Id() == mHandlerContext.Id()) 
			return mHandlerContext.Handler();
		else
		{ 
			WfLog.Warn(mModule, "Trying to get an out-of context handler");
			return null;
		}
	}

	/**
	 * A timeout whose context no longer matches the live handler context lost the race to a
	 * response or a cancel. In that case the timeout must be ignored.
	 */
	private boolean GotResultBefore(Object userRequest) {
		return GetHandler(userRequest) == null;
	}

	private void SetNotInProgress()
	{
		mCurrentPacket = THessianPacket.HPT_NONE;
		mState = TServerTalkerState.STS_IDLE;	
	}

	private boolean IsInProgress() {
		return mState != TServerTalkerState.STS_IDLE; 
	}

	private boolean IsSending() {
		// STS_CHECKING falls through to the warning and counts as not sending.
		switch (mState) {
		case STS_IDLE:
		case STS_RETRANSMIT:
			return false;
		case STS_SENDING:
			return true;
		}
		WfLog.Warn(mModule, "Cannot determine if sending, state is unknown: " + mState);
		return false;
	}

	@Override
	public boolean IsCurrentlyTalking() {
		synchronized (mLocker) {
			return IsSending();
		}
	}

	private void SetNextConversationForBehavior(boolean flag) 
	{
		if (mStartedForSendingBehavior != flag) 
		{
			WfLog.Debug(mModule, "SetNextConversationForBehavior: " + flag);
			mStartedForSendingBehavior = flag;
			WfTrafficReductionFactory.GetInstance().SetIsForBehavior(flag);
		}
	}

	// set the force state in server talker conversation 
	// and also in traffic reduction for reflection about type of sever talk
	private boolean SetForce(boolean force) 
	{
		// The pre-force state is recorded only when forcing starts. Clearing the force leaves it
		// as it was.
		final boolean wasForce = mForce;
		mForce = force;
		WfTrafficReductionFactory.GetInstance().SetForceTalk(force);
		mSrvrTlkrTrfcRdctn.SetIsForceTalk(force);
		
		if (force)
			mStateBeforeForce = mState;
		return wasForce;
	}


	//////////////////////////////////////////////////////////////////////////
	//
	// informs behavior about every event in server talker
	//
	//////////////////////////////////////////////////////////////////////////	
	
	private void NotifyStatusToBehaviorMgr(TServerTalkStatus type)
	{
		final long now = LocalTime();
		ServerTalkStatus status = new ServerTalkStatus(now, type);
		mBehaviorMgr.Notify(status);			
	}

	private void NotifyStartToBehaviorMgr()
	{
		NotifyStatusToBehaviorMgr(TServerTalkStatus.STS_STARTED_NO_RESPONSE_YET);
	}


	/**
	 * An unexpected packet type yields STS_UNKNOWN after a developer crash report. It does not
	 * throw.
	 */
	private static TServerTalkStatus SuccessPacketToServerTalkStatus(THessianPacket pkt)
	{
		TServerTalkStatus sts = TServerTalkStatus.STS_UNKNOWN;
		switch(pkt) 
		{
			case HPT_ACCESS:
				sts = TServerTalkStatus.STS_ACCESS_RECEIVED;
				break; 
			case HPT_REGISTER:
				sts = TServerTalkStatus.STS_REGISTRATION_RECEIVED;
				break;
			case HPT_BEHAVIOR:
				sts = TServerTalkStatus.STS_BEHAVIOR_RECEIVED;
				break;
			case HPT_CONNECT:
				sts = TServerTalkStatus.STS_CONNECT_RECEIVED;
				break;
			case HPT_TOPOLOGY:
				sts = TServerTalkStatus.STS_TOPLOGY_RECEIVED;
				break;
			default: 
				{
					final String desc = "Unexpected server talker packet type";
					WfLog.Err(mModule, desc);
					CrossDevException e = new CrossDevException(desc);					
					WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, desc, e, "");
				}
				break; 
		}
		
		return sts;
	}

	// current time. Used for timestamp, interval validation
	private static long LocalTime()
	{
		return TimeGlobals.GetFactory().LocalTime();		
	}

	// sets or removes the delay value from conf
	private void SetServerDelayConf(long value) {
		final String srvrTlkrCfgPath = ServerTalkerConfigPath();
		try 
		{
			mConfig.SetInt64(srvrTlkrCfgPath, "delay", value); 
		} 
		catch (WfException e) 
		{
			WfLog.Err(mModule, "Failed to set server talker delay value to conf file: " + e.getMessage());
		} 
	}

	// sets or removes the delay timestamp from conf
	private void SetServerDelayTimestampConf(long value) 
	{
		SetDelayTimestampConf(value, "delay_timestamp");	 		
	}

	// sets or removes the failures timestamp from conf
	private void SetFailureDelayTimestampConf(long value)
	{
		SetDelayTimestampConf(value, "failure_delay_timestamp");	 		
	}
	
	// sets or removes the timestamp for given parameter from conf
	private void SetDelayTimestampConf(long value, final String valPramater) 
	{
		final String srvrTlkrCfgPath = ServerTalkerConfigPath();
		try 
		{
			mConfig.SetInt64(srvrTlkrCfgPath, valPramater, value); 
		} 
		catch (WfException e) 
		{
			WfLog.Err(mModule, "Failed to set server talker delay timestamp to conf file: " + e.getMessage());
		} 
	 		
	}
	
	/////////////////////////////////////////////////////////////////////
	//
	// the handler of preference (value) change
	//
	/////////////////////////////////////////////////////////////////////
	private boolean HandlePreferenceValue(final String fullPath, WfConfigValueItf value) {
		boolean isUrl = false;
		try 
		{
			final String defPath = DefaultServerPath();
			final String srvrTlkrPath = ServerTalkerPath();
			final String notifBehaviorPath = NotifBehaviorRequestSentPath();
			
			// Matching is by prefix, so any value under the default-server key rebuilds the URL.
			// The server-talk prefix also matches the interval path.
			if (fullPath.startsWith(defPath)) 
			{
				isUrl = true;
				HandleDefaultUrlChange();
			} 
			else if (fullPath.startsWith(srvrTlkrPath)) 
			{
				isUrl = true;
				mSrvrTlkrTrfcRdctn.SetTalkAlways(ValueToBoolean(value)); // Call this first becuase starting server talk may fail
				StartTalking(null, TSrvrTalkReqTrigger.PREFERENCE);
			}
			// notification for Behavior request sent by ServerTalker conversation change
			else if (fullPath.equals(notifBehaviorPath)) 
			{
				isUrl = true;
				mNotifBehaviorRequestSent = ValueToBoolean(value);
				WfLog.Debug(mModule, "Set new Behavior nptification parameter to " + mNotifBehaviorRequestSent);
			}
			
		} catch (WfException e) 
		{
			WfLog.Err(mModule, "Bad new value for " + fullPath + ": " + e.toString());
		}
		return isUrl;
	}

	// handles the default url change by  reset last tracked connection ID (CNC)
	// in order to prevent rejection from the server. Cancels the current talk
	private void HandleDefaultUrlChange() {
		// Dropping the session and zeroing the CNC makes the next talk start with access against
		// the new default URL.
		InvalidateSessionWithoutNotifying(); // invoking access command with new default url after update. 

		boolean updated = false;
		WfConfidentialConfigItf confidentialConfig = null;
		try {
			confidentialConfig = mConfig.GetWrapper().GetConfidentialConfig();
			confidentialConfig.Open();
			confidentialConfig.SetCnc(0);
			BuildDefaultUrl();
			updated = true;
		} catch (WfException e) {
			WfLog.Err(mModule, "Failed to update default url: " + e.toString());
		} finally {
			Close(confidentialConfig);
		}
		// The current talk is cancelled only when the new URL was built. On failure the old
		// default URL stays in use.
		if (updated) {
			WfLog.Info(mModule, "Default server URL changed to: " + mDefaultUrl);
			Cancel("Default server URL changed");
		}

	}

	/////////////////////////////////////////////////////
	//
	// Reporting
	//
	/////////////////////////////////////////////////////
	private void ReportProgress(TServerTalkerProgress prog) 
	{
		WfLog.Info(mModule, "Server Talker progress: " + prog);
		mLastProgress = prog;
		if (mObserver != null)
			mObserver.ServerTalker_OnProgress(prog);
	}

	private void ReportConnectResult(boolean ok, long cnr) 
	{
		// The RSSI minimum reported with a connect result is always -1 here.
		final long rssiMin = -1;
		if (mObserver != null)
			mObserver.ServerTalker_OnConnectResult(ok, cnr, rssiMin);
	}

	/**
	 * Session and state are reset under the lock, but the observer is notified outside it.
	 */
	private void HandleFinalResult(TServerTalkerResult result, boolean doReport) 
	{
		WfLog.Info(mModule, "HandleFinalResult: result=" + result + ",report=" + doReport);
		synchronized (mLocker) {
			OnConversationEnd();
			InvalidateSessionWithoutNotifying();
			SetNotInProgress();
		}
		if (doReport && mObserver != null)
			mObserver.ServerTalker_OnFinalResult(result);
	}


	//////////////////////////////////////////////////////////
	//
	// f. s. helpers
	//
	//////////////////////////////////////////////////////////
	private static void Close(WfDefaultServerConfigItf defaultServerConfig,
			WfGlobalConfigItf globalConfig) 
	{
		if (defaultServerConfig != null)
			defaultServerConfig.Close();
		if (globalConfig != null)
			globalConfig.Close();
	}

	private static void Close(WfConfigKeyItf wifiPolicyKey) 
	{
		if (wifiPolicyKey != null)
			wifiPolicyKey.Close();
	}

	private static void Close(WfRuntimeConfigItf runtimeConfig) 
	{
		if (runtimeConfig != null)
			runtimeConfig.Close();
	}
	
	private static void Close(WfConfidentialConfigItf confidential)
	{
		if (confidential != null)
			confidential.Close();
	}

	private static String DefaultServerPath() 
	{
		return "/wefi/general/default_server";
	}

	private String ServerTalkerConfigPath() 
	{
		return "/wefi/runtime/server_talk";
	}

	private static String ServerTalkerIntervalPath() 
	{
		return "/wefi/runtime/server_talk_interval";
	}

	private static String ServerTalkerPath() 
	{
		return "/wefi/runtime/server_talk";
	}

	private static String WiFiPolicyPath() 
	{
		return "/wefi/runtime/policy/wifi";
	}

	private boolean ValueToBoolean(WfConfigValueItf value) throws WfException 
	{
		// A missing int value reads as false, and any non-zero value reads as true.
		Integer res32 = value.GetInt32();
		return res32 == null ? false : (res32 != 0);
	}

	private static String BehaviorNotifPath() 
	{
		return "/wefi/runtime/behavior_notif";
	}

	// refresh the location report age before creating the next packet
	private void UpdateLocationReportAge() {
		// current time of refreshing
		final long latestRefreshLocationReportTime = LocalTime();

		synchronized (mLocker) { 
			// refresh the age of last location report if previous location report was existed
			if (mLocationReport != null) {
				// The age is measured from when the report was stored, not from the fix timestamp.
				// Anything over 600,000 ms (10 min) drops the report.
				final long locationReportAgeLong = latestRefreshLocationReportTime - mLocationReportTimestamp;
				final int ms10Min = 10 * 60 * 1000;
				final int locationReportAge = (int)locationReportAgeLong;
				if (locationReportAge > ms10Min) {
					WfLog.Noise(mModule, "UpdateLocationReportAge : location report is set to null, last location report is more then 10 minutes");
					mLocationReport = null;
				} else {
					mLocationReport.setMsSince(locationReportAge);
				}
			}	 
		}
	}
	
	private boolean IsConnected() 
	{
		return mApMgr.HasWiFiIpConnection() || CoreFactory.GetCellMgr().IsCellConnected();
	}

	// force talk when a large distance was travelled since the last reported location
	private void ForceTalkOnNewLocation(final long timestamp, final double latitude, final double longitude) 
	{
		// The minimum-time check is repeated under the lock below. The cheap checks are done first
		// so most location reports return without locking.
		if (!mTalkOnChange || !mSrvrTlkrTrfcRdctn.MinTimeSinceLastTalkPassed(timestamp))
			return;
    	if(!IsConnected())
    		return;
		boolean largeMovementDetected;
    	synchronized (mLocker) 
    	{
        	if (!mSrvrTlkrTrfcRdctn.MinTimeSinceLastTalkPassed(timestamp))
				return;			
  
     		boolean cancelForceTalkingDoingNothing = IsSending() || mCommunityCache.IsUpdating();
        	String reason = (cancelForceTalkingDoingNothing) ? "SrvrTalk or comcache already in progress - cancel" : "SrvrTalk and comcache not in progress - continue";
    		WfLog.Debug(mModule, "SrvrTalkLoc: Received location changed, " + reason);
    		if (cancelForceTalkingDoingNothing) 
				return;
    		
    		largeMovementDetected = mSrvrTlkrTrfcRdctn.LargeDistFromLastReportedLocation(latitude, longitude);
    	}
    		
		WfLog.Debug(mModule, "SrvrTalkLoc: ForceTalkOnNewLocation - largeMovementDetected = " + largeMovementDetected +
				", new location = (" + latitude + "," + longitude + ")");
		if(largeMovementDetected)
		{
			WfLog.Debug(mModule, "SrvrTalkLoc: Large distance travelled since last update (or this is the first location report)");
			// This is called outside the lock because ForceTalking takes the lock itself and also
			// starts talking.
			TForceTalkResult ftRes = ForceTalking(null, TSrvrTalkReqTrigger.NEW_LOCATION); 
			WfLog.Debug(mModule, "Force talk result = " + ftRes);
		}
	}

	private static final long MIN_RETRY_PERIOD  = 30 * 1000;

	private void ForceTalkOnFirst(final long timestamp) 
	{
		if (!mTalkOnFirst || mAlreadyTalkedOnFirst)
			return;
		if (!IsConnected())
			return;
				
		boolean foundFirst = false;
		synchronized (mLocker) {
			// The flag is checked again under the lock and set before talking, so two location
			// reports racing here cannot both start the first force talk.
			if (mAlreadyTalkedOnFirst)
				return;
			// A failed first force talk is retried no sooner than 30000 ms later, measured in
			// location-report timestamps.
			if (timestamp - mFirstTalkFailureTime < MIN_RETRY_PERIOD)
				return;
			foundFirst = true;
			mAlreadyTalkedOnFirst = true;
		}

		if (foundFirst) {
			WfLog.Debug(mModule, "Force talking: First force talk with location");

			TForceTalkResult ftRes = ForceTalking(null, TSrvrTalkReqTrigger.FIRST_LOCATION_FORCE); 
			WfLog.Debug(mModule, "Force talk result = " + ftRes);
			// On failure the flag is rolled back and the time recorded for the retry wait. On
			// success an indicator file is written so that the first talk is not repeated after a
			// restart.
			if (ftRes != TForceTalkResult.FTR_OK) {
				synchronized (mLocker) {
					mFirstTalkFailureTime = timestamp;
					mAlreadyTalkedOnFirst = false;
				}
			} else
				MarkAlreadyTalked();
		}
	}

	private void UpdateLocationReport(double latitude, double longitude,
			int accuracyMeters, long timestamp, 
			boolean hasBearing, float bearing, boolean hasSpeed, float speed,
			boolean hasAltitude, double altitude, TLocationSource source)
	{
		// The old report is cleared at once, so a reader during the rebuild gets null rather than
		// the previous location.
		synchronized (mLocker) 
		{
			mLocationReport = null;
		}
		
		final long now = LocalTime();
		// The age is clamped to 0..Integer.MAX_VALUE because it is sent as an int. For example, a
		// timestamp 5 s in the future gives 0.
		long locationAgeMillis = now - timestamp;
		// clamp the age to the int range
		if(locationAgeMillis  >  Integer.MAX_VALUE)
			locationAgeMillis = Integer.MAX_VALUE;
		else if( locationAgeMillis < 0)
			locationAgeMillis = 0; // since timestamp beyond now 
	    LocationReq locationReport = new LocationReq();	
	    TMapType mapType = LocationSourceToMapType(source);
		locationReport.setLat(latitude);
		locationReport.setLongt(longitude);
		locationReport.setAccuracy(accuracyMeters);
		locationReport.setMapType(mapType.FromEnumToInt());
		locationReport.setMsSince((int)locationAgeMillis);
		locationReport.setHasBearing(hasBearing);
		locationReport.setBearing(bearing);
		locationReport.setHasSpeed(hasSpeed);
		locationReport.setSpeed(speed);
		locationReport.setHasAltitude(hasAltitude);
		locationReport.setAltitude(altitude);
		synchronized (mLocker) 
		{			
			mLocationReport = locationReport;
			mLocationReportTimestamp = now;
			LogLocationReq(locationReport);
		}
	}

	private static void LogLocationReq(final LocationReq req) {
		if (req == null) {
			WfLog.Noise(mModule, "Location request is null");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("loc: ");
		sb.append("lat=").append(req.getLat());
		sb.append(", lng=").append(req.getLongt());
		sb.append(", acrcy=").append(req.getAccuracy());
		sb.append(", bearing=").append(req.getBearing());
		sb.append(", hasSpeed=").append(req.hasSpeed());
		sb.append(", speed=").append(req.getSpeed());
		sb.append(", hasAltitude=").append(req.hasAltitude());
		sb.append(", altitude=").append(req.getAltitude());
		sb.append(", since=").append(req.getMsSince());
		sb.append(", type=").append(req.getMapType());
		WfLog.Noise(mModule, sb.toString());
	}

	private TMapType LocationSourceToMapType(TLocationSource src) {
		switch (src) {
			case LSC_CELLULAR:
			case LSC_WIFI:
			case LSC_SOME_NETWORK:
				return TMapType.MPT_NETWORK_LOCATION;
			case LSC_GPS: 
				return TMapType.MPT_GPS_LOCATION;
		}
		WfLog.Warn(mModule, "unsupported location source: " + src);
		return TMapType.MPT_NOT_MAPPED;
	}
}
