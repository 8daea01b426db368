/*
 * Contract for the Wi-Fi pick: AddRecord fills it from records and their canonical names, and
 * PickRecord answers either for an access point or for a place.
 */
package cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.core.AccessPointItf;

import find.WfWifiPlaceItf;

/**
 * Holds the Wi-Fi OPN records and picks the one that applies to a network. When several apply,
 * the one that came first in the file (smallest serial number) is picked.
 */
interface WfOpnPickWifiItf
{
	void AddRecord(WfCanonicalNameItf canon, WfOpnRecord rec);

	WfOpnRecord PickRecord(AccessPointItf ap);

	WfOpnRecord PickRecord(WfWifiPlaceItf place);
}
