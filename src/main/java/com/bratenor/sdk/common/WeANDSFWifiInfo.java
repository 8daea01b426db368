/*
 * Adds to the abstract network entry the identity and signal of one Wi-Fi access point. SSID,
 * BSSID and signal are fixed by the constructor. The category starts as NONE and can be changed.
 * bssidAsString turns the raw BSSID bytes into lower-case, colon-separated hex, which both
 * getCanonicalName and toString use.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A Wi-Fi network to prioritize: SSID, BSSID, signal (dBm) and venue category.
 */
public class WeANDSFWifiInfo extends WeANDSFNetworkInfo
{
	private String              m_ssid;
	/**
	 * Raw bytes stored by reference; getBSSID hands out that same array.
	 */
	private byte[]              m_bssid;
	private short               m_rssi;
	private WeANDSFApCategories m_category = WeANDSFApCategories.NONE;

	WeANDSFWifiInfo()
	{
	}

	public WeANDSFWifiInfo(String ssid, byte[] bssid, short rssi, NetworkOperatorRelationship operRelation,
			NetworkUserRelationship userRelation)
	{
		super(operRelation, userRelation);
		m_ssid = ssid;
		m_bssid = bssid;
		m_rssi = rssi;
	}

	private WeANDSFWifiInfo(Parcel in)
	{
		readFromParcel(in);
	}

	public String getSSID()
	{
		return m_ssid;
	}

	public byte[] getBSSID()
	{
		return m_bssid;
	}

	public short getRssi()
	{
		return m_rssi;
	}

	public WeANDSFApCategories getCategory()
	{
		return m_category;
	}

	public void setCategory(WeANDSFApCategories category)
	{
		m_category = category;
	}

	private String bssidAsString()
	{
		StringBuilder str = new StringBuilder();
		// A null BSSID gives an empty string, so the canonical name ends in "/WIFI/ssid/".
		if (m_bssid != null)
		{
			for (int i = 0; i < m_bssid.length; i++)
			{
				if (i > 0)
				{
					str.append(':');
				}
				// Masking keeps the value in 0..255, so a byte of -86 becomes 170 and prints as
				// "aa".
				str.append(String.format("%02x", m_bssid[i] & 0xFF));
			}
		}
		return str.toString();
	}

	@Override
	public String getCanonicalName()
	{
		// For SSID "cafe" and bytes 0,17,34,51,68,85 this gives "/WIFI/cafe/00:11:22:33:44:55";
		// the signal is not part of the name.
		return "/WIFI/" + m_ssid + "/" + bssidAsString();
	}

	@Override
	public String toString()
	{
		return super.toString() + "ssid:" + m_ssid + ",bssid:" + bssidAsString() + ",rssi:" + m_rssi + ",cat:" + m_category;
	}

	public static final Creator<WeANDSFWifiInfo> CREATOR = new Creator<WeANDSFWifiInfo>()
	{
		@Override
		public WeANDSFWifiInfo createFromParcel(Parcel in)
		{
			return new WeANDSFWifiInfo(in);
		}

		@Override
		public WeANDSFWifiInfo[] newArray(int size)
		{
			return new WeANDSFWifiInfo[size];
		}
	};
}
