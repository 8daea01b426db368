/*
 * Lists the outcomes of a community cache download, each bound to a fixed integer code from 0 to
 * 3. writeToParcel sends only that code, and CREATOR turns it back into a constant through
 * readInt's linear search, so writer and reader must agree on the codes.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a community cache download, sent to clients through a Parcel.
 */
public enum WeANDSFCacheDownloadResult implements Parcelable
{
	SUCCESS                         (0),
	NO_UPDATE_REQUIRED              (1),
	BLOCKED_BY_TRAFFIC_REDUCTION    (2),
	GENERAL_FAILURE                 (3),
	;

	/**
	 * Fixed at construction; unlike the ordinal, it stays the same if the constants are reordered.
	 */
	private final int m_Value;

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static WeANDSFCacheDownloadResult readInt(int val)
	{
		for (WeANDSFCacheDownloadResult src : values())
		{
			if (src.m_Value == val)
			{
				return src;
			}
		}
		// Any code outside 0..3, such as 4, ends here and makes createFromParcel return null.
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

	public static final Parcelable.Creator<WeANDSFCacheDownloadResult> CREATOR = new Parcelable.Creator<WeANDSFCacheDownloadResult>()
	{
		public WeANDSFCacheDownloadResult createFromParcel(Parcel in)
		{
			return readInt(in.readInt());
		}

		public WeANDSFCacheDownloadResult[] newArray(int size)
		{
			return new WeANDSFCacheDownloadResult[size];
		}
	};

	WeANDSFCacheDownloadResult(int iValue)
	{
		m_Value = iValue;
	}
}
