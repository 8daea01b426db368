/*
 * Maps realm types to the int codes used on a Parcel and back. fromInt is the checked path: an
 * unknown code is logged and becomes UNKNOWN. The CREATOR path calls readInt directly, so an
 * unknown code read from a Parcel comes back as NOT_SUPPORTED and nothing is logged.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

/**
 * Realm type enumeration
 */
public enum WeFiOpnRealmType implements Parcelable
{
    UNKNOWN(10000),
    CREDENTIALS(0),
    ACCEPT_TERMS(1),
    /**
     * Returned by readInt for any code it does not know; fromInt never returns it.
     */
    NOT_SUPPORTED (32768);

    private final int  m_Value;
    WeFiOpnRealmType(int value){ m_Value = value;}

    public static WeFiOpnRealmType fromInt(int val)
    {
        WeFiOpnRealmType type = readInt(val);
        if(type == NOT_SUPPORTED)
        {
            type = UNKNOWN;
            // For example, fromInt(5) gets NOT_SUPPORTED from readInt, logs the value 5 and
            // returns UNKNOWN.
            WeLog.ex(new Exception("WeFiRealmType unknown value"), "Value=", val);
        }
        return type;
    }

    private static WeFiOpnRealmType readInt(int val)
    {
        WeFiOpnRealmType type = NOT_SUPPORTED;
        switch(val)
        {
            case 0: type = CREDENTIALS; break;
            case 1: type = ACCEPT_TERMS; break;
            case 10000: type = UNKNOWN; break;
            default: break;
        }
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(m_Value);
    }

    @Override
    public int describeContents() {return 0;}

    public static final Parcelable.Creator<WeFiOpnRealmType> CREATOR = new Parcelable.Creator<WeFiOpnRealmType>()
    {
        @Override
        public WeFiOpnRealmType createFromParcel(Parcel in)
        {
            // Has no fallback, unlike fromInt, so callers can receive NOT_SUPPORTED here.
            return WeFiOpnRealmType.readInt(in.readInt());
        }

        @Override
        public WeFiOpnRealmType[] newArray(int size)
        {
            return new WeFiOpnRealmType[size];
        }
    };

}
