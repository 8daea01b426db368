/*
 * Five signal levels with wire codes 1 to 5. fromInt logs any other code and falls back to LOW.
 * The CREATOR path returns NOT_SUPPORTED for such a code and logs nothing.
 * convertDbmToSignalStrength sorts an RSSI reading into a level by connection type.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

/**
 * Signal strength levels
 */
public enum WeFiSignalStrength implements Parcelable
{
    VERY_LOW (1),       // Very weak connection, should not connect unless other choice
    LOW (2),            // Weak connection, should connect if no other choice of Wi-Fi is available
    GOOD (3),           // Connection is good
    VERY_GOOD  (4),     // Connection is very good
    STRONG (5),         // Connection is strong
    NOT_SUPPORTED (32768);

    private final int m_Value;
    WeFiSignalStrength(int value) {m_Value = value;}
    /**
     * The same code that writeToParcel writes, so fromInt(getValue()) gives back the same constant
     * for the five real levels.
     */
    public int getValue() {return m_Value;}

    public static WeFiSignalStrength fromInt(int val)
    {
        WeFiSignalStrength value = readInt(val);
        if(value == NOT_SUPPORTED)
        {
            // For example, fromInt(7) logs the value 7 and returns LOW rather than NOT_SUPPORTED.
            value = LOW;
            WeLog.ex(new Exception("WeFiSignalStrength unknown value"), "Value=", val);
        }
        return value;
    }

    private static WeFiSignalStrength readInt(int val)
    {
        WeFiSignalStrength value = NOT_SUPPORTED;
        switch(val)
        {
            case 1: value = VERY_LOW; break;
            case 2: value = LOW; break;
            case 3: value = GOOD; break;
            case 4: value = VERY_GOOD; break;
            case 5: value = STRONG; break;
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

    public static final Parcelable.Creator<WeFiSignalStrength> CREATOR = new Parcelable.Creator<WeFiSignalStrength>()
    {
        @Override
        public WeFiSignalStrength createFromParcel(Parcel in)
        {
            // Uses readInt directly, so an unknown code, or NOT_SUPPORTED's own code 32768, comes
            // back as NOT_SUPPORTED.
            return WeFiSignalStrength.readInt(in.readInt());
        }

        @Override
        public WeFiSignalStrength[] newArray(int size)
        {
            return new WeFiSignalStrength[size];
        }
    };

	public static WeFiSignalStrength convertDbmToSignalStrength(int crossPlatformRssi, WeFiDataConnectionType weFiDataConnectionType) throws Exception
	{
		// Every case either assigns this or throws, so the method never returns null.
		WeFiSignalStrength wefiSignalStrength = null;
		switch (weFiDataConnectionType)
		{
			// All the bounds are strict. For example, -93 is LOW, not VERY_LOW; -90 is LOW; -60 is
			// VERY_GOOD; and -53 or above is STRONG.
			case WIFI:
				//Conversion table for RSSI for Wi-Fi
				if(crossPlatformRssi < -93)
					wefiSignalStrength = WeFiSignalStrength.VERY_LOW;
				else if (crossPlatformRssi < -83)
					wefiSignalStrength = WeFiSignalStrength.LOW;
				else if (crossPlatformRssi < -68)
					wefiSignalStrength = WeFiSignalStrength.GOOD;
				else if (crossPlatformRssi < -53)
					wefiSignalStrength = WeFiSignalStrength.VERY_GOOD;
				else
					wefiSignalStrength = WeFiSignalStrength.STRONG;
				break;
			// The mobile bounds sit lower than Wi-Fi. For example, -100 is GOOD (not below -103,
			// but below -98), -111 itself is LOW, and a reading of exactly 0 is VERY_LOW.
			case MOBILE:
				//Conversion table for RSSI for mobile; 0 means no signal
				if(crossPlatformRssi < -111 || crossPlatformRssi == 0)
					wefiSignalStrength = WeFiSignalStrength.VERY_LOW;
				else if (crossPlatformRssi < -103)
					wefiSignalStrength = WeFiSignalStrength.LOW;
				else if (crossPlatformRssi < -98)
					wefiSignalStrength = WeFiSignalStrength.GOOD;
				else if (crossPlatformRssi < -87)
					wefiSignalStrength = WeFiSignalStrength.VERY_GOOD;
				else
					wefiSignalStrength = WeFiSignalStrength.STRONG;
				break;
			default:
				// Any other connection type throws, and a null type throws NullPointerException at
				// the switch.
				throw (new Exception("WeFiSignalStrength of connection type: " + weFiDataConnectionType.name()+ " is not defined"));
		}
		return wefiSignalStrength;
	}
}
