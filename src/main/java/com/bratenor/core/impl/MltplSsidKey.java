/*
 * Decides whether two access points belong to the same multi-BSSID network.
 */
package com.bratenor.core.impl;

import com.bratenor.core.type.WfCoreType;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

/**
 * The key that makes several BSSIDs one network: the same name, beacon type and encryption group.
 */
final class MltplSsidKey
{
	private MltplSsidKey()
	{
	}

	public static boolean SameGroup(final Ssid ssid1, TEncMode enc1, TBeaconType type1,
			final Ssid ssid2, TEncMode enc2, TBeaconType type2)
	{
		// Two null names count as the same; a null and a non-null name never do.
		boolean sameSsid = (ssid1 == null) ? (ssid2 == null) : ssid1.equals(ssid2);
		// The beacon types must be equal, but the encryption modes only need to share a group. So
		// two different modes in one group still match.
		return sameSsid && type1 == type2 && WfCoreType.EncModeGroup(enc1) == WfCoreType.EncModeGroup(enc2);
	}
}
