/*
 * Converts WiFi state codes to enum constants and back, both across a Parcel and from plain ints,
 * and exposes the raw code through getValue. Codes run 0 to 11 with 6 left out. The Parcel CREATOR
 * keeps an unmatched code as NOT_SUPPORTED. fromInt turns an unmatched code into UNKNOWN and logs
 * it.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiWiFiState implements Parcelable {

		UNKNOWN(0),
		DISABLING(1),
		DISABLED(2),
		ENABLING(3),
		IDLE(4),
		SEARCHING(5),
		ASSOCIATING(7),
		DHCP_PHASE(8),
		CHECKING_INTERNET(9),
		INTERNET(10),
		NO_INTERNET(11),
		NOT_SUPPORTED(0x8000);

		public static final Creator<WeFiWiFiState> CREATOR = new Creator<WeFiWiFiState>() {
		public WeFiWiFiState createFromParcel(Parcel in) {
			return readInt(in.readInt());
		}
		public WeFiWiFiState[] newArray(int size) {
			return new WeFiWiFiState[size];
		}
	};	

	public static WeFiWiFiState fromInt(int value) {
		WeFiWiFiState ret = readInt(value);
		if (ret == NOT_SUPPORTED) {
			ret = UNKNOWN;
			WeLog.ex(new Exception("WeFiWiFiState unknown value"), "Value=", value);
		}
		return ret;
	}

	/**
	 * There is no case for 6, matching the gap between SEARCHING(5) and ASSOCIATING(7). So 6
	 * yields NOT_SUPPORTED here, and fromInt(6) returns UNKNOWN after logging.
	 */
	private static WeFiWiFiState readInt(int i) {
		WeFiWiFiState ret = NOT_SUPPORTED;

		switch (i) {
		case 0:
			ret = UNKNOWN;
			break;
		case 1:
			ret = DISABLING;
			break;
		case 2:
			ret = DISABLED;
			break;
		case 3:
			ret = ENABLING;
			break;
		case 4:
			ret = IDLE;
			break;
		case 5:
			ret = SEARCHING;
			break;
		case 7:
			ret = ASSOCIATING;
			break;
		case 8:
			ret = DHCP_PHASE;
			break;
		case 9:
			ret = CHECKING_INTERNET;
			break;
		case 10:
			ret = INTERNET;
			break;
		case 11:
			ret = NO_INTERNET;
			break;
		}

		return ret;
	}
	private final int m_Value;

	private WeFiWiFiState(int v) {
		this.m_Value = v;  
	}
	/**
	 * Gives the constructor code, not ordinal(). ASSOCIATING returns 7 even though its ordinal is
	 * 6.
	 */
	public int getValue() { return m_Value; }
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_Value);    	
	}

}
