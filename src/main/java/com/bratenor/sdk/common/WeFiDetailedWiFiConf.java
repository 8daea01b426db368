/*
 * Takes a snapshot of one WifiConfiguration and adds the encryption mode and profile flag the
 * caller supplies. After construction, the getters and toString only read the stored values.
 */
package com.bratenor.sdk.common;

import android.net.wifi.WifiConfiguration;

/**
 * One Wi-Fi profile saved on the device: its SSID, BSSID and network id as the OS keeps them, its
 * encryption, and whether WeFi created it.
 */
public class WeFiDetailedWiFiConf
{
	private String  m_ssid;
	private String  m_bssid;
	private int     m_networkId;
	private boolean m_hiddenSsid;
	private String  m_encMode;
	private boolean m_isWefiProfile;

	/**
	 * WifiConfiguration's public fields are deprecated on newer Android API levels, which is why
	 * the warning is suppressed. They are read once here, so later changes to conf don't reach
	 * this object.
	 */
	@SuppressWarnings("deprecation")
	public WeFiDetailedWiFiConf(WifiConfiguration conf, String encMode, boolean isWefiProfile)
	{
		m_ssid = conf.SSID;
		m_bssid = conf.BSSID;
		m_networkId = conf.networkId;
		m_hiddenSsid = conf.hiddenSSID;
		m_encMode = encMode;
		m_isWefiProfile = isWefiProfile;
	}

	public String getSsid()
	{
		return m_ssid;
	}

	public String getBssid()
	{
		return m_bssid;
	}

	public int getNetworkId()
	{
		return m_networkId;
	}

	public boolean isHiddenSsid()
	{
		return m_hiddenSsid;
	}

	public String getEncMode()
	{
		return m_encMode;
	}

	public boolean isWefiProfile()
	{
		return m_isWefiProfile;
	}

	@Override
	public String toString()
	{
		return "{ssid=" + m_ssid + ",bssid=" + m_bssid + ",id=" + m_networkId + ",hidden=" + m_hiddenSsid + ",enc=" + m_encMode
				+ ",wefi=" + m_isWefiProfile + "}";
	}
}
