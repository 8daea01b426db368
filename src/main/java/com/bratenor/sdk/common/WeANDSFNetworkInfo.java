/*
 * Abstract base for network entries handed to the engine for ranking. Subclasses such as
 * WeANDSFWifiInfo and WeANDSFCellInfo add their own identity and supply getCanonicalName.
 * Relationships start as UNKNOWN and are replaced by the two-argument constructor or the setters.
 * Rank and the better-than count start at 0 and change only through setters. A single CREATOR here
 * rebuilds whichever subclass was written.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A network (Wi-Fi, cell or WiMAX) a client asks the engine to prioritize: the operator and user
 * relationships the client knows, and the rank the engine gave it (lower is better) with the
 * number of networks it is substantially better than.
 */
public abstract class WeANDSFNetworkInfo extends WeFiParcelable implements Parcelable
{
	/**
	 * These initializers run under every constructor. The two-argument constructor then overwrites
	 * them, even with null if null is passed, since nothing is checked.
	 */
	private NetworkOperatorRelationship m_operatorRelationship = NetworkOperatorRelationship.UNKNOWN;
	private NetworkUserRelationship     m_userRelationship     = NetworkUserRelationship.UNKNOWN;
	/**
	 * Reads 0 until setPriorityRank is called, which cannot be told apart from an assigned rank of
	 * 0.
	 */
	private int                         m_priorityRank;
	private int                         m_substantiallyBetterThan;

	WeANDSFNetworkInfo()
	{
	}

	public WeANDSFNetworkInfo(NetworkOperatorRelationship operRelation, NetworkUserRelationship userRelation)
	{
		m_operatorRelationship = operRelation;
		m_userRelationship = userRelation;
	}

	public NetworkOperatorRelationship getOperatorRelationship()
	{
		return m_operatorRelationship;
	}

	public void setOperatorRelationship(NetworkOperatorRelationship operatorRelationship)
	{
		m_operatorRelationship = operatorRelationship;
	}

	public NetworkUserRelationship getUserRelationship()
	{
		return m_userRelationship;
	}

	public void setUserRelationship(NetworkUserRelationship userRelationship)
	{
		m_userRelationship = userRelationship;
	}

	public int getPriorityRank()
	{
		return m_priorityRank;
	}

	public void setPriorityRank(int priorityRank)
	{
		m_priorityRank = priorityRank;
	}

	public int getSubstantiallyBetterThan()
	{
		return m_substantiallyBetterThan;
	}

	public void setSubstantiallyBetterThan(int substantiallyBetterThan)
	{
		m_substantiallyBetterThan = substantiallyBetterThan;
	}

	/**
	 * A name that identifies the network, such as "/WIFI/ssid/bssid".
	 */
	public abstract String getCanonicalName();

	@Override
	public String toString()
	{
		// Ends with a comma so subclasses can append their fields straight after, e.g.
		// "oper:UNKNOWN,user:UNKNOWN,rank:0,better:0,ssid:...".
		return "oper:" + m_operatorRelationship + ",user:" + m_userRelationship + ",rank:" + m_priorityRank + ",better:"
				+ m_substantiallyBetterThan + ",";
	}

	/**
	 * Rebuilds the concrete network class that was written to the Parcel.
	 */
	public static final Parcelable.Creator<WeANDSFNetworkInfo> CREATOR = new Parcelable.Creator<WeANDSFNetworkInfo>()
	{
		@Override
		public WeANDSFNetworkInfo createFromParcel(Parcel in)
		{
			// readParcel must be a static method reached through WeFiParcelable, since CREATOR is
			// built in a static context. A Parcel holding anything other than a network entry
			// makes this cast throw ClassCastException.
			return (WeANDSFNetworkInfo) readParcel(in);
		}

		@Override
		public WeANDSFNetworkInfo[] newArray(int size)
		{
			return new WeANDSFNetworkInfo[size];
		}
	};
}
