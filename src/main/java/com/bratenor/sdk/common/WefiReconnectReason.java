/*
 * Converts reconnect reason codes 0 to 4 to enum constants and back, both across a Parcel and from
 * plain ints. The Parcel CREATOR keeps an unmatched code as NOT_SUPPORTED. fromInt turns an
 * unmatched code into UNKNOWN and logs it.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WefiReconnectReason implements Parcelable {

	UNKNOWN(0),					// Reconnect reason is unknown
	CONNECTED_LOW_SIGNAL(1),	// connected to a low signal access point
	CONNECTED_DEGREDATION(2),	// connected access point degradation
	CONNECTED_BAD_INTERNET_RESULT(3),	// connected with bad internet results


	NO_RECONNECT(4),		// no reconnect

	NOT_SUPPORTED(0x8000);

	public static final Creator<WefiReconnectReason> CREATOR = new Creator<WefiReconnectReason>() {
		public WefiReconnectReason createFromParcel(Parcel in) {
			return readInt(in.readInt());
		}
		public WefiReconnectReason[] newArray(int size) {
			return new WefiReconnectReason[size];
		}
	};	

	/**
	 * For example, -1 has no case, so readInt gives NOT_SUPPORTED. This method then returns
	 * UNKNOWN and logs an exception carrying the value.
	 */
	public static WefiReconnectReason fromInt(int value) {
		WefiReconnectReason ret = readInt(value);
		if (ret == NOT_SUPPORTED) {
			ret = UNKNOWN;
			WeLog.ex(new Exception("WefiReconnectReason unknown value"), "Value=", value);
		}
		return ret;
	}

	private static WefiReconnectReason readInt(int i) {
		WefiReconnectReason ret = NOT_SUPPORTED;

		switch (i) {
		case 0:
			ret = UNKNOWN;
			break;
		case 1:
			ret = CONNECTED_LOW_SIGNAL;
			break;
		case 2:
			ret = CONNECTED_DEGREDATION;
			break;
		case 3:
			ret = CONNECTED_BAD_INTERNET_RESULT;
			break;
		case 4:
			ret = NO_RECONNECT;
			break;
		}

		return ret;
	}
	private final int m_Value;

	private WefiReconnectReason(int v) {
		this.m_Value = v;  
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the code passed to the constructor. createFromParcel reads it back through readInt,
	 * so codes 0 to 4 and 0x8000 each come back as the constant that wrote them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_Value);    	
	}


}
