/*
 * Accumulates what is observed about one network while the device is in one pixel, and writes it
 * as a fixed-size binary record. Event methods update counters, signal extremes, traffic and phase
 * timings. App activity goes to a map of WfUxtApp objects found by app id hash through a reusable
 * key, and app sessions go to a list of WfGeoAppRecord, with at most one of them open. Session ids
 * come from a static counter shared by all networks and guarded by the class lock. Equality and
 * hash use only the network id, so an instance can be its own key in a pixel's network map.
 */
package uxt;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.ThroughputCalculator;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.WfFileFormat;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.uxt.TAppRecordReason;
import com.bratenor.util.lang.lang.WfByteArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * What UXT learns about one network (Wi-Fi access point or cell) while the device is in one pixel:
 * connections, signal, traffic, latency, connection phases, internet checks, and the apps used
 * and app sessions held over it. Identity is the network id only.
 */
public class WfUxtNetwork
{
	private static final String module = "UXT";

	/** The last app session id given out, shared by all networks */
	private static long sSessionsCounter;

	/**
	 * Length of the network record, computed on first use by SerializationSize; 0 means it is not
	 * computed yet. Every record has this length because every field is fixed-width.
	 */
	private static int mSerializationSize;

	private TConnType mConnType;
	private WfUxtNetId mNetId;
	private byte mNetProp6;
	private byte mNetProp7;
	private byte mNetProp8;
	private byte mNetProp9;
	private byte mNetProp10;
	private int mFrequency;

	private boolean mIsConnected;
	private long mConnectStart;
	private long mConnectedMillis;
	private int mNumConnections;
	private int mNumSuccConnections;
	private int mNumSeen;
	private boolean mAppSessionsEnabled;

	private byte mCurrSignal;
	private byte mMaxSignal;
	private byte mMinSignal;
	private int mCurrLinkSpeed;
	private int mLinkSpeedOfMaxSignal;
	/**
	 * -1 means no link speed has been sampled yet, and it is written as -1 if none ever is.
	 */
	private int mMinLinkSpeed = -1;
	private int mCurrEcio;
	private int mEcioOfMaxSignal;
	private int mMinEcio;
	/**
	 * Set by the first Ec/Io sample, so that the initial 0 of mMinEcio is never taken as a
	 * minimum.
	 */
	private boolean mHasEcio;
	private int mCurrBer;
	private int mBerOfMaxSignal;
	private int mMaxBer;

	private long mRx;
	private long mTx;
	/**
	 * Computes average and peak throughput from the samples that OnTraffic passes on; only its
	 * results are written.
	 */
	private ThroughputCalculator mThroughput;

	private long mLatencySum;
	private int mLatencyCount;
	private long mMaxLatency;

	private int mAssocAttempts;
	private int mAssocFailures;
	private long mAssocMillis;
	private int mDhcpAttempts;
	private int mDhcpFailures;
	private long mDhcpMillis;
	private int mInternetTests;
	private int mInternetFailures;
	private long mInternetMillis;

	private Map<WfUxtApp, WfUxtApp> mApps;
	/**
	 * Reused key for app lookups. Its id is set to the searched hash, so lookups allocate nothing;
	 * it is never put in mApps.
	 */
	private WfUxtApp mAppKey;
	/**
	 * Every session opened over this network, in opening order. The open one is also held by
	 * mCurrentAppRecord.
	 */
	private ArrayList<WfGeoAppRecord> mAppRecords;
	/**
	 * The open session, or null when none is open; session traffic and session ends go only to it.
	 */
	private WfGeoAppRecord mCurrentAppRecord;

	/**
	 * Write cursor during DoSerialize, advanced by Int8, Int32 and Int64.
	 */
	private int mOffset;

	/**
	 * The rssi seeds the current, minimum and maximum signal. The six id parts form the network
	 * id, and the other values are kept as given.
	 */
	public static WfUxtNetwork Create(TConnType connType, byte rssi, byte netId0, int netId1, int netId2, long netId3,
			byte netId4, byte netId5, byte netProp6, byte netProp7, byte netProp8, byte netProp9, byte netProp10,
			int frequency)
	{
		WfUxtNetwork n = new WfUxtNetwork(connType, rssi, frequency);
		n.mNetId = new WfUxtNetId(netId0, netId1, netId2, netId3, netId4, netId5);
		n.mNetProp6 = netProp6;
		n.mNetProp7 = netProp7;
		n.mNetProp8 = netProp8;
		n.mNetProp9 = netProp9;
		n.mNetProp10 = netProp10;
		return n;
	}

	/**
	 * A deep copy: apps and app records are copied too, and the copy of the current record stays
	 * current.
	 */
	public static WfUxtNetwork Clone(final WfUxtNetwork o)
	{
		if (o == null)
			return null;
		WfUxtNetId id = o.mNetId;
		// The original's maximum signal is passed as the rssi so the copy's maximum matches. The
		// copy's current and minimum signal are then overwritten below.
		WfUxtNetwork c = Create(o.mConnType, o.mMaxSignal, id.mNetId0, id.mNetId1, id.mNetId2, id.mNetId3, id.mNetId4,
				id.mNetId5, o.mNetProp6, o.mNetProp7, o.mNetProp8, o.mNetProp9, o.mNetProp10, o.mFrequency);
		c.mIsConnected = o.mIsConnected;
		c.mConnectStart = o.mConnectStart;
		c.mConnectedMillis = o.mConnectedMillis;
		c.mNumConnections = o.mNumConnections;
		c.mNumSuccConnections = o.mNumSuccConnections;
		c.mNumSeen = o.mNumSeen;
		c.mAppSessionsEnabled = o.mAppSessionsEnabled;
		c.mCurrSignal = o.mCurrSignal;
		c.mMinSignal = o.mMinSignal;
		c.mCurrLinkSpeed = o.mCurrLinkSpeed;
		c.mLinkSpeedOfMaxSignal = o.mLinkSpeedOfMaxSignal;
		c.mMinLinkSpeed = o.mMinLinkSpeed;
		c.mCurrEcio = o.mCurrEcio;
		c.mEcioOfMaxSignal = o.mEcioOfMaxSignal;
		c.mMinEcio = o.mMinEcio;
		c.mHasEcio = o.mHasEcio;
		c.mCurrBer = o.mCurrBer;
		c.mBerOfMaxSignal = o.mBerOfMaxSignal;
		c.mMaxBer = o.mMaxBer;
		c.mRx = o.mRx;
		c.mTx = o.mTx;
		// The copy's own calculator, made by the constructor, takes on the original's state.
		c.mThroughput.Copy(o.mThroughput);
		c.mLatencySum = o.mLatencySum;
		c.mLatencyCount = o.mLatencyCount;
		c.mMaxLatency = o.mMaxLatency;
		c.mAssocAttempts = o.mAssocAttempts;
		c.mAssocFailures = o.mAssocFailures;
		c.mAssocMillis = o.mAssocMillis;
		c.mDhcpAttempts = o.mDhcpAttempts;
		c.mDhcpFailures = o.mDhcpFailures;
		c.mDhcpMillis = o.mDhcpMillis;
		c.mInternetTests = o.mInternetTests;
		c.mInternetFailures = o.mInternetFailures;
		c.mInternetMillis = o.mInternetMillis;
		// Each app is cloned and stored as its own key.
		for (WfHashMapIterator<WfUxtApp, WfUxtApp> it = new WfHashMapIterator<WfUxtApp, WfUxtApp>(o.mApps); it.hasNext(); )
		{
			WfUxtApp app = WfUxtApp.Clone(it.next().getKey());
			c.mApps.put(app, app);
		}
		for (int i = 0; i < o.mAppRecords.size(); i++)
		{
			WfGeoAppRecord rec = o.mAppRecords.get(i);
			WfGeoAppRecord copy = WfGeoAppRecord.Clone(rec);
			c.mAppRecords.add(copy);
			// Found by reference, since the open session is also an element of the list.
			if (rec == o.mCurrentAppRecord)
				c.mCurrentAppRecord = copy;
		}
		return c;
	}

	public static long GetSessionsCounter()
	{
		// Reads and writes use the same class lock as the increment in CreateNewAppRecord.
		synchronized (WfUxtNetwork.class)
		{
			return sSessionsCounter;
		}
	}

	public static void SetSessionsCounter(long counter)
	{
		synchronized (WfUxtNetwork.class)
		{
			// The next session created by any network gets counter + 1.
			sSessionsCounter = counter;
		}
	}

	/** Makes this object a lookup key for the given network id */
	public void SetId(final WfUxtNetId netId)
	{
		// The id is changed in place, which changes hashCode, so an instance held as a key in a
		// hash map must not be changed this way.
		mNetId.mNetId0 = netId.mNetId0;
		mNetId.mNetId1 = netId.mNetId1;
		mNetId.mNetId2 = netId.mNetId2;
		mNetId.mNetId3 = netId.mNetId3;
		mNetId.mNetId4 = netId.mNetId4;
		mNetId.mNetId5 = netId.mNetId5;
	}

	public TConnType GetConnType()
	{
		return mConnType;
	}

	public boolean IsConnected()
	{
		return mIsConnected;
	}

	/**
	 * @param succeeded whether the connection counts as a successful one
	 * @param appSessionsEnabled whether app sessions are recorded over this network
	 */
	public void OnConnected(long timestamp, boolean succeeded, TAppRecordReason reason, boolean appSessionsEnabled)
	{
		// The sessions flag is updated even when already connected. A repeated connect neither
		// restarts the timer nor counts again.
		mAppSessionsEnabled = appSessionsEnabled;
		if (mIsConnected)
			return;
		mIsConnected = true;
		mConnectStart = timestamp;
		mNumConnections++;
		if (succeeded)
			mNumSuccConnections++;
	}

	/** Ends the connection and the app session held over it */
	public void OnDisconnected(long timestamp, TAppRecordReason reason)
	{
		if (!mIsConnected)
			return;
		mIsConnected = false;
		// Only forward time is added: connecting at 1000 and disconnecting at 61000 adds 60000 ms,
		// and an end at or before the start adds nothing. A start of 0 marks that no connection is
		// open.
		if (timestamp > mConnectStart)
			mConnectedMillis += timestamp - mConnectStart;
		mConnectStart = 0;
		EndCurrentAppRecord(timestamp, reason);
	}

	public void networkHasBeenSeen()
	{
		mNumSeen++;
	}

	public void OnBroughtToForeground(long timestamp, int appIdHash, final String appName, boolean switchedApp)
	{
		GetOrCreateApp(appIdHash, appName).OnBroughtToForeground(timestamp, switchedApp);
	}

	public void OnSentToBackground(long timestamp, int appIdHash, final String appName)
	{
		// An app not yet known is ignored rather than created, unlike in the foreground calls.
		WfUxtApp app = GetApp(appIdHash);
		if (app != null)
			app.OnSentToBackground(timestamp);
	}

	public void OnBroughtToForegroundApi(long timestamp, int appIdHash, final String appName, boolean switchedApp)
	{
		GetOrCreateApp(appIdHash, appName).OnBroughtToForegroundApi(timestamp, switchedApp);
	}

	public void OnSentToBackgroundApi(long timestamp, int appIdHash, final String appName)
	{
		WfUxtApp app = GetApp(appIdHash);
		if (app != null)
			app.OnSentToBackgroundApi(timestamp);
	}

	/**
	 * The totals are cumulative counters; their growth since the last sample is added. A counter
	 * that went back (reset) adds nothing.
	 */
	public void OnTraffic(long timestamp, long totalRx, long totalTx, long lastTimestamp, long lastRx, long lastTx)
	{
		mThroughput.SetThroughput(timestamp, totalRx, totalTx, lastTimestamp, lastRx, lastTx);
		// With lastRx 3000, a totalRx of 5000 adds 2000, while a totalRx of 100 adds nothing.
		if (totalRx >= lastRx)
			mRx += totalRx - lastRx;
		if (totalTx >= lastTx)
			mTx += totalTx - lastTx;
	}

	/**
	 * A new strongest signal also takes the current link speed, Ec/Io and BER as those of the
	 * strongest signal.
	 */
	public void UpdateRssi(byte rssi)
	{
		mCurrSignal = rssi;
		// Bytes compare as signed values, so -70 beats -80 as the maximum. A value equal to the
		// current maximum does not take the other values again.
		if (rssi < mMinSignal)
			mMinSignal = rssi;
		if (rssi > mMaxSignal)
		{
			mMaxSignal = rssi;
			mLinkSpeedOfMaxSignal = mCurrLinkSpeed;
			mEcioOfMaxSignal = mCurrEcio;
			mBerOfMaxSignal = mCurrBer;
		}
	}

	public void UpdateLinkSpeed(int linkSpeed)
	{
		mCurrLinkSpeed = linkSpeed;
		// The first sample always sets the minimum, because of the -1 start.
		if (mMinLinkSpeed < 0 || linkSpeed < mMinLinkSpeed)
			mMinLinkSpeed = linkSpeed;
		// While the current signal is the maximum, a new link speed replaces that of the maximum.
		// After UpdateRssi(-60) sets a new maximum, UpdateLinkSpeed(54) records 54 for it.
		if (mCurrSignal == mMaxSignal)
			mLinkSpeedOfMaxSignal = linkSpeed;
	}

	public void UpdateEcio(int ecio)
	{
		mCurrEcio = ecio;
		if (!mHasEcio || ecio < mMinEcio)
			mMinEcio = ecio;
		mHasEcio = true;
		if (mCurrSignal == mMaxSignal)
			mEcioOfMaxSignal = ecio;
	}

	public void UpdateBer(int ber)
	{
		mCurrBer = ber;
		// mMaxBer starts at 0, so only positive BER values raise it.
		if (ber > mMaxBer)
			mMaxBer = ber;
		if (mCurrSignal == mMaxSignal)
			mBerOfMaxSignal = ber;
	}

	public byte getMaxSignal()
	{
		return mMaxSignal;
	}

	public int getCurrLinkSpeed()
	{
		return mCurrLinkSpeed;
	}

	public int getLinkSpeedOfMaxSignal()
	{
		return mLinkSpeedOfMaxSignal;
	}

	public int getMinLinkSpeed()
	{
		return mMinLinkSpeed;
	}

	public int getCurrEcio()
	{
		return mCurrEcio;
	}

	public int getMinEcio()
	{
		return mMinEcio;
	}

	public int getEcioOfMaxSignal()
	{
		return mEcioOfMaxSignal;
	}

	public int getCurrBer()
	{
		return mCurrBer;
	}

	public int getMaxBer()
	{
		return mMaxBer;
	}

	public int getBerOfMaxSignal()
	{
		return mBerOfMaxSignal;
	}

	public void OnAppSample(int appIdHash, long currTimestamp, long currRx, long currTx, long prevTimestamp,
			long prevRx, long prevTx, final String appName)
	{
		GetOrCreateApp(appIdHash, appName).OnTraffic(currTimestamp, currRx, currTx, prevTimestamp, prevRx, prevTx);
	}

	public void AddTrafficToAppSessionIfCurrent(ApplicationTraffic appTraffic, long timestamp)
	{
		// Traffic is added only while a session is open.
		if (mCurrentAppRecord != null)
			mCurrentAppRecord.OnTraffic(timestamp, appTraffic);
	}

	public void EndCurrentAppRecord(long timestamp, TAppRecordReason reason)
	{
		// Ends the open session with the given reason and clears it. With none open this does
		// nothing, so calling it twice has no further effect.
		if (mCurrentAppRecord == null)
			return;
		mCurrentAppRecord.OnAppRecordEnd(timestamp, reason);
		mCurrentAppRecord = null;
	}

	/**
	 * Opens a session of the app over this network, with the next session id; nothing is
	 * recorded for an invalid app name or while app sessions are off.
	 * @param endCurrent whether the open session ends first
	 * @param trigger what caused the new session, for the log
	 */
	public void CreateNewAppRecord(final String appName, long timestamp, TAppRecordReason reason, boolean endCurrent,
			boolean isValidAppName, boolean appSessionsEnabled, final String trigger)
	{
		if (!appSessionsEnabled || !isValidAppName)
		{
			WfLog.Debug(module, "No app record for " + appName + " (" + trigger + "): sessions=" + appSessionsEnabled
					+ ", validName=" + isValidAppName);
			return;
		}
		// Without endCurrent, the previous session stays in mAppRecords unended but is no longer
		// current.
		if (endCurrent)
			EndCurrentAppRecord(timestamp, reason);
		long sessionId;
		// The increment runs under the class lock because all networks share the counter; with the
		// counter at 41, the new session gets 42.
		synchronized (WfUxtNetwork.class)
		{
			sessionId = ++sSessionsCounter;
		}
		mCurrentAppRecord = WfGeoAppRecord.Create(appName, timestamp, reason, sessionId);
		mAppRecords.add(mCurrentAppRecord);
		WfLog.Debug(module, "New app record (" + trigger + "): " + mCurrentAppRecord.toString());
	}

	public void OnAppInstalled(int appIdHash, final String appName)
	{
		GetOrCreateApp(appIdHash, appName).OnInstalled();
	}

	public void OnAppUninstalled(int appIdHash, final String appName)
	{
		GetOrCreateApp(appIdHash, appName).OnUninstalled();
	}

	public void OnAppUpgraded(int appIdHash, final String appName)
	{
		GetOrCreateApp(appIdHash, appName).OnUpgraded();
	}

	public void OnLatency(long latency)
	{
		mLatencySum += latency;
		mLatencyCount++;
		if (latency > mMaxLatency)
			mMaxLatency = latency;
	}

	public void OnWifiAssociationEnded(long duration, boolean succeeded)
	{
		mAssocAttempts++;
		if (!succeeded)
			mAssocFailures++;
		mAssocMillis += duration;
	}

	public void OnWifiDhcpEnded(long duration, boolean succeeded)
	{
		mDhcpAttempts++;
		if (!succeeded)
			mDhcpFailures++;
		mDhcpMillis += duration;
	}

	public void OnInternetResult(boolean hasInternet, long duration)
	{
		mInternetTests++;
		if (!hasInternet)
			mInternetFailures++;
		mInternetMillis += duration;
	}

	/**
	 * The apps as reported: each app, or in partial data collection one entry per app category,
	 * named and hashed by the category.
	 */
	public ArrayList<WfUxtApp> GetAppsForReport()
	{
		ArrayList<WfUxtApp> apps = new ArrayList<WfUxtApp>();
		// In partial collection, apps are grouped by category. The first app of a category becomes
		// the category entry through CloneForCategory, with the category's name and hash, and
		// later apps of that category are merged into it. Otherwise the stored app objects
		// themselves are returned.
		boolean byCategory = WfUxtUtils.IsPartialDataCollection();
		Map<String, WfUxtApp> categories = BaseUtilExt.createMap();
		for (WfHashMapIterator<WfUxtApp, WfUxtApp> it = new WfHashMapIterator<WfUxtApp, WfUxtApp>(mApps); it.hasNext(); )
		{
			WfUxtApp app = it.next().getKey();
			if (!byCategory)
			{
				apps.add(app);
				continue;
			}
			String category = WfUxtUtils.getAppCategory(app.GetAppName());
			WfUxtApp cat = categories.get(category);
			if (cat == null)
			{
				cat = WfUxtApp.CloneForCategory(app, category, WfUxtUtils.Hash(category));
				categories.put(category, cat);
				apps.add(cat);
			}
			else
				cat.mergeAppToExistCategory(app);
		}
		return apps;
	}

	/** The app sessions held over this network; none in partial data collection */
	public ArrayList<WfGeoAppRecord> GetAppRecordsForReport()
	{
		if (WfUxtUtils.IsPartialDataCollection())
			return new ArrayList<WfGeoAppRecord>();
		// The internal list itself is returned, not a copy.
		return mAppRecords;
	}

	/**
	 * Writes the fixed-size record of the network; a connection still open counts until now.
	 * @return the number of bytes written
	 */
	public int Serialize(byte[] buf, int offset, int bufSize) throws IOException
	{
		// DoSerialize does no bounds checks of its own, so room for the whole fixed-size record is
		// checked first.
		if (bufSize - offset < SerializationSize())
			throw new IOException(getClass().getSimpleName() + ": Serialization buffer is too small");
		return DoSerialize(buf, offset);
	}

	@Override
	public int hashCode()
	{
		return mNetId.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		// Only network ids are compared; no other field takes part.
		return mNetId.equals(((WfUxtNetwork) o).mNetId);
	}

	@Override
	public String toString()
	{
		return "net(" + mConnType + ",id=" + mNetId + ",connected=" + mIsConnected + ",conns=" + mNumConnections
				+ ",rx=" + mRx + ",tx=" + mTx + ",apps=" + mApps.size() + ",records=" + mAppRecords.size() + ")";
	}

	private int DoSerialize(byte[] buf, int offset)
	{
		long connectedMillis = mConnectedMillis;
		// A connection still open adds the time from its start to the current local clock, without
		// changing the stored total.
		if (mIsConnected && mConnectStart > 0)
		{
			long now = TimeGlobals.GetFactory().LocalTime();
			if (now > mConnectStart)
				connectedMillis += now - mConnectStart;
		}
		// Integer average, or 0 when there are no samples; a sum of 250 over 3 samples gives 83.
		int avgLatency = (mLatencyCount == 0) ? 0 : (int) (mLatencySum / mLatencyCount);

		// The field order and widths below are the record format. Changing them changes what
		// readers decode and the size that SerializationSize caches.
		mOffset = offset;
		Int8(buf, mNetId.mNetId0);
		Int32(buf, mNetId.mNetId1);
		Int32(buf, mNetId.mNetId2);
		Int64(buf, mNetId.mNetId3);
		Int8(buf, mNetId.mNetId4);
		Int8(buf, mNetId.mNetId5);
		Int8(buf, mNetProp6);
		Int8(buf, mNetProp7);
		Int8(buf, mNetProp8);
		Int8(buf, mNetProp9);
		Int8(buf, mNetProp10);
		Int32(buf, mFrequency);
		Int32(buf, mNumConnections);
		Int32(buf, mNumSuccConnections);
		Int32(buf, WfUxtUtils.ConvertToSeconds(connectedMillis));
		Int32(buf, mNumSeen);
		Int8(buf, mMaxSignal);
		Int8(buf, mMinSignal);
		Int32(buf, mLinkSpeedOfMaxSignal);
		Int32(buf, mMinLinkSpeed);
		Int32(buf, mEcioOfMaxSignal);
		Int32(buf, mMinEcio);
		Int32(buf, mBerOfMaxSignal);
		Int32(buf, mMaxBer);
		Int64(buf, mRx);
		Int64(buf, mTx);
		// Throughput values and the long totals of latency and phase durations are cut to int.
		Int32(buf, (int) mThroughput.WAvgRxThrpt());
		Int32(buf, (int) mThroughput.WAvgTxThrpt());
		Int32(buf, (int) mThroughput.MaxRxThrpt());
		Int32(buf, (int) mThroughput.MaxTxThrpt());
		Int32(buf, mLatencyCount);
		Int32(buf, avgLatency);
		Int32(buf, (int) mMaxLatency);
		Int32(buf, mAssocAttempts);
		Int32(buf, mAssocFailures);
		Int32(buf, (int) mAssocMillis);
		Int32(buf, mDhcpAttempts);
		Int32(buf, mDhcpFailures);
		Int32(buf, (int) mDhcpMillis);
		Int32(buf, mInternetTests);
		Int32(buf, mInternetFailures);
		Int32(buf, (int) mInternetMillis);
		return mOffset - offset;
	}

	private static int SerializationSize()
	{
		if (mSerializationSize == 0)
		{
			// A blank instance gives the size, since every field has a fixed width. The 512-byte
			// scratch array must hold one record.
			WfUxtNetwork n = Create(TConnType.CNT_NONE, (byte) 0, (byte) 0, 0, 0, 0, (byte) 0, (byte) 0, (byte) 0,
					(byte) 0, (byte) 0, (byte) 0, (byte) 0, 0);
			WfByteArray arr = WfByteArray.Create(512);
			mSerializationSize = n.DoSerialize(arr.GetArray(), 0);
		}
		return mSerializationSize;
	}

	private void Int8(byte[] buf, byte v)
	{
		buf[mOffset++] = v;
	}

	private void Int32(byte[] buf, int v)
	{
		mOffset = WfFileFormat.SerializeInt32(v, buf, mOffset);
	}

	private void Int64(byte[] buf, long v)
	{
		mOffset = WfFileFormat.SerializeInt64(v, buf, mOffset);
	}

	private WfUxtApp GetApp(int appIdHash)
	{
		// The shared key is given the searched hash, so the map finds the app stored with that
		// hash.
		mAppKey.SetId(appIdHash);
		return mApps.get(mAppKey);
	}

	private WfUxtApp GetOrCreateApp(int appIdHash, final String appName)
	{
		WfUxtApp app = GetApp(appIdHash);
		if (app == null)
		{
			// New apps are stored as their own key.
			app = WfUxtApp.Create(appIdHash, appName);
			mApps.put(app, app);
		}
		return app;
	}

	private WfUxtNetwork(TConnType connType, byte rssi, int frequency)
	{
		// The current, maximum and minimum signal all start at the given rssi, so later updates
		// compare against it.
		mConnType = connType;
		mCurrSignal = rssi;
		mMaxSignal = rssi;
		mMinSignal = rssi;
		mFrequency = frequency;
		mThroughput = ThroughputCalculator.Create("UxtNetwork");
		mApps = BaseUtilExt.createMap();
		mAppKey = WfUxtApp.Create(0, "");
		mAppRecords = new ArrayList<WfGeoAppRecord>();
	}
}
