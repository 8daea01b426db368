/*
 * Mutable search request that a client fills through setters and passes across a Parcel. The
 * defaults describe a broad search: the device location is used, secure and captive networks are
 * included, results are distributed NEAR_BY, and the language is UNKNOWN. Every other field starts
 * null or zero. Values are stored as given with no checks across fields, so a filter naming both a
 * focus location and a city goes out unchanged. toString prints every field, with arrays through
 * Arrays.toString.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Date;

/**
 * What a client searches for: networks around a location (a focus location, or the device
 * location) or in a place (country, state, city, zip code), narrowed by category, venue type,
 * SSIDs, free text and date, with the number and kind of results to return.
 */
public class WeANDSFSearchFilter extends WeFiParcelable implements Parcelable
{
	private WeANDSFLocation         m_focusLocation;
	/**
	 * True by default, so a filter with no focus location still searches around the device unless
	 * this is cleared.
	 */
	private boolean                 m_useCurrentLocation = true;
	/**
	 * Zero until set; no unit conversion or range check happens here.
	 */
	private double                  m_searchRadius;
	private String                  m_country;
	private String                  m_state;
	private String                  m_city;
	private String                  m_zipCode;
	private WeANDSFApCategories     m_category;
	private VenueLocationType       m_locationType;
	private DistributionMethodType  m_distributeType = DistributionMethodType.NEAR_BY;
	/**
	 * Zero until set; this class applies no limit itself.
	 */
	private int                     m_maxResults;
	/**
	 * Both include flags start true, so secure and captive networks are kept unless a caller
	 * clears them.
	 */
	private boolean                 m_includeSecure = true;
	private boolean                 m_includeCaptive = true;
	/**
	 * The setters store the caller's arrays themselves, not copies, so changing such an array
	 * after the call changes this filter too. The getters hand out the same arrays.
	 */
	private String[]                m_ssidMatch;
	private String[]                m_freeTextMatch;
	private String[]                m_excludeSsids;
	/**
	 * Date objects are likewise stored by reference; calling setTime on one after setting it
	 * changes the filter.
	 */
	private Date                    m_fromDate;
	private Date                    m_toDate;
	private WeANDSFLanguage         m_language = WeANDSFLanguage.UNKNOWN;

	public WeANDSFSearchFilter()
	{
	}

	private WeANDSFSearchFilter(Parcel in)
	{
		// Field initializers run before this body, so defaults such as m_useCurrentLocation = true
		// hold until readFromParcel overwrites them.
		readFromParcel(in);
	}

	/* position the search is centered on; null to use the device location when useCurrentLocation is set */
	public WeANDSFLocation getFocusLocation()
	{
		return m_focusLocation;
	}

	/**
	 * Leaves m_useCurrentLocation untouched; the location and the flag are set independently.
	 */
	public void setFocusLocation(WeANDSFLocation focusLocation)
	{
		m_focusLocation = focusLocation;
	}

	public boolean isUseCurrentLocation()
	{
		return m_useCurrentLocation;
	}

	public void setUseCurrentLocation(boolean useCurrentLocation)
	{
		m_useCurrentLocation = useCurrentLocation;
	}

	/* radius in meters around the focus location */
	public double getSearchRadius()
	{
		return m_searchRadius;
	}

	public void setSearchRadius(double searchRadius)
	{
		m_searchRadius = searchRadius;
	}

	public String getCountry()
	{
		return m_country;
	}

	public void setCountry(String country)
	{
		m_country = country;
	}

	public String getState()
	{
		return m_state;
	}

	public void setState(String state)
	{
		m_state = state;
	}

	public String getCity()
	{
		return m_city;
	}

	public void setCity(String city)
	{
		m_city = city;
	}

	public String getZipCode()
	{
		return m_zipCode;
	}

	public void setZipCode(String zipCode)
	{
		m_zipCode = zipCode;
	}

	/* null for any category */
	public WeANDSFApCategories getCategory()
	{
		return m_category;
	}

	public void setCategory(WeANDSFApCategories category)
	{
		m_category = category;
	}

	/* null for indoor and outdoor venues */
	public VenueLocationType getLocationType()
	{
		return m_locationType;
	}

	public void setLocationType(VenueLocationType locationType)
	{
		m_locationType = locationType;
	}

	public DistributionMethodType getDistributeType()
	{
		return m_distributeType;
	}

	public void setDistributeType(DistributionMethodType distributeType)
	{
		m_distributeType = distributeType;
	}

	public int getMaxResults()
	{
		return m_maxResults;
	}

	public void setMaxResults(int maxResults)
	{
		m_maxResults = maxResults;
	}

	public boolean isIncludeSecure()
	{
		return m_includeSecure;
	}

	public void setIncludeSecure(boolean includeSecure)
	{
		m_includeSecure = includeSecure;
	}

	public boolean isIncludeCaptive()
	{
		return m_includeCaptive;
	}

	public void setIncludeCaptive(boolean includeCaptive)
	{
		m_includeCaptive = includeCaptive;
	}

	/* SSIDs to match; each entry must be non-empty */
	public String[] getSsidMatch()
	{
		return m_ssidMatch;
	}

	public void setSsidMatch(String[] ssidMatch)
	{
		m_ssidMatch = ssidMatch;
	}

	public String[] getFreeTextMatch()
	{
		return m_freeTextMatch;
	}

	public void setFreeTextMatch(String[] freeTextMatch)
	{
		m_freeTextMatch = freeTextMatch;
	}

	public String[] getExcludeSsids()
	{
		return m_excludeSsids;
	}

	public void setExcludeSsids(String[] excludeSsids)
	{
		m_excludeSsids = excludeSsids;
	}

	/* only networks seen from this date */
	public Date getFromDate()
	{
		return m_fromDate;
	}

	public void setFromDate(Date fromDate)
	{
		m_fromDate = fromDate;
	}

	/* only networks seen until this date */
	public Date getToDate()
	{
		return m_toDate;
	}

	public void setToDate(Date toDate)
	{
		m_toDate = toDate;
	}

	public WeANDSFLanguage getLanguage()
	{
		return m_language;
	}

	public void setLanguage(WeANDSFLanguage language)
	{
		m_language = language;
	}

	@Override
	public String toString()
	{
		// Unset fields print as "null", and arrays print through Arrays.toString, e.g.
		// "ssids=[home, cafe]" or "ssids=null".
		return "{focus=" + m_focusLocation + ",curr=" + m_useCurrentLocation + ",radius=" + m_searchRadius + ",country=" + m_country
				+ ",state=" + m_state + ",city=" + m_city + ",zip=" + m_zipCode + ",cat=" + m_category + ",locType=" + m_locationType
				+ ",dist=" + m_distributeType + ",max=" + m_maxResults + ",secure=" + m_includeSecure + ",captive=" + m_includeCaptive
				+ ",ssids=" + Arrays.toString(m_ssidMatch) + ",text=" + Arrays.toString(m_freeTextMatch) + ",exclude="
				+ Arrays.toString(m_excludeSsids) + ",from=" + m_fromDate + ",to=" + m_toDate + ",lang=" + m_language + "}";
	}

	public static final Parcelable.Creator<WeANDSFSearchFilter> CREATOR = new Parcelable.Creator<WeANDSFSearchFilter>()
	{
		@Override
		public WeANDSFSearchFilter createFromParcel(Parcel in)
		{
			return new WeANDSFSearchFilter(in);
		}

		@Override
		public WeANDSFSearchFilter[] newArray(int size)
		{
			return new WeANDSFSearchFilter[size];
		}
	};
}
