/*
 * Carrier rule that marks access points prohibited by name. CreateItf returns null for WCC_NONE,
 * and callers must treat that null as no customization. Any other code builds the rule from the
 * comma-separated list. Matching lowercases both sides with the root locale, so results do not
 * depend on the device language.
 */
package com.bratenor.core.impl;

import com.bratenor.types.sys.TAccessPointSorterCustomization;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The carrier customization of the AP sorter. With WCC_NONE there is none. With WCC_AIS an access
 * point is prohibited when its network name contains one of the carrier's prohibited substrings,
 * given as one comma-separated string and matched without regard to case.
 */
class AccessPointSorterCustomization implements AccessPointSorterCustomizationItf
{
	private final ArrayList<String> mProhibitedSubstrings = new ArrayList<String>();

	/** Null when the code asks for no customization. */
	public static AccessPointSorterCustomizationItf CreateItf(TAccessPointSorterCustomization code, final String prohibitedSubstrings)
	{
		if (code == TAccessPointSorterCustomization.WCC_NONE) {
			return null;
		}
		// Any code other than WCC_NONE gets the same substring rule.
		return new AccessPointSorterCustomization(prohibitedSubstrings);
	}

	private AccessPointSorterCustomization(final String prohibitedSubstrings)
	{
		if (prohibitedSubstrings == null) {
			// A null list leaves no substrings, so no access point is prohibited.
			return;
		}
		// Parts are trimmed, and empty ones are dropped. For example, " Free, ,Guest" gives "free"
		// and "guest".
		String[] parts = prohibitedSubstrings.split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() > 0) {
				mProhibitedSubstrings.add(part.toLowerCase(Locale.ROOT));
			}
		}
	}

	@Override
	public boolean IsAccessPointProhibited(final AccessPoint ap)
	{
		Ssid ssid = ap.GetSsid();
		if (ssid == null) {
			// An access point without a name is never prohibited.
			return false;
		}
		String name = ssid.toString().toLowerCase(Locale.ROOT);
		for (int i = 0; i < mProhibitedSubstrings.size(); i++) {
			// The first matching substring decides. For example, "MyFREEWifi" contains "free" and
			// is prohibited.
			if (name.contains(mProhibitedSubstrings.get(i))) {
				return true;
			}
		}
		return false;
	}
}
