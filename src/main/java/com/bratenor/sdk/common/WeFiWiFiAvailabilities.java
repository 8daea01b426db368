/*
 * Converts WiFi availability codes 0 to 7 to enum constants and back, both across a Parcel and
 * from plain ints, and exposes the raw code through getValue. The Parcel CREATOR keeps an
 * unmatched code as NOT_SUPPORTED. fromInt turns an unmatched code into NONE and logs the value.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiWiFiAvailabilities implements Parcelable {

	NONE(0),
	OPEN(1),
	CAPTIVE(2),
	OPN_AVAILABLE(3),
	OPN_WRONG_CREDENTIALS(4),
	OPN_ACCEPT_TERMS(5),
	SPOC(6),
	APPROVED(7),	
    NOT_SUPPORTED(0x8000);

	public static final Creator<WeFiWiFiAvailabilities> CREATOR = new Creator<WeFiWiFiAvailabilities>() {
		public WeFiWiFiAvailabilities createFromParcel(Parcel in) {
			return readInt(in.readInt());
		}
		public WeFiWiFiAvailabilities[] newArray(int size) {
			return new WeFiWiFiAvailabilities[size];
		}
	};	

	/**
	 * For example, 9 has no case in readInt, so it becomes NOT_SUPPORTED and is then replaced by
	 * NONE with a logged exception. Callers therefore never receive NOT_SUPPORTED from this
	 * method.
	 */
	public static WeFiWiFiAvailabilities fromInt(int value) {
		WeFiWiFiAvailabilities ret = readInt(value);
		if (ret == NOT_SUPPORTED) {
			ret = NONE;
			WeLog.ex(new Exception("WeFiWiFiAvailabilities unknown value"), "Value=", value);
		}
		return ret;
	}

	private static WeFiWiFiAvailabilities readInt(int i) {
		WeFiWiFiAvailabilities ret = NOT_SUPPORTED;

		switch (i) {
		case 0:
			ret = NONE;
			break;
		case 1:
			ret = OPEN;
			break;
		case 2:
			ret = CAPTIVE;
			break;
		case 3:
			ret = OPN_AVAILABLE;
			break;
		case 4:
			ret = OPN_WRONG_CREDENTIALS;
			break;
		case 5:
			ret = OPN_ACCEPT_TERMS;
			break;
		case 6:
			ret = SPOC;
			break;
		case 7:
			ret = APPROVED;
			break;			
		}

		return ret;
	}
	private final int m_Value;

	private WeFiWiFiAvailabilities(int v) {
		this.m_Value = v;  
	}
	/**
	 * Returns the same code that writeToParcel writes, so getValue and fromInt round-trip for 0 to
	 * 7.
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
