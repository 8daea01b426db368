/*
 * Wraps the profile list so it can cross a Parcel: the public constructor copies the caller's
 * list, and CREATOR rebuilds an instance through WeFiParcelable's readFromParcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi profiles saved on the device, answered to the GET_PROFILE_LIST internal command.
 */
public class WeFiWifiConfiguration extends WeFiParcelable implements Parcelable
{
	/**
	 * Starts empty, so a null argument or the no-argument constructor still leaves a list to read.
	 */
	private List<WeFiDetailedWiFiConf> m_profiles = new ArrayList<WeFiDetailedWiFiConf>();

	public WeFiWifiConfiguration(List<WeFiDetailedWiFiConf> profiles)
	{
		if (profiles != null)
		{
			m_profiles = new ArrayList<WeFiDetailedWiFiConf>(profiles);
		}
	}

	/**
	 * For GSON and the Parcel creator.
	 */
	WeFiWifiConfiguration()
	{
	}

	private WeFiWifiConfiguration(Parcel in)
	{
		readFromParcel(in);
	}

	public List<WeFiDetailedWiFiConf> getProfiles()
	{
		// Returns the stored list itself, so changes made through it alter this object.
		return m_profiles;
	}

	@Override
	public String toString()
	{
		return "profiles=" + m_profiles;
	}

	public static final Parcelable.Creator<WeFiWifiConfiguration> CREATOR = new Parcelable.Creator<WeFiWifiConfiguration>()
	{
		@Override
		public WeFiWifiConfiguration createFromParcel(Parcel in)
		{
			return new WeFiWifiConfiguration(in);
		}

		@Override
		public WeFiWifiConfiguration[] newArray(int size)
		{
			return new WeFiWifiConfiguration[size];
		}
	};
}
