/*
 * Carries one spot's SSID, BSSID, user preference, affinity and encryption type between processes
 * as a Parcelable; every field starts null and is set one at a time. The parcel constructor
 * delegates to the inherited readFromParcel, and CREATOR uses it to rebuild objects on the
 * receiving side.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's preference for one spot (blacklisted or not), with its SSID, BSSID, encryption and
 * affinity. Clients set it and the engine lists the stored ones.
 */
public class WeFiSpotPreference extends WeFiParcelable implements Parcelable
{
	private String                 m_ssid;
	private String                 m_bssid;
	private WeFiUserPreference     m_userPreference;
	private WeFiApAffinity         m_affinity;
	private WeANDSFEncryptionType  m_encriptionType;

	/**
	 * Leaves all five fields null; nothing requires an SSID or BSSID before the object is sent.
	 */
	public WeFiSpotPreference()
	{
	}

	/**
	 * Used only by CREATOR; the inherited readFromParcel decides the read order.
	 */
	private WeFiSpotPreference(Parcel in)
	{
		readFromParcel(in);
	}

	public String getSsid()
	{
		return m_ssid;
	}

	public void setSsid(String ssid)
	{
		m_ssid = ssid;
	}

	public String getBssid()
	{
		return m_bssid;
	}

	public void setBssid(String bssid)
	{
		m_bssid = bssid;
	}

	public WeFiUserPreference getUserPreference()
	{
		return m_userPreference;
	}

	public void setUserPreference(WeFiUserPreference userPreference)
	{
		m_userPreference = userPreference;
	}

	public WeFiApAffinity getAffinity()
	{
		return m_affinity;
	}

	public void setAffinity(WeFiApAffinity affinity)
	{
		m_affinity = affinity;
	}

	public WeANDSFEncryptionType getEncriptionType()
	{
		return m_encriptionType;
	}

	public void setEncriptionType(WeANDSFEncryptionType encriptionType)
	{
		m_encriptionType = encriptionType;
	}

	@Override
	public String toString()
	{
		// Built by hand, so a new field appears here only if added; an unset field prints as null,
		// e.g. {ssid=Home,bssid=null,...}.
		return "{ssid=" + m_ssid + ",bssid=" + m_bssid + ",pref=" + m_userPreference + ",aff=" + m_affinity + ",enc=" + m_encriptionType + "}";
	}

	public static final Parcelable.Creator<WeFiSpotPreference> CREATOR = new Parcelable.Creator<WeFiSpotPreference>()
	{
		@Override
		public WeFiSpotPreference createFromParcel(Parcel in)
		{
			return new WeFiSpotPreference(in);
		}

		@Override
		public WeFiSpotPreference[] newArray(int size)
		{
			return new WeFiSpotPreference[size];
		}
	};
}
