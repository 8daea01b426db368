/*
 * Records which Wi-Fi profiles the engine added or removed, and looks up the engine's own profile
 * for a network. Networks are keyed by beacon type, network name and encryption mode.
 */
package com.bratenor.core;

import com.bratenor.types.Bssid;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

/**
 * Keeps the Wi-Fi profiles the engine created, so that it can tell them from the user's own.
 */
public interface WfProfileMgrItf
{
	/**
	 * The modifier tells who made the change. The connected name and BSSID are passed along with
	 * the added network.
	 */
	void OnProfileAdded(TProfileModifier adder, TBeaconType beaconType, final Ssid ssid, TEncMode encMode,
			final Ssid connectedSsid, final Bssid connectedBssid);
	void OnProfileRemoved(TProfileModifier remover, boolean expireBlacklisted, TBeaconType beaconType,
			final Ssid ssid, TEncMode encMode);
	/** The profile the engine created for this network, or null. */
	WfProfileItf GetWeFiProfile(TBeaconType beaconType, final Ssid ssid, TEncMode encMode);
}
