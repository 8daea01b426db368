/*
 * Wraps one NetworkInfo and answers whether WiMAX is connected; toString prints the wrapped
 * NetworkInfo's own text, or null.
 */
package com.bratenor.sdk.common;

import android.net.NetworkInfo;

/**
 * State of the WiMAX interface, as the connectivity manager reported it (null when the device has
 * none).
 */
public class WeFiWimaxInfo
{
	private NetworkInfo m_wimaxNetworkInfo;

	public WeFiWimaxInfo(NetworkInfo wimaxNetworkInfo)
	{
		m_wimaxNetworkInfo = wimaxNetworkInfo;
	}

	public NetworkInfo getWimaxNetworkInfo()
	{
		return m_wimaxNetworkInfo;
	}

	public boolean wimaxConnected()
	{
		// A missing NetworkInfo counts as not connected instead of throwing NullPointerException.
		return m_wimaxNetworkInfo != null && m_wimaxNetworkInfo.isConnected();
	}

	@Override
	public String toString()
	{
		return "{wimax=" + m_wimaxNetworkInfo + "}";
	}
}
