/*
 * Accumulates measurements for one latitude/longitude grid cell and writes its fixed part to a
 * binary buffer. The measurements are location accuracy and precise fixes, screen, user-presence
 * and call durations, motion range, custom counters, application events, and one network object
 * per network id. Callers bracket each stay with OnEntry and OnExit, and network, traffic, screen,
 * lock, call and app callbacks update the pixel in between. Network objects live in mNetworks
 * keyed by themselves and are found through a reusable probe key. DecideActiveNetwork re-chooses
 * the active network after each connect or disconnect, and foreground-app and app-sample calls are
 * forwarded only to that network. Serialization advances the shared mOffset cursor through a fixed
 * field order whose size is measured once and cached statically.
 */
package uxt;

import android.util.Log;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.TCallState;
import com.bratenor.behave.ThroughputCalculator;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.WfFileFormat;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.uxt.TAppRecordReason;
import com.bratenor.types.uxt.TUxtConnType;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class WfUxtPixel
{

	/**
	 * Sentinel for mAccuracyAvgDebug meaning no debug override is set, so serialization uses the
	 * average computed from samples.
	 */
	private static final int USE_REAL_VALUE = -99999999;
	
	/**
	 * Byte size of the serialized fixed record, shared by all pixels; 0 means not yet measured,
	 * and SerializationSize fills it on first use.
	 */
	private static int mSerializationSize;

	/**
	 * Accuracy value that OnAccuracyMeters discards as carrying no location. It is also the
	 * starting best accuracy for precise locations, so the first qualifying fix with a smaller
	 * accuracy counts as an improvement.
	 */
	private static final int ACCURACY_NO_LOCATION_VALUE = 3456;
	private int mAccuracyAvgDebug = USE_REAL_VALUE;
	private int mAccuracySamples = 0;
	private long mAccuracyTotal = 0;
	/**
	 * Starts far above any real accuracy so the first sample becomes the best; mAccuracyWorse
	 * starts at -1 for the same reason in the other direction.
	 */
	private int mAccuracyBest  = 2000000000;
	private int mAccuracyWorse = -1;
	/**
	 * Null means the value was not reported; each of these is serialized with a presence flag.
	 */
	private Float mSpeed;
	private Float mBearing;
	private Double mAltitude;
	private long mLocUpdateTime;
	private WfUxtNetwork mActiveNetwork;
	/**
	 * Motion range seen in this pixel; a confidence below zero marks the pair as not yet reported.
	 */
	private byte mMinMotionType;
	private byte mMinMotionTypeConfidence;
	private byte mMaxMotionType;
	private byte mMaxMotionTypeConfidence;
	private byte mNumIncomingCalls;
	private byte mNumOutgoingCalls;
	private byte mNumUnansweredCalls;
	private byte mNumEndedCalls;
	/**
	 * Call durations in milliseconds, converted to seconds only when serialized.
	 */
	private int mSumIncomingDuration;
	private int mSumOutgoingDuration;
	/**
	 * Start time of an open call, 0 when none is open.
	 */
	private long mOutgoingCallStart;
	private long mIncomingCallStart;

	/**
	 * Start of the current screen-on or screen-off period; its length is credited when the state
	 * changes or at exit.
	 */
	private long mScreenStateStart = 0;
	private long mTotalScreenOnMillis = 0;
	private long mTotalScreenOffMillis = 0;
	/**
	 * Non-zero only between OnEntry and OnExit; it is what guards against a double entry or a
	 * double exit.
	 */
	private long mEntryTimestamp = 0;
	private long mDurationMillis = 0;
	private boolean mIsScreenOn = false;
	private boolean mIsScreenUnlocked = false;
	/**
	 * Start of the current period in which the screen is both on and unlocked, 0 when no such
	 * period is open.
	 */
	private long mUserPresentStart = 0;
	private long mTotalUserPresentMillis = 0;
	private byte mNumOfScans = 0;
	private int mBarPressure = 0;

	/**
	 * Five minutes: the minimum gap between precise-location records, unless a fix improves the
	 * best accuracy.
	 */
	private static final long PRECISE_LOCATION_INTERVAL_MS = 300000;
	private long mPreciseLocationLastTimestamp = 0;
	private int  mPreciseLocationBestAccuracy = ACCURACY_NO_LOCATION_VALUE;

	/**
	 * Two-step creation: the constructor sets only the indices, and Construct allocates the
	 * collections, probe keys and throughput calculator.
	 */
	static public WfUxtPixel Create(int latIndex, int lonIndex, byte moveType)
	{
		WfUxtPixel $ = new WfUxtPixel(latIndex, lonIndex);
		$.Construct(moveType);
		return $;
	}

	/**
	 * Builds a copy of the pixel: networks and custom counters are cloned one by one, while events
	 * and precise locations are the same objects added to new lists. Open call start times are not
	 * copied, so the copy has no open call. The active network is not copied but recalculated by
	 * DecideActiveNetwork with zero app ids, so no foreground app is moved between networks.
	 * Returns null for a null source.
	 */
	static public WfUxtPixel Clone(final WfUxtPixel source)
	{
		if (source==null)
			return null;

		// Create already sets both motion types from this value; the min pair is overwritten
		// below.
		WfUxtPixel $ = Create(source.mLatIndex, source.mLonIndex, source.mMaxMotionType);
		CopyCustomCounters(source.mCustomCounters, $.mCustomCounters);
		CopyNetworks(source.mNetworks, $.mNetworks);
		CopyEvents(source.mEvents, $.mEvents);
		CopyPreciseLocations(source.mPreciseLocations, $.mPreciseLocations);

		$.mAccuracyAvgDebug = source.mAccuracyAvgDebug;
		$.mAccuracySamples = source.mAccuracySamples;
		$.mAccuracyTotal = source.mAccuracyTotal;
		$.mAccuracyBest = source.mAccuracyBest;
		$.mAccuracyWorse = source.mAccuracyWorse;

		$.mScreenStateStart = source.mScreenStateStart;
		$.mTotalScreenOnMillis = source.mTotalScreenOnMillis;
		$.mTotalScreenOffMillis = source.mTotalScreenOffMillis;
		$.mEntryTimestamp = source.mEntryTimestamp;
		$.mDurationMillis = source.mDurationMillis;
		$.mIsScreenOn = source.mIsScreenOn;
		$.mIsScreenUnlocked = source.mIsScreenUnlocked;
		$.mUserPresentStart = source.mUserPresentStart;
		$.mTotalUserPresentMillis = source.mTotalUserPresentMillis;
		$.mNumOfScans = source.mNumOfScans;
		$.mSpeed = source.mSpeed;
		$.mBearing = source.mBearing;
		$.mAltitude = source.mAltitude;
		$.mNumEndedCalls = source.mNumEndedCalls;
		$.mNumUnansweredCalls = source.mNumUnansweredCalls;
		$.mNumIncomingCalls = source.mNumIncomingCalls;
		$.mNumOutgoingCalls = source.mNumOutgoingCalls;
		$.mSumIncomingDuration = source.mSumIncomingDuration;
		$.mSumOutgoingDuration = source.mSumOutgoingDuration;
		$.mMinMotionType = source.mMinMotionType;
		$.mMinMotionTypeConfidence = source.mMinMotionTypeConfidence;
		$.mMaxMotionType = source.mMaxMotionType;
		$.mMaxMotionTypeConfidence = source.mMaxMotionTypeConfidence;
		$.mBarPressure = source.mBarPressure;

		$.mCreationTime = source.mCreationTime;
		$.mLocUpdateTime = source.mLocUpdateTime;

		$.mPreciseLocationLastTimestamp = source.mPreciseLocationLastTimestamp;
		$.mPreciseLocationBestAccuracy = source.mPreciseLocationBestAccuracy;

		$.mThroughput.Copy(source.mThroughput);
		// prevNetwork is null here and both app ids are 0, so this call only chooses
		// mActiveNetwork.
		$.DecideActiveNetwork(0, 0, "", 0, "");
		return $;
	}

	/**
	 * Adds the same event references, so source and destination share each element;
	 * CopyPreciseLocations does the same for locations.
	 */
	private static void CopyEvents(final ArrayList<WfUxtEvent> source, ArrayList<WfUxtEvent> dst)
	{
		int len = source.size();
		for (int i = 0; i < len; i++)
		{
			final WfUxtEvent se  = source.get(i);
			dst.add(se);
		}
	}

	private static void CopyPreciseLocations(final ArrayList<WfUxtPreciseLocation> source, ArrayList<WfUxtPreciseLocation> dst)
	{
		int len = source.size();
		for (int i = 0; i < len; i++)
		{
			final WfUxtPreciseLocation se  = source.get(i);
			dst.add(se);
		}
	}

	/**
	 * Each counter is cloned and stored as both key and value, matching the self-keyed map layout.
	 */
	private static void CopyCustomCounters(final Map<WfUxtCustomCounter, WfUxtCustomCounter> source, Map<WfUxtCustomCounter, WfUxtCustomCounter> dst)
	{
		for ( WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter> itr =
				  new WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter>(source);
				  itr.hasNext();  )
		{
			WfHashMapIterator.Entry<WfUxtCustomCounter, WfUxtCustomCounter> entry = itr.next();
			final WfUxtCustomCounter source_counter = entry.getKey();
			WfUxtCustomCounter dst_counter = WfUxtCustomCounter.Clone(source_counter);
			dst.put(dst_counter, dst_counter);

		}
	}

	/**
	 * Same as CopyCustomCounters: each network is cloned and stored under itself.
	 */
	private static void CopyNetworks(final Map<WfUxtNetwork, WfUxtNetwork> source, Map<WfUxtNetwork, WfUxtNetwork> dst)
	{
		for ( WfHashMapIterator<WfUxtNetwork, WfUxtNetwork> itr =
				  new WfHashMapIterator<WfUxtNetwork, WfUxtNetwork>(source);
				  itr.hasNext();  )
		{
			WfHashMapIterator.Entry<WfUxtNetwork, WfUxtNetwork> entry = itr.next();
			WfUxtNetwork sourceNet = entry.getKey();
			WfUxtNetwork dstNet = WfUxtNetwork.Clone(sourceNet);
			dst.put(dstNet, dstNet);

		}
	}

	private static final String module =  "UXT";

	private int mLatIndex;
	private int mLonIndex;

	/**
	 * Self-keyed maps: key and value are the same instance, so a lookup with a probe returns the
	 * stored object.
	 */
	private Map<WfUxtCustomCounter, WfUxtCustomCounter> mCustomCounters;
	private Map<WfUxtNetwork, WfUxtNetwork> mNetworks;
	/**
	 * Reusable probe objects; their ids are overwritten before each lookup in GetOrCreateCounter
	 * and GetNetwork.
	 */
	private WfUxtCustomCounter mCustomCounterKey;
	private WfUxtNetwork mNetworkKey;
	private ArrayList<WfUxtEvent> mEvents;
	private ArrayList<WfUxtPreciseLocation> mPreciseLocations;

	private WfUxtPixel(int latIndex, int lonIndex)
	{
		mLatIndex = latIndex;
		mLonIndex = lonIndex;
	}

	/**
	 * Both motion confidences start at -2 so the first OnMotionTypeChanged replaces the initial
	 * motion type.
	 */
	private void Construct(byte moveType)
	{
		mCustomCounters = BaseUtilExt.createMap();

		mNetworks = BaseUtilExt.createMap();
		
		mThroughput = ThroughputCalculator.Create("UxtPixel");
		mCustomCounterKey = WfUxtCustomCounter.Create("", "", 0);
		// Probe key created with empty values; only its id is changed later, through SetId.
		mNetworkKey = WfUxtNetwork.Create(
				TConnType.CNT_NONE,
				(byte)0,
				(byte) 0, (int) 0, (int) 0, 0,(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0);

		mEvents = new ArrayList<WfUxtEvent>();
		mMinMotionType = moveType;
		mMinMotionTypeConfidence = -2;

		mMaxMotionType = moveType;
		mMaxMotionTypeConfidence = -2;

		mCreationTime = Now();

		mPreciseLocations = new ArrayList<WfUxtPreciseLocation>();

		if (WfLog.mLevel > 3)
			WfLog.Debug(module, PixelLog("Constructed"));
	}

	/**
	 * Hash from both indices only; for lat 3 and lon 5 it gives 31*(31*1+3)+5 = 1059. Equal pixels
	 * are those with the same indices.
	 */
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + mLatIndex;
		result = prime * result + mLonIndex;
		return result;
	}

	public boolean equals(Object o)
	{
		WfUxtPixel pixel = (WfUxtPixel) o;
		if (mLatIndex != pixel.mLatIndex)
			return false;
		if (mLonIndex != pixel.mLonIndex)
			return false;
		return true;

	}

	/**
	 * Changing the indices changes hashCode, so a pixel stored in a hashed collection must not be
	 * re-indexed while it is there.
	 */
	public void SetIndices(int latIndex, int lonIndex)
	{
		mLatIndex = latIndex;
		mLonIndex = lonIndex;
	}

	public int GetLatIndex()
	{
		return mLatIndex;
	}

	public int GetLonIndex()
	{
		return mLonIndex;
	}

	/**
	 * Folds one accuracy sample into count, total, best and worst, and the no-location value is
	 * dropped before any of them change. For samples 10 and 30, total is 40, average 20, best 10
	 * and worst 30.
	 */
	public void OnAccuracyMeters(int accuracyMeters)
	{

		if (accuracyMeters == ACCURACY_NO_LOCATION_VALUE)
		{
			if (WfLog.mLevel > 3)
				WfLog.Debug(module, PixelLog(new StringBuilder("OnAccuracyMeters got no location accuracy -  ignore ")));
			return;
		}

		mAccuracySamples++;
		mAccuracyTotal += accuracyMeters;
		if (accuracyMeters < mAccuracyBest)
			mAccuracyBest = accuracyMeters;
		if (accuracyMeters > mAccuracyWorse)
			mAccuracyWorse = accuracyMeters;

		if (WfLog.mLevel > 4)
			WfLog.Noise(module,
			PixelLog(new StringBuilder("accuracy " + accuracyMeters
			+ ", avg:" + GetAccuracyAverage()
			+ "=" + mAccuracyTotal + "/" + mAccuracySamples
			+ ", best:" + mAccuracyBest
			+ ", worse:" + mAccuracyWorse)));
	}

	public boolean hasSpeed(){
		return mSpeed != null;
	}

	/**
	 * The flag, not the value, decides presence: with hasSpeed false the speed is cleared whatever
	 * the argument. Bearing and altitude follow the same rule.
	 */
	public void SetSpeed(boolean hasSpeed, Float speed) {
		if (hasSpeed)
			mSpeed = speed;
		else
			mSpeed = null;
	}

	public boolean hasBearing(){
		return mBearing != null;
	}

	public void SetBearing(boolean hasBearing, float bearing) {
		if (hasBearing)
			mBearing = bearing;
		else
			mBearing = null;
		
	}

	public boolean hasAltitude(){
		return mAltitude != null;
	}

	public void SetAltitude(boolean hasAltitude, Double altitude) {
		if (hasAltitude)
			mAltitude = altitude;
		else
			mAltitude = null;
		
		
	}

	public void SetLocationUpdateTime(long time){
		mLocUpdateTime = time;
	}
	public long GetLocationUpdateTime(){
		return mLocUpdateTime;
	}
	public int GetAccuracyBest()
	{
		return mAccuracyBest;
	}

	public int GetAccuracyWorse()
	{
		return mAccuracyWorse;
	}

	/**
	 * Integer average of the samples, truncated, so 10 and 15 give 12. With no samples it returns
	 * mAccuracyAvgDebug, which is USE_REAL_VALUE unless a debug value was set.
	 */
	public int GetAccuracyAverage()
	{
		if (mAccuracySamples == 0)
			return (int)mAccuracyAvgDebug;

		return (int) (mAccuracyTotal / mAccuracySamples);
	}

	/**
	 * Finds or creates the network for the layer-two id and marks it connected. It then re-chooses
	 * the active network, which may move the given foreground apps to it.
	 */
	public void OnNetworkConnected(
			long timestamp,
			final WfUxtLayerTwo layerTwo,
			int foregroundAppHashId,
			boolean updateSuccConn,
			final String foregroundAppName,
			int apiAppIdHash,
			final String apiAppName, TAppRecordReason reason, boolean isAppsSessionsEnabled)
	{
		WfUxtNetwork nob = GetNetworkObjectForCurrentHour(layerTwo);
		nob.OnConnected(timestamp, updateSuccConn, reason, isAppsSessionsEnabled);
		DecideActiveNetwork(timestamp, foregroundAppHashId, foregroundAppName, apiAppIdHash, apiAppName);
		WfLog.Debug(module, PixelLog(new StringBuilder("net connected " + nob.toString())));
	}

	/**
	 * Same flow as OnNetworkConnected: the network is found or created, marked disconnected, and
	 * the active network re-chosen.
	 */
	public void OnNetworkDisconnected(
			long timestamp,
			final WfUxtLayerTwo layerTwo,
			int foregroundAppHashId,
			final String foregroundAppName,
			int apiAppIdHash,
			final String apiAppName, TAppRecordReason reason)
	{
		WfUxtNetwork nob = GetNetworkObjectForCurrentHour(layerTwo);
		nob.OnDisconnected(timestamp, reason);
		DecideActiveNetwork(timestamp, foregroundAppHashId, foregroundAppName, apiAppIdHash, apiAppName);
		WfLog.Debug(module,PixelLog(new StringBuilder("net disconnected " + nob.toString())));
	}

	
	// Picks the connected network with the highest priority (WiFi, then cellular) as the active one
	// and moves the foreground apps from the previous active network to it.
	private void DecideActiveNetwork(long timestamp,
									 int foregroundAppHashId,
									 final String foregroundAppName,
										int apiAppIdHash,
										final String apiAppName)
	{
		// The previous active network is kept so foreground apps can be moved away from it after
		// the new choice.
		WfUxtNetwork prevNetwork = mActiveNetwork;
		mActiveNetwork = null;
		// Later entries replace the choice when ComesBeforeActive allows, so with several
		// connected WiFi networks the last one in map iteration order wins.
		for ( WfHashMapIterator<WfUxtNetwork, WfUxtNetwork> itr =
				  new WfHashMapIterator<WfUxtNetwork, WfUxtNetwork>(mNetworks);
				  itr.hasNext();  )
		{
			WfHashMapIterator.Entry<WfUxtNetwork, WfUxtNetwork> entry = itr.next();
			WfUxtNetwork network = entry.getKey();
			if (network.IsConnected() && ComesBeforeActive(network))
				mActiveNetwork = network;
		}

		WfLog.Noise(module,
				"DecideActiveNetwork: " +
						"activeNetworkNull=" + (mActiveNetwork == null) +
						", prevNetworkNull=" + (prevNetwork == null));

		// An app id of 0 means no app. For a non-zero id, the app is moved when the active network
		// changed, sent to background when none remains, or brought to foreground when there was
		// none before.
		if (foregroundAppHashId != 0)
		{
			if (prevNetwork != null && mActiveNetwork != null)
			{
				if (!prevNetwork.equals(mActiveNetwork))
				{
					prevNetwork.OnSentToBackground(timestamp, foregroundAppHashId, foregroundAppName);
					mActiveNetwork.OnBroughtToForeground(
							timestamp,
							foregroundAppHashId,
							foregroundAppName, false);
				}
			}else
			if (prevNetwork != null)
			{
				// means no active network to pass to
				prevNetwork.OnSentToBackground(timestamp, foregroundAppHashId, foregroundAppName);
			}
			else if (mActiveNetwork != null)
			{
					mActiveNetwork.OnBroughtToForeground(timestamp, foregroundAppHashId, foregroundAppName, false);
			}
		}

		// Same hand-over rules as above, applied to the API foreground app.
		if (apiAppIdHash != 0)
		{
			if (prevNetwork != null && mActiveNetwork != null)
			{
				if (!prevNetwork.equals(mActiveNetwork))
				{
					prevNetwork.OnSentToBackgroundApi(timestamp, apiAppIdHash, apiAppName);
					mActiveNetwork.OnBroughtToForegroundApi(
							timestamp,
							apiAppIdHash,
							apiAppName, false);

				}
			}else
			if (prevNetwork != null)
			{
				// means no active network to pass to
				prevNetwork.OnSentToBackgroundApi(timestamp, apiAppIdHash, apiAppName);
			}
			else if (mActiveNetwork != null)
			{
					mActiveNetwork.OnBroughtToForegroundApi(timestamp, apiAppIdHash, apiAppName, false);
			}
		}

	}

	/**
	 * WiFi always wins, even over an earlier WiFi; cellular wins unless the current choice is
	 * WiFi; none never wins. With connected cell then WiFi in iteration order, cell is chosen
	 * first and WiFi replaces it; with WiFi then cell, cell is rejected.
	 */
	private boolean ComesBeforeActive(final WfUxtNetwork netob)
	{
		TConnType connType = netob.GetConnType();
		TConnType activeConnType = TConnType.CNT_NONE;
		if (mActiveNetwork!=null)
			activeConnType = mActiveNetwork.GetConnType();

		switch(connType)
		{
			case CNT_NONE:
				return false;
			case CNT_WIFI:
				return true;
			case CNT_CELL:
				if (activeConnType == TConnType.CNT_WIFI)
					return false;
				return true;
			default:
				// Any other connection type produces a developer crash report and is never chosen.
				CreateUnknownPriorityCrashReport(connType);
				return false;
		}
	}

	private static void CreateUnknownPriorityCrashReport(TConnType connType)
	{
		// The exception is thrown and caught so the crash report receives an exception object with
		// a stack trace.
		try
		{
			throw new WfException("Bad connection type");
		}
		catch (Throwable ex)
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,
					"Connection type is unknown for UXT prioritization", ex, "connType=" + connType);
		}
	}

	private ThroughputCalculator mThroughput;

	/**
	 * Traffic totals feed both the pixel-wide throughput calculator and the current network, each
	 * compared with the previous sample held in the layer-two record.
	 */
	public void OnTraffic(final WfUxtLayerTwo layerTwo, long timestamp, long totalRx, long totalTx)
	{
		mThroughput.SetThroughput(timestamp, totalRx, totalTx, 
			layerTwo.mTrafficTimestamp,
			(long)layerTwo.mLastRx, (long) layerTwo.mLastTx);

		WfUxtNetwork networkObject = GetNetworkObjectForCurrentHour(layerTwo);
		networkObject.OnTraffic(timestamp, totalRx, totalTx,
			 layerTwo.mTrafficTimestamp,
			(long)layerTwo.mLastRx, (long)layerTwo.mLastTx);
	}

	/**
	 * Updates only networks already in this pixel; an unknown id is logged and ignored, as in the
	 * link speed, Ecio and Ber handlers below.
	 */
	public void OnRssiChange(byte rssi, WfUxtNetId netid)
	{
		WfUxtNetwork netob = GetNetwork(netid);

		if (netob!=null)
		{
			WfLog.Debug(module, PixelLog(new StringBuilder("OnRssiChange: Rssi = "
				+ rssi+", mMaxSignal="+ netob.getMaxSignal() + ", mCurrLinkSpeed=" + netob.getCurrLinkSpeed()
				+ ", mEcioOfMaxSignal="+ netob.getEcioOfMaxSignal() + ", mBerOfMaxSignal=" + netob.getBerOfMaxSignal()  )));
			netob.UpdateRssi(rssi);
		}
		else
		{
			WfLog.Warn(module,"Got RSSI change on a network that was not reported as connected: " + netid.toString());
		}
	}

	public void OnLinkSpeedChange(int linkSpeed, WfUxtNetId netid)
	{
		WfUxtNetwork netob = GetNetwork(netid);
		if (netob!=null)
		{
			netob.UpdateLinkSpeed(linkSpeed);
			WfLog.Debug(module,PixelLog(new StringBuilder("OnLinkSpeedChange: linkSpeed="+ linkSpeed + ", getCurrLinkSpeed=" + netob.getCurrLinkSpeed()
				+ ", getLinkSpeedOfMaxSignal=" + netob.getLinkSpeedOfMaxSignal() + ", getMinLinkSpeed=" + netob.getMinLinkSpeed()  )));

		}
		else
		{
			WfLog.Warn(module, "Got LinkSpeed change on a network that was not reported as connected: " + netid.toString());
		}
	}

	public void OnEcioChange(int ecio, WfUxtNetId netid)
	{
		WfUxtNetwork netob = GetNetwork(netid);
		if (netob!=null)
		{
			netob.UpdateEcio(ecio);
			WfLog.Debug(module,PixelLog(new StringBuilder("OnEcioChange: ecio="+ ecio + ", getCurrEcio=" + netob.getCurrEcio()
				+ ", getMinEcio=" + netob.getMinEcio() + ", getEcioOfMaxSignal=" + netob.getEcioOfMaxSignal()  )));

		}
		else
		{
			WfLog.Warn(module, "Got Ecio change on a network that was not reported as connected: " + netid.toString());
		}
	}

	public void OnBerChange(int ber, WfUxtNetId netid)
	{
		WfUxtNetwork netob = GetNetwork(netid);
		if (netob!=null)
		{
			netob.UpdateBer(ber);
			WfLog.Debug(module,PixelLog(new StringBuilder("OnBerChange: ber="+ ber + ", getCurrBer=" + netob.getCurrBer()
				+ ", getMaxBer=" + netob.getMaxBer() + ", getBerOfMaxSignal=" + netob.getBerOfMaxSignal() )));

		}
		else
		{
			WfLog.Warn(module, "Got Ber change on a network that was not reported as connected: " + netid.toString());
		}

	}

	/**
	 * Gets or creates the counter for the key and name pair, applies the operation and returns the
	 * resulting value. An unsupported operation is logged, and the value is returned unchanged.
	 */
	public long OnCustomCounterOperation(final String apiKey,
									 final String counterName,
									 TCounterOperation operation,
								long operationValue)
	{
		WfUxtCustomCounter ccob = GetOrCreateCounter(apiKey, counterName);

		switch(operation)
		{
			case CCO_INCREASE:
				ccob.Add(operationValue);
				break;
			case CCO_DECREASE:
				ccob.Subtruct(operationValue);
				break;
			case CCO_SET:
				ccob.Set(operationValue);
				break;
			default:
				WfLog.Err(module, "Unsupported counter operation: " + operation);
				break;
		}
		return ccob.GetValue();
	}

	/**
	 * Samples are recorded only on the active network; with none they are only logged.
	 */
	public void OnAppSample(
			int appHashId,
			long currTimestamp,
			long currRx,
			long currTx,
			long prevTimestamp,
			long prevRx,
			long prevTx,
			final String appName)
	{
		WfLog.Noise(module, AppSampleLog(appHashId, currTimestamp, currRx, currTx, prevTimestamp, prevRx, prevTx));
		if (mActiveNetwork!=null)
			mActiveNetwork.OnAppSample(appHashId, currTimestamp, currRx, currTx, prevTimestamp, prevRx, prevTx, appName);
	}

	public void AddTrafficToAppSessionIfCurrent(ApplicationTraffic appTraffic, long timestamp)
	{
		if (mActiveNetwork!=null)
			mActiveNetwork.AddTrafficToAppSessionIfCurrent(appTraffic, timestamp);
	}

	private String AppSampleLog(int appHashId,
										   long currTimestamp,
										   long currRx,
										   long currTx,
										   long prevTimestamp,
										   long prevRx,
										   long prevTx)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("AppSample:");
		sb.append(" appHashId="+appHashId);
		sb.append(",curr="+currTimestamp+"/"+currRx+"/"+currTx);
		sb.append(",prev="+prevTimestamp+"/"+prevRx+"/"+prevTx);
		sb.append(",active="+(mActiveNetwork==null ? "Null" : mActiveNetwork.toString()));

		return sb.toString();
	}

	/**
	 * Checks the room left after offset against the cached record size, then writes and returns
	 * the number of bytes written. The cached size is measured with all nullable fields present,
	 * so a record with absent ones is shorter than the check requires.
	 */
	public int SerializeNonDynamicData(byte[] buf, int offset, int bufsize) throws IOException
	{
		SerializationSize();
		int requiredSize = mSerializationSize;
		if (bufsize - offset <requiredSize)
			throw new IOException(getClass().getSimpleName()+ ": Serialization buffer is too small");

		return SerializeWithoutCheckingSize(buf, offset, bufsize);
	}

	/**
	 * Opens a stay in this pixel: clears the active network, starts screen, presence and call
	 * periods at the current GMT time, and records the barometric pressure. The thetime argument
	 * is passed only to the foreground-app calls.
	 */
	public void OnEntry(
			long thetime, TScreenState screenState,
			TScreenLock screenLock,
			boolean hasForegroundApp,
			int currentForegroundAppHashId,
			TCallState theCallState,
			int barPressure,
			final String foregroundAppName,
			boolean hasApiForegroundApp,
			int currentApiForegroundAppHashId,
			final String apiForegroundAppName)
	{
		WfLog.Noise(module, PixelLog(new StringBuilder(" entry" + " " + screenState + "," + screenLock 
				+ ",hasFore=" + hasForegroundApp + ",fore=" + currentForegroundAppHashId + ", " + theCallState 
				+ ",pres=" + barPressure + ",foreApp=" + foregroundAppName					
				+ ",hasApiFore=" + hasApiForegroundApp+ ",apiFore=" + currentApiForegroundAppHashId 
				+ ",apiForeApp=" + apiForegroundAppName
				)));

		// A second entry without an exit is reported and ignored, leaving the first entry time in
		// place.
		if (mEntryTimestamp>0)
		{
			IllegalStateException ise = new IllegalStateException("WfUxtPixel.OnEntry called twice");
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "WfUxtPixel.OnEntry called twice", ise, "");
			return;
		}

		mActiveNetwork = null;

		long now = Now();
		mEntryTimestamp = now;

		mScreenStateStart = now;
		mIsScreenOn = screenState == TScreenState.SST_SCREEN_ON;

		mIsScreenUnlocked = screenLock == TScreenLock.SLK_SCREEN_UNLOCKED;

		// Presence starts only when the screen is both on and unlocked.
		if (mIsScreenOn && mIsScreenUnlocked)
			mUserPresentStart = now;

		if (hasForegroundApp)
			OnBroughtToForeground(thetime, currentForegroundAppHashId, foregroundAppName, false);
		if (hasApiForegroundApp)
			OnBroughtToForegroundApi(thetime, currentApiForegroundAppHashId, apiForegroundAppName, false);

		// A call already running at entry starts its duration clock here.
		if (theCallState == TCallState.CST_INCOMING_CALL)
			mIncomingCallStart = now;
		else if(theCallState == TCallState.CST_OUTGOING_CALL)
			mOutgoingCallStart = now;

		mBarPressure = barPressure;
	}


	/**
	 * Closes a stay: adds its length to mDurationMillis and closes the screen, presence and call
	 * periods at one common time. It then sends foreground apps to background and clears the
	 * active network. Entry at 1000 and exit at 4000 add 3000 ms.
	 */
	public void OnExit(long timestamp,
					   boolean hasForegroundApp, int currentForegroundAppHashId, final String foregroundApp,
					   boolean hasApiForegroundApp, int currentApiForegroundAppHashId, final String apiForegroundApp)
	{
		// An exit without a matching entry is reported and ignored.
		if (mEntryTimestamp<=0)
		{
			IllegalStateException ise = new IllegalStateException("WfUxtPixel.OnExit called twice");
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "WfUxtPixel.OnExit called twice", ise, "");
			return;
		}

		long now = Now();
		mDurationMillis += ( now - mEntryTimestamp);
		// Resetting to 0 allows the next OnEntry.
		mEntryTimestamp = 0;

		// All three periods are closed with the same now, so their totals line up with the stay
		// duration.
		ConcludeScreenStateDuration(now);

		ConcludeUserPresentDuration(now);

		ConcludeCallStateDuration(now);

		if (hasForegroundApp)
			OnSentToBackground(timestamp, currentForegroundAppHashId, foregroundApp);
		if (hasApiForegroundApp)
			OnSentToBackgroundApi(timestamp, currentApiForegroundAppHashId, apiForegroundApp);

		// Cleared after the background calls, which need the active network to forward to.
		mActiveNetwork = null;

		WfLog.Noise(module, PixelLog(new StringBuilder("exit" +
			", on=" + mTotalScreenOnMillis + ", off=" + mTotalScreenOffMillis +", present=" + mTotalUserPresentMillis
				+ ", hasForegroundApp=" +hasForegroundApp
				+ ", hasApiForegroundApp=" +hasApiForegroundApp)));

	}
	
	
 /**
  * Credits the open period to the bucket of the current screen state and resets its start.
  */
 private void ConcludeScreenStateDuration(long now)
{
	// close the current screen state period
	long currScreenStateDurationMillis = now - mScreenStateStart;
	if (mIsScreenOn)
		mTotalScreenOnMillis += currScreenStateDurationMillis;
	else
		mTotalScreenOffMillis += currScreenStateDurationMillis;
	mScreenStateStart = 0;
}
 private void ConcludeUserPresentDuration(long now)
{
	// Credited only when a presence period is open; with a start of 0 the difference is computed
	// but not added.
	long durationMillis = now - mUserPresentStart;
	if (mUserPresentStart > 0)
	{
		mTotalUserPresentMillis += durationMillis;
		mUserPresentStart = 0;
	}
}
/**
 * An open outgoing call takes precedence, so if both starts are set only the outgoing duration is
 * added. The long difference is narrowed to int by the compound assignment.
 */
private void ConcludeCallStateDuration(long now)
{
	if(mOutgoingCallStart > 0)
	{
		mSumOutgoingDuration += now - mOutgoingCallStart;
	}
	else if(mIncomingCallStart > 0)
	{
		mSumIncomingDuration += now - mIncomingCallStart;
	}
	WfLog.Debug(module, PixelLog(new StringBuilder("ConcludeCallStateDuration:"
			+ " incoSum=" +(mSumIncomingDuration/1000)
			+ ", outSum=" + (mSumOutgoingDuration/1000)
			+ ", incoNum=" + mNumIncomingCalls
			+ ", outNum=" + mNumOutgoingCalls
			+ ", unAnswered=" + mNumUnansweredCalls)));
	// Both starts are cleared so a later conclusion adds nothing twice.
	mIncomingCallStart = 0;
	mOutgoingCallStart = 0;
}

 /**
  * The state is updated first, and the period just ended is credited to the opposite state:
  * switching on at 5000 after turning off at 0 adds 5000 ms to off time. Presence starts on
  * switch-on and ends on switch-off, but only while unlocked.
  */
 public void OnScreenState(TScreenState screenState)
{
	long now = Now();

	mIsScreenOn = screenState == TScreenState.SST_SCREEN_ON;

	long durationMillis = now - mScreenStateStart;

	if (mIsScreenOn)
	{
		mTotalScreenOffMillis += durationMillis;
		if (mIsScreenUnlocked)
			mUserPresentStart = now;
	}
	else
	{
		mTotalScreenOnMillis += durationMillis;
		if (mIsScreenUnlocked)
		{
			durationMillis = now - mUserPresentStart;
			mTotalUserPresentMillis+= durationMillis;
			mUserPresentStart = 0;
		}
	}

	mScreenStateStart = now;

	WfLog.Noise(module, PixelLog(new StringBuilder("screen state" + " " + screenState +
			", on=" + mTotalScreenOnMillis + ", off=" + mTotalScreenOffMillis	+ ", present=" + mTotalUserPresentMillis)));

}

 /**
  * Unlocking while the screen is on opens a presence period, and locking while on closes it. With
  * the screen off, only the lock flag changes.
  */
 public void OnScreenLock(TScreenLock screenLock) {
	long now = Now();

	mIsScreenUnlocked = screenLock == TScreenLock.SLK_SCREEN_UNLOCKED;

	long durationMillis;

	if (mIsScreenUnlocked)
	{
		if (mIsScreenOn)
			mUserPresentStart = now;
	}
	else if (mIsScreenOn)
	{
		durationMillis = now - mUserPresentStart;
		mTotalUserPresentMillis += durationMillis;
		mUserPresentStart = 0;
	}

	WfLog.Noise(module, PixelLog(new StringBuilder("screen lock" + " " + screenLock
			+ ", present=" + mTotalUserPresentMillis)));

}
	
	/**
	 * Forwarded only to the active network; without one the call is only logged. The same holds
	 * for the API and background variants below.
	 */
	public void OnBroughtToForeground(long timestamp,
									  int appIdHash,
									  final String appName,
									  boolean switchedApp)
	{
		WfLog.Debug(module, PixelLog(new StringBuilder("OnBroughtToForeground: appIdHash="
			+ appIdHash + ", appName=" 
				+ appName + ", timestamp=" + timestamp
			+ ", activeNetwork=" + (mActiveNetwork!=null? mActiveNetwork.toString() : "null") )));
		if (mActiveNetwork!=null)
		{
			mActiveNetwork.OnBroughtToForeground(timestamp, appIdHash, appName, switchedApp);
		}
	}


	public void OnBroughtToForegroundApi(long timestamp,
									  int appIdHash,
									  final String appName,
									  boolean switchedApp)
	{
		WfLog.Debug(module, PixelLog(new StringBuilder("OnBroughtToForegroundApi: appIdHash="
			+ appIdHash + ", appName=" 
				+ appName + ", timestamp=" + timestamp
			+ ", activeNetwork=" + (mActiveNetwork!=null? mActiveNetwork.toString() : "null") )));

		if (mActiveNetwork!=null)
		{
			mActiveNetwork.OnBroughtToForegroundApi(timestamp, appIdHash, appName, switchedApp);
		}
	}

	/**
	 * Both app record methods act only on the active network; CreateNewAppRecord always passes
	 * true for the fourth argument of the network call.
	 */
	public void EndCurrentAppRecord(long timestamp, TAppRecordReason reason)
	{
		if (mActiveNetwork != null)
		{
			mActiveNetwork.EndCurrentAppRecord(timestamp,  reason);
		}
	}

	public void CreateNewAppRecord(long timestamp, final String appName, TAppRecordReason reason,
								   boolean isValidAppName, boolean appsSessionsEnabled, final String trigger)
	{
		if (mActiveNetwork != null)
		{
			mActiveNetwork.CreateNewAppRecord(appName, timestamp, reason, true, isValidAppName, appsSessionsEnabled, trigger);
		}
	}

	public void OnSentToBackground(long timestamp,
								   int appIdHash,
								   final String appName)
	{
		WfLog.Debug(module,PixelLog(new StringBuilder("OnSentToBackground: appIdHash=" + appIdHash
			+ ", appName=" + appName
			+ ", timestamp=" + timestamp
			+ ", activeNetwork=" + (mActiveNetwork!=null? mActiveNetwork.toString() : "null") )));

		if (mActiveNetwork != null)
		{
			mActiveNetwork.OnSentToBackground(timestamp, appIdHash, appName);
		}
	}

	public void OnSentToBackgroundApi(long timestamp,
								   int appIdHash,
								   final String appName)
	{
		WfLog.Debug(module,PixelLog(new StringBuilder("OnSentToBackgroundApi: appIdHash=" + appIdHash
			+ ", appName=" + appName
			+ ", timestamp=" + timestamp
			+ ", activeNetwork=" + (mActiveNetwork!=null? mActiveNetwork.toString() : "null") )));

		if (mActiveNetwork != null)
		{
			mActiveNetwork.OnSentToBackgroundApi(timestamp, appIdHash, appName);
		}
	}



	/**
	 * The network is notified only if one is active, but the install event is always added to this
	 * pixel's events. Uninstall and upgrade follow the same pattern.
	 */
	public void OnAppInstalled(int appIdHash, final String appName, final String appVersion, long eventTime)
	{
		if (mActiveNetwork!=null)	
		{
			mActiveNetwork.OnAppInstalled(appIdHash, appName);
		}
		AddApplicationEvent(TUxtEventId.APPLICATION_INSTALL, eventTime, appName, appVersion);
	}
	public void OnAppUninstalled(int appIdHash, final String appName, final String appVersion, long eventTime)
	{
		if (mActiveNetwork!=null) 
			mActiveNetwork.OnAppUninstalled(appIdHash, appName);
		AddApplicationEvent(TUxtEventId.APPLICATION_UNINSTALL, eventTime, appName, appVersion);
	}

	public void OnAppUpgraded(int appIdHash, final String appName, final String appVersion, long eventTime)
	{
		if (mActiveNetwork!=null) 
			mActiveNetwork.OnAppUpgraded(appIdHash, appName);
		AddApplicationEvent(TUxtEventId.APPLICATION_UPGRADE, eventTime, appName, appVersion);
	}

	/**
	 * Latency goes to the network of the layer-two id, which is created if needed.
	 */
	public void OnLatency(long latency, final WfUxtLayerTwo layerTwo)
	{
		WfUxtNetwork nob = GetNetworkObjectForCurrentHour(layerTwo);
		nob.OnLatency(latency);
	}

	/**
	 * Writes the fixed record at offset through the mOffset cursor and returns the bytes written;
	 * readers depend on this exact field order. Lists and maps contribute only their sizes. Under
	 * partial data collection, presence time and call figures are written as zeros of the same
	 * width, so the record size does not change.
	 */
	private int SerializeWithoutCheckingSize(byte[] buf, int offset, int bufsize)
	{
		boolean partialMode = WfUxtUtils.IsPartialDataCollection();
			
		mOffset = offset;

		// Throughput values from the calculator are narrowed to int.
		int AvgRxThrpt = (int) mThroughput.WAvgRxThrpt();
		int AvgTxThrpt = (int) mThroughput.WAvgTxThrpt();
		int MaxRxThrpt = (int) mThroughput.MaxRxThrpt();
		int MaxTxThrpt = (int) mThroughput.MaxTxThrpt();

		// A debug average overrides the real one unless it equals USE_REAL_VALUE.
		int accuracyAvg = mAccuracyAvgDebug;
		if (accuracyAvg == USE_REAL_VALUE)
			accuracyAvg = GetAccuracyAverage();

		int numOfCounters = mCustomCounters.size();

		int numOfNetworks = mNetworks.size();
		int numOfEvents = mEvents.size();
		int numOfPreciseLocations = mPreciseLocations.size();

		SerializeInt64(buf, mCreationTime);
		SerializeInt32(buf, mLatIndex);
		SerializeInt32(buf, mLonIndex);
		SerializeInt64(buf, mLocUpdateTime);
		SerializeInt32(buf, mAccuracyBest);
		SerializeInt32(buf, mAccuracyWorse);
		SerializeInt32(buf, accuracyAvg);
		SerializeInt32(buf, AvgRxThrpt);
		SerializeInt32(buf, AvgTxThrpt);
		SerializeInt32(buf, MaxRxThrpt);
		SerializeInt32(buf, MaxTxThrpt);
		SerializeInt32(buf, (int) WfUxtUtils.ConvertToSeconds(mTotalScreenOnMillis));
		
		if (partialMode)
		{
			// partial data collection: 0 is sent instead of the real value
			SerializeInt32(buf, 0);
		}
		else	
			SerializeInt32(buf, (int) WfUxtUtils.ConvertToSeconds(mTotalUserPresentMillis));
		SerializeInt32(buf, (int) WfUxtUtils.ConvertToSeconds(mTotalScreenOffMillis));
		SerializeInt32(buf, (int) WfUxtUtils.ConvertToSeconds(mDurationMillis));
		
		SerializeInt32(buf, numOfCounters);
		SerializeInt32(buf, numOfNetworks);
		SerializeInt8(buf, mNumOfScans);

		WfLog.Debug(module, "speed/altitude/bearing - WfUxtPixel = " + mSpeed + "/" + mAltitude + "/" + mBearing);
		Log.d("WfUtxPixel", "speed/altitude/bearing = " + mSpeed + "/" + mAltitude + "/" + mBearing);
		// Each nullable field is a presence flag, followed by the value only when present.
		SerializeFloatNullable(buf, mSpeed);
		SerializeDoubleNullable(buf, mAltitude);
		SerializeFloatNullable(buf, mBearing);

		SerializeInt8(buf, mMinMotionType);
		SerializeInt8(buf, mMinMotionTypeConfidence);
		SerializeInt8(buf, mMaxMotionType);
		SerializeInt8(buf, mMaxMotionTypeConfidence);
		
		if (partialMode)
		{
			// partial data collection: call data is sent as zeros
			SerializeInt8(buf, (byte) 0);
			SerializeInt8(buf, (byte) 0);
			SerializeInt32(buf, 0);
			SerializeInt32(buf, 0);	
			SerializeInt8(buf, (byte) 0);
			SerializeInt8(buf, (byte) 0);
		}
		else
		{
			SerializeInt8(buf, mNumIncomingCalls);
			SerializeInt8(buf, mNumOutgoingCalls);
			SerializeInt32(buf, (int) WfUxtUtils.ConvertToSeconds(mSumIncomingDuration));
			SerializeInt32(buf, (int) WfUxtUtils.ConvertToSeconds(mSumOutgoingDuration));
			SerializeInt8(buf, mNumUnansweredCalls);
			SerializeInt8(buf, mNumEndedCalls);
		}
		
		SerializeInt32(buf, numOfEvents);
		// A fixed zero int32 follows the event count.
		SerializeInt32(buf, 0);
		
		SerializeInt32(buf, numOfPreciseLocations);

		SerializeInt32(buf, mBarPressure);

		return  mOffset - offset;
	}


	/**
	 * Overwrites the accuracy, screen-time, duration and scan totals directly; a non-sentinel
	 * average replaces the computed one in serialization.
	 */
	public void DebugOnly_SetAccuracyScreenTimeAndDuration(
		int accuracyWorse,
		int accuracyBest,
		int accuracyAvg,
		long totalScreenOnMillis,
		long totalScreenOffMillis,
		long totalUserPresentMillis,
		long durationMillis,
		byte numOfScans)

	{
		mAccuracyBest = accuracyBest;
		mAccuracyWorse = accuracyWorse;
		mAccuracyAvgDebug = accuracyAvg;

		mTotalScreenOnMillis = totalScreenOnMillis;
		mTotalScreenOffMillis = totalScreenOffMillis;
		mTotalUserPresentMillis = totalUserPresentMillis;
		mDurationMillis = durationMillis;
		mNumOfScans = numOfScans;
	}

	/**
	 * Measures the record size once by serializing a throwaway pixel into a 512-byte array. The
	 * pixel has one accuracy sample and all nullable fields set, so the result is the largest
	 * record. The static value is shared by all pixels.
	 */
	private static int SerializationSize()
	{
		if (mSerializationSize == 0)
		{
			WfUxtPixel ppixel = Create(0, 0, (byte)0);
			ppixel.OnAccuracyMeters(0);
			// Nullable values are set so the measured size includes their present form.
			ppixel.SetSpeed(true, 0f);
			ppixel.SetAltitude(true, 0d);
			ppixel.SetBearing(true, 0f);
			WfByteArray arr = WfByteArray.Create(512);
			mSerializationSize = ppixel.SerializeWithoutCheckingSize(arr.GetArray(), 0, arr.GetLength());
		}
		return mSerializationSize;
	}

	public void DebugOnly_AddCustomCounter(WfUxtCustomCounter customCounter)
	{
		mCustomCounters.put(customCounter, customCounter);
	}

	public void DebugOnly_SetThroughput(ThroughputCalculator thr)
	{
		mThroughput = thr;
	}

	public void DebugOnly_AddNetwork(WfUxtNetwork netOb)
	{
		mNetworks.put(netOb, netOb);
	}

	/**
	 * These getters return the live collections, so changes made by callers alter this pixel.
	 */
	public Map<WfUxtCustomCounter, WfUxtCustomCounter> GetCustomCounters()
	{
		return mCustomCounters;
	}


	public Map<WfUxtNetwork, WfUxtNetwork> GetNetworks()
	{

		return mNetworks;
	}

	public ArrayList<WfUxtEvent> GetEvents()
	{
		return mEvents;
	}

	public ArrayList<WfUxtPreciseLocation> GetPreciseLocations() { return mPreciseLocations; }
	
	/**
	 * Ensures a network object exists for the layer-two id without changing its connection state.
	 */
	public void HandleNonConnectedCellNetwork(final WfUxtLayerTwo layerTwo, long timestamp)
	{
		// Assuming layerTwo is cell!
		GetNetworkObjectForCurrentHour(layerTwo);
	}

	
	/**
	 * Finds the network by the layer-two id. On a miss it creates one from the connection type,
	 * last RSSI, id parts, properties and frequency, and stores it under itself.
	 */
	private WfUxtNetwork GetNetworkObjectForCurrentHour(final WfUxtLayerTwo layerTwo)
	{
		WfUxtNetId nid = layerTwo.mNetId;
		WfUxtNetwork nob = GetNetwork(nid);
		if (nob == null)
		{
			TConnType connType = layerTwo.mConnType;
			byte rssi = layerTwo.mLastRssi;
			Log.d("WfUxtPixel", "GetNetworkObjectForCurrentHour - mNetProp6 = " + layerTwo.mNetProp6);
			nob = WfUxtNetwork.Create(
					connType,
					rssi,
					nid.mNetId0,
					nid.mNetId1,
					nid.mNetId2,
					nid.mNetId3,
					nid.mNetId4,
					nid.mNetId5,
					layerTwo.mNetProp6,
					layerTwo.mNetProp7,
					layerTwo.mNetProp8,
					layerTwo.mNetProp9,
					layerTwo.mNetProp10,
					layerTwo.mFrequency);

			mNetworks.put(nob, nob);
		}

		return nob;
	}

	/**
	 * Writes the id into the shared probe and looks it up; returns the stored instance, or null.
	 */
	private WfUxtNetwork GetNetwork(WfUxtNetId netId)
	{
		mNetworkKey.SetId(netId);

		WfUxtNetwork networkOb = mNetworks.get(mNetworkKey);

		return networkOb;
	}

	/**
	 * Same probe approach for counters; a miss creates a counter starting at 0 and stores it.
	 */
	private WfUxtCustomCounter GetOrCreateCounter(final String apiKey, final String counterName)
	{
		mCustomCounterKey.SetId(apiKey, counterName);

		WfUxtCustomCounter ccOb = mCustomCounters.get(mCustomCounterKey);

		if (ccOb==null)
		{
			ccOb = WfUxtCustomCounter.Create(apiKey, counterName, 0);
			mCustomCounters.put(ccOb, ccOb);
		}

		return ccOb;
	}


	/**
	 * Write cursor shared by the Serialize helpers; each helper writes at it and advances it by
	 * the width written.
	 */
	private int mOffset = 0;

	private void SerializeBoolean(byte[] buf, boolean data)
	{
		Log.d("WfUxtPixel", "SerializeBoolean " + WeFiUtil.getStackTraceStr());
		mOffset = WfFileFormat.SerializeBoolean(data ,buf, mOffset);
	}

	private void SerializeFloat(byte[] buf, Float data)
	{
		Log.d("WfUxtPixel", "SerializeFloat " + WeFiUtil.getStackTraceStr());
		mOffset = WfFileFormat.SerializeFloat(data, buf, mOffset);
	}

	private void SerializeFloatNullable(byte[] buf, Float data)
	{
		Log.d("WfUxtPixel", "SerializeFloatNullable " + WeFiUtil.getStackTraceStr());
		if (data != null){
			SerializeBoolean(buf, true);
			SerializeFloat(buf, data);

		}
		else{
			SerializeBoolean(buf, false);
		}
	}

	private void SerializeDouble(byte[] buf, Double data)
	{
		Log.d("WfUxtPixel", "SerializeDouble " + WeFiUtil.getStackTraceStr());
		mOffset = WfFileFormat.SerializeDouble(data, buf, mOffset);
	}

	private void SerializeDoubleNullable(byte[] buf, Double data)
	{
		Log.d("WfUxtPixel", "SerializeDoubleNullable " + WeFiUtil.getStackTraceStr());
		if (data != null){
			SerializeBoolean(buf, true);
			SerializeDouble(buf, data);
		}
		else{
			SerializeBoolean(buf, false);
		}
	}

	private void SerializeInt64(byte[] buf, long data)
	{
		Log.d("WfUxtPixel", "SerializeInt64 " + WeFiUtil.getStackTraceStr());
		mOffset = WfFileFormat.SerializeInt64(data, buf, mOffset);
	}

	private void SerializeInt32(byte[] buf, int data)
	{
		Log.d("WfUxtPixel", "SerializeInt32 " + WeFiUtil.getStackTraceStr());
		mOffset = WfFileFormat.SerializeInt32(data, buf, mOffset);
	}

	private void SerializeInt8(byte[] buf, byte data)
	{
		Log.d("WfUxtPixel", "SerializeInt8 " + WeFiUtil.getStackTraceStr());
		// Writes one byte directly; a write past the array end throws
		// ArrayIndexOutOfBoundsException.
		buf[mOffset++] = data;
	}

	private long mCreationTime;

	/**
	 * Prefixes the text with this pixel's indices.
	 */
	private String PixelLog(final StringBuilder sb)
	{
		Log.d("WfUxtPixel", "PixelLog " + WeFiUtil.getStackTraceStr());
		return PixelLog(sb.toString());
	}

	private String PixelLog(final String text)
	{
		Log.d("WfUxtPixel", "PixelLog " + WeFiUtil.getStackTraceStr());
		return "Pixel Report " + mLatIndex + "," + mLonIndex + ": " + text;
	}

	/**
	 * Current GMT time from the shared time factory; entry, exit, screen and lock periods all use
	 * it.
	 */
	private static long Now()
	{
		return TimeGlobals.GetFactory().GmtTime();
	}


	/**
	 * Counts the scan, then merges each scanned network: a known one is marked seen, and a new one
	 * is marked seen and stored. mNumOfScans is a byte and wraps to -128 after 127.
	 */
	public void OnScanReceived(ArrayList<WfUxtNetwork> networks)
	{
		int numOfNetworks = networks.size();

		mNumOfScans++;
		
		for (int i = 0; i < numOfNetworks; i++)
		{
			WfUxtNetwork currentNetwork = networks.get(i);
			SetSingleNetwork(currentNetwork);
		}
		
		if (WfLog.mLevel > 3)
		{
			WfLog.Debug(module, "Finished adding networks. New number of networks: " + mNetworks.size());
		}
	}

	/**
	 * Tracks the lowest and highest motion types with their confidences. The first report, or any
	 * report while both stored types are 0, replaces both ends. After that, 0 is ignored, a lower
	 * or higher type replaces its end, and an equal type only raises the confidence. With
	 * min=max=2 at 50, a report of 1 at 70 sets min to 1/70; then 3 at 40 sets max to 3/40.
	 */
	public void OnMotionTypeChanged(byte motionType, byte confidence)
	{
		if ((mMinMotionTypeConfidence < 0 && mMaxMotionTypeConfidence < 0) || (mMinMotionType == 0 && mMaxMotionType == 0))
		{
			mMinMotionType = motionType;
			mMinMotionTypeConfidence = confidence;

			mMaxMotionType = motionType;
			mMaxMotionTypeConfidence = confidence;

		}
		else if (motionType != 0)
		{		
			if (motionType < mMinMotionType)
			{
				mMinMotionType = motionType;
				mMinMotionTypeConfidence = confidence;
				if (WfLog.mLevel > 4)
					WfLog.Noise(module, PixelLog(new StringBuilder("OnMotionTypeChanged,motionType < mMinMotionType,curr motionType:" + motionType + " ,mMinMotionType:" + 
												mMinMotionType + " ,mMinConfidence:" + mMinMotionTypeConfidence)));
			}
			else if (mMinMotionType == motionType && mMinMotionTypeConfidence < confidence)
			{
				mMinMotionTypeConfidence = confidence;
				if (WfLog.mLevel > 4)
					WfLog.Noise(module, PixelLog(new StringBuilder("OnMotionTypeChanged,motionType == mMinMotionType,curr motionType:" + motionType + " ,confidence:" + confidence + " ,mMinMotionType:" + 
												mMinMotionType + " ,mMinConfidence:" + mMinMotionTypeConfidence)));
			}

			if (motionType > mMaxMotionType)
			{
				mMaxMotionType = motionType;
				mMaxMotionTypeConfidence = confidence;
				if (WfLog.mLevel > 4)
					WfLog.Noise(module, PixelLog(new StringBuilder("OnMotionTypeChanged,motionType > mMaxMotionType,curr motionType:" + motionType + " ,mMaxMotionType:" + 
					mMaxMotionType + " ,mMaxConfidence:" + mMaxMotionTypeConfidence)));
			}
			else if (mMaxMotionType == motionType && mMaxMotionTypeConfidence < confidence)
			{
				mMaxMotionTypeConfidence = confidence;
				
				if (WfLog.mLevel > 4)
					WfLog.Noise(module, PixelLog(new StringBuilder("OnMotionTypeChanged,motionType == mMaxMotionType,curr motionType:" + motionType + " ,confidence:" + confidence + " ,mMaxMotionType:" + 
							mMaxMotionType + " ,mMaxConfidence:" + mMaxMotionTypeConfidence)));
			}
		}
		
		if (WfLog.mLevel > 3)
			WfLog.Debug(module, PixelLog(new StringBuilder("OnMotionTypeChanged," +
					"curr motionType:" + motionType +
					" ,mMinMotionType:" + mMinMotionType +
					" ,mMinConfidence:" + mMinMotionTypeConfidence +
					" ,mMaxMotionType:" + mMaxMotionType +
					" ,mMaxConfidence:" + mMaxMotionTypeConfidence)));
	}
	
	/**
	 * When the network is new, the scanned instance itself is stored, so the caller's object
	 * becomes part of this pixel.
	 */
	private void SetSingleNetwork(WfUxtNetwork currentNetwork)
	{
		WfUxtNetwork existingNetwork = mNetworks.get(currentNetwork);
		
		if (existingNetwork != null)
		{
			existingNetwork.networkHasBeenSeen();
		}
		else
		{
			currentNetwork.networkHasBeenSeen();
			mNetworks.put(currentNetwork, currentNetwork);
		}
	}

	/**
	 * DHCP and association results go to the network of the layer-two id, which is created if
	 * needed.
	 */
	public void OnWifiDhcpEnded(long timeSinceStart, boolean isLastPhaseSuccessful, final WfUxtLayerTwo layerTwo)
	{
		WfUxtNetwork nob = GetNetworkObjectForCurrentHour(layerTwo);
		nob.OnWifiDhcpEnded(timeSinceStart, isLastPhaseSuccessful);
	}


	public void OnWifiAssociationEnded(long timeSinceStart, boolean isLastPhaseSuccessful, final WfUxtLayerTwo layerTwo)
	{
		WfUxtNetwork nob = GetNetworkObjectForCurrentHour(layerTwo);
		nob.OnWifiAssociationEnded(timeSinceStart, isLastPhaseSuccessful);
	}


	/**
	 * Builds a WiFi id from the connection type and the BSSID-derived value and updates the
	 * matching network; if none matches, the result is dropped.
	 */
	public void OnInternetResult(final Ssid networkSsid, final Bssid bssid, boolean isInternetWorking, long timeSinceStart)
	{
		WfUxtNetId netId = WfUxtNetId.Create();
		netId.mNetId0 = (byte)TUxtConnType.UCT_WIFI.FromEnumToInt();
		netId.mNetId3 = WfUxtWifi.GetCnr(bssid);
		WfUxtNetwork network = GetNetwork(netId);
		if (network == null)
		{
			if (WfLog.mLevel > 3)
				WfLog.Debug(module, "Got internt test result, but network not found. ignoring.");
		}
		else
		{
			network.OnInternetResult(isInternetWorking, timeSinceStart);
		}
	}

	/**
	 * Each call start counts once and opens a duration period at the given timestamp; OnEndedCall
	 * closes it.
	 */
	public void OnIncomingCall(long timestamp)
	{
		mNumIncomingCalls++;
		mIncomingCallStart = timestamp;

	}

	public void OnOutgoingCall(long timestamp)
	{
		mNumOutgoingCalls++;
		mOutgoingCallStart = timestamp;
	}

	public void OnEndedCall(long timestamp)
	{
		mNumEndedCalls++;
		ConcludeCallStateDuration(timestamp);
	}
	
	/**
	 * Counted only; no duration is involved.
	 */
	public void OnUnansweredCall(long timestamp)
	{
		mNumUnansweredCalls++;
	}

	/**
	 * Records an event holding the given number and SSID.
	 */
	public void OnProfileRemovedByExternal(long cnr, final Ssid ssid)
	{
		if (WfLog.mLevel > 3)
			WfLog.Debug(module, PixelLog(new StringBuilder("OnProfileRemovedByExternal: cnr=" + cnr +", ssid=" + ssid.toString())));
		mEvents.add(
				WfUxtEvent.Create(
						TUxtEventId.UEV_PROFILE_REMOVED_BY_EXTERNAL,
						WfUxtEventParam.CreateFromLong(cnr),
						WfUxtEventParam.CreateFromSsid(ssid),
						null,
						null,
						null
				)
		);
	}

	/**
	 * Stores the event with time, name and version as its first three parameters.
	 */
	private void AddApplicationEvent(TUxtEventId eventId, long timestamp, final String name, final String otherInfo)
	{
		if (WfLog.mLevel > 3)
			WfLog.Debug(module, PixelLog(new StringBuilder("AddApplicationEvent: eventId=" + eventId +", name=" + name + ", version=" + otherInfo)));
		mEvents.add(WfUxtEvent.Create(
				eventId,
				WfUxtEventParam.CreateFromLong(timestamp),
				WfUxtEventParam.CreateFromString(name),
				WfUxtEventParam.CreateFromString(otherInfo),
				null,
				null
				));
	}

	/**
	 * Every report updates the accuracy statistics and the location time. A precise record is
	 * added only when precise locations are enabled, the fix is accurate enough, the location is
	 * real, and either five minutes have passed or accuracy beats the best so far. With a limit of
	 * 30, last at 0 and best 3456, 20 m at 60000 is recorded (best 20). Then 25 m at 120000 is
	 * skipped, and 25 m at 360000 is recorded.
	 */
	public void OnLocationReportReceived(long timestamp,
										 double latitude,
										 double longitude,
										 int accuracyMeters,
										 boolean hasBearing,
										 float bearing,
										 boolean hasSpeed,
										 float speed,
										 boolean hasAltitude,
										 double altitude,
										 boolean isPreciseLocationsEnabled,
										 int preciseLocationMinAcc)
	{
		if (WfLog.mLevel > 3)
		{
			WfLog.Debug(module, PixelLog(new StringBuilder(
					" OnLocationReportReceived: "
							+ "timestamp=" + timestamp
							+ ",latitude=" + latitude
							+ ",longitude=" + longitude
							+ ",accuracyMeters=" + accuracyMeters
							+ ",preciseLocationsEnabled=" + isPreciseLocationsEnabled
							+ ",preciseLocationMinAcc=" + preciseLocationMinAcc
							+ ",preciseLocationLastTimestamp=" + mPreciseLocationLastTimestamp
							+ ",preciseLocationBestAccuracy=" + mPreciseLocationBestAccuracy
			)));
		}
		OnAccuracyMeters(accuracyMeters);
		mLocUpdateTime = timestamp;
		if (isPreciseLocationsEnabled &&
		    accuracyMeters <= preciseLocationMinAcc &&
		    !WfUxtUtils.isNoLocation(latitude, longitude) &&
		      (timestamp - mPreciseLocationLastTimestamp >= PRECISE_LOCATION_INTERVAL_MS || accuracyMeters < mPreciseLocationBestAccuracy))
		{
			mPreciseLocationLastTimestamp = timestamp;
			mPreciseLocationBestAccuracy = (accuracyMeters < mPreciseLocationBestAccuracy) ? accuracyMeters : mPreciseLocationBestAccuracy;
			final WfUxtPreciseLocation location = WfUxtPreciseLocation.Create(timestamp,
					latitude,
					longitude,
					accuracyMeters,
					hasBearing,
					bearing,
					hasSpeed,
					speed,
					hasAltitude,
					altitude);
			mPreciseLocations.add(location);
			if (WfLog.mLevel > 3)
			{
				WfLog.Debug(module, PixelLog(new StringBuilder(" OnLocationReportReceived: new " + location.toString())));
			}
		}
	}
}
