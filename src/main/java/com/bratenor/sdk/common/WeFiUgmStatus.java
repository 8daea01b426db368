/*
 * Converts the UGM status codes 0, 1 and 2 to enum constants and back, both across a Parcel and
 * from plain ints. The Parcel CREATOR keeps any unmatched code as NOT_SUPPORTED. fromInt replaces
 * an unmatched code with UGMS_UNKNOWN_YET and logs the value.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiUgmStatus implements Parcelable {

	UGMS_UNKNOWN_YET(0),
	UGMS_NOT_ALLOWED(1),
	UGMS_ALLOWED(2),
	NOT_SUPPORTED(0x8000);

	public static final Creator<WeFiUgmStatus> CREATOR = new Creator<WeFiUgmStatus>() {
		public WeFiUgmStatus createFromParcel(Parcel in) {
			return readInt(in.readInt());
		}
		public WeFiUgmStatus[] newArray(int size) {
			return new WeFiUgmStatus[size];
		}
	};	

	public static WeFiUgmStatus fromInt(int value) {
		WeFiUgmStatus ret = readInt(value);
		if (ret == NOT_SUPPORTED) {
			ret = UGMS_UNKNOWN_YET;
			WeLog.ex(new Exception("WeFiUgmStatus unknown value"), "Value=", value);
		}
		return ret;
	}

	/**
	 * Shared by CREATOR and fromInt. Any code without a case, such as 3 or 0x8000, falls through
	 * to NOT_SUPPORTED, so a NOT_SUPPORTED written by writeToParcel reads back as itself.
	 */
	private static WeFiUgmStatus readInt(int i) {
		WeFiUgmStatus ret = NOT_SUPPORTED;

		switch (i) {
		case 1:
			ret = UGMS_NOT_ALLOWED;
			break;
		case 2:
			ret = UGMS_ALLOWED;
			break;
		case 0:
			ret = UGMS_UNKNOWN_YET;
			break;
		}

		return ret;
	}
	private int m_val;

	private WeFiUgmStatus(int v) {
		this.m_val = v;  
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_val);    	
	}

}
