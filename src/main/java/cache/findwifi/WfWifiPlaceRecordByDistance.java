/*
 * Sorts records ascending by the venue's precomputed distance. A missing venue maps to
 * Double.MAX_VALUE, so such records go last and compare equal to each other.
 */
package cache.findwifi;

import java.util.Comparator;

/**
 * Orders place records nearest first, by the distance of their venue from the search center. A
 * record without a venue sorts last.
 */
public class WfWifiPlaceRecordByDistance implements Comparator<WfWifiPlaceRecord>
{
	public static WfWifiPlaceRecordByDistance Create()
	{
		return new WfWifiPlaceRecordByDistance();
	}

	@Override
	public int compare(WfWifiPlaceRecord lhs, WfWifiPlaceRecord rhs)
	{
		return Double.compare(Distance(lhs), Distance(rhs));
	}

	private static double Distance(WfWifiPlaceRecord rec)
	{
		WfVenueRecord venue = rec.GetVenue();
		return (venue == null) ? Double.MAX_VALUE : venue.GetDistanceInMeters();
	}

	private WfWifiPlaceRecordByDistance()
	{
	}
}
