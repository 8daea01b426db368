/*
 * Bytes enter through OnDownloadedBytes and OnUploadedBytes, which pick a counter by channel and
 * direction, roll it to the current local day, week and month, add the bytes and feed the cellular
 * watchers. IsDownloadClosed and IsUploadClosed roll the same counter and compare it with the
 * caps. The caps are reread from config whenever anything under the floodgate key changes.
 * Counters, caps and watchers are shared state guarded by this object's monitor. Instances come
 * from Create, whose Construct reads the caps and the saved counts before use.
 */
package com.bratenor.core.net;

import android.os.PowerManager;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfCsvReader;
import com.bratenor.file.WfCsvWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.net.fgate.WfFloodgateItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Caps the engine's own traffic. The server sets, per channel (wifi, cell), the most bytes the
 * engine may move in a day, a week and a month, under /wefi/runtime/floodgate/&lt;channel&gt;
 * (day, week, month; 0 or less means no cap). Downloads and uploads are counted apart; a
 * direction is closed once its count for the current day, week or month reaches the cap. WiMAX
 * counts as cell; other connections are not capped.
 * <p>
 * Two watchers also follow the cellular traffic of the day: one tells its listener when the free
 * data plan of the day is used, the other when the traffic while the screen is off passes its
 * threshold. Each tells once a day.
 * <p>
 * The counts are kept in floodgate.csv in the root directory, written at most once a minute.
 */
public class WfFloodgate implements WfFloodgateItf, WfConfigObserverItf
{
	private static final String module = "Floodgate";
	private static final String CONFIG_ROOT = "/wefi/runtime/floodgate";
	private static final String FILE_NAME = "floodgate.csv";
	/**
	 * 86,400,000 ms; Day divides LocalTime by it, so days turn over at midnight of that clock.
	 */
	private static final long DAY_MILLI = 24L * 60 * 60 * 1000;
	/**
	 * Counts are written at most every 60,000 ms unless a watcher fires, so a crash can lose up to
	 * a minute of counts.
	 */
	private static final long SAVE_INTERVAL_MILLI = 60 * 1000;
	/** The cellular traffic while the screen is off that is worth telling the user of. */
	private static final long SCREEN_OFF_CELL_BYTES = 6L * 1024 * 1024;

	/**
	 * Channel indexes pick rows of mCounters and mLimits and the name in CHANNEL_NAMES. Direction
	 * indexes pick the column of mCounters and are written to the file as 0 or 1.
	 */
	private static final int CH_WIFI = 0;
	private static final int CH_CELL = 1;
	private static final String[] CHANNEL_NAMES = { "wifi", "cell" };
	private static final int DIR_DOWN = 0;
	private static final int DIR_UP = 1;

	/**
	 * Counts the traffic of the current day and tells its listener, once a day, when the count
	 * reaches the limit.
	 */
	public static class TrafficWatcher
	{
		/**
		 * Called on the thread that reported the bytes, after the floodgate lock is released.
		 */
		public interface OnLimitMeetListener
		{
			void limitMeet();
		}

		private final long mLimitBytes;
		private final OnLimitMeetListener mListener;
		/**
		 * -1 matches no real day, so the first Add always starts a fresh count.
		 */
		private long mDay = -1;
		private long mBytes = 0;
		private boolean mNotified = false;

		TrafficWatcher(long limitBytes, OnLimitMeetListener listener)
		{
			mLimitBytes = limitBytes;
			mListener = listener;
		}

		/** True when the listener should be told now. */
		boolean Add(long day, long bytes)
		{
			// A new day drops the old count and the told flag. With a 50 MB limit, adding 30 MB
			// and then 25 MB reaches 55 MB and returns true. Later adds that day return false
			// because mNotified is set.
			if (day != mDay) {
				mDay = day;
				mBytes = 0;
				mNotified = false;
			}
			mBytes += bytes;
			// A limit of 0 or less, or a missing listener, never fires.
			if (mLimitBytes > 0 && !mNotified && mBytes >= mLimitBytes && mListener != null) {
				mNotified = true;
				return true;
			}
			return false;
		}

		/**
		 * Called only after Add returned true, which needs a listener, so mListener is set here.
		 */
		void Tell()
		{
			mListener.limitMeet();
		}
	}

	/** The count of one channel and direction in the current day, week and month. */
	private static class Counter
	{
		/**
		 * -1 makes the first Roll reset all three periods.
		 */
		long mDay = -1;
		long mWeek = -1;
		long mMonth = -1;
		long mDayBytes = 0;
		long mWeekBytes = 0;
		long mMonthBytes = 0;

		void Roll(long day, long week, long month)
		{
			// Each period resets on its own, so crossing midnight inside a week zeroes only the
			// day count.
			if (day != mDay) {
				mDay = day;
				mDayBytes = 0;
			}
			if (week != mWeek) {
				mWeek = week;
				mWeekBytes = 0;
			}
			if (month != mMonth) {
				mMonth = month;
				mMonthBytes = 0;
			}
		}

		void Add(long bytes)
		{
			mDayBytes += bytes;
			mWeekBytes += bytes;
			mMonthBytes += bytes;
		}
	}

	private final String mFileName;
	private final WfConfigItf mConfig;
	private final PowerManager mPowerManager;
	/**
	 * Indexed [channel][direction].
	 */
	private final Counter[][] mCounters = new Counter[2][2];
	/** Per channel: day, week and month caps. */
	private final long[][] mLimits = new long[2][3];
	private final TrafficWatcher mCellWatcher;
	private final TrafficWatcher mScreenOffWatcher;
	/**
	 * Starting at 0 makes the first counted bytes trigger a save.
	 */
	private long mLastSave = 0;

	public static WfFloodgate Create(final String rootDir, WfConfigItf config, BehaviorMgrItf behaviorMgr,
			long freeDataPlanBytes, TrafficWatcher.OnLimitMeetListener cellTrafficListener,
			TrafficWatcher.OnLimitMeetListener screenOffTrafficListener, PowerManager powerManager) throws WfException
	{
		WfFloodgate fg = new WfFloodgate(rootDir, config, freeDataPlanBytes, cellTrafficListener,
				screenOffTrafficListener, powerManager);
		// The config observer is added only after the constructor has finished building the
		// object.
		fg.Construct();
		return fg;
	}

	private WfFloodgate(final String rootDir, WfConfigItf config, long freeDataPlanBytes,
			TrafficWatcher.OnLimitMeetListener cellTrafficListener,
			TrafficWatcher.OnLimitMeetListener screenOffTrafficListener, PowerManager powerManager)
	{
		mFileName = rootDir + FILE_NAME;
		mConfig = config;
		mPowerManager = powerManager;
		mCellWatcher = new TrafficWatcher(freeDataPlanBytes, cellTrafficListener);
		mScreenOffWatcher = new TrafficWatcher(SCREEN_OFF_CELL_BYTES, screenOffTrafficListener);
		for (int ch = 0; ch < 2; ch++) {
			for (int dir = 0; dir < 2; dir++) {
				mCounters[ch][dir] = new Counter();
			}
		}
	}

	private void Construct() throws WfException
	{
		// The server writes the caps under this key; it must exist for that.
		mConfig.CreateByAbsolutePath(CONFIG_ROOT);
		// Caps are read before the observer is added, so IsClosed has values from the start; Load
		// then restores the saved counts.
		LoadLimits();
		mConfig.AddObserver(CONFIG_ROOT, this);
		Load();
	}

	@Override
	public void OnDownloadedBytes(TConnType connType, long bytes)
	{
		OnBytes(connType, DIR_DOWN, bytes);
	}

	@Override
	public void OnUploadedBytes(TConnType connType, long bytes)
	{
		OnBytes(connType, DIR_UP, bytes);
	}

	@Override
	public boolean IsDownloadClosed(TConnType connType)
	{
		return IsClosed(connType, DIR_DOWN);
	}

	@Override
	public boolean IsUploadClosed(TConnType connType)
	{
		return IsClosed(connType, DIR_UP);
	}

	@Override
	public synchronized String GetDebugString()
	{
		StringBuilder sb = new StringBuilder();
		for (int ch = 0; ch < 2; ch++) {
			if (ch > 0) {
				sb.append("; ");
			}
			Counter down = mCounters[ch][DIR_DOWN];
			Counter up = mCounters[ch][DIR_UP];
			// e.g. "wifi: down=10/40/90 up=1/2/3 caps=0/0/0; cell: ..." with day/week/month
			// values.
			sb.append(CHANNEL_NAMES[ch])
				.append(": down=").append(down.mDayBytes).append('/').append(down.mWeekBytes).append('/').append(down.mMonthBytes)
				.append(" up=").append(up.mDayBytes).append('/').append(up.mWeekBytes).append('/').append(up.mMonthBytes)
				.append(" caps=").append(mLimits[ch][0]).append('/').append(mLimits[ch][1]).append('/').append(mLimits[ch][2]);
		}
		return sb.toString();
	}

	@Override
	public void WfConfig_OnValueCreated(final String fullPath, WfConfigValueItf value)
	{
		// Any change under the floodgate key rereads all six caps, whichever value changed.
		LoadLimits();
	}

	@Override
	public void WfConfig_OnValueChanged(final String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		LoadLimits();
	}

	@Override
	public void WfConfig_OnValueRemoved(final String fullPath, WfConfigValueItf value)
	{
		LoadLimits();
	}

	private void OnBytes(TConnType connType, int dir, long bytes)
	{
		int ch = Channel(connType);
		// Traffic on uncapped connections, and byte counts of zero or less, change nothing and
		// trigger no save.
		if (ch < 0 || bytes <= 0) {
			return;
		}
		boolean tellCell = false;
		boolean tellScreenOff = false;
		synchronized (this) {
			long now = TimeGlobals.GetFactory().LocalTime();
			Counter c = mCounters[ch][dir];
			// Roll comes before Add, so bytes of a new day, week or month do not land on the old
			// period's count.
			c.Roll(Day(now), Week(now), Month(now));
			c.Add(bytes);
			if (ch == CH_CELL) {
				tellCell = mCellWatcher.Add(Day(now), bytes);
				// With no PowerManager, IsScreenOn reports the screen as on, so the screen-off
				// watcher never counts.
				if (!IsScreenOn()) {
					tellScreenOff = mScreenOffWatcher.Add(Day(now), bytes);
				}
			}
			// A firing watcher forces a save so its told flag is on disk; after a restart Load
			// restores it and the listener is not told again that day.
			if (now - mLastSave >= SAVE_INTERVAL_MILLI || tellCell || tellScreenOff) {
				mLastSave = now;
				Save();
			}
		}
		// The listeners are told outside the lock.
		if (tellCell) {
			WfLog.Info(module, "Free cellular data of the day used");
			mCellWatcher.Tell();
		}
		if (tellScreenOff) {
			WfLog.Info(module, "Cellular traffic while the screen is off passed its threshold");
			mScreenOffWatcher.Tell();
		}
	}

	private synchronized boolean IsClosed(TConnType connType, int dir)
	{
		int ch = Channel(connType);
		if (ch < 0) {
			return false;
		}
		long now = TimeGlobals.GetFactory().LocalTime();
		Counter c = mCounters[ch][dir];
		// Rolling here reopens a direction at a period change even with no new bytes. e.g. a full
		// day cap reached on day 19000 no longer closes on day 19001, unless the week or month cap
		// is also reached.
		c.Roll(Day(now), Week(now), Month(now));
		long[] caps = mLimits[ch];
		return Reached(c.mDayBytes, caps[0]) || Reached(c.mWeekBytes, caps[1]) || Reached(c.mMonthBytes, caps[2]);
	}

	private static boolean Reached(long bytes, long cap)
	{
		// A cap of 0 or less never closes; a count exactly equal to the cap already does.
		return cap > 0 && bytes >= cap;
	}

	private boolean IsScreenOn()
	{
		return mPowerManager == null || mPowerManager.isInteractive();
	}

	private synchronized void LoadLimits()
	{
		for (int ch = 0; ch < 2; ch++) {
			String path = CONFIG_ROOT + '/' + CHANNEL_NAMES[ch];
			// A missing value gives 0, which means no cap.
			mLimits[ch][0] = mConfig.GetInt64(path, "day", 0);
			mLimits[ch][1] = mConfig.GetInt64(path, "week", 0);
			mLimits[ch][2] = mConfig.GetInt64(path, "month", 0);
		}
	}

	private static int Channel(TConnType connType)
	{
		if (connType == null) {
			return -1;
		}
		// Null and every type but WiFi, cell and WiMAX give -1, so that traffic is neither counted
		// nor closed.
		switch (connType) {
		case CNT_WIFI:
			return CH_WIFI;
		case CNT_CELL:
		case CNT_WIMAX:
			return CH_CELL;
		default:
			return -1;
		}
	}

	/** Days since 1970 on the local clock. */
	private static long Day(long localMilli)
	{
		// e.g. 90,000,000 ms gives day 1.
		return localMilli / DAY_MILLI;
	}

	/** Weeks since 1970 on the local clock, starting on Monday (1970-01-01 was a Thursday). */
	private static long Week(long localMilli)
	{
		// Adding 3 moves the boundary to Monday: days 0 to 3 give week 0, and day 4, the first
		// Monday, gives week 1.
		return (Day(localMilli) + 3) / 7;
	}

	/** Months since 1970 on the local clock. */
	private static long Month(long localMilli)
	{
		// The UTC calendar reads the already local value with no further zone shift. e.g. a time
		// in February 1971 gives (1971 - 1970) * 12 + 1 = 13, since MONTH counts from 0.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(localMilli);
		return (cal.get(Calendar.YEAR) - 1970) * 12L + cal.get(Calendar.MONTH);
	}

	/**
	 * One record per channel and direction: channel, direction, day, day bytes, week, week bytes,
	 * month, month bytes; then one per watcher: "watch", name, day, bytes, told (1 or 0).
	 */
	private void Save()
	{
		FileMgrItf fm = FileGlobals.GetFactory().CreateFileMgr();
		WfCsvWriter wr = null;
		try {
			fm.Open();
			wr = WfCsvWriter.Create(fm);
			// The whole file is rewritten on each save, always with six records.
			wr.Replace(mFileName);
			for (int ch = 0; ch < 2; ch++) {
				for (int dir = 0; dir < 2; dir++) {
					Counter c = mCounters[ch][dir];
					ArrayList<String> rec = new ArrayList<String>();
					rec.add(CHANNEL_NAMES[ch]);
					rec.add(Integer.toString(dir));
					rec.add(Long.toString(c.mDay));
					rec.add(Long.toString(c.mDayBytes));
					rec.add(Long.toString(c.mWeek));
					rec.add(Long.toString(c.mWeekBytes));
					rec.add(Long.toString(c.mMonth));
					rec.add(Long.toString(c.mMonthBytes));
					wr.WriteRecord(rec);
				}
			}
			wr.WriteRecord(WatcherRecord("cell", mCellWatcher));
			wr.WriteRecord(WatcherRecord("screen_off", mScreenOffWatcher));
		} catch (Throwable e) {
			// Failures are only logged; the counts stay in memory and the next save tries again.
			WfLog.Warn(module, "Failed to save counters: " + e.toString());
		} finally {
			if (wr != null) {
				try {
					wr.Close();
				} catch (Throwable e) {
				}
			}
			fm.Close();
		}
	}

	private static ArrayList<String> WatcherRecord(final String name, TrafficWatcher w)
	{
		ArrayList<String> rec = new ArrayList<String>();
		rec.add("watch");
		rec.add(name);
		rec.add(Long.toString(w.mDay));
		rec.add(Long.toString(w.mBytes));
		rec.add(w.mNotified ? "1" : "0");
		return rec;
	}

	private synchronized void Load()
	{
		FileMgrItf fm = FileGlobals.GetFactory().CreateFileMgr();
		WfCsvReader rd = null;
		try {
			fm.Open();
			// Without a file, the counters stay fresh, with day, week and month at -1.
			if (!fm.FileExists(mFileName)) {
				return;
			}
			rd = WfCsvReader.Create(fm);
			rd.Open(mFileName);
			ArrayList<String> rec;
			while ((rec = rd.ReadRecord()) != null) {
				try {
					LoadRecord(rec);
				} catch (RuntimeException e) {
					// A record that fails to parse is skipped, and the records after it still
					// load.
					WfLog.Warn(module, "Skipping bad record: " + rd.GetLastReadLine());
				}
			}
		} catch (Throwable e) {
			WfLog.Warn(module, "Failed to load counters: " + e.toString());
		} finally {
			if (rd != null) {
				try {
					rd.Close();
				} catch (Throwable e) {
				}
			}
			fm.Close();
		}
	}

	private void LoadRecord(ArrayList<String> rec)
	{
		if ("watch".equals(rec.get(0))) {
			// Any watcher name other than cell restores the screen-off watcher.
			TrafficWatcher w = "cell".equals(rec.get(1)) ? mCellWatcher : mScreenOffWatcher;
			w.mDay = Long.parseLong(rec.get(2));
			w.mBytes = Long.parseLong(rec.get(3));
			w.mNotified = "1".equals(rec.get(4));
			return;
		}
		// Any channel name other than cell goes to wifi, and any direction other than 1 goes to
		// download.
		int ch = CHANNEL_NAMES[CH_CELL].equals(rec.get(0)) ? CH_CELL : CH_WIFI;
		Counter c = mCounters[ch][Integer.parseInt(rec.get(1)) == DIR_UP ? DIR_UP : DIR_DOWN];
		c.mDay = Long.parseLong(rec.get(2));
		c.mDayBytes = Long.parseLong(rec.get(3));
		c.mWeek = Long.parseLong(rec.get(4));
		c.mWeekBytes = Long.parseLong(rec.get(5));
		c.mMonth = Long.parseLong(rec.get(6));
		c.mMonthBytes = Long.parseLong(rec.get(7));
	}
}
