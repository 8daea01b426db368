/*
 * Maps each result and state constant to a fixed integer code from 0 to 31, the only thing written
 * to a Parcel. CREATOR reverses the mapping with a linear search over values(). The codes happen
 * to match declaration order, but it is the explicit value, not the ordinal, that crosses the
 * Parcel. A new constant therefore needs a code no other constant uses.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an SDK request, and the bind and init states of a client. Sent through a Parcel as
 * its integer code.
 */
public enum WeANDSFResults implements Parcelable
{
	OK                                    (0),
	GENERAL_ERROR                         (1),
	NOT_INITIALIZED                       (2),
	IN_CLIENT_QUEUE                       (3),
	STARTING_SERVICE_NEGOTIATION          (4),
	IN_SERVICE_QUEUE                      (5),
	BIND_REQUEST_IN_CLIENT_QUEUE          (6),
	BIND_IN_PROGRESS                      (7),
	BINDING_SUCCESSFULL                   (8),
	BINDING_FAILED                        (9),
	SERVICE_NOT_FOUND                     (10),
	INIT_IN_PROGRESS_ON_CLIENT            (11),
	INIT_IN_PROGRESS_ON_SERVICE           (12),
	INIT_ERROR                            (13),
	INVALID_CLIENT                        (14),
	EULA_NOT_ACCEPTED                     (15),
	INIT_FAILED_NOT_ALLOWED_BY_CARRIER    (16),
	INIT_FAILED_WEFI_ALREADY_INSTALLED    (17),
	INIT_FAILED_NOT_MASTER_WEFI_APP       (18),
	INIT_FAILED_DORMANT_MODE              (19),
	INVALID_SEARCH_FILTER                 (20),
	NO_LOCATION_SERVICES                  (21),
	NETWORK_SERVICE_LOCATION_DISABLED     (22),
	NO_LOCATION_AVAILABLE                 (23),
	SEARCH_FILES_NOT_FOUND                (24),
	NO_INTERNET                           (25),
	SERVER_ERROR                          (26),
	FLOODGATE_LIMT_REACHED                (27),
	NETWORK_ERROR                         (28),
	USER_CACHE_OFFLINE_ERROR              (29),
	WIFI_NOT_CONNECTED                    (30),
	WIFI_NETWORK_SWITCHED                 (31),
	/**
	 * The semicolon closes the constant list so the field and methods can follow; new constants go
	 * above it.
	 */
	;

	private final int m_Value;

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static WeANDSFResults readInt(int val)
	{
		for (WeANDSFResults src : values())
		{
			if (src.m_Value == val)
			{
				return src;
			}
		}
		// Codes outside 0..31, such as 32, come back here as null from createFromParcel. Code
		// reading a result from a Parcel has to allow for a missing value.
		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes one int per value; the flags argument plays no part.
		dest.writeInt(m_Value);
	}

	public static final Parcelable.Creator<WeANDSFResults> CREATOR = new Parcelable.Creator<WeANDSFResults>()
	{
		public WeANDSFResults createFromParcel(Parcel in)
		{
			return readInt(in.readInt());
		}

		public WeANDSFResults[] newArray(int size)
		{
			return new WeANDSFResults[size];
		}
	};

	WeANDSFResults(int iValue)
	{
		m_Value = iValue;
	}
}
