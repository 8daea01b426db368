/*
 * Decides whether a conversation with the server may start, by running a fixed sequence of gates
 * over state held in fields: initialization, registration, forced talk, failure back-off, traffic
 * limit, talk-always, server-imposed delay, minimum and maximum time since the last talk per
 * connection type, a permitted cellular PLMN list, and pending items. Timestamps, last position,
 * force-talk spacing and the PLMN list are loaded from the runtime config under one server_talk
 * path at construction and kept current by observer callbacks on the same nine keys. Distance and
 * time thresholds arrive only through setters. Create must be used so Construct runs, and
 * SetServerTalkerLimitsItf must be called before a decision reaches the traffic-limit gate, where
 * the limits interface is dereferenced.
 */
package srvr;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.net.trfc.TTrafficReductionLimits;
import com.bratenor.core.net.trfc.WfServerTalkerLimitsAndCountersItf;
import com.bratenor.core.net.trfc.WfServerTalkerLimitsItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.util.ArrayList;

/**
 * Registering as a config observer lets values that other components write under the server_talk
 * path update these fields without rebuilding the object.
 */
public class WfServerTalkerTrafficReduction implements WfServerTalkerTrafficReductionItf, WfServerTalkerLimitsAndCountersItf, WfConfigObserverItf
{
	// Module name for logging
	private final static String mModule = "ServerTalker";
	private WfServerTalkerReportedApsInternalItf mReportedAps;
	/**
	 * Queried on each decision for the active connection type, which picks the limits, timestamps
	 * and maximum interval.
	 */
	private WfSystemStateMgrItf mSystemStateMgrItf;
	/**
	 * Supplies the current cell whose PLMN is checked against the permitted list.
	 */
	private WfCellMgrItf mCellMgrItf;
	// Max time since last talk, considering whether it was over cell or over Wifi
	private int mMaxTimeSinceLastTalkCellMins;
	private int mMaxTimeSinceLastTalkWifiMins;
	// Max distance change, in meters, to trigger server talk
	private int mMaxDstSinceLastTalkMeters;
	// Min time since last talk to trigger server talk
	private int mMinTimeSinceLastTalkMins;
	/**
	 * Source of the LocalTime milliseconds that every stored timestamp is compared against.
	 */
	private TimeFactoryItf mTimeFactory;
	// Last time talked to server, over cell or over Wifi
	private long mLastServerTalkerTimeCell;
	private long mLastServerTalkerTimeWifi;
	/**
	 * The server delay is active while now minus this start is below mServerDelayDuration, both in
	 * milliseconds; start 1000 with duration 60000 blocks talks until now exceeds 61000.
	 */
	private long mServerDelayStartTime;
	// Time increment for delay
	private long mServerDelayDuration;
	/**
	 * Unlike the server delay, this back-off lasts mMinTimeSinceLastTalkMins, so with 5 minutes
	 * talks are refused for 300000 ms after this stamp.
	 */
	private long mFailureDelayStartTime;
	/**
	 * Compared with a new position in LargeDistFromLastReportedLocation; the lat and lng callbacks
	 * change it in place rather than replacing it.
	 */
	private WfCoordinates mLastServerTalkerLocation;
	/**
	 * Until SetInfoAndCacheInitialized(true), every decision returns false before any other gate
	 * is checked.
	 */
	private boolean mInfoAndCacheInitialized;
	/**
	 * Only honoured once more than mForceTalkMinTimeSecs have passed since
	 * mLastForceTalkTriggerTime.
	 */
	private boolean mIsForce;
	private WfConfigItf mConfig;
	/**
	 * Allows a talk with pending items even while the server delay runs, though still after the
	 * failure back-off and traffic-limit gates.
	 */
	private boolean mTalkAlways;
	private long mLastForceTalkTriggerTime;
	/**
	 * In seconds, with a config default of 120.
	 */
	private int mForceTalkMinTimeSecs;
	/**
	 * Null means no PLMN restriction; otherwise holds the integers parsed from the
	 * semicolon-separated config value.
	 */
	private ArrayList<Integer> mServerTalkerPermittedPlmns;
	/**
	 * Written only by decisions that get past the minimum-time gate, so GetWasConnectedToCell
	 * reports the type seen by the last such decision.
	 */
	private boolean mConnectionIsCellular;
	private WfServerTalkerLimitsItf mLimitsItf;
	/**
	 * The private constructor only stores collaborators; Construct then loads config and registers
	 * observers, and may throw WfException.
	 */
	public static WfServerTalkerTrafficReduction Create(WfServerTalkerReportedApsInternalItf reportedAps, WfSystemStateMgrItf systemStateMgrItf, WfCellMgrItf cellMgrItf) throws WfException
	{
		WfServerTalkerTrafficReduction ret = new WfServerTalkerTrafficReduction(reportedAps, systemStateMgrItf, cellMgrItf);
		ret.Construct();
		return ret;
	}
	private WfServerTalkerTrafficReduction(WfServerTalkerReportedApsInternalItf reportedAps, WfSystemStateMgrItf systemStateMgrItf, WfCellMgrItf cellMgrItf)
	{
		mReportedAps = reportedAps;
		mSystemStateMgrItf = systemStateMgrItf;
		mCellMgrItf = cellMgrItf;
	}
	/**
	 * Values are loaded before observers are added, so fields hold config contents before any
	 * callback arrives; these path strings must match the ones rebuilt in HandleConfigValue,
	 * because callbacks are dispatched by exact path equality.
	 */
	private void Construct() throws WfException
	{
		mTimeFactory = TimeGlobals.GetFactory();
		mConfig = WfConfig.GetInstance();
		String mServerTalkDelayPath = ServerTalkValFullPath("delay");
		String mServerTalkDelayTimeStampPath = ServerTalkValFullPath("delay_timestamp");
		String mServerTalkFailureDelayTimeStampPath = ServerTalkValFullPath("failure_delay_timestamp");
		String mLastServerTalkerWifiTime = ServerTalkValFullPath("srvr_wifi_time");
		String mLastServerTalkerCellTime = ServerTalkValFullPath("srvr_cell_time");
		String mLastServerTalkerLat = ServerTalkValFullPath("srvr_lat");
		String mLastServerTalkerLng = ServerTalkValFullPath("srvr_lng");
		String mServerTalkerForceTalkMinTime = ServerTalkValFullPath("server_talk_force_talk_min_time_secs");
		String mServerTalkerPermittedCells = ServerTalkValFullPath("server_talk_permitted_cells");
		LoadConfigValues();
		mConfig.AddObserver(mServerTalkDelayPath, this);
		mConfig.AddObserver(mServerTalkDelayTimeStampPath, this);
		mConfig.AddObserver(mServerTalkFailureDelayTimeStampPath, this);
		mConfig.AddObserver(mLastServerTalkerWifiTime, this);
		mConfig.AddObserver(mLastServerTalkerCellTime, this);
		mConfig.AddObserver(mLastServerTalkerLat, this);
		mConfig.AddObserver(mLastServerTalkerLng, this);
		mConfig.AddObserver(mServerTalkerForceTalkMinTime, this);
		mConfig.AddObserver(mServerTalkerPermittedCells, this);
	}
	/**
	 * The first gate that matches decides, so order matters: an unregistered client talks even
	 * under a server delay or traffic limit, and force talk skips the failure back-off.
	 */
	public boolean CanStartServerTalkerConversation(final String trigger_str, int numOfPendingItems)
	{
		long now = LocalTime();
		if(!mInfoAndCacheInitialized)
		{
			return ServerTalkDecision(false,"Info is not initialized or cache is not loaded", trigger_str, numOfPendingItems);
		}
		if (!CoreFactory.IsRegistered())
		{
			return ServerTalkDecision(true,"Need to register", trigger_str, numOfPendingItems);
		}
		// With a 120 s minimum and the last trigger at 0, force talk is allowed only once now
		// exceeds 120000 ms.
		boolean is_force_talk = mIsForce && ((now - mLastForceTalkTriggerTime) > (mForceTalkMinTimeSecs * 1000));
		if(is_force_talk)
		{
			return ServerTalkDecision(true,"Force talk", trigger_str, numOfPendingItems);
		}
		// With the default stamp of 0, this blocks only while the clock value itself is below the
		// minimum interval.
		boolean is_mDelayedByFailure = now - mFailureDelayStartTime < mMinTimeSinceLastTalkMins * 60 * 1000;
		if(is_mDelayedByFailure)
		{
			return ServerTalkDecision(false,"Delayed by failure", trigger_str, numOfPendingItems);
		}
		TTrafficReductionLimits limitsType;
		// Chooses limits by the connection type that is active now.
		limitsType = (mSystemStateMgrItf.GetDeviceActiveConnectionType() == TConnType.CNT_CELL)?TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL:TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI;
		// Requires mLimitsItf to have been set through SetServerTalkerLimitsItf.
		if (mLimitsItf.IsLimitReached(limitsType))
		{
			return ServerTalkDecision(false,"Traffic limit",trigger_str, numOfPendingItems);

		}
		// Talk always has higher priority than delayed by server, so we check talk always before
		// the delay
		if(mTalkAlways && numOfPendingItems>0)
		{
			return ServerTalkDecision(true, "Talk always",trigger_str, numOfPendingItems );

		}
		// Same rule as IsServerDelayOn, but using the clock value read at the start of this
		// decision.
		if (now - mServerDelayStartTime < mServerDelayDuration)
		{
			return ServerTalkDecision(false,"Delayed by server",trigger_str, numOfPendingItems );

		}
		TConnType activeConnectionType;
		activeConnectionType = mSystemStateMgrItf.GetDeviceActiveConnectionType();
		// Reads the connection type again inside, so it picks the cellular or Wifi timestamp
		// independently of the value read above.
		if (!MinTimeSinceLastTalkPassed(now))
		{
			return ServerTalkDecision(false,"Minimum minutes not passed (Min=" + mMinTimeSinceLastTalkMins + ")", trigger_str, numOfPendingItems);
		}
		mConnectionIsCellular = activeConnectionType == TConnType.CNT_CELL;
		long last_talk_time = mConnectionIsCellular ? mLastServerTalkerTimeCell : mLastServerTalkerTimeWifi;
		int max_mins = mConnectionIsCellular ? mMaxTimeSinceLastTalkCellMins : mMaxTimeSinceLastTalkWifiMins;
		// On cellular with a 60 minute maximum and the last talk at 0, now 3600001 ms gives "Long
		// time passed".
		if (now - last_talk_time > max_mins * 60 * 1000)
		{
			return ServerTalkDecision(true,"Long time passed",trigger_str, numOfPendingItems);

		}
		// With 720 or more pending items the permitted-cell check is skipped, so a large backlog
		// can talk on any cellular network.
		final int maxNumOfPendingItems = 720;
		if(mConnectionIsCellular && numOfPendingItems<maxNumOfPendingItems)
		{
			if(!GetIsCurrentCellPermitted())
			{
				return ServerTalkDecision(false,"Current Cell Not Permitted", trigger_str, numOfPendingItems);
			}
		}
		if (numOfPendingItems > 0 )
		{
			return ServerTalkDecision(true,"Pending items", trigger_str, numOfPendingItems);
		}
		return ServerTalkDecision(false,"No Reason to perform server talk", trigger_str, numOfPendingItems);
	}
	/**
	 * Returns true whenever an input is missing: no list, not cellular, no cell data, a PLMN of 0
	 * or an empty list. It returns false only when a known PLMN is absent from a non-empty list.
	 */
	private boolean GetIsCurrentCellPermitted()
	{
		if(mServerTalkerPermittedPlmns == null || !mConnectionIsCellular)
			return true;
		WfCellItf cell = mCellMgrItf.GetCellData();
		if(cell==null)
			return true;
		int cellPlmn = cell.GetGsmPlmn();
		int length = mServerTalkerPermittedPlmns.size();
		if(cellPlmn==0 || length<=0)
			return true;
		for (int i = 0; i < length; i++)
		{
			if(cellPlmn == mServerTalkerPermittedPlmns.get(i))
				return true;
		}
		return false;
	}
	public void SetServerTalkerLimitsItf(WfServerTalkerLimitsItf in_LimitsItf)
	{
		mLimitsItf = in_LimitsItf;
	}
	/**
	 * Each exit of CanStartServerTalkerConversation passes through here, so each decision leaves a
	 * debug line with its reason, trigger and pending count.
	 */
	private boolean ServerTalkDecision(boolean decision, final String reason, final String trigger_str, final int numOfPendingItems)
	{
		StringBuilder msg = new StringBuilder("Server Talk decision:");
		msg.append(decision);
		msg.append(", reason=");
		msg.append(reason);
		msg.append(", trigger=");
		msg.append(trigger_str);
		msg.append(" [");
		msg.append(numOfPendingItems);
		msg.append(" pending items]");
		WfLog.Debug(mModule, msg);
		return decision;
	}

	private long LocalTime() { return mTimeFactory.LocalTime(); }
	/**
	 * The comparison is strict: with a 5 minute minimum, exactly 300000 ms elapsed is not enough.
	 */
	public boolean MinTimeSinceLastTalkPassed(long now)
	{
		TConnType activeType;

		activeType = mSystemStateMgrItf.GetDeviceActiveConnectionType();
		if(activeType == TConnType.CNT_CELL)
			return now - mLastServerTalkerTimeCell>mMinTimeSinceLastTalkMins * 60 * 1000;
		else
			return now - mLastServerTalkerTimeWifi>mMinTimeSinceLastTalkMins * 60 * 1000;
	}
	/**
	 * True when no position is stored; otherwise true only if the distance from WfEarthUtils
	 * exceeds mMaxDstSinceLastTalkMeters.
	 */
	public boolean LargeDistFromLastReportedLocation(double lat, double lng)
	{
		return mLastServerTalkerLocation == null
				|| WfEarthUtils.DistanceInMeters(lat, lng, mLastServerTalkerLocation.GetLatitude(),mLastServerTalkerLocation.GetLongitude()) > mMaxDstSinceLastTalkMeters;
	}
	/**
	 * Logs only on an actual change, so repeated calls with the same value stay silent.
	 */
	public void SetTalkAlways(boolean is_talk_always)
	{
		if (mTalkAlways != is_talk_always)
		{
			WfLog.Info(mModule, new StringBuilder("Talk always changed to: ").append(is_talk_always));
			mTalkAlways = is_talk_always;
		}
	}
	public void SetInfoAndCacheInitialized(boolean is_initialized)
	{
		mInfoAndCacheInitialized = is_initialized;
	}

	/**
	 * Reads the clock afresh, so it can differ from a decision evaluated moments earlier.
	 */
	public boolean IsServerDelayOn() {
		return (mTimeFactory.LocalTime() - mServerDelayStartTime < mServerDelayDuration);
	}
	public void SetIsForceTalk(boolean isForce)
	{
		mIsForce = isForce;
	}
	public void SetLastForceTalkTriggerTime(long triggerTime)
	{
		mLastForceTalkTriggerTime = triggerTime;
		LogParamSetting("LastForceTalkTriggerTime", triggerTime);
	}
	/**
	 * These setters are the only writers of the max and min intervals and the distance, which hold
	 * 0 until called; a zero minimum, for example, lets the min-time gate pass once any
	 * millisecond has elapsed.
	 */
	public void SetMaxTimeSinceLastTalkCellMins(int maxTime)
	{
		mMaxTimeSinceLastTalkCellMins = maxTime;
		LogParamSetting("MaxTimeSinceLastTalkCellMins", maxTime);
	}
	public void SetMaxTimeSinceLastTalkWifiMins(int maxTime)
	{
		mMaxTimeSinceLastTalkWifiMins = maxTime;
		LogParamSetting("MaxTimeSinceLastTalkWifiMins", maxTime);
	}
	public void SetMaxDstSinceLastTalkMeters(int maxDst)
	{
		mMaxDstSinceLastTalkMeters = maxDst;
		LogParamSetting("MaxDstSinceLastTalkMeters", maxDst);
	}
	public void SetMinTimeSinceLastTalkMins(int minTime)
	{
		mMinTimeSinceLastTalkMins = minTime;
		LogParamSetting("MinTimeSinceLastTalkMins", minTime);

	}
	/**
	 * Reflects the last decision that passed the minimum-time gate; false before any such
	 * decision.
	 */
	public boolean GetWasConnectedToCell()
	{
		return mConnectionIsCellular;
	}
	
	/**
	 * The overloads differ only in the value type, so int, long, double and text parameters share
	 * one log format.
	 */
	private void LogParamSetting(final String msg, int num)
	{
		StringBuilder str =
				new StringBuilder("Set srvr traffic param: ");
		str.append(msg);
		str.append("=");
		str.append(num);
		WfLog.Debug(mModule,str);
	}
	private void LogParamSetting(final String msg, long num)
	{
		StringBuilder str =
				new StringBuilder("Set srvr traffic param: ");
		str.append(msg);
		str.append("=");
		str.append(num);
		WfLog.Debug(mModule,str);
	}
	private void LogParamSetting(final String msg, double num)
	{
		StringBuilder str =
				new StringBuilder("Set srvr traffic param: ");
		str.append(msg);
		str.append("=");
		str.append(num);
		WfLog.Debug(mModule,str);
	}
	private void LogParamSetting(final String msg, final String txt)
	{
		StringBuilder str =
				new StringBuilder("Set srvr traffic param: ");
		str.append(msg);
		str.append("=");
		str.append(txt);
		WfLog.Debug(mModule, str);
	}
	/**
	 * Builds "/wefi/runtime/server_talk/<name>", the form in which config callbacks report
	 * fullPath.
	 */
	private String ServerTalkValFullPath(final String substring)
	{
		String config_path = ServerTalkerConfigPath();
		String fullPath = config_path + "/" + substring;
		return fullPath;
	}
	/**
	 * Parses as a float and widens to double.
	 */
	private double GetDoubleVal(final String configVal) {
		return Float.parseFloat(configVal);
	}
	/**
	 * The loaders run in order, and the first WfException stops the rest, leaving later fields at
	 * their Java defaults of 0 or null.
	 */
	private void LoadConfigValues()
	{
		try
		{
			SetServerDelayFromConf();
			SetSrverDelayTimestampFromConf();
			SetFailureDelayTimestampFromConf();
			SetLastServerTimeCell();
			SetLastServerTimeWifi();
			SetLastServerLocation();
			SetForceTalkMinTime();
			SetPermitedCells();
		} catch (WfException e)
		{
			WfLog.Debug(mModule, "Failed to extract delay values from config file, using 0 as defaults");
		}
	}
	/**
	 * Falls back to WfStringUtils.NullString() when the key is absent; the result is handled by
	 * the string overload below.
	 */
	private void SetPermitedCells()
	{
		String config_path = ServerTalkerConfigPath();
		String variableName = "server_talk_permitted_cells";
		String defaultVal = WfStringUtils.NullString();
		String serverTalkerPermitedCells = mConfig.GetString(config_path, variableName, defaultVal);
		SetPermitedCells(serverTalkerPermitedCells);
	}
	/**
	 * Both null and empty text clear the list, which turns the PLMN restriction off.
	 */
	private void SetPermitedCells(final String serverTalkerPermitedCells)
	{
		if(serverTalkerPermitedCells == null)
		{
			mServerTalkerPermittedPlmns = null;
			return;
		}
		LogParamSetting("serverTalkerPermittedCells", serverTalkerPermitedCells);
		if(serverTalkerPermitedCells.equals(""))
			mServerTalkerPermittedPlmns = null;
		else
			mServerTalkerPermittedPlmns = GetPlmnsList(serverTalkerPermitedCells);
	}
	/**
	 * For "101;x;202" this yields [101, 202]: empty pieces are skipped and "x" is logged as an
	 * error rather than aborting the parse.
	 */
	private ArrayList<Integer> GetPlmnsList(final String serverTalkerPermitedCells)
	{
		ArrayList<Integer> ret = new ArrayList<>();
		ArrayList<String> configParsedString = WfStringUtils.Split(serverTalkerPermitedCells, ";");
		int length = configParsedString.size();
		for (int i = 0; i < length; i++)
		{
			String plmn = configParsedString.get(i);
			if(plmn.equals("")) // if the string starts with ; the first String will be ""
				continue;
			int plmnInt = 0;
			try
			{
				plmnInt = Integer.parseInt(plmn);
				ret.add(plmnInt);
			} catch (NumberFormatException e)
			{
				StringBuilder errStr = new StringBuilder("Given plmn ");
				errStr.append(plmn);
				errStr.append(" is not Integer!!!");
				WfLog.Err(mModule,errStr);
			}
		}
		return ret;
	}
	private void SetForceTalkMinTime()
	{
		int defaultVal = 120;
		String config_path = ServerTalkerConfigPath();
		String variableName = "server_talk_force_talk_min_time_secs";
		mForceTalkMinTimeSecs = mConfig.GetInt32(config_path, variableName, defaultVal);
		LogParamSetting("ForceTalkMinTimeSecs", mForceTalkMinTimeSecs);
	}
	/**
	 * Each coordinate defaults to "0", so absent keys give a stored position of (0,0) rather than
	 * null.
	 */
	private void SetLastServerLocation()
	{
		String defaultVal = "0";
		String config_path = ServerTalkerConfigPath();
		String variableNameLat = "srvr_lat"; String variableNamlng = "srvr_lng";
		String latConfigVal = mConfig.GetString(config_path, variableNameLat, defaultVal);
		String lngConfigVal = mConfig.GetString(config_path, variableNamlng, defaultVal);
		double latNum = GetDoubleVal(latConfigVal);
		double lngNum = GetDoubleVal(lngConfigVal);
		mLastServerTalkerLocation = WfCoordinates.Create(latNum, lngNum);
		LogParamSetting("LastServerTalkerLocation Lng", lngNum);
		LogParamSetting("LastServerTalkerLocation Lat", latNum);
	}
	/**
	 * A default of 0 makes the first decision see a very long elapsed time on Wifi.
	 */
	private void SetLastServerTimeWifi()
	{
		long defaultVal = 0;
		String config_path = ServerTalkerConfigPath();
		String variableName = "srvr_wifi_time";
		mLastServerTalkerTimeWifi = mConfig.GetInt64(config_path, variableName, defaultVal);
		LogParamSetting("LastServerTalkerTimeWifi", mLastServerTalkerTimeWifi);
	}
	private void SetLastServerTimeCell()
	{
		long defaultVal = 0;
		String config_path = ServerTalkerConfigPath();
		String variableName = "srvr_cell_time";
		mLastServerTalkerTimeCell = mConfig.GetInt64(config_path, variableName, defaultVal);
		LogParamSetting("LastServerTalkerTimeCell", mLastServerTalkerTimeCell);
	}
	/**
	 * Duration in milliseconds, compared directly with LocalTime differences.
	 */
	private void SetServerDelayFromConf() throws WfException
	{
		long defaultValue = 0;
		String config_path = ServerTalkerConfigPath();
		String variableName = "delay";
		mServerDelayDuration = mConfig.GetInt64(config_path, variableName, defaultValue);
		LogParamSetting("ServerDelayDuration", mServerDelayDuration);
	}
	private void SetSrverDelayTimestampFromConf() throws WfException
	{
		long defaultValue = 0;
		String config_path = ServerTalkerConfigPath();
		String variableName = "delay_timestamp";
		mServerDelayStartTime = mConfig.GetInt64(config_path, variableName, defaultValue);
		LogParamSetting("ServerDelayStartTime", mServerDelayStartTime);
	}
	private void SetFailureDelayTimestampFromConf() throws WfException
	{
		long defaultValue = 0;
		String config_path = ServerTalkerConfigPath();
		String variableName = "failure_delay_timestamp";
		mFailureDelayStartTime = mConfig.GetInt64(config_path, variableName, defaultValue);
		LogParamSetting("FailureDelayStartTime", mFailureDelayStartTime);
	}
	private String ServerTalkerConfigPath()
	{
		return "/wefi/runtime" + "/" + "server_talk";
	}
	/**
	 * Creation and change are handled the same way, so a newly written key takes effect
	 * immediately.
	 */
	@Override
	public void WfConfig_OnValueCreated(final String fullPath, WfConfigValueItf value)
	{
		HandleConfigValue(fullPath, value);
	}
	@Override
	public void WfConfig_OnValueChanged(final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		HandleConfigValue(fullPath, newValue);
	}
	/**
	 * Removal is ignored, so the last loaded value stays in effect.
	 */
	@Override
	public void WfConfig_OnValueRemoved(final String pathBeforeRemove, WfConfigValueItf valueBeforeRemove){ }
	/**
	 * Rebuilds the same nine paths as Construct and updates only the matching field; other paths
	 * are ignored. Any Throwable, including a failed conversion, becomes a crash report and leaves
	 * the field unchanged.
	 */
	private void HandleConfigValue(final String fullPath, WfConfigValueItf value)
	{
		try {
			String mServerTalkDelayPath = ServerTalkValFullPath("delay");
			String mServerTalkDelayTimeStampPath = ServerTalkValFullPath("delay_timestamp");
			String mServerTalkFailureDelayTimeStampPath = ServerTalkValFullPath("failure_delay_timestamp");
			String mLastServerTalkerWifiTime = ServerTalkValFullPath("srvr_wifi_time");
			String mLastServerTalkerCellTime = ServerTalkValFullPath("srvr_cell_time");
			String mLastServerTalkerLat = ServerTalkValFullPath("srvr_lat");
			String mLastServerTalkerLng = ServerTalkValFullPath("srvr_lng");
			String mServerTalkerForceTalkMinTime = ServerTalkValFullPath("server_talk_force_talk_min_time_secs");
			String mServerTalkerPermittedCells = ServerTalkValFullPath("server_talk_permitted_cells");
			if (fullPath.equals(mServerTalkDelayPath)) {
				mServerDelayDuration = GetLongVal(value);
				LogParamSetting("ServerDelayDuration", mServerDelayDuration);
			} else if (fullPath.equals(mServerTalkDelayTimeStampPath)) {
				mServerDelayStartTime = GetLongVal(value);
				LogParamSetting("ServerDelayStartTime", mServerDelayStartTime);
			} else if (fullPath.equals(mServerTalkFailureDelayTimeStampPath)) {
				mFailureDelayStartTime = GetLongVal(value);
				LogParamSetting("FailureDelayStartTime", mFailureDelayStartTime);
			} else if (fullPath.equals(mLastServerTalkerWifiTime)) {
				mLastServerTalkerTimeWifi = GetLongVal(value);
				LogParamSetting("LastServerTalkerTimeWifi", mLastServerTalkerTimeWifi);
			} else if (fullPath.equals(mLastServerTalkerCellTime)) {
				mLastServerTalkerTimeCell = GetLongVal(value);
				LogParamSetting("LastServerTalkerTimeCell", mLastServerTalkerTimeCell);
			} else if (fullPath.equals(mServerTalkerForceTalkMinTime)) {
				mForceTalkMinTimeSecs = GetIntegerVal(value);
				LogParamSetting("ForceTalkMinTimeSecs", mForceTalkMinTimeSecs);
			} else if (fullPath.equals(mLastServerTalkerLat)) {
				// Changes the existing coordinates object in place, which SetLastServerLocation
				// must have created.
				double latNum = GetDoubleVal(value);
				mLastServerTalkerLocation.SetLatitude(latNum);
				LogParamSetting("LastServerTalkerLocation Lat", latNum);
			} else if (fullPath.equals(mLastServerTalkerLng)) {
				double lngNum = GetDoubleVal(value);
				mLastServerTalkerLocation.SetLongitude(lngNum);
				LogParamSetting("LastServerTalkerLocation Lng", lngNum);
			} else if (fullPath.equals(mServerTalkerPermittedCells)) {
				String configVal = GetStringVal(value);
				SetPermitedCells(configVal);
			}
		}
		catch (Throwable e)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to handle configuration value",
					e, "fullPath = " + fullPath);
		}
	}
	/**
	 * Reads the value as text and parses it the same way as the construction-time load.
	 */
	private double GetDoubleVal(WfConfigValueItf latConfg) throws WfException {
		return Float.parseFloat(latConfg.GetString());
	}
	private long GetLongVal(WfConfigValueItf configVal) throws WfException
	{
		return configVal.GetInt64();
	}
	private int GetIntegerVal(WfConfigValueItf configVal) throws WfException
	{
		return configVal.GetInt32();
	}
	private String GetStringVal(WfConfigValueItf configVal) throws WfException
	{
		return configVal.GetString();
	}


}
