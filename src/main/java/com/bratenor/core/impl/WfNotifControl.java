/*
 * Keeps the cleared places in memory under the object's lock and mirrors them to a CSV file.
 * Create builds the singleton and loads the file. OnNotificationCleared and IsSuspendedLocation
 * both drop expired places first, and they rewrite the whole file when the list has changed.
 * Expiry uses GMT milliseconds from TimeGlobals. The clear distance and clear time can be changed
 * while running and take effect on the next check.
 */
package com.bratenor.core.impl;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfCsvReader;
import com.bratenor.file.WfCsvWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;

import java.util.ArrayList;

/**
 * Remembers where the user cleared a Wi-Fi availability notification. Within the clear distance
 * of such a place no notification is shown until the clear time has passed. The places are kept
 * in a CSV file in the root directory (latitude, longitude, time cleared) so they last across
 * restarts.
 */
public class WfNotifControl
{
	private static final String module = "NotifControl";
	private static final String FILE_NAME = "notif_clear.csv";

	/**
	 * Written and read only under the class lock, by Create and GetInstance.
	 */
	private static WfNotifControl mInstance;

	private static class ClearedPlace
	{
		final double mLatitude;
		final double mLongitude;
		final long mTime;

		ClearedPlace(double latitude, double longitude, long time)
		{
			mLatitude = latitude;
			mLongitude = longitude;
			mTime = time;
		}
	}

	private final String mFileName;
	private final ArrayList<ClearedPlace> mPlaces = new ArrayList<ClearedPlace>();
	private int mClearMeters;
	private int mClearMinutes;

	/** Replaces any earlier instance and loads the places kept under rootDir. */
	public static synchronized WfNotifControl Create(final String rootDir, int clearMeters, int clearMinutes)
	{
		// rootDir is joined to the file name with no separator added, so it must end with its own
		// separator.
		WfNotifControl nc = new WfNotifControl(rootDir + FILE_NAME, clearMeters, clearMinutes);
		// The places are loaded before the instance is published, so GetInstance never returns a
		// half-filled list.
		nc.Load();
		mInstance = nc;
		return nc;
	}

	/** Null before Create. */
	public static synchronized WfNotifControl GetInstance()
	{
		return mInstance;
	}

	private WfNotifControl(final String fileName, int clearMeters, int clearMinutes)
	{
		mFileName = fileName;
		mClearMeters = clearMeters;
		mClearMinutes = clearMinutes;
	}

	public synchronized int GetClearMeters()
	{
		return mClearMeters;
	}

	public synchronized void SetClearMeters(int meters)
	{
		mClearMeters = meters;
	}

	public synchronized int GetClearMinutes()
	{
		return mClearMinutes;
	}

	public synchronized void SetClearMinutes(int minutes)
	{
		mClearMinutes = minutes;
	}

	public synchronized void OnNotificationCleared(final WfCoordinates location)
	{
		// Expired places are removed first, so the file never grows with stale entries; the new
		// place then lasts the clear time from now.
		long now = Now();
		DropExpired(now);
		mPlaces.add(new ClearedPlace(location.GetLatitude(), location.GetLongitude(), now));
		Sync();
	}

	/** True when a notification was cleared near this place less than the clear time ago. */
	public synchronized boolean IsSuspendedLocation(final WfCoordinates location)
	{
		long now = Now();
		// The file is rewritten only when something expired, so a plain check costs no disk write.
		if (DropExpired(now)) {
			Sync();
		}
		for (int i = 0; i < mPlaces.size(); i++) {
			ClearedPlace p = mPlaces.get(i);
			double meters = WfEarthUtils.DistanceInMeters(p.mLatitude, p.mLongitude,
					location.GetLatitude(), location.GetLongitude());
			// The test is inclusive, so a place exactly the clear distance away still suspends,
			// and the first match ends the search.
			if (meters <= mClearMeters) {
				return true;
			}
		}
		return false;
	}

	/** True when some place was dropped. */
	private boolean DropExpired(long now)
	{
		// The multiplication is done in long so large minute counts cannot overflow int. For
		// example, 30 minutes gives 1,800,000 ms, so a place cleared at time 1,000 is dropped once
		// now reaches 1,801,000. Zero minutes drops every place whose time is not in the future.
		long period = mClearMinutes * 60L * 1000L;
		boolean dropped = false;
		// Walks backwards so that removing index i does not shift entries that have not been
		// visited yet.
		for (int i = mPlaces.size() - 1; i >= 0; i--) {
			if (now - mPlaces.get(i).mTime >= period) {
				mPlaces.remove(i);
				dropped = true;
			}
		}
		return dropped;
	}

	private void Load()
	{
		FileMgrItf fm = FileGlobals.GetFactory().CreateFileMgr();
		WfCsvReader rd = null;
		try {
			fm.Open();
			// A missing file means no places have been saved yet, not an error.
			if (!fm.FileExists(mFileName)) {
				return;
			}
			rd = WfCsvReader.Create(fm);
			rd.Open(mFileName);
			ArrayList<String> rec;
			while ((rec = rd.ReadRecord()) != null) {
				// A short record or an unparsable number throws a RuntimeException; only that
				// record is skipped and the rest still load.
				try {
					mPlaces.add(new ClearedPlace(Double.parseDouble(rec.get(0)), Double.parseDouble(rec.get(1)),
							Long.parseLong(rec.get(2))));
				} catch (RuntimeException e) {
					WfLog.Warn(module, "Skipping bad record: " + rd.GetLastReadLine());
				}
			}
		} catch (Throwable e) {
			WfLog.Warn(module, "Failed to load cleared places: " + e.toString());
		} finally {
			// Failures to close are ignored, and the file manager is always closed, even after the
			// early return or a failure.
			if (rd != null) {
				try {
					rd.Close();
				} catch (Throwable e) {
				}
			}
			fm.Close();
		}
	}

	private void Sync()
	{
		FileMgrItf fm = FileGlobals.GetFactory().CreateFileMgr();
		WfCsvWriter wr = null;
		try {
			fm.Open();
			wr = WfCsvWriter.Create(fm);
			// The whole list is written each time, in list order and with three fields per record,
			// matching what Load parses.
			wr.Replace(mFileName);
			for (int i = 0; i < mPlaces.size(); i++) {
				ClearedPlace p = mPlaces.get(i);
				ArrayList<String> rec = new ArrayList<String>(3);
				rec.add(Double.toString(p.mLatitude));
				rec.add(Double.toString(p.mLongitude));
				rec.add(Long.toString(p.mTime));
				wr.WriteRecord(rec);
			}
		} catch (Throwable e) {
			// A failed save is only logged; the memory keeps the new state, and the next Sync
			// writes it again.
			WfLog.Warn(module, "Failed to save cleared places: " + e.toString());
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

	private static long Now()
	{
		return TimeGlobals.GetFactory().GmtTime();
	}
}
