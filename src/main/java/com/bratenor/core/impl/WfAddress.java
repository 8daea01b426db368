/*
 * Immutable holder for a venue's country, state, city and street. Any of them may be null, as
 * given.
 */
package com.bratenor.core.impl;

import com.bratenor.types.loc.WfAddressItf;

/**
 * The street address of a network's venue.
 */
public class WfAddress implements WfAddressItf
{
	/**
	 * All fields are final, and no setter exists.
	 */
	private final String mCountry;
	private final String mState;
	private final String mCity;
	private final String mStreet;

	public static WfAddress Create(final String country, final String state, final String city, final String street)
	{
		return new WfAddress(country, state, city, street);
	}

	/** Null gives null. */
	public static WfAddress Duplicate(final WfAddress other)
	{
		if (other == null) {
			return null;
		}
		// Builds a new instance with the same strings.
		return Create(other.mCountry, other.mState, other.mCity, other.mStreet);
	}

	private WfAddress(final String country, final String state, final String city, final String street)
	{
		mCountry = country;
		mState = state;
		mCity = city;
		mStreet = street;
	}

	@Override
	public String GetCountry()
	{
		return mCountry;
	}

	@Override
	public String GetState()
	{
		return mState;
	}

	@Override
	public String GetCity()
	{
		return mCity;
	}

	@Override
	public String GetStreet()
	{
		return mStreet;
	}
}
