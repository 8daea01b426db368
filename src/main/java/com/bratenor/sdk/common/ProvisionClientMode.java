/*
 * Maps the engine mode to an integer code for storage and parcelling, with two ways back: fromInt
 * logs an unknown code and falls back to DONT_CARE, while the parcel reader returns null for it.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

/**
 * Operation mode of the engine: active (it manages the connection) or monitor (it only
 * measures). DONT_CARE means no mode was requested. Stored and parcelled as its integer code.
 */
public enum ProvisionClientMode implements Parcelable
{
	ACTIVE_MODE     (0),
	MONITOR_MODE    (1),
	DONT_CARE       (2),
	;

	private final int m_Value;

	/**
	 * Unknown codes are logged and give DONT_CARE.
	 */
	public static ProvisionClientMode fromInt(int val)
	{
		// fromInt(1) gives MONITOR_MODE and fromInt(5) gives DONT_CARE.
		ProvisionClientMode src = readInt(val);
		if (src == null)
		{
			src = DONT_CARE;
			WeLog.ex(new Exception("ProvisionClientMode unknown value"), "Value=", val);
		}
		return src;
	}

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static ProvisionClientMode readInt(int val)
	{
		for (ProvisionClientMode src : values())
		{
			if (src.m_Value == val)
			{
				return src;
			}
		}
		return null;
	}

	public int value()
	{
		return m_Value;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes the same code that value() returns, so fromInt reads stored and parcelled codes
		// alike.
		dest.writeInt(m_Value);
	}

	public static final Parcelable.Creator<ProvisionClientMode> CREATOR = new Parcelable.Creator<ProvisionClientMode>()
	{
		public ProvisionClientMode createFromParcel(Parcel in)
		{
			// Uses readInt, not fromInt, so an unknown code from the Parcel gives null and nothing
			// is logged.
			return readInt(in.readInt());
		}

		public ProvisionClientMode[] newArray(int size)
		{
			return new ProvisionClientMode[size];
		}
	};

	ProvisionClientMode(int iValue)
	{
		m_Value = iValue;
	}
}
