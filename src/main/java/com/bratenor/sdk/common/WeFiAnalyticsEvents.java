/*
 * Lists the analytics event reporting modes, each with an integer code and a string name.
 * fromString and fromInt map external values to a mode and fall back to NONE when nothing matches.
 * Parcels carry only the integer code, which the CREATOR turns back into a mode through readInt.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiAnalyticsEvents implements Parcelable {
    
    NONE(0, "NONE"),
    ALL(1, "ALL"),
    ONLY_KEEP_ALIVE(2, "ONLY_KEEP_ALIVE"),
    ALL_WITHOUT_KEEP_ALIVE(3, "ALL_WITHOUT_KEEP_ALIVE"),
    /**
     * Its code is 0x08000 (32768), outside the 0–3 range that readInt maps.
     */
    NOT_SUPPORTED(0x08000, "NOT_SUPPORTED");

    private final int m_Value;
    /**
     * Holds the exact text that fromString matches, identical to each constant's name.
     */
    private String m_strVal;
    
    WeFiAnalyticsEvents(int value, String strVal) {

        m_Value = value;
        m_strVal = strVal;
    }

    public String stringValue() {
        return m_strVal;
    }

    /**
     * Matching is exact and case-sensitive, so "all" or null gives NONE with a logged exception.
     * "NOT_SUPPORTED" is the only input that yields that mode.
     */
    public static WeFiAnalyticsEvents fromString(String strValue) {
        WeFiAnalyticsEvents ret = WeFiAnalyticsEvents.NONE;

        if (WeFiAnalyticsEvents.NONE.stringValue().equals(strValue)) {
            ret = WeFiAnalyticsEvents.NONE;
        } else if (WeFiAnalyticsEvents.ALL.stringValue().equals(strValue)) {
            ret = WeFiAnalyticsEvents.ALL;
        } else if (WeFiAnalyticsEvents.ONLY_KEEP_ALIVE.stringValue().equals(strValue)) {
            ret = WeFiAnalyticsEvents.ONLY_KEEP_ALIVE;
        } else if (WeFiAnalyticsEvents.ALL_WITHOUT_KEEP_ALIVE.stringValue().equals(strValue)) {
            ret = WeFiAnalyticsEvents.ALL_WITHOUT_KEEP_ALIVE;
        } else if (WeFiAnalyticsEvents.NOT_SUPPORTED.stringValue().equals(strValue)){
            ret = WeFiAnalyticsEvents.NOT_SUPPORTED;
        } else {
            WeLog.ex(new Exception("WeFiAnalyticsEvents unknown strValue"), "strValue=", strValue);
        }

        return ret;
    }

    public int getValue() {
        return m_Value;
    }

    public static WeFiAnalyticsEvents fromInt(int value)
    {
        WeFiAnalyticsEvents ret = readInt(value);

        if (ret == WeFiAnalyticsEvents.NOT_SUPPORTED)
        {
            ret = WeFiAnalyticsEvents.NONE;
            WeLog.ex(new Exception("WeFiAnalyticsEvents unknown value"), "Value=", value);
        }
        return ret;
    }

    /**
     * Maps codes 0–3 to their modes; every other code, including 32768, falls through to NONE.
     */
    private static WeFiAnalyticsEvents readInt(int value)
    {
        WeFiAnalyticsEvents ret = NONE;

        switch (value)
        {
            case 0:
                ret = WeFiAnalyticsEvents.NONE;
                break;
            case 1:
                ret = WeFiAnalyticsEvents.ALL;
                break;
            case 2:
                ret = WeFiAnalyticsEvents.ONLY_KEEP_ALIVE;
                break;
            case 3:
                ret = WeFiAnalyticsEvents.ALL_WITHOUT_KEEP_ALIVE;
                break;
        }
        return ret;
    }

    public static final Parcelable.Creator<WeFiAnalyticsEvents> CREATOR = new Parcelable.Creator<WeFiAnalyticsEvents>() {

        @Override
        public WeFiAnalyticsEvents createFromParcel(Parcel source) {
            // Reads the single int written by writeToParcel; a code outside 0–3, such as
            // NOT_SUPPORTED's 32768, comes back as NONE.
            int value = source.readInt();
            return WeFiAnalyticsEvents.readInt(value);
        }

        @Override
        public WeFiAnalyticsEvents[] newArray(int size) {
            return new WeFiAnalyticsEvents[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the integer code is written, so the reading side must consume exactly one int.
        dest.writeInt(this.m_Value);
    }

}
