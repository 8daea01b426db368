/*
 * Sends a connect end reason across a Parcel as its int code: writeToParcel writes m_Value, and
 * CREATOR maps it back through readInt.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a connect request (or a connection) ended, sent through a Parcel.
 */
public enum WeFiConnectEndReason implements Parcelable
{
	UNKNOWN                 (0),
	SUCCESS                 (1),
	FOUND_BETTER_QUALITY    (2),
	SERVICE_DEGRADATION     (3),
	MANUAL_DISCONNECT       (4),
	WIFI_DISABLED           (5),
	/**
	 * 0x8000 (32768) lies well away from the small codes, leaving 6 upward free for other reasons.
	 */
	NOT_SUPPORTED           (0x8000),
	;

	private final int m_Value;

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static WeFiConnectEndReason readInt(int val)
	{
		for (WeFiConnectEndReason src : values())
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
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(m_Value);
	}

	public static final Parcelable.Creator<WeFiConnectEndReason> CREATOR = new Parcelable.Creator<WeFiConnectEndReason>()
	{
		public WeFiConnectEndReason createFromParcel(Parcel in)
		{
			// An unknown code such as 9 gives null, not UNKNOWN, so the receiver must handle a
			// null reason.
			return readInt(in.readInt());
		}

		public WeFiConnectEndReason[] newArray(int size)
		{
			return new WeFiConnectEndReason[size];
		}
	};

	WeFiConnectEndReason(int iValue)
	{
		m_Value = iValue;
	}
}
