/*
 * User preferences with int wire codes: 0 for none and 1 for blacklist. fromInt logs any other
 * code and returns UPRF_NONE. The CREATOR path uses readInt directly, so an unknown parceled code
 * comes back as NOT_SUPPORTED and nothing is logged.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

/**
 * User preference values
 */
public enum WeFiUserPreference implements Parcelable
{
    UPRF_NONE (0),
    UPRF_BLACKLIST (1),
    NOT_SUPPORTED (32768);

    private final int m_Value;
    WeFiUserPreference(int value) {m_Value = value;}

    public static WeFiUserPreference fromInt(int val)
    {
        WeFiUserPreference value = readInt(val);
        if(value == NOT_SUPPORTED)
        {
            // For example, fromInt(2) logs the value 2 and returns UPRF_NONE.
            value = UPRF_NONE;
            WeLog.ex(new Exception("WeFiUserPreference unknown value"), "Value=", val);
        }
        return value;
    }

    private static WeFiUserPreference readInt(int val)
    {
    	WeFiUserPreference value = NOT_SUPPORTED;
        switch(val)
        {
            case 0: value = UPRF_NONE; break;
            case 1: value = UPRF_BLACKLIST; break;
            default: break;
        }
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(m_Value);
    }

    @Override
    public int describeContents() {return 0;}

    public static final Parcelable.Creator<WeFiUserPreference> CREATOR = new Parcelable.Creator<WeFiUserPreference>()
    {
        @Override
        public WeFiUserPreference createFromParcel(Parcel in)
        {
            // Has no fallback, so a code of 32768 or any unknown code gives NOT_SUPPORTED.
            return WeFiUserPreference.readInt(in.readInt());
        }

        @Override
        public WeFiUserPreference[] newArray(int size)
        {
            return new WeFiUserPreference[size];
        }
    };

}
