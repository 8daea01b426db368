/*
 * Mutable search result whose fields without an access modifier can be set directly by any class
 * in this package; distance and operator relationship are private and change only through setters.
 * Defaults mark the encryption UNKNOWN_ENC, the category NONE and the operator UNKNOWN, so an
 * entry filled only partly still has non-null enums there.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.util.base.LogChannel;

/**
 * A Wi-Fi network found by a network search: its SSID, encryption and category, whether it has a
 * captive portal, its venue and distance (meters) from the search center, and the relation of its
 * operator. WeFiAPInfo extends it with the live scan data of an access point.
 */
public class WeANDSFSearchResponse extends WeFiParcelable implements Parcelable
{
	/**
	 * One logger channel, taken once from BaseLogger when the class loads and visible to the whole
	 * package.
	 */
	static final LogChannel LOG = BaseLogger.getLogger();

	String                              m_ssid;
	/**
	 * Text form of the BSSID, built by WeFiAPInfo from its bytes.
	 */
	String                              m_bssid_s;
	/**
	 * These defaults hold until a setter or package code replaces them; the setters accept null
	 * and would replace them with it.
	 */
	WeANDSFEncryptionType               m_encType             = WeANDSFEncryptionType.UNKNOWN_ENC;
	WeANDSFApCategories                 m_category            = WeANDSFApCategories.NONE;
	boolean                             m_isCaptivePortal;
	WeANDSFVenue                        m_venue;
	/**
	 * Starts at 0.0, which reads as "at the search center" when never set.
	 */
	private double                      m_distance;
	private NetworkOperatorRelationship m_operatorRelationship = NetworkOperatorRelationship.UNKNOWN;

	public WeANDSFSearchResponse()
	{
	}

	public String getSSID()
	{
		return m_ssid;
	}

	public void setSSID(String ssid)
	{
		m_ssid = ssid;
	}

	public WeANDSFEncryptionType getEncType()
	{
		return m_encType;
	}

	public void setEncType(WeANDSFEncryptionType encType)
	{
		m_encType = encType;
	}

	public WeANDSFApCategories getCategory()
	{
		return m_category;
	}

	public void setCategory(WeANDSFApCategories category)
	{
		m_category = category;
	}

	public boolean getIsCaptivePortal()
	{
		return m_isCaptivePortal;
	}

	public void setIsCaptivePortal(boolean isCaptivePortal)
	{
		m_isCaptivePortal = isCaptivePortal;
	}

	public WeANDSFVenue getVenue()
	{
		return m_venue;
	}

	public void setVenue(WeANDSFVenue venue)
	{
		m_venue = venue;
	}

	/**
	 * Distance in meters from the center of the search.
	 */
	public double getDistance()
	{
		return m_distance;
	}

	public void setDistance(double distance)
	{
		m_distance = distance;
	}

	public NetworkOperatorRelationship getOperatorRelationship()
	{
		return m_operatorRelationship;
	}

	public void setOperatorRelationship(NetworkOperatorRelationship operatorRelationship)
	{
		m_operatorRelationship = operatorRelationship;
	}

	@Override
	public String toString()
	{
		// Leaves out the BSSID text, so two results for different access points with the same SSID
		// can log identically. The venue prints through its own toString.
		return "{ssid=" + m_ssid + ",enc=" + m_encType + ",cat=" + m_category + ",captive=" + m_isCaptivePortal + ",dist="
				+ m_distance + ",oper=" + m_operatorRelationship + ",venue=" + m_venue + "}";
	}

	/**
	 * Rebuilds the class that was written to the Parcel, so a WeFiAPInfo in a result list stays one.
	 */
	public static final Parcelable.Creator<WeANDSFSearchResponse> CREATOR = new Parcelable.Creator<WeANDSFSearchResponse>()
	{
		@Override
		public WeANDSFSearchResponse createFromParcel(Parcel in)
		{
			// A ClassCastException here means the Parcel held a type outside this class's
			// hierarchy.
			return (WeANDSFSearchResponse) readParcel(in);
		}

		@Override
		public WeANDSFSearchResponse[] newArray(int size)
		{
			return new WeANDSFSearchResponse[size];
		}
	};
}
