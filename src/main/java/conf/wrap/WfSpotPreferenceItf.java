/*
 * Declares the read and update surface of one stored spot preference. It covers the key (SSID or
 * BSSID), the user's choice with the time it was made, and the affinity and encryption mode kept
 * with it. RefreshUserPreference lets a caller expire a timed blacklisting.
 */
package conf.wrap;

import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

/**
 * The user's preference for one spot, keyed by SSID (with affinity and encryption mode) or by
 * BSSID.
 */
public interface WfSpotPreferenceItf extends WfUnknownItf {
	Bssid GetBssid();
	Ssid GetSsid();
	TUserPreference GetUserPreference();
	boolean GetExpireBlacklisted();
	long GetUserPreferenceTime();
	void SetUserPreference(TUserPreference pref, boolean expireBlacklisted);
	/** Expires a blacklisting whose period is over; true if the preference changed. */
	boolean RefreshUserPreference(boolean isOpn);
	TAffinity GetAffinity();
	void SetAffinity(TAffinity affinity);
	TEncMode GetEncMode();
	void SetEncMode(TEncMode encMode);
}
