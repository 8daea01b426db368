/*
 * Static naming and address helpers shared by the find-wifi tables and queries; no instance can be
 * made.
 */
package cache.findwifi;

/**
 * Names shared by the find-wifi files and their queries.
 */
public class WfFindWifiCommon
{
	/**
	 * Countries whose addresses are given by state, so that a city there is only meaningful with
	 * its state. Matched ignoring case, by name or code.
	 */
	private static final String[] COUNTRIES_WITH_STATES = {
		"us", "usa", "united states", "united states of america",
		"ca", "can", "canada",
		"au", "aus", "australia"
	};

	/**
	 * The id column of a table: "place" gives "place_id".
	 */
	public static String IdColumn(final String tableName)
	{
		return tableName + "_id";
	}

	public static boolean CountryRequiresState(final String country)
	{
		// A null country needs no state.
		if (country == null)
			return false;
		// The input is trimmed and matched without case, so " USA " matches while "U.S." does not.
		final String c = country.trim();
		for (String s : COUNTRIES_WITH_STATES)
		{
			if (s.equalsIgnoreCase(c))
				return true;
		}
		return false;
	}

	private WfFindWifiCommon()
	{
	}
}
