/*
 * Maps location manager provider names to constants through an exact, case-sensitive scan in
 * fromName, and back to a name through getName.
 */
package com.bratenor.sdk.common;

/**
 * A source of the device location. The name is the provider name the location manager knows
 * (LocationManager.GPS_PROVIDER and so on; "google_api" for the Google location services).
 */
public enum WeFiLocationProvider
{
	GPS				("gps"),
	NETWORK			("network"),
	PASSIVE			("passive"),
	FUSED			("fused"),
	GOOGLE_API		("google_api"),
	NOT_SUPPORTED	(""),
	;

	private final String m_name;

	/**
	 * The provider with the given location manager name, NOT_SUPPORTED for an unknown or null
	 * name.
	 */
	public static WeFiLocationProvider fromName(String name)
	{
		for (WeFiLocationProvider provider : values())
		{
			// equals is called on the constant's own name, so a null argument fails every match
			// without throwing. "GPS" in capitals also falls through to NOT_SUPPORTED.
			if (provider.m_name.equals(name))
			{
				return provider;
			}
		}
		return NOT_SUPPORTED;
	}

	public String getName()
	{
		return m_name;
	}

	WeFiLocationProvider(String name)
	{
		m_name = name;
	}
}
