/*
 * Keeps the user's per-network preferences in memory and mirrors them to the preferences config.
 * Create loads the stored list once. Every setter finds or creates an entry and then calls Sync,
 * which rewrites the whole stored array from memory. An entry is keyed either by name and
 * encryption mode or, for older entries, by BSSID alone. Lookups prefer the name key. New entries
 * are always created with a name key, so BSSID entries are only ever read, refreshed and saved
 * back. All public methods are synchronized on the instance, which guards mPrefs.
 */
package com.bratenor.core.impl;

import com.bratenor.core.CoreFactory;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.wrap.WfPreferencesItf;
import conf.wrap.WfSpotPreference;
import conf.wrap.WfSpotPreferenceArrayItf;
import conf.wrap.WfSpotPreferenceItf;

import java.util.ArrayList;

/**
 * The user's preferences for networks: blocked or not, and their affinity (home, work...). They
 * are kept by network name and encryption mode, or for old entries by BSSID, in the "spots" array
 * of /wefi/preferences. The list is read once at creation; changes are written back by Sync.
 */
class AccessPointPreferencer
{
	private static final String module = "Preferencer";

	/**
	 * Holds both name-keyed and BSSID-keyed entries in load order, followed by entries created
	 * since then.
	 */
	private final ArrayList<WfSpotPreference> mPrefs = new ArrayList<WfSpotPreference>();

	public static AccessPointPreferencer Create()
	{
		AccessPointPreferencer p = new AccessPointPreferencer();
		p.Load();
		return p;
	}

	private AccessPointPreferencer()
	{
	}

	/** The preference stored for this access point's network, or null. */
	public synchronized WfSpotPreferenceItf GetSpotPreference(final AccessPointItf ap)
	{
		return Find(ap.GetSsid(), ap.GetEncMode(), ap.GetBssid());
	}

	public synchronized ArrayList<WfSpotPreferenceItf> GetAllPreferences()
	{
		// A new list, but the entries in it are the same objects this class holds.
		return new ArrayList<WfSpotPreferenceItf>(mPrefs);
	}

	/**
	 * Lets a temporary block of this network expire once its period is over, and gives the access
	 * point the resulting preference. True when the preference changed.
	 */
	public synchronized boolean RefreshUserPreferenceByAp(AccessPoint ap)
	{
		WfSpotPreference pref = Find(ap.GetSsid(), ap.GetEncMode(), ap.GetBssid());
		if (pref == null) {
			return false;
		}
		// Refreshing is told whether the access point has OPN details. When nothing changed, the
		// access point is left untouched.
		if (!pref.RefreshUserPreference(ap.GetOpnDetails() != null)) {
			return false;
		}
		ap.SetUserPreference(pref.GetUserPreference());
		return true;
	}

	public synchronized void SetUserPreferenceByAp(AccessPoint ap, TUserPreference userPreference)
	{
		// Only name-keyed entries are looked up here. An access point matched so far by a BSSID
		// entry gets a new name entry, which then wins in Find.
		WfSpotPreference pref = FindOrCreate(ap.GetSsid(), ap.GetEncMode());
		// Keeps the entry's current expiry flag. A newly created entry has true.
		pref.SetUserPreference(userPreference, pref.GetExpireBlacklisted());
		Sync();
	}

	public synchronized void SetUserPreference(final Ssid ssid, TEncMode encMode, TUserPreference userPreference, boolean expireBlacklisted)
	{
		WfSpotPreference pref = FindOrCreate(ssid, encMode);
		pref.SetUserPreference(userPreference, expireBlacklisted);
		Sync();
	}

	public synchronized void SetAffinity(AccessPoint ap, TAffinity affinity)
	{
		WfSpotPreference pref = FindOrCreate(ap.GetSsid(), ap.GetEncMode());
		pref.SetAffinity(affinity);
		Sync();
	}

	/** True when some network is marked as home. */
	public synchronized boolean WasHomeAffinityDefined()
	{
		for (int i = 0; i < mPrefs.size(); i++) {
			if (mPrefs.get(i).GetAffinity() == TAffinity.APA_HOME_OR_FRIEND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the whole list to the config. Entries that hold neither a preference nor an affinity
	 * are left out. Failures are logged and the list stays in memory.
	 */
	public synchronized void Sync()
	{
		WfPreferencesItf prefsConfig = null;
		WfSpotPreferenceArrayItf array = null;
		try {
			prefsConfig = CoreFactory.GetConfig().GetWrapper().GetPreferencesConfig();
			prefsConfig.Open();
			array = prefsConfig.GetOrCreateSpotPreferences();
			if (array == null) {
				throw new WfException("no spot preference array");
			}
			array.Open();
			// The stored array is cleared and refilled in full. If a write fails partway, the
			// stored list may be left incomplete, while memory stays complete.
			array.RemoveAll();
			for (int i = 0; i < mPrefs.size(); i++) {
				WfSpotPreference pref = mPrefs.get(i);
				if (pref.GetSsid() != null) {
					// A name entry with no preference and no affinity is dropped from storage,
					// though it stays in memory.
					if (pref.GetUserPreference() == TUserPreference.UPRF_NONE && pref.GetAffinity() == TAffinity.APA_NONE) {
						continue;
					}
					array.AddSpotPreference(pref.GetSsid(), pref.GetUserPreference(), pref.GetExpireBlacklisted(),
							pref.GetUserPreferenceTime(), pref.GetAffinity(), pref.GetEncMode());
				} else if (pref.GetUserPreference() != TUserPreference.UPRF_NONE) {
					// A BSSID entry is saved only when it carries a preference; its affinity and
					// encryption mode are not written.
					array.AddSpotPreferenceBc(pref.GetBssid(), pref.GetUserPreference(), pref.GetUserPreferenceTime());
				}
			}
		} catch (WfException e) {
			WfLog.Warn(module, "Failed to save spot preferences: " + e.toString());
		} finally {
			// The array is closed before the config that opened it, and each only if it was
			// obtained.
			if (array != null) {
				array.Close();
			}
			if (prefsConfig != null) {
				prefsConfig.Close();
			}
		}
	}

	private void Load()
	{
		WfPreferencesItf prefsConfig = null;
		WfSpotPreferenceArrayItf array = null;
		try {
			prefsConfig = CoreFactory.GetConfig().GetWrapper().GetPreferencesConfig();
			prefsConfig.Open();
			array = prefsConfig.GetOrCreateSpotPreferences();
			if (array == null) {
				// With no array there is nothing to load. The finally block still closes the
				// config.
				return;
			}
			array.Open();
			int size = array.Size();
			for (int i = 0; i < size; i++) {
				// A bad entry is logged and skipped, so one broken entry does not stop the rest
				// from loading.
				try {
					mPrefs.add((WfSpotPreference) array.GetSpotPreference(i));
				} catch (WfException e) {
					WfLog.Warn(module, "Skipping bad spot preference " + i + ": " + e.toString());
				}
			}
		} catch (WfException e) {
			WfLog.Warn(module, "Failed to load spot preferences: " + e.toString());
		} finally {
			if (array != null) {
				array.Close();
			}
			if (prefsConfig != null) {
				prefsConfig.Close();
			}
		}
	}

	/** A preference by name and encryption mode comes first; a BSSID one is the fallback. */
	private WfSpotPreference Find(final Ssid ssid, TEncMode encMode, final Bssid bssid)
	{
		WfSpotPreference byBssid = null;
		for (int i = 0; i < mPrefs.size(); i++) {
			WfSpotPreference pref = mPrefs.get(i);
			if (pref.GetSsid() != null) {
				// The name and the exact encryption mode must both match. A null name never
				// matches a name entry.
				if (ssid != null && pref.GetSsid().equals(ssid) && pref.GetEncMode() == encMode) {
					return pref;
				}
			} else if (byBssid == null && bssid != null && bssid.equals(pref.GetBssid())) {
				byBssid = pref;
			}
		}
		return byBssid;
	}

	private WfSpotPreference FindOrCreate(final Ssid ssid, TEncMode encMode)
	{
		// Passing a null BSSID makes the lookup match name entries only.
		WfSpotPreference pref = Find(ssid, encMode, null);
		if (pref == null) {
			// A new entry starts with no preference, no affinity, an expiry flag of true and the
			// current local time.
			pref = WfSpotPreference.Create(ssid, TUserPreference.UPRF_NONE, true,
					TimeGlobals.GetFactory().LocalTime(), TAffinity.APA_NONE, encMode);
			mPrefs.add(pref);
		}
		return pref;
	}
}
