/*
 * Declares the array of stored spot preferences. Entries are added keyed by SSID or by BSSID, and
 * are read or removed by index from 0 to Size() - 1. RemoveAll clears every entry. IsOpen tells
 * whether the array is between Open and Close.
 */
package conf.wrap;

import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

/**
 * The stored per-spot preferences. Open must come before adding, getting or removing.
 */
public interface WfSpotPreferenceArrayItf extends WfUnknownItf {
	void AddSpotPreference(Ssid ssid, TUserPreference pref, boolean expireBlacklisted, long prefTime,
			TAffinity affinity, TEncMode encMode) throws WfException;
	/** Adds a BSSID-keyed preference (kept from older versions). */
	void AddSpotPreferenceBc(Bssid bssid, TUserPreference pref, long prefTime) throws WfException;
	void Close();
	WfSpotPreferenceItf GetSpotPreference(int inx) throws WfException;
	boolean IsOpen();
	void Open() throws WfException;
	void RemoveAll() throws WfException;
	void RemoveSpotPreference(int inx) throws WfException;
	int Size();
}
