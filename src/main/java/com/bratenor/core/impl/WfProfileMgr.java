/*
 * Keeps an in-memory set of the profiles this manager created and mirrors it to a CSV file named
 * profiles.txt in a given directory. Create builds the map, a reusable lookup key and the file
 * name, then loads any existing file. Every add, remove or connection update runs under the
 * instance lock and then rewrites the whole file through Sync. Lookups reuse the single shared key
 * object, so each one has to happen while the lock is held. GetWeFiProfile returns copies, while
 * the private lookups return the stored objects themselves.
 */
package com.bratenor.core.impl;

import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfCsvReader;
import com.bratenor.file.WfCsvWriter;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * WeFi internal Profile Manager
 */
public class WfProfileMgr implements WfProfileMgrItf {
	// The profiles created by WeFi, persisted to a CSV file
	private Map<WfProfile, WfProfile> mProfiles; // <mProfile, mProfile>
	/**
	 * Reusable probe object: DoGetWeFiProfile overwrites its fields with SetAsKey before each map
	 * lookup, so it is shared mutable state and must only be touched under the lock.
	 */
	private WfProfile mKey;
	/**
	 * Full path of the CSV file, fixed at construction, and used by both Load and Sync.
	 */
	private String mFilename;
	/**
	 * Must be the first field of the file's first record, or Load rejects the whole file.
	 */
	private static String VERSION_LINE = "VERSION 1";

	/**
	 * The constructor is private, so this is the only way to get an instance, and it returns one
	 * that has already loaded from disk.
	 */
	public static WfProfileMgr Create(String dir) {
		WfProfileMgr retVal = new WfProfileMgr();
		retVal.Construct(dir);

		return retVal;
	}

	private void Construct(String dir) {
		// The map and the key are set up before Load, because DoLoad puts parsed profiles into the
		// map.
		mProfiles = BaseUtilExt.createMap();
		mKey = WfProfile.Create(TProfileModifier.PFM_EXTERNAL, TBeaconType.WF_BEACON_UNKNOWN, null, TEncMode.ENC_UNKNOWN);
		// The file name has to be built before Load, which reads it.
		mFilename = BuildFileName(dir);
		Load();
	}

	private WfProfileMgr() {
	}

	/* Just save "our" profiles */
	@Override
	public void OnProfileAdded(TProfileModifier creator, TBeaconType type, Ssid ssid, TEncMode encMode, Ssid connectedSsid, Bssid connectedBssid) {
		synchronized (this) {
			// Only profiles added by WeFi are kept
			if (creator == TProfileModifier.PFM_WEFI) {
				WfProfile pf = WfProfile.Create(creator, type, ssid, encMode);
				// The profile is used as both key and value, so adding a profile equal to a stored
				// one replaces the stored entry.
				mProfiles.put(pf, pf);
				// The whole file is rewritten on each add, so the disk copy matches the map after
				// every change.
				Sync();
			}
		}
	}

	/* Remove from map and rewrite the profiles file */
	@Override
	public void OnProfileRemoved(TProfileModifier reemover, boolean withBlackList, TBeaconType type, Ssid ssid, TEncMode encMode) {
		synchronized (this) {
			// A probe is built with the remover as its creator, and removal matches whatever
			// WfProfile equality compares.
			WfProfile pf = WfProfile.Create(reemover, type, ssid, encMode);
			mProfiles.remove(pf);
			// Sync runs even when nothing was removed, so the file is rewritten anyway.
			Sync();
		}
	}

	@Override
	public WfProfileItf GetWeFiProfile(TBeaconType type, Ssid ssid, TEncMode encMode) {
		synchronized (this) {
			// Do not return a reference to Internal Profile
			return WfProfile.Copy(DoGetWeFiProfile(type, ssid, encMode));
		}
	}

	public boolean HasWeFiProfile(BeaconItf beacon) {
		synchronized (this) {
			return GetWeFiProfileByBeacon(beacon) != null;
		}
	}

	/* Update the last connection time of the matching WeFi profile */
	public void OnConnected(BeaconItf beacon) {
		// A null beacon returns before the lock is taken, and nothing is written.
		if (beacon == null) {
			return;
		}
		synchronized (this) {
			WfProfile pf = GetWeFiProfileByBeacon(beacon);

			if (pf == null) {
				return;
			}

			/* This Profile is WeFi so save the connection time */
			pf.SetLastConnectedGmt(TimeGlobals.GetFactory().GmtTime());
			// The time is set on the stored object itself, not a copy, so this rewrite is what
			// persists it.
			Sync();
		}
	}

	/*****************************************************************************************************************/
	/*
	 * Return WeFi Profile only. No clone, so please do not modify this reference.
	 */
	private WfProfile DoGetWeFiProfile(TBeaconType type, Ssid ssid, TEncMode encMode) {
		synchronized (this) {
			WfProfile retVal;
			// Because mKey is reused, this lookup relies on the enclosing lock, which Java
			// monitors let callers that already hold the lock take again.
			mKey.SetAsKey(type, ssid, encMode);
			retVal = mProfiles.get(mKey);
			if (retVal == null) {
				return null;
			}
			// Only profiles created by WeFi are returned
			if (retVal.GetCreator() != TProfileModifier.PFM_WEFI) {
				// Entries read from the file may carry another creator, and they stay in the map
				// but are hidden from every lookup.
				return null;
			}
			return retVal;
		}
	}

	private WfProfile GetWeFiProfileByBeacon(BeaconItf beacon) {
		return DoGetWeFiProfile(beacon.GetType(), beacon.GetSsid(), beacon.GetEncMode());
	}

	private String BuildFileName(String dir) {
		// No separator is inserted, so dir must already end with one, for example "data/" gives
		// "data/profiles.txt".
		return new StringBuilder(dir).append("profiles.txt").toString();
	}

	/****************************************************************************************************************/
	private void Load() {
		FileMgrItf fm = FileGlobals.GetFactory().CreateFileMgr();
		WfCsvReader rd = null;

		try {
			fm.Open();
			// A missing file leaves the map empty, and it is not an error.
			if (fm.FileExists(mFilename)) {
				rd = WfCsvReader.Create(fm);
				rd.Open(mFilename);
				DoLoad(rd);
			}
		} catch (Throwable e) {
			// Load failures are reported but never thrown, so Create always returns a manager,
			// possibly with fewer profiles.
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to load profile mgr file", e, e.toString());
		} finally {
			Close(fm, rd);
		}
	}

	/*****************************************************************************************************************/
	private void DoLoad(WfCsvReader r) throws Exception {
		ArrayList<String> rec = r.ReadRecord();
		// An empty file fails here, and because the exception is caught in Load, the map stays
		// empty until the next Sync writes a fresh file.
		if (rec == null || rec.size() == 0) {
			throw new Exception("Failed to read first line");
		}

		String str = rec.get(0);
		// Only the first field is compared, and any other fields on the version record are
		// ignored.
		if (!str.equals(VERSION_LINE)) {
			throw new Exception(new StringBuilder("Bad version: ").append(str).toString());
		}

		while (true) {
			rec = r.ReadRecord();
			if (rec == null) {
				break;
			}
			try {
				WfProfile p = WfProfile.FromCsvRecord(rec);
				mProfiles.put(p, p);
			} catch (Throwable e) {
				// A malformed record is reported with its raw line and skipped, and loading
				// continues with the next record.
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to read profile", e, r.GetLastReadLine());
			}
		}
	}

	/*****************************************************************************************************************/
	private void Sync() {
		FileMgrItf fm = FileGlobals.GetFactory().CreateFileMgr();

		WfCsvWriter wr = null;

		try {
			fm.Open();
			wr = WfCsvWriter.Create(fm);
			// Replace starts the file over, so the version line and all records are written from
			// scratch each time.
			wr.Replace(mFilename);
			WriteVersionLine(wr);
			WfHashMapIterator<WfProfile, WfProfile> it = CreateIterator();
			while (it.hasNext()) {
				// The record order follows the map iteration order.
				wr.WriteRecord(it.next().getValue().ToCsvRecord());
			}
		} catch (Throwable e) {
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to load profile mgr file", e, e.toString());
		} finally {
			// The writer is closed before the file manager, through helpers that ignore close
			// errors so the finally block cannot throw.
			Close(fm, wr);
		}
	}

	private static void WriteVersionLine(WfCsvWriter wr) throws IOException {
		ArrayList<String> rec = new ArrayList<String>();
		rec.add(VERSION_LINE);
		wr.WriteRecord(rec);
	}

	private WfHashMapIterator<WfProfile, WfProfile> CreateIterator() {
		return new WfHashMapIterator<WfProfile, WfProfile>(this.mProfiles);
	}

	/*****************************************************************************************************************/
	private static void Close(FileMgrItf fm, WfCsvReader rd) {
		Close(rd);
		Close(fm);
	}

	private static void Close(FileMgrItf fm, WfCsvWriter wr) {
		Close(wr);
		Close(fm);
	}

	private static void Close(FileMgrItf fm) {
		if (fm != null) {
			fm.Close();
		}
	}

	private static void Close(WfCsvWriter wr) {
		if (wr != null) {
			try {
				// Close errors are dropped on purpose, so that cleanup never hides the result of
				// the caller's try block.
				wr.Close();
			} catch (Throwable e) {
			}
		}
	}

	private static void Close(WfCsvReader rd) {
		if (rd != null) {
			try {
				rd.Close();
			} catch (Throwable e) {
			}
		}
	}
}
