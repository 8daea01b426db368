/*
 * Sorts records ascending by their stored pseudo-random value, and equal values tie.
 * Integer.compare avoids the overflow that subtracting two ints could cause.
 */
package cache.findwifi;

import java.util.Comparator;

/**
 * Orders place records by their pseudo-random number, which spreads the results.
 */
public class WfWifiPlaceRecordByRandom implements Comparator<WfWifiPlaceRecord>
{
	public static WfWifiPlaceRecordByRandom Create()
	{
		return new WfWifiPlaceRecordByRandom();
	}

	@Override
	public int compare(WfWifiPlaceRecord lhs, WfWifiPlaceRecord rhs)
	{
		return Integer.compare(lhs.GetPsueoRandom(), rhs.GetPsueoRandom());
	}

	private WfWifiPlaceRecordByRandom()
	{
	}
}
