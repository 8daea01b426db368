package com.bratenor.core.net.trfc;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.TrafficLimitExceeded;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.cross.factories.logger.CrossDevException;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TTrafficLimit;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigKeyItf;

public class WfTrafficReductionLimitsAndCounters implements WfServerTalkerLimitsItf {
	// Default values
	// valid only for limits
	private static final int NUMBER_OF_TRL_VALUES = TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt();
	// default packet limit for cell network
	private static final int PACKET_LIMIT_CELL_DEFAULT = 200;
	// default files/db updates limit for cell network
	private static final int CACHE_FILE_LIMIT_CELL_DEFAULT = 10;
	// default packet limit for wifi network
	private static final int PACKET_LIMIT_WIFI_DEFAULT = 200;
	// default files/db updates limit for wifi network
	private static final int CACHE_FILE_LIMIT_WIFI_DEFAULT = 10;
	// valid for limits and counters
	private final static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	
	// Default values (cont)
	// valid only for intervals
	// default: minutes between bw limits on cell (6 hours)
	private static final int BW_INTERVAL_ON_CELL_MINUTES_DEFAULT = 360;
	// default: minutes between bw limits on wifi (6 hours)
	private static final int BW_INTERVAL_ON_WIFI_MINUTES_DEFAULT = 360;
	// default: minutes between bw limits per AP (48 hours)
	private static final int BW_INTERVAL_ON_AP_MINUTES_DEFAULT = 60 * 48;
	// default: minutes between behavior limits on cell
	private static final int BEHAVIOR_INTERVAL_ON_CELL_ID_MINUTES_DEFAULT = 60 * 20 + 13;
	
	
	private static final int SRVR_INTERVAL_MAX_LOCATION_DEFAULT = 100000; // 100 km
	private static final int SRVR_INTERVAL_MAX_TIME_CELL_DEFAULT = 9*60; 
	private static final int SRVR_INTERVAL_MAX_TIME_WIFI_DEFAULT = 6*60; 

	private static final String module = "TrfcRdct";
	private TimeFactoryItf mTimeFactory;
	// Limits are held separate from counters
	// The reason is that they are treated differently: counters are saved to config, 
	// limits are read from an external config.
	private int[] mLimits;
	private int[] mLimitDefaults;

	// Counters are held separate from limits
	private int[] mCounters;
	// day of last reset
	private int mCountersResetDay;
	
	// Intervals (only in-memory, no save to config)
	private int mBwIntervalCell;
	private int mBwIntervalWifi;
	private int mBwIntervalAp;
	private int mBehaviorIntervalCell;

	// Members: Others	
	private WfConfigItf mConfig;

	private BehaviorMgrItf mBehaviorMgr;
	
	private WfServerTalkerLimitsAndCountersItf mSrvrTalkerHolder;

	static public WfTrafficReductionLimitsAndCounters Create(WfConfigItf config, BehaviorMgrItf behaviorMgr,  
			WfServerTalkerLimitsAndCountersItf srvrTalkerHolder) throws WfException{
		WfTrafficReductionLimitsAndCounters inst = new WfTrafficReductionLimitsAndCounters(config, behaviorMgr, srvrTalkerHolder);
		inst.Construct();
		return inst;
	}
	
	private WfTrafficReductionLimitsAndCounters(WfConfigItf config, BehaviorMgrItf behaviorMgr,  
			WfServerTalkerLimitsAndCountersItf srvrTalkerHolder){
		mConfig = config;
		mBehaviorMgr = behaviorMgr;
		mSrvrTalkerHolder = srvrTalkerHolder;
	}		
		
	/**
	 * The order matters: the defaults must be filled before InitLimits reads them as fallbacks,
	 * and the holder gets this object only after limits, counters and intervals are set.
	 * mCountersResetDay is read together with the counters, so the first counter access resets them
	 * only if the saved reset day is earlier than today.
	 */
	private void Construct() throws WfException {
		mTimeFactory = TimeGlobals.GetFactory();
	
		mLimitDefaults = new int[NUMBER_OF_TRL_VALUES]; 
		mLimitDefaults[TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL.FromEnumToInt()] = PACKET_LIMIT_CELL_DEFAULT;
		mLimitDefaults[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_CELL.FromEnumToInt()] = CACHE_FILE_LIMIT_CELL_DEFAULT;
		mLimitDefaults[TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI.FromEnumToInt()] = PACKET_LIMIT_WIFI_DEFAULT;
		mLimitDefaults[TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_WIFI.FromEnumToInt()] = CACHE_FILE_LIMIT_WIFI_DEFAULT;

		mLimits = new int[NUMBER_OF_TRL_VALUES];
		InitLimits();

		mCounters = new int[NUMBER_OF_TRL_VALUES];
		InitCounters();
		
		InitIntervals();
		
		mSrvrTalkerHolder.SetServerTalkerLimitsItf(this);
	}

	private final static String INTERVALS_LOCATION = "/wefi/runtime/traffic_reduction/intervals";
	
	/**
	 * Values missing from config fall back to the built-in defaults. The minimum server-talk time
	 * takes its default from the config defaults object instead of a constant here.
	 */
	private void InitIntervals(){
		
		mBwIntervalCell = mConfig.GetInt32(INTERVALS_LOCATION, "bw_interval_cell", BW_INTERVAL_ON_CELL_MINUTES_DEFAULT);
		mBwIntervalWifi = mConfig.GetInt32(INTERVALS_LOCATION, "bw_interval_wifi", BW_INTERVAL_ON_WIFI_MINUTES_DEFAULT);
		mBwIntervalAp = mConfig.GetInt32(INTERVALS_LOCATION, "bw_interval_ap", BW_INTERVAL_ON_AP_MINUTES_DEFAULT);
		
		mBehaviorIntervalCell = mConfig.GetInt32(INTERVALS_LOCATION, "behavior_limit_cell", BEHAVIOR_INTERVAL_ON_CELL_ID_MINUTES_DEFAULT);
		
		// Init Server-Talker interval from config
		int maxDst = mConfig.GetInt32(INTERVALS_LOCATION, "srvr_interval_max_location", 
				SRVR_INTERVAL_MAX_LOCATION_DEFAULT);
		
		mSrvrTalkerHolder.SetMaxDstSinceLastTalkMeters(maxDst);
		
		int maxTimeCell = mConfig.GetInt32(INTERVALS_LOCATION, "srvr_interval_max_time_cell", 
				SRVR_INTERVAL_MAX_TIME_CELL_DEFAULT);
			
		mSrvrTalkerHolder.SetMaxTimeSinceLastTalkCellMins(maxTimeCell);
		
		int maxTimeWifi = mConfig.GetInt32(INTERVALS_LOCATION, "srvr_interval_max_time_wifi", 
				SRVR_INTERVAL_MAX_TIME_WIFI_DEFAULT);
		
		mSrvrTalkerHolder.SetMaxTimeSinceLastTalkWifiMins(maxTimeWifi);

		int minTime = mConfig.GetInt32(INTERVALS_LOCATION, "srvr_interval_min_time", 
				mConfig.GetDefaults().GetSrvrIntervalMinTime());
		
		mSrvrTalkerHolder.SetMinTimeSinceLastTalkMins(minTime);
		
		WfLog.Debug(module, new StringBuilder("init conf intervals: bw-c=").append(mBwIntervalCell).append(",bw-w=")
				.append(mBwIntervalWifi).append(",bw-ap=").append(mBwIntervalAp).append(",bw-bhv-c=")
				.append(mBehaviorIntervalCell).append(",srvr-max-dst=").append(maxDst)
				.append(",srvr-max-time-c=").append(maxTimeCell).append(",srvr-max-time-w=").append(maxTimeWifi)
				.append(",srvr-min-time=").append(minTime));
	}
	
	private final static String LIMITS_PATH = "/wefi/runtime/traffic_reduction/limits";
	private final static String COUNTERS_PATH = "/wefi/runtime/traffic_reduction/counters";
	
	// read limits from config, falling back to the built-in defaults
	private void InitLimits() throws WfException{
		InitFromConfigValues(LIMITS_PATH, mLimits, mLimitDefaults);
	}

	// read counters from config (no defaults, missing counters start at '0')
	private void InitCounters() throws WfException {
		InitFromConfigValues(COUNTERS_PATH, mCounters, null);
		mCountersResetDay = mConfig.GetInt32(COUNTERS_PATH, "reset_day", 0);
	}
	
	/**
	 * Fills aValues for every limit type. A non-null aDefaults marks the limit case: missing
	 * values take the default and are passed through ValidateLimitValue. A null aDefaults means
	 * counters: missing values become 0 and are not validated. Any WfException discards everything
	 * read so far and refills the whole array with defaults or zeros. The key is always closed in
	 * finally.
	 */
	private void InitFromConfigValues(final String aPath, int[] aValues, int[] aDefaults) throws WfException {
		boolean success = true;
		final String errorPrefix = "init conf: ";
		String errorString = "";
		WfLog.Debug(module, new StringBuilder(errorPrefix).append("path=").append(aPath));

		WfConfigKeyItf key = null;
		try {
			try {
				key = mConfig.CreateByAbsolutePath(aPath);
				key.Open();
				for (int i = 0; i < TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt(); i++) {
					String valueName = WfTrafficReductionConfigStr.TypeIndexToValueName(i);

					int foundValue = aDefaults != null ? aDefaults[i] : 0;
					// if value exists in config, use it.
					Integer valueRead = key.GetInt32(valueName);
					if (valueRead != null) {
						foundValue = valueRead;
					}

					WfLog.Debug(module, new StringBuilder(errorPrefix).append("name=").append(valueName)
							.append(",val=").append(foundValue));
					
					if (aDefaults != null) {
						// validate
						foundValue = ValidateLimitValue(TTrafficReductionLimits.FromIntToEnum(i), foundValue);
					}
					
					aValues[i] = foundValue;
				}
			} catch (WfException x) {
				errorString = x.toString();
				success = false;
			}
		} finally {
			if (key != null) {
				key.Close();
			}
		}

		if (!success) {
			WfLog.Err(module, new StringBuilder("init conf failed:").append(errorString));
			// initialize default values
			WfLog.Err(module, "init default values"); // should not happen if all
													// types of values were
													// initialized
			for (int i = 0; i < TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt(); i++) {
				aValues[i] = 0; // init all valid values to '0'
				if (aDefaults != null) {
					// overwrite default if provided. This is applicable for
					// limits only.
					aValues[i] = aDefaults[i];
				}
			}
		}
	}

	public void SetLimit(TTrafficReductionLimits limitType, int limitValue){
		int index = limitType.FromEnumToInt();
		int valid = 0;
		
		// The validated value is stored under the lock. The log line and NotifyIfLimitExceeded run
		// after the lock is released, and they read the arrays unlocked.
		synchronized(this){
			valid = ValidateLimitValue(limitType, limitValue);
			mLimits[index] = valid;
		}
		
		WfLog.Debug(module, new StringBuilder("SetLimit type=").append(WfTypeStr.TTrafficReductionLimits_(limitType))
				.append(",val=").append(limitValue).append("(entered)/").append(mLimits[index]).append("(used)"));

		// Unlike IncrementCounter, this notifies on every call while counter >= the new limit,
		// including repeated calls with the same value.
		NotifyIfLimitExceeded(limitType);
	}

	/**
	 * Only the wifi packet limit has a floor: 0 or -5 become 1. Every other type is returned
	 * unchanged, so a limit of 0 there makes IsLimitReached true from the start.
	 */
	private int ValidateLimitValue(TTrafficReductionLimits aType, int aLimit){
		if (aType == TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI){
			if (aLimit < 1){ // prevent zero limit on wifi - so that some bw will be consumed before limiting it
				return 1;
			}
		}
		return aLimit;
	}
	
	public int GetLimit(TTrafficReductionLimits limitType){
		int index = limitType.FromEnumToInt();
		return mLimits[index];
	}

	public int GetBwInterval(TTrafficReductionIntervals intervalType){
		int interval = 0;
		switch(intervalType){
			case TRI_BW_INTERVAL_CELL:{
				interval = mBwIntervalCell;
				break;
			}
			case TRI_BW_INTERVAL_WIFI:{
				interval = mBwIntervalWifi;
				break;
			}
			case TRI_BW_INTERVAL_AP:{
				interval = mBwIntervalAp;
				break;
			}
			default:{
				WfLog.Warn(module, new StringBuilder("GetBwInterval: invalid type ")
						.append(WfTypeStr.TTrafficReductionIntervals_(intervalType)));
			}
		}
		return interval;
	}

	private int GetBehaviorInterval(TTrafficReductionLimits aType){
		int interval = 0;
		if (aType == TTrafficReductionLimits.TRL_BEHAVIOR_LIMIT_CELL){
			interval = mBehaviorIntervalCell;
		}
		else{
			WfLog.Warn(module, new StringBuilder("GetBehaviorInterval: invalid type ")
					.append(WfTypeStr.TTrafficReductionLimits_(aType)));
		}
		return interval;
	}
	
	/**
	 * The bw and behavior intervals change only in memory and are lost on restart. The
	 * server-talker values are passed to the holder and are not saved here.
	 */
	public void SetInterval(TTrafficReductionIntervals intervalType, int value){
		WfLog.Debug(module, new StringBuilder("SetInterval: type=").append(WfTypeStr.TTrafficReductionIntervals_(intervalType))
				.append(",val=").append(value));
		switch(intervalType){
			case TRI_BW_INTERVAL_CELL:{
				mBwIntervalCell = value;
				break;
			}
			case TRI_BW_INTERVAL_WIFI:{
				mBwIntervalWifi = value;
				break;
			}
			case TRI_BW_INTERVAL_AP:{
				mBwIntervalAp = value;
				break;
			}
			case TRI_BEHAVIOR_INTERVAL_CELL:{
				mBehaviorIntervalCell = value;
				break;
			}
			case TRI_SRVR_INTERVAL_MAX_LOCATION:{
				mSrvrTalkerHolder.SetMaxDstSinceLastTalkMeters(value);
				break;
			}
			case TRI_SRVR_INTERVAL_MAX_TIME_CELL:{
				mSrvrTalkerHolder.SetMaxTimeSinceLastTalkCellMins(value);
				break;
			}
			case TRI_SRVR_INTERVAL_MAX_TIME_WIFI:{
				mSrvrTalkerHolder.SetMaxTimeSinceLastTalkWifiMins(value);
				break;
			}
			case TRI_SRVR_INTERVAL_MIN_TIME:{
				mSrvrTalkerHolder.SetMinTimeSinceLastTalkMins(value);
				break;
			}
			default:{
				WfLog.Warn(module, new StringBuilder("SetInterval: invalid type ")
						.append(WfTypeStr.TTrafficReductionIntervals_(intervalType)).append(" ignored"));
			}
		}
	}

	// sinceMillis: milliseconds since 1970
	// Returns true if the interval (in minutes) has passed since 'sinceMillis'.
	public boolean HasBwIntervalElapsed(TTrafficReductionIntervals type, long sinceMillis){
		boolean notYet = false;
		
		// Any value of 0 or less is treated as "never happened", so the interval counts as
		// elapsed.
		if (sinceMillis <= 0){
			return true; // no previous time - treat as elapsed
		}
		
		// Elapsed minutes are truncated. For example, 21,599,999 ms is 359 minutes, which is still
		// below a 360-minute interval. A sinceMillis later than now gives a negative value, which
		// never counts as elapsed.
		int elapsedMinutes = (int)((mTimeFactory.GmtTime() -  sinceMillis)/60000);
		// Types that are not bw types map to 0 here, so any non-negative elapsed time counts as
		// elapsed.
		int interval = GetBwInterval(type);
		notYet = elapsedMinutes < interval;
		WfLog.Debug(module, new StringBuilder("BW Interval state: type=").append(WfTypeStr.TTrafficReductionIntervals_(type))
				.append(",elapsed=").append(!notYet).append(" (").append(elapsedMinutes).append("/").append(interval).append(")"));
		return !notYet;
	}

	// sinceMillis: milliseconds since 1970
	// Returns true if the interval (in minutes) has passed since 'sinceMillis'.
	public boolean HasBehaviorIntervalElapsed(TTrafficReductionLimits type, long sinceMillis){
		// Unlike the bw check, this has no guard for sinceMillis <= 0. A value of 0 gives tens of
		// millions of minutes, which still fits in an int and reads as elapsed.
		int elapsedMinutes = (int)((mTimeFactory.GmtTime() -  sinceMillis)/60000);
		int interval = GetBehaviorInterval(type);
		boolean yes = elapsedMinutes >= interval;
		WfLog.Debug(module, new StringBuilder("Behavior interval: type=").append(WfTypeStr.TTrafficReductionLimits_(type))
				.append(",elapsed=").append(yes).append(" (").append(elapsedMinutes).append("/").append(interval).append(")"));
		return yes;
	}
	

	// Returns true if counter>=limit, false if still below limit
	@Override
	public boolean IsLimitReached(TTrafficReductionLimits limitType){
		boolean reached = false;
		synchronized(this){
			// reset counters if new day since last reset 
			ResetCountersIfNewDay();
			
			int index = limitType.FromEnumToInt();
			
			int currCounter = mCounters[index];
			int currLimit = mLimits[index];
			reached = currCounter >= currLimit; 
			WfLog.Debug(module, new StringBuilder("Limit state: type=").append(WfTypeStr.TTrafficReductionLimits_(limitType))
					.append(",reached=").append(reached)
					.append(" (").append(currCounter).append("/").append(currLimit).append(")"));
		}
		return reached;
	}
	
	// The first call after midnight resets all counters to '0', then advances counter by '1'.
	// Next calls only increment counter by '1'.
	// No increments are performed after a limit hit - can be checked with IsLimitReached
	public void IncrementCounter(TTrafficReductionLimits limitType){
		int index = limitType.FromEnumToInt();
		synchronized(this){
			// reset counters if new day since last reset 
			ResetCountersIfNewDay();
			int currCounter = mCounters[index];
			int currLimit = mLimits[index];
			// Counters stop at the limit. Once counter == limit, later calls change nothing and do
			// not notify again until the daily reset. With a limit of 0 or less, nothing is ever
			// counted.
			if (currCounter < currLimit){
				// increment counter
				currCounter++;
				mCounters[index] = currCounter;
				String valName = WfTrafficReductionConfigStr.TypeToValueName(limitType);
				// save to config
				try{
					// Each increment is persisted on its own, so counts survive a restart. A
					// failed save is only logged, and the in-memory value stays incremented.
					mConfig.SetInt32(COUNTERS_PATH, valName, mCounters[index]);
				}
				catch(Exception x){
					WfLog.Warn(module, new StringBuilder("increment: type=").append(WfTypeStr.TTrafficReductionLimits_(limitType))
							.append(",counter not saved. error:").append(x.toString()));
				}
				WfLog.Debug(module, new StringBuilder("increment: type=").append(WfTypeStr.TTrafficReductionLimits_(limitType))
						.append(",counter=").append(mCounters[index]));
				NotifyIfLimitExceeded(limitType);
			}
			// else - do nothing!
		}
	}
	
	private void NotifyIfLimitExceeded(TTrafficReductionLimits aType){
		int index = aType.FromEnumToInt();
		
		int currCounter = mCounters[index];
		int currLimit = mLimits[index];
		// Notifies every time it is called while the counter is at or over the limit. When called
		// from IncrementCounter, that happens only once per day, on the step that reaches the
		// limit.
		if (currCounter >= currLimit){ // equal or exceeded
			long localTime = mTimeFactory.LocalTime();

			// Notify behavior manager about limit.
			TrafficLimitExceeded notif = new TrafficLimitExceeded(localTime, AdaptTrafficLimitType(aType));
			mBehaviorMgr.Notify(notif);
		}
	}

	private TTrafficLimit AdaptTrafficLimitType(TTrafficReductionLimits aType){
		switch(aType){
			case TRL_PACKET_LIMIT_CELL: return TTrafficLimit.TTL_PACKET_CELL;
			case TRL_CACHE_FILE_LIMIT_CELL: return TTrafficLimit.TTL_CACHE_DNLD_CELL;
			case TRL_PACKET_LIMIT_WIFI: return TTrafficLimit.TTL_PACKET_WIFI;
			case TRL_CACHE_FILE_LIMIT_WIFI: return TTrafficLimit.TTL_CACHE_DNLD_WIFI;
		}
		// TRL_BEHAVIOR_LIMIT_CELL and any other unmapped type reach this point. They are logged
		// and reported as TTL_BW_CELL.
		WfLog.Err(module, new StringBuilder("Invalid enum value: ").append(WfTypeStr.TTrafficReductionLimits_(aType)));
		return TTrafficLimit.TTL_BW_CELL;
		
	}
	
	/**
	 * The in-memory counters and reset day are always updated, even if saving to config fails. A
	 * failed save is only logged.
	 */
	private void ResetCounters(){
		synchronized(this){
			for(int i = 0; i < NUMBER_OF_TRL_VALUES; i++){
				mCounters[i] = 0;
				String valName = WfTrafficReductionConfigStr.TypeIndexToValueName(i);
				try{
					// save to config
					mConfig.SetInt32(COUNTERS_PATH, valName, 0);
				}
				catch(WfException x){
					WfLog.Err(module, new StringBuilder("reset counters: ").append(x.toString()));
				}
			}
			mCountersResetDay = LocalTimeDay();
			try{
				// The reset day is stored in the counters path as "reset_day", next to the counter
				// values.
				mConfig.SetInt32(COUNTERS_PATH, "reset_day", mCountersResetDay);
			}
			catch(WfException x){
				WfLog.Err(module, new StringBuilder("Failed to save counters after reset: ").append(x.toString()));
			}
			
			WfLog.Debug(module, new StringBuilder("Counters reset on day ").append(mCountersResetDay));
		}
	}
	
	// Check for new day - on counters access (read and write)
	private void ResetCountersIfNewDay(){
		int thisDay = LocalTimeDay();
		// Only a strictly later day resets the counters. If the clock moves back, the counters
		// keep their values until the day number passes mCountersResetDay again.
		if (thisDay > mCountersResetDay) {
			// last reset is before this day. Reset is required.
			ResetCounters();
		}
	}
	
	// Local time in whole days since 1970
	private int LocalTimeDay(){
		// Integer division floors to whole days on the local-time clock. For example, a local time
		// of 90,000,000 ms gives day 1, because 90,000,000 / 86,400,000 = 1. The day therefore
		// changes at local midnight, not at GMT midnight.
		return (int)(mTimeFactory.LocalTime()/ONE_DAY_MILLIS);
	}
	
	
	// update the last talk as persistent data
    public void SetLastServerTalkerTimeAndLocation(TTrafficReductionLimits trafficReductionLimitsType, long lastServerTalkerTime, WfCoordinates lastServerTalkerLocation){
		String timeKey = WfStringUtils.NullString();
		// Only the two packet limit types have a stored time. Any other type creates a crash
		// report, and the location is still saved.
		switch(trafficReductionLimitsType) {
			case TRL_PACKET_LIMIT_CELL:
				timeKey = "srvr_cell_time";
				break;        		
			case TRL_PACKET_LIMIT_WIFI:
				timeKey = "srvr_wifi_time";
				break;        		
			default: {
				CrossDevException x = new CrossDevException("Unsupported TTrafficReductionLimits");
				String s = "trafficReductionLimitsType = " + trafficReductionLimitsType;
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Unsupported TTrafficReductionLimits", x, s);
				break;
			}
		}
		
		String path = ServerTalkerPath();
		try{
			if (timeKey != null) {
				mConfig.SetInt64(path, timeKey, lastServerTalkerTime);				
			}			

			if (lastServerTalkerLocation != null) {
				// Coordinates are stored as Double.toString text; for example, 32.5 is stored as
				// "32.5".
				String latStr = GetStringVal(lastServerTalkerLocation.GetLatitude());
				mConfig.SetString(path, "srvr_lat", latStr);
				String lngStr = GetStringVal(lastServerTalkerLocation.GetLongitude());
				mConfig.SetString(path, "srvr_lng", lngStr);
			}
		}
        catch(
            Throwable x
        ){
            String s="trafficReductionLimitsType = " + trafficReductionLimitsType + ", lastServerTalkerTime = " + lastServerTalkerTime;
            WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to save last server talk detailes to config", x, s);
        }
	}
    
    
	private String GetStringVal(double val){
		return Double.valueOf(val).toString();
	}
	
	private static String ServerTalkerPath(){
		return "/wefi/runtime" + "/" + "server_talk";
	}
 
}
