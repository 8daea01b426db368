/*
 * Carries an internal command across a Parcel as its int code: writeToParcel writes m_Value, and
 * CREATOR maps the int back through readInt's linear scan.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Commands of the internal command request, sent through a Parcel.
 */
public enum WeFiInternalCmds implements Parcelable
{
	/**
	 * The codes run from 0 to 29 and match each constant's position. Lookup uses the code, not
	 * ordinal(), so reordering the constants keeps the parcel format, while changing a code breaks
	 * agreement with the side that reads or writes it.
	 */
	GET_WEFI_TECH_STATE           (0),
	GET_OPERATION_MODE            (1),
	GET_SESSIONS                  (2),
	GET_FILE_LIST                 (3),
	GET_PROFILE_LIST              (4),
	GET_PREFERENCE_LIST           (5),
	REQUEST_REALM_LIST            (6),
	REQUEST_LOCATION              (7),
	DO_INTERNET_TEST              (8),
	DISCONNECT                    (9),
	FORCE_WISPR_LOGIN             (10),
	FORCE_BANDWIDTH_TEST          (11),
	NOTIFY_NOTIF_CLEARED          (12),
	NOTIFY_SPOC_DISPLAYED         (13),
	SET_DEFAULT_NOTIF_SETTINGS    (14),
	STOP_FOREGROUND_SERVICE       (15),
	CLEAR_REPORTED_AP_LIST        (16),
	SAVE_APS_TO_OFFLINE_CACHE     (17),
	CLEAN_OFFLINE_CACHE           (18),
	UPLOAD_ALL_UXT_FILES          (19),
	LAUNCH_UXT_FILE_CREATION      (20),
	SEND_DEBUG_INFO               (21),
	VOIP_CALL_START               (22),
	VOIP_CALL_END                 (23),
	STAY_CONNECTED_START          (24),
	STAY_CONNECTED_END            (25),
	GET_SPEED_TEST                (26),
	GET_SPEED_TEST_DOWNLOAD       (27),
	GET_SPEED_TEST_UPLOAD         (28),
	GET_SPEED_TEST_PING           (29),
	;

	private final int m_Value;

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static WeFiInternalCmds readInt(int val)
	{
		for (WeFiInternalCmds src : values())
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

	public static final Parcelable.Creator<WeFiInternalCmds> CREATOR = new Parcelable.Creator<WeFiInternalCmds>()
	{
		public WeFiInternalCmds createFromParcel(Parcel in)
		{
			// An unknown code such as 30 gives null, not a constant, so a receiver must check for
			// null before switching on the command, since a switch on null throws.
			return readInt(in.readInt());
		}

		public WeFiInternalCmds[] newArray(int size)
		{
			return new WeFiInternalCmds[size];
		}
	};

	WeFiInternalCmds(int iValue)
	{
		m_Value = iValue;
	}
}
