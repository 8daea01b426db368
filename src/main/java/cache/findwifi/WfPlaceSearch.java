/*
 * Immutable set of find-wifi search criteria, built in one Create call and read through getters.
 * The static helpers accept a null search and derive how a query behaves: GetOrderBy sorts by
 * distance only when there is a center and proximity was asked for, and IsLongRange flags a radius
 * above a fixed limit. Lists are stored as given, so a caller that changes one after Create
 * changes the search.
 */
package cache.findwifi;

import com.bratenor.types.core.TLanguage;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.loc.WfVicinity;

import java.util.ArrayList;

/**
 * The criteria of a find-wifi search. A null address part, list or time is not a criterion.
 */
public class WfPlaceSearch
{
	/** A search with a radius above this many meters is a long-range one */
	private static final double LONG_RANGE_METERS = 45000.0;

	private final String mCountry;
	private final String mState;
	private final String mCity;
	private final String mStreet;
	private final String mZipCode;
	private final TCategory mCategory;
	/**
	 * The category filters results only when this is true; mCategory is stored either way.
	 */
	private final boolean mCategoryRelevant;
	private final TLocationType mLocationType;
	/**
	 * Same rule as for the category: mLocationType applies only when this is true.
	 */
	private final boolean mLocationTypeRelevant;
	private final WfVicinity mVicinity;
	private final int mMaxResults;
	private final boolean mIncludeSecure;
	private final boolean mIncludeCaptive;
	private final ArrayList<String> mSsidMatch;
	private final TOrderBy mOrderBy;
	/**
	 * Boxed so that null means no lower bound; mToTime works the same way for the upper bound.
	 */
	private final Long mFromTime;
	private final Long mToTime;
	private final ArrayList<String> mFreeTextMatch;
	private final TLanguage mLanguage;
	private final ArrayList<String> mExcludeSsids;

	/**
	 * Passes its arguments straight through in constructor order. Swapping two of the same type,
	 * such as fromTime and toTime or two of the booleans, still compiles.
	 */
	public static WfPlaceSearch Create(final String country, final String state, final String city, final String street,
			final String zipCode, TCategory category, boolean categoryRelevant,
			TLocationType locationType, boolean locationTypeRelevant, WfVicinity vicinity,
			int maxResults, boolean includeSecure, boolean includeCaptive, ArrayList<String> ssidMatch,
			TOrderBy orderBy, Long fromTime, Long toTime, ArrayList<String> freeTextMatch,
			TLanguage language, ArrayList<String> excludeSsids)
	{
		return new WfPlaceSearch(country, state, city, street, zipCode, category, categoryRelevant,
				locationType, locationTypeRelevant, vicinity, maxResults, includeSecure, includeCaptive,
				ssidMatch, orderBy, fromTime, toTime, freeTextMatch, language, excludeSsids);
	}

	/** The vicinity of a search, null for a null search */
	public static WfVicinity GetVicinity(final WfPlaceSearch search)
	{
		return (search == null) ? null : search.GetVicinity();
	}

	/**
	 * A search ordered by proximity around a center is sorted by distance; any other, or no
	 * search, pseudo-randomly.
	 */
	public static TPlaceSearchOrderBy GetOrderBy(final WfPlaceSearch search)
	{
		WfVicinity vicinity = GetVicinity(search);
		// A proximity search with a center gives distance order. A distributed search, or a
		// vicinity without a center even when proximity was asked for, gives pseudo-random order.
		// A null search has a null vicinity, so search.GetOrderBy is never reached for it.
		if (vicinity != null && vicinity.GetCenter() != null && search.GetOrderBy() == TOrderBy.ORB_PROXIMITY)
			return TPlaceSearchOrderBy.PSO_BY_DISTANCE;
		return TPlaceSearchOrderBy.PSO_PSEUDO_RANDOM;
	}

	public static boolean IsLongRange(final WfPlaceSearch search)
	{
		WfVicinity vicinity = GetVicinity(search);
		// Strictly above: a radius of exactly 45000 is not long range, and 45001 is.
		return (vicinity != null) && (vicinity.GetRadius() > LONG_RANGE_METERS);
	}

	public String GetCountry()
	{
		return mCountry;
	}

	public String GetState()
	{
		return mState;
	}

	public String GetCity()
	{
		return mCity;
	}

	public String GetStreet()
	{
		return mStreet;
	}

	public String GetZipCode()
	{
		return mZipCode;
	}

	public TCategory GetCategory()
	{
		return mCategory;
	}

	public boolean IsCategoryRelevant()
	{
		return mCategoryRelevant;
	}

	public TLocationType GetLocationType()
	{
		return mLocationType;
	}

	public boolean IsLocationTypeRelevant()
	{
		return mLocationTypeRelevant;
	}

	public WfVicinity GetVicinity()
	{
		return mVicinity;
	}

	public int GetMaxResults()
	{
		return mMaxResults;
	}

	public boolean IsIncludeSecure()
	{
		return mIncludeSecure;
	}

	public boolean IsIncludeCaptive()
	{
		return mIncludeCaptive;
	}

	/** SSID patterns (SQL like: % any run, _ one character), any of which a place must match */
	public ArrayList<String> GetSsidMatch()
	{
		return mSsidMatch;
	}

	public TOrderBy GetOrderBy()
	{
		return mOrderBy;
	}

	/** Only places created at or after this GMT time, in milliseconds */
	public Long GetFromTime()
	{
		return mFromTime;
	}

	/** Only places created at or before this GMT time, in milliseconds */
	public Long GetToTime()
	{
		return mToTime;
	}

	/** Terms each of which a place must have in its SSID, name or address */
	public ArrayList<String> GetFreeTextMatch()
	{
		return mFreeTextMatch;
	}

	public TLanguage GetLanguage()
	{
		return mLanguage;
	}

	/** SSID patterns no place may match */
	public ArrayList<String> GetExcludeSsids()
	{
		return mExcludeSsids;
	}

	private WfPlaceSearch(final String country, final String state, final String city, final String street,
			final String zipCode, TCategory category, boolean categoryRelevant,
			TLocationType locationType, boolean locationTypeRelevant, WfVicinity vicinity,
			int maxResults, boolean includeSecure, boolean includeCaptive, ArrayList<String> ssidMatch,
			TOrderBy orderBy, Long fromTime, Long toTime, ArrayList<String> freeTextMatch,
			TLanguage language, ArrayList<String> excludeSsids)
	{
		mCountry = country;
		mState = state;
		mCity = city;
		mStreet = street;
		mZipCode = zipCode;
		mCategory = category;
		mCategoryRelevant = categoryRelevant;
		mLocationType = locationType;
		mLocationTypeRelevant = locationTypeRelevant;
		mVicinity = vicinity;
		mMaxResults = maxResults;
		mIncludeSecure = includeSecure;
		mIncludeCaptive = includeCaptive;
		mSsidMatch = ssidMatch;
		mOrderBy = orderBy;
		mFromTime = fromTime;
		mToTime = toTime;
		mFreeTextMatch = freeTextMatch;
		mLanguage = language;
		mExcludeSsids = excludeSsids;
	}
}
