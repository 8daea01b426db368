/*
 * Binds each affinity to a fixed integer code, 0..5 plus NOT_SUPPORTED set apart at 0x8000. Only
 * that code goes through a Parcel, and CREATOR looks it back up linearly.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's relation to an access point, sent through a Parcel.
 */
public enum WeFiApAffinity implements Parcelable
{
	APA_NONE              (0),
	APA_HOME_OR_FRIEND    (1),
	APA_WORKPLACE         (2),
	APA_PUBLIC            (3),
	APA_MOBILE_HOTSPOT    (4),
	APA_OTHER_LOCAL       (5),
	NOT_SUPPORTED         (0x8000),
	;

	private final int m_Value;

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static WeFiApAffinity readInt(int val)
	{
		for (WeFiApAffinity src : values())
		{
			if (src.m_Value == val)
			{
				return src;
			}
		}
		// An unmatched code such as 6 makes createFromParcel return null. There is no getValue
		// here, so the code is seen only through the Parcel.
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
		dest.writeInt(m_Value);
	}

	public static final Parcelable.Creator<WeFiApAffinity> CREATOR = new Parcelable.Creator<WeFiApAffinity>()
	{
		public WeFiApAffinity createFromParcel(Parcel in)
		{
			return readInt(in.readInt());
		}

		public WeFiApAffinity[] newArray(int size)
		{
			return new WeFiApAffinity[size];
		}
	};

	WeFiApAffinity(int iValue)
	{
		m_Value = iValue;
	}
}
