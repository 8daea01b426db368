/*
 * Decides whether a bandwidth test, a behavior report or a community cache download may go ahead,
 * and records when each of these happens. Each decision compares stored timestamps with configured
 * intervals, or compares counters with limits, and takes the connection type into account. The
 * single instance is built by Create. Timestamps are loaded from config at startup and then
 * refreshed by the completion callbacks. The force and behavior flags, set from outside, bypass
 * the checks. Decisions run inside the shared CriticalLocker, and each outcome is logged with its
 * reason through one of the decision helpers.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfWimaxMgrItf;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;

public class WfTrafficReduction implements WfTrafficReductionItf {
	private static final String module = "TrfcRdct";
	private static final long LOCATION_FRESHNESS_MINUTES = 10; //after that time, we assume cached location is useless
	/**
	 * Assigned only after Construct returns normally, so a Construct that throws leaves this null
	 * and the next Create tries again.
	 */
	private static WfTrafficReduction mTheInstance = null;
	private WfCellMgrItf mCellMgr;
	private WfWimaxMgrItf mWimaxMgr;
	private ApMgrInternalItf mApMgr;
	private WfTrafficReductionLimitsAndCounters mLimitsAndCounters;
	
	private CriticalLocker mLocker;
	private WfConfigItf mConfig;
	/**
	 * Chosen by the most recent CanDownloadCommunityCacheFiles call and counted by
	 * CommunityCacheFilesDownloadCompleted. The force path returns before changing it, so after a
	 * forced permit the previous kind, or cell by default, gets the count.
	 */
	private TTrafficReductionLimits mCacheFileLimitType = TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_CELL;
	
	/**
	 * Per-connection AP records with their measurement timestamps: the strongest AP seen on cell,
	 * and the connected AP on Wi-Fi.
	 */
	private WfTrafficReductionApList mBwCellStrongestAps;
	private WfTrafficReductionApList mBwWifiAps;
	
	/**
	 * GMT time of the last bandwidth or behavior event. The values are loaded in InitTimestamps
	 * and replaced by the SetTimestamp helpers.
	 */
	private long mTimestampForBwOnCell;
	private long mTimestampForBwOnWifi;
	private long mTimestampForBehaviorOnCell;
	
	private boolean mIsForce;
	private boolean mIsForBehavior;
	private boolean mIgnorePlatformLimitations = false;

	/**
	 * Only the first successful call builds the instance; later calls return it unchanged and
	 * ignore their arguments.
	 */
	public static WfTrafficReduction Create(WfConfigItf cfg, BehaviorMgrItf behaviorMgrItf, 
			CriticalLocker locker, WfServerTalkerLimitsAndCountersItf srvrTalkerCountRstHolder) throws WfException {
		if (null == mTheInstance) {
			WfTrafficReduction trfcRdctr = new WfTrafficReduction(cfg, locker);
			trfcRdctr.Construct(cfg, behaviorMgrItf, srvrTalkerCountRstHolder);
			mTheInstance = trfcRdctr;
		}
		
		return mTheInstance;
	}
	
	/**
	 * Throws until a Create call has completed.
	 */
	public static WfTrafficReduction GetInstance() {
		if (null == mTheInstance) {
			throw new NullPointerException("Traffic Reduction was not initialized");
		}
		
		return mTheInstance;
	}
	
	private WfTrafficReduction(WfConfigItf cfg, CriticalLocker locker) {
		
		mConfig = cfg;
		mLocker = locker;
	}
	
	/**
	 * WfTrafficReductionConfigStr is initialised first because the config paths built below and in
	 * InitTimestamps come from it.
	 */
	private void Construct(WfConfigItf cfg, BehaviorMgrItf behaviorMgrItf, WfServerTalkerLimitsAndCountersItf srvrTalkerCountRstHolder) throws WfException {
		
		WfTrafficReductionConfigStr.Init();
		
		mLimitsAndCounters = WfTrafficReductionLimitsAndCounters.Create(cfg, behaviorMgrItf, srvrTalkerCountRstHolder);
		
		mCellMgr   = CoreFactory.GetCellMgr();
		mWimaxMgr  = CoreFactory.GetWimaxMgr();
		mApMgr     = (ApMgrInternalItf)CoreFactory.GetApMgr();
		mBwCellStrongestAps = WfTrafficReductionApList.Create(TConnType.CNT_CELL, cfg, mApMgr);
		mBwWifiAps = WfTrafficReductionApList.Create(TConnType.CNT_WIFI, cfg, mApMgr);

		//we'll need to re-load the limits when those will change
		cfg.AddObserver("/wefi/runtime/traffic_reduction/limits", WfTrafficReductionLimitsConfigObserver.Create(this));
		//we'll need to re-load the intervals when those will change
		cfg.AddObserver("/wefi/runtime/traffic_reduction/intervals", 
				WfTrafficReductionIntervalsConfigObserver.Create(this));
		
		// Runs last because it reads both AP lists created above.
		InitTimestamps();
	}
	
	private void InitTimestamps() {
		// Each list loads its saved APs from config and yields the newest timestamp among them.
		mTimestampForBwOnCell = mBwCellStrongestAps.ReadApsFromConfigAndFindMostRecentTimestamp();
		mTimestampForBwOnWifi = mBwWifiAps.ReadApsFromConfigAndFindMostRecentTimestamp();
		
		String connType = WfTrafficReductionConfigStr.ConnType(TConnType.CNT_CELL);
		String behaviorCellTimestampPath = WfTrafficReductionConfigStr.TimestampPath("behavior");
		// Defaults to 0 when no behavior timestamp has been stored. It uses the same path and
		// value name that SetTimestampForBehaviorOnCell writes.
		mTimestampForBehaviorOnCell = mConfig.GetInt64(behaviorCellTimestampPath, connType, 0);
	}

	@Override
	public boolean CanTestBw(TConnType connType) throws WfException {
		
		boolean can;
		
		// WiMAX shares the cell checks, including the cell timestamp.
		switch(connType) {
		case CNT_CELL:
		case CNT_WIMAX:
			can = CanTestCellBw();
			break;
		case CNT_WIFI:
			can = CanTestWifiBw();
			break;
		default:
			// Any other type is refused.
			WfLog.Warn(module, "unsupported connection type: " + connType);
			can = false;
			
		}
		
		return can;
	}
	
	@Override
	public void OnBandwidthResult(TConnType connType) {
		
		// WiMAX results also stamp the cell timestamp; other types change nothing.
		switch (connType) {
		case CNT_CELL:
		case CNT_WIMAX:
			SetTimestampForBwOnCell();
			break;
		case CNT_WIFI:
			SetTimestampForBwOnWifi();
			break;
		default:
			WfLog.Debug(module, "on andwidth result: unsupported connection type " + WfEnumToString.ConnTypeStr(connType));
		}
	}

	@Override
	public void SetForceTalk(boolean force) {
		mIsForce = force;
	}

	@Override
	public void SetIsForBehavior(boolean forBehavior) {
		mIsForBehavior = forBehavior;
	}

	@Override
	public void SetIgnorePlatformLimitations(boolean ignore) {
		mIgnorePlatformLimitations = ignore;
	}

	/**
	 * Two checks in order: the Wi-Fi interval must have passed since the last Wi-Fi measurement,
	 * then the per-AP interval since the last measurement on the connected AP. The first failing
	 * check decides the result.
	 */
	private boolean CanTestWifiBw() {
		synchronized (mLocker) {//avoid concurrent access problems
			if (!mLimitsAndCounters.HasBwIntervalElapsed(TTrafficReductionIntervals.TRI_BW_INTERVAL_WIFI, mTimestampForBwOnWifi)) {
				return BwDecision(false, "Wi-Fi BW: not enough time since last measurement");
			}
			
			if (!mBwWifiAps.HasBwIntervalElapsedOnConnectedAp(
					mLimitsAndCounters.GetBwInterval(TTrafficReductionIntervals.TRI_BW_INTERVAL_AP))) {
				return BwDecision(false, "Wi-Fi BW: not enough time since last measurement on connected AP");
			}
			
			return BwDecision(true, "Wi-Fi BW: ok to test");
		}
	}

	/**
	 * A Wi-Fi AP must appear in the scan unless platform limitations are ignored. After that the
	 * cell interval must have passed, and then the per-AP interval on the same cell.
	 */
	private boolean CanTestCellBw() {
		synchronized (mLocker) {//avoid concurrent access problems
			if (!mIgnorePlatformLimitations) {
				if (!mApMgr.IsAnyAccessPointInScan()) {
					return BwDecision(false, "Cell BW: No Wi-Fi point in scan");
				}
			}
			
			if (!mLimitsAndCounters.HasBwIntervalElapsed(TTrafficReductionIntervals.TRI_BW_INTERVAL_CELL, mTimestampForBwOnCell)) {
				return BwDecision(false, "Cell BW: not enough time since last measurement");
			}
			
			if (!mBwCellStrongestAps.HasBwIntervalElapsedOnSameCell(
					mLimitsAndCounters.GetBwInterval(TTrafficReductionIntervals.TRI_BW_INTERVAL_AP))) {
				return BwDecision(false, "Cell BW: not enough time since last measurement on same cell");
			}
			
			return BwDecision(true, "Cell BW: ok to test");
		}
	}

	@Override
	public boolean CanSendBehaviorReport() {
		
		boolean connectionIsCellular = ConnectionIsCellular();//cheking it before the mutex locker
		
		synchronized (mLocker) {//avoid concurrent access problems
			// Order of precedence: force, then a talk triggered by behavior, then the cellular
			// interval check.
			if (mIsForce) {
				return BehaviorSendingDecision(true, "Force talk");
			}
			
			if (mIsForBehavior) {
				return BehaviorSendingDecision(true, "Sending behavior triggered server talk");
			}
			
			if (connectionIsCellular) {
				if (mLimitsAndCounters.HasBehaviorIntervalElapsed(TTrafficReductionLimits.TRL_BEHAVIOR_LIMIT_CELL, 
						mTimestampForBehaviorOnCell)) {
					// The timestamp advances as soon as permission is granted, so a second call
					// right after this one returns false until the interval passes again.
					SetTimestampForBehaviorOnCell();
					return BehaviorSendingDecision(true, "Enough time elapsed since last report sent on cell");
				} else {
					return BehaviorSendingDecision(false, "Not enough time elapsed since last report sent on cell");
				}
			} else {//in case this information applies to case we anyway want to connect, why to count??
				// Non-cellular connections are always permitted and leave the cell timestamp
				// untouched.
				return BehaviorSendingDecision(true, "Connection is not cellular (probably Wi-Fi)");
			}
		}
	}
	
	@Override
	public void ServerTalkerConversationCompleted(TServerTalkerCompletion completion, boolean serverTalkerConnectionIsCellular) {
		
		TTrafficReductionLimits limitType;
		
		// The packet counter is chosen by the connection the talk actually used, not by the
		// current connection.
		if (serverTalkerConnectionIsCellular) {
			limitType = TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL;
		} else {
			limitType = TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI;
		}
		
		// Only a successful talk records time and location. The location is null without a fresh
		// fix, and the time is local, unlike the GMT bandwidth and behavior stamps.
		if (TServerTalkerCompletion.STC_SUCCESS == completion) {
			WfCoordinates location = Here();
			long time = LocalTime();
			mLimitsAndCounters.SetLastServerTalkerTimeAndLocation(limitType, time, location);
			
		}
		//does not matter what was the result - we still sent the message!
		mLimitsAndCounters.IncrementCounter(limitType);
		
		WfLog.Debug(module, "Server Talker done: success=" + (TServerTalkerCompletion.STC_SUCCESS == completion));
	}
	
	@Override
	public boolean CanDownloadCommunityCacheFiles() {
		
		synchronized (mLocker) {//avoid concurrent access problems
			if (mIsForce) {
				return CacheDownloadDecision(true, "Force Talk");
			}
			
			boolean permit;
			String reason = " limit (";
			
			// Only a Wi-Fi IP connection selects the Wi-Fi limit; any other state, including no
			// connection at all, counts against the cell limit.
			if (mApMgr.HasWiFiIpConnection()) {
				mCacheFileLimitType = TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_WIFI;
			} else {
				mCacheFileLimitType = TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_CELL;
			}

			// The reason builds up to text such as " limit (<kind>) reached".
			reason += WfTypeStr.TTrafficReductionLimits_(mCacheFileLimitType) + ") ";
			
			if (mLimitsAndCounters.IsLimitReached(mCacheFileLimitType)) {
				
				permit = false;
				reason += "reached";
				
			} else {
				
				permit = true;
				reason += "not reached";
			}
			
			return CacheDownloadDecision(permit, reason);
		}
	}

	@Override
	public void CommunityCacheFilesDownloadCompleted() {
		synchronized (mLocker) {//avoid concurrent access problems
			WfLog.Debug(
					module, 
					"Download cache done: type=" + WfTypeStr.TTrafficReductionLimits_(mCacheFileLimitType));
		
			mLimitsAndCounters.IncrementCounter(mCacheFileLimitType);
		}
	}

	/**
	 * Serialised with the decision methods by the same locker, so a new limit never lands in the
	 * middle of a decision.
	 */
	public void SetLimit(TTrafficReductionLimits limitType, int val) {
		
		synchronized (mLocker) {//avoid concurrent access problems
			mLimitsAndCounters.SetLimit(limitType, val);
		}
	}

	public void SetInterval(TTrafficReductionIntervals intervalType, int val) {
		
		synchronized (mLocker) {//avoid concurrent access problems
			mLimitsAndCounters.SetInterval(intervalType, val);
		}
	}

	/**
	 * Cellular means cell or WiMAX is connected and there is no Wi-Fi IP connection. For example,
	 * cell plus Wi-Fi IP gives false, so a behavior report is allowed without any interval check.
	 */
	private boolean ConnectionIsCellular() {
		boolean connected = mCellMgr.IsCellConnected() || mWimaxMgr.IsWimaxConnected();
		return connected && !mApMgr.HasWiFiIpConnection();
	}

	private void SetTimestampForBwOnCell() {
		
		// The strongest cell AP is saved with this same timestamp, which the same-cell check
		// compares against later.
		mTimestampForBwOnCell = GmtTime();
		mBwCellStrongestAps.SaveStrongestAp(mTimestampForBwOnCell);
	}

	private void SetTimestampForBwOnWifi() {
		
		mTimestampForBwOnWifi = GmtTime();
		mBwWifiAps.SaveConnectedAp(mTimestampForBwOnWifi);
	}

	private void SetTimestampForBehaviorOnCell() {
		
		mTimestampForBehaviorOnCell = GmtTime();
		// Persisting the value lets InitTimestamps restore it on the next start.
		StoreTimestamp("behavior", TConnType.CNT_CELL, mTimestampForBehaviorOnCell);
	}

	/**
	 * Failures are logged and swallowed; the in-memory timestamp is already set, so only
	 * persistence is lost.
	 */
	private void StoreTimestamp(final String valueGroup, TConnType connType, long timestamp) {
		
		try {//may throw
			String valueName = WfTrafficReductionConfigStr.ConnType(connType);
			// A connection type without a config value name cannot be stored and ends up in the
			// warning below.
			if (null == valueName) {
				throw new WfException("Connection type " + connType + " is not assigned with a WfConfig value name");
			}
			
			String path = WfTrafficReductionConfigStr.TimestampPath(valueGroup);
			mConfig.SetInt64(path, valueName, timestamp);
		} catch (Exception e) {
			WfLog.Warn(module, "Cannot store timestamp for connType=" + connType + ": " + e.toString());
		}
	}

	private static long GmtTime() {
		return TimeGlobals.GetFactory().GmtTime();
	}

	private static long LocalTime() {
		return TimeGlobals.GetFactory().LocalTime();
	}

	private static WfCoordinates Here() {
		WfCoordinates location;
		WfLocationMgrItf locationMgr = CoreFactory.GetLocationMgr();
		
		// Ten minutes is passed as 10 * 60000 = 600000 milliseconds.
		if (locationMgr.HasFreshLocation(LOCATION_FRESHNESS_MINUTES * 60000L)) {
			double lat  = locationMgr.GetLatitude();
			double lon = locationMgr.GetLongitude();
			location = WfCoordinates.Create(lat, lon);
		} else {
			// No fix within the window leaves the location null, which
			// SetLastServerTalkerTimeAndLocation then receives.
			location = null;
		}

		return location;
	}

	/**
	 * Each decision helper logs the outcome and reason, then passes the permit value through, so a
	 * return statement both logs and answers.
	 */
	private static boolean BwDecision(boolean permit, final String reason) {
		WfLog.Debug(module, "Bandwidth decision: " + permit + ",reason=" + reason);
		return permit;
	}

	private static boolean BehaviorSendingDecision(boolean permit, final String reason) {
		WfLog.Debug(module, "Behavior sending decision: " + permit + ",reason=" + reason);
		return permit;
	}

	private static boolean CacheDownloadDecision(boolean permit, final String reason) {
		WfLog.Debug(module, "Cache download decision: " + permit + ",reason=" + reason);
		return permit;
	}
}
