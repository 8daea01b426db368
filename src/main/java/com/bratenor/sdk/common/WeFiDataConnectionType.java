/*
 * Maps data interfaces to the ConnectivityManager type codes that getValue returns; for example,
 * WIFI gives 1.
 */
package com.bratenor.sdk.common;

/**
 * A data interface. The code is the ConnectivityManager network type (TYPE_MOBILE, TYPE_WIFI).
 * MOBILE and WIFI come first: interfaces are measured in declaration order up to WIFI.
 */
public enum WeFiDataConnectionType
{
	MOBILE           (0),
	WIFI             (1),
	/**
	 * -1 lies outside the ConnectivityManager type codes and marks an interface that is not
	 * supported.
	 */
	NOT_SUPPORTED    (-1),
	;

	private final int m_Value;

	public int getValue()
	{
		return m_Value;
	}

	WeFiDataConnectionType(int iValue)
	{
		m_Value = iValue;
	}
}
