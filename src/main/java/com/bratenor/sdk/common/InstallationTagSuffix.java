/*
 * Installation tag suffixes, each holding an int code and a string name, sent through a Parcel as
 * the int code. fromString and fromInt fall back to NONE and log an exception on unknown input,
 * while the Parcel creator returns NOT_SUPPORTED for unknown codes without logging.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum InstallationTagSuffix implements Parcelable
{
	NONE (0, "NONE"),
	HOME_CARRIER (1, "HOME_CARRIER"),
	/**
	 * 1 << 15 is 32768; readInt has no case for it, but its default still gives NOT_SUPPORTED, so
	 * every constant survives a Parcel round trip.
	 */
	NOT_SUPPORTED (1 << 15, "NOT_SUPPORTED");
	
	private int m_val;
	private String m_strVal;
	InstallationTagSuffix (int val, String strVal) 
	{
		m_val = val;
		m_strVal = strVal;
	}

	public String stringValue()
	{
		return m_strVal;
	}

	public static InstallationTagSuffix fromString(String strValue)
	{
		// NONE is the fallback, so null or unrecognised text yields NONE after the log call.
		InstallationTagSuffix it = NONE;
		
		if ("NONE".equals(strValue))
		{
			it = NONE;
		}
		else if ("HOME_CARRIER".equals(strValue))
		{
			it = HOME_CARRIER;
		}
		else if ("NOT_SUPPORTED".equals(strValue))
		{
			it = NOT_SUPPORTED;
		}
		else
		{
			WeLog.ex(new Exception("InstallationTagSuffix unknown strValue"), "strValue=", (strValue));
		}
		
		return it;		
	}
	
	public int value() {
		return m_val;
	}
	
	public static InstallationTagSuffix fromInt(int val) 
	{
		InstallationTagSuffix it = readInt(val);
		// fromInt(5) and fromInt(32768) both become NONE, so fromInt never returns NOT_SUPPORTED.
		if (it == InstallationTagSuffix.NOT_SUPPORTED)
		{
			it = NONE;
			WeLog.ex(new Exception("InstallationTagSuffix unknown value"), "Value=", val);
		}
		return it;
	}

	// unknown values map to NOT_SUPPORTED
	private static InstallationTagSuffix readInt(int val) {
		InstallationTagSuffix it = NOT_SUPPORTED;
		switch(val) {
		case 0: it = NONE; break;
		case 1: it = HOME_CARRIER; break;
		default:
			 break;
		}
		return it;
	}
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(m_val);
	}

	public static final Parcelable.Creator<InstallationTagSuffix> CREATOR
	= new Parcelable.Creator<InstallationTagSuffix>() {
		public InstallationTagSuffix createFromParcel(Parcel in) {
			// Unlike fromInt, this keeps NOT_SUPPORTED for unknown codes and logs nothing.
			return readInt(in.readInt());
		}
		
		public InstallationTagSuffix[] newArray(int size) {
			return new InstallationTagSuffix[size];
		}
	};
}
