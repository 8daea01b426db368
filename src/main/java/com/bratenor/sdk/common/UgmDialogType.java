/*
 * Gives each source of a user-generated venue update a fixed integer code. The Parcelable methods
 * write only that code, and CREATOR maps it back to a constant through readInt's linear search
 * over values().
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a user-generated venue update (UGM) comes from; the code also travels as the "ugmtype"
 * intent extra and through a Parcel.
 */
public enum UgmDialogType implements Parcelable
{
	UGM_DIALOG_NOTIFICATION    (0),
	UGM_DIALOG_TAG             (1),
	UGM_DIALOG_RETAG           (2),
	UGM_DIALOG_TAG_POPUP       (3),
	API_UGM_TAG                (4),
	/**
	 * NOT_SUPPORTED sits apart from the dense 0..4 run. A new constant needs a code no other
	 * constant uses, because readInt returns the first match in declaration order.
	 */
	NOT_SUPPORTED              (0x8000),
	;

	private final int m_Value;

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static UgmDialogType readInt(int val)
	{
		for (UgmDialogType src : values())
		{
			if (src.m_Value == val)
			{
				return src;
			}
		}
		return null;
	}

	public int getValue()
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
		// Only the code is written, not the ordinal or name, so reordering constants keeps Parcels
		// readable but changing a code does not.
		dest.writeInt(m_Value);
	}

	public static final Parcelable.Creator<UgmDialogType> CREATOR = new Parcelable.Creator<UgmDialogType>()
	{
		public UgmDialogType createFromParcel(Parcel in)
		{
			return readInt(in.readInt());
		}

		public UgmDialogType[] newArray(int size)
		{
			return new UgmDialogType[size];
		}
	};

	UgmDialogType(int iValue)
	{
		m_Value = iValue;
	}
}
