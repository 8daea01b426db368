/*
 * Converts WPA authentication method codes 0 to 12 to enum constants and back, both across a
 * Parcel and from plain ints. The Parcel CREATOR keeps an unmatched code as NOT_SUPPORTED. fromInt
 * turns an unmatched code into WPA_AUTH_DONT_CONNECT and logs it.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiWpaAuthType implements Parcelable {

	WPA_AUTH_DONT_CONNECT(0),
	WPA_AUTH_PEAPv0_EAP_MSCHAPv2(1),
	WPA_AUTH_EAP_TTLS(2),
	WPA_AUTH_EAP_SIM(3),
	WPA_AUTH_EAP_PEAPv0(4),
	WPA_AUTH_EAP_PEAPv0_PAP(5),
	WPA_AUTH_EAP_PEAPv0_MSCHAP(6),
	WPA_AUTH_EAP_PEAPv0_GTC(7),
	WPA_AUTH_EAP_TTLS_PAP(8),
	WPA_AUTH_EAP_TTLS_MSCHAP(9),
	WPA_AUTH_EAP_TTLS_MSCHAPv2(10),
	WPA_AUTH_EAP_TTLS_GTC(11),
	WPA_AUTH_EAP_AKA(12),

	NOT_SUPPORTED(0x8000);

	public static final Creator<WeFiWpaAuthType> CREATOR = new Creator<WeFiWpaAuthType>() {
		public WeFiWpaAuthType createFromParcel(Parcel in) {
			return readInt(in.readInt());
		}
		public WeFiWpaAuthType[] newArray(int size) {
			return new WeFiWpaAuthType[size];
		}
	};	

	/**
	 * Unmatched input is reported but never thrown. For example, 13 yields NOT_SUPPORTED from
	 * readInt, becomes WPA_AUTH_DONT_CONNECT, and is logged with "Value=13". Callers of this
	 * method therefore never see NOT_SUPPORTED.
	 */
	public static WeFiWpaAuthType fromInt(int value) {
		WeFiWpaAuthType ret = readInt(value);
		if (ret == NOT_SUPPORTED) { 
			ret = WPA_AUTH_DONT_CONNECT;
			WeLog.ex(new Exception("WeFiWpaAuthType unknown value"), "Value=", value);
		}
		return ret;
	}

	/**
	 * The cases mirror the constructor codes 0 to 12. Any other value, including 0x8000, stays
	 * NOT_SUPPORTED, so that constant survives a Parcel round trip.
	 */
	private static WeFiWpaAuthType readInt(int i) {
		WeFiWpaAuthType ret = NOT_SUPPORTED;
		switch (i) {
		case 0:
			ret = WPA_AUTH_DONT_CONNECT;
			break;
		case 1:
			ret = WPA_AUTH_PEAPv0_EAP_MSCHAPv2;
			break;
		case 2:
			ret = WPA_AUTH_EAP_TTLS;
			break;
		case 3:
			ret = WPA_AUTH_EAP_SIM;
			break;
		case 4:
			ret = WPA_AUTH_EAP_PEAPv0;
			break;
		case 5:
			ret = WPA_AUTH_EAP_PEAPv0_PAP;
			break;
		case 6:
			ret = WPA_AUTH_EAP_PEAPv0_MSCHAP;
			break;
		case 7:
			ret = WPA_AUTH_EAP_PEAPv0_GTC;
			break;
		case 8:
			ret = WPA_AUTH_EAP_TTLS_PAP;
			break;
		case 9:
			ret = WPA_AUTH_EAP_TTLS_MSCHAP;
			break;
		case 10:
			ret = WPA_AUTH_EAP_TTLS_MSCHAPv2;
			break;
		case 11:
			ret = WPA_AUTH_EAP_TTLS_GTC;
			break;
		case 12:
			ret = WPA_AUTH_EAP_AKA;
			break;
		}

		return ret;
	}
	private final int m_Value;

	private WeFiWpaAuthType(int v) {
		this.m_Value = v;  
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the constructor code, not ordinal(). Reordering constants therefore does not change
	 * the Parcel format, but changing a code does.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_Value);    	
	}

}
