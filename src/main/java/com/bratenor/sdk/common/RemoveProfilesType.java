/*
 * Writes the removal choice into a Parcel as its integer code and reads it back by scanning the
 * constants for that code.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which saved Wi-Fi profiles a removeProfiles request removes, sent through a Parcel.
 */
public enum RemoveProfilesType implements Parcelable
{
	REMOVE_ALL        (0),
	REMOVE_OPEN       (1),
	REMOVE_WEFI       (2),
	REMOVE_ALLOWED    (3),
	;

	private final int m_Value;

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static RemoveProfilesType readInt(int val)
	{
		for (RemoveProfilesType src : values())
		{
			if (src.m_Value == val)
			{
				return src;
			}
		}
		return null;
	}

	@Override
	public int describeContents()
	{
		// No special Parcel contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(m_Value);
	}

	public static final Parcelable.Creator<RemoveProfilesType> CREATOR = new Parcelable.Creator<RemoveProfilesType>()
	{
		public RemoveProfilesType createFromParcel(Parcel in)
		{
			// Codes 0 to 3 map back; any other code gives null, so a reader must handle a missing
			// choice.
			return readInt(in.readInt());
		}

		public RemoveProfilesType[] newArray(int size)
		{
			return new RemoveProfilesType[size];
		}
	};

	RemoveProfilesType(int iValue)
	{
		// The distinct codes keep the mapping one-to-one.
		m_Value = iValue;
	}
}
