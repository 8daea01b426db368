/*
 * Converts update importance codes 0 to 4 to enum constants and back, both across a Parcel and
 * from plain ints. Both paths go through readInt. The Parcel CREATOR keeps an unmatched code as
 * NOT_SUPPORTED. fromInt turns an unmatched code into UPI_NO_UPDATE and logs it.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.WeLog;
import com.bratenor.util.base.LogChannel;

public enum WeFiUpdateImportance implements Parcelable {
	/**
	 * no update is required
	 */
	UPI_NO_UPDATE(0),
	/**
	 * Update is recommended
	 */
	UPI_NON_CRITICAL(1),
	/**
	 * Update must be performed
	 */
	UPI_CRITICAL(2),
	UPI_SILENT(3),
	/**
	 * Update is available on Google Play
	 */
	UPI_MARKET(4),
	NOT_SUPPORTED(0x8000);

	protected static final LogChannel LOG = BaseLogger.getLogger();

	public static final Creator<WeFiUpdateImportance> CREATOR = new Creator<WeFiUpdateImportance>() {
		public WeFiUpdateImportance createFromParcel(Parcel in) {
			return readInt(in.readInt());
		}

		public WeFiUpdateImportance[] newArray(int size) {
			return new WeFiUpdateImportance[size];
		}
	};

	/**
	 * Unmatched input is reported but never thrown. For example, 5 gives NOT_SUPPORTED from
	 * readInt, is swapped for UPI_NO_UPDATE, and an exception carrying "Value=5" is logged.
	 */
	public static WeFiUpdateImportance fromInt(int value) {
		WeFiUpdateImportance ret = readInt(value);
		if (ret == NOT_SUPPORTED){
			ret = UPI_NO_UPDATE;
			WeLog.ex(new Exception("WeFiUpdateImportance unknown value"), "Value=", value); 
		}
		return ret;
	}

	/**
	 * The cases mirror the constructor codes one to one. A new constant needs a case here, or it
	 * comes back as NOT_SUPPORTED after a Parcel round trip.
	 */
	private static WeFiUpdateImportance readInt(int i) {
		WeFiUpdateImportance ret = NOT_SUPPORTED;

		switch (i) {
		case 0:
			ret = UPI_NO_UPDATE;
			break;
		case 1:
			ret = UPI_NON_CRITICAL;
			break;
		case 2:
			ret = UPI_CRITICAL;
			break;
		case 3:
			ret = UPI_SILENT;
			break;
		case 4:
			ret = UPI_MARKET;
			break;
		}

		return ret;
	}

	private final int m_Value;

	private WeFiUpdateImportance(int value) {
		this.m_Value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the constructor code, which createFromParcel maps back through readInt.
		dest.writeInt(m_Value);
	}
}
