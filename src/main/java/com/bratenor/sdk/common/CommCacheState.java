/*
 * Writes the state as its integer code and reads it back by scanning the constants for that code.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the community cache download, sent to clients through a Parcel.
 */
public enum CommCacheState implements Parcelable
{
	DOWNLOAD_START    (0),
	;

	private final int m_Value;

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static CommCacheState readInt(int val)
	{
		for (CommCacheState src : values())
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
		// No file descriptors or other special contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(m_Value);
	}

	public static final Parcelable.Creator<CommCacheState> CREATOR = new Parcelable.Creator<CommCacheState>()
	{
		public CommCacheState createFromParcel(Parcel in)
		{
			// Only code 0 exists, so any other code read from the Parcel yields null, not an
			// exception or a default.
			return readInt(in.readInt());
		}

		public CommCacheState[] newArray(int size)
		{
			return new CommCacheState[size];
		}
	};

	CommCacheState(int iValue)
	{
		m_Value = iValue;
	}
}
