/*
 * Holds, for each BSSID, the Wi-Fi OPN record with the smallest serial number, plus one such
 * record for names without a BSSID, and answers picks from them. AddRecord keeps the earlier of
 * any two records for the same key through Earlier, so the result does not depend on the order in
 * which records arrive. The map is created only when the first record with a BSSID arrives.
 */
package cache.opn;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;

import find.WfWifiPlaceItf;

import java.util.Map;

/**
 * The last level of the Wi-Fi pick: records of one SSID, by BSSID, plus those without a BSSID.
 * Records are added in file order, so the first record kept for a key has the smallest serial
 * number.
 */
class WfOpnPickBssid implements WfOpnPickWifiItf
{
	private Map<Bssid, WfOpnRecord> mByBssid;
	private WfOpnRecord mWildcard;

	static public WfOpnPickBssid Create()
	{
		return new WfOpnPickBssid();
	}

	private WfOpnPickBssid()
	{
	}

	@Override
	public void AddRecord(WfCanonicalNameItf canon, WfOpnRecord rec)
	{
		Bssid bssid = canon.GetBssid();
		if (bssid == null)
		{
			mWildcard = Earlier(mWildcard, rec);
			return;
		}
		if (mByBssid == null)
			mByBssid = BaseUtilExt.createMap();
		mByBssid.put(bssid, Earlier(mByBssid.get(bssid), rec));
	}

	@Override
	public WfOpnRecord PickRecord(AccessPointItf ap)
	{
		WfOpnRecord specific = null;
		Bssid bssid = ap.GetBssid();
		if (mByBssid != null && bssid != null)
			specific = mByBssid.get(bssid);

		if (specific == null)
			return mWildcard;
		if (mWildcard == null)
			return specific;
		// On equal serial numbers the wildcard record wins, as in the other picks
		return (specific.GetSerialNumber() < mWildcard.GetSerialNumber()) ? specific : mWildcard;
	}

	/**
	 * A place has no BSSID, so only records without one apply.
	 */
	@Override
	public WfOpnRecord PickRecord(WfWifiPlaceItf place)
	{
		return mWildcard;
	}

	private static WfOpnRecord Earlier(WfOpnRecord current, WfOpnRecord rec)
	{
		// On equal serial numbers the record already held stays.
		if (current == null || rec.GetSerialNumber() < current.GetSerialNumber())
			return rec;
		return current;
	}
}
