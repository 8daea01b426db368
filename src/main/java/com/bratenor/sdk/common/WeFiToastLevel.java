/*
 * Toast levels that each carry an int code for Parcels and a string name. The string form goes
 * through stringValue and fromString, and the int form through getValue and fromInt. Unknown
 * strings and codes both become NONE. Only fromString can return NOT_SUPPORTED, and only when
 * given its exact name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiToastLevel implements Parcelable
{
	//1. init the two parallel data members m_Value and m_strVal
	//2. if required change respective branches in getValue & fromInt & stringValue & fromString
	NONE (0,"NONE"),
    CUSTOMER_INFO(10,"CUSTOMER_INFO"),
    DEBUG(20,"DEBUG"),
    NOT_SUPPORTED (32768,"NOT_SUPPORTED");

    private final int m_Value;
    /**
     * Always equal to the constant's own name, so fromString(level.stringValue()) returns the same
     * constant.
     */
    private String m_strVal;
    WeFiToastLevel(int value, String strVal)
    { 
    	m_Value = value;
    	m_strVal = strVal;
    }
    
    public String stringValue() { return m_strVal;}
       
    public static WeFiToastLevel fromString(String strValue)
    {
    	WeFiToastLevel ret = null;
    	
    	// Putting the literal first keeps a null strValue out of a NullPointerException; null
    	// falls through to the logged NONE fallback.
    	if ("NONE".equals(strValue))
    	{
    		ret = NONE;
    	}
    	else if ("CUSTOMER_INFO".equals(strValue))
    	{
    		ret = CUSTOMER_INFO;
    	}
    	else if ("DEBUG".equals(strValue))
    	{
    		ret = DEBUG;
    	}
    	else if ("NOT_SUPPORTED".equals(strValue))
    	{
    		ret = NOT_SUPPORTED;
    	}
    	else
    	{
    		ret = NONE;
            WeLog.ex(new Exception("WeFiToastLevel unknown strValue"), "strValue=", strValue);
    	}
    	
    	return ret;
    }
    
    public int getValue() {return m_Value;}

    public static WeFiToastLevel fromInt(int value)
    {
        WeFiToastLevel level = readInt(value);
        if(level == NOT_SUPPORTED)
        {
            level = NONE;
            WeLog.ex(new Exception("WeFiToastLevel unknown value"), "Value=", value);
        }
        return level;
    }

    private static WeFiToastLevel readInt(int value)
    {
    	// Starts at NONE, so any code other than 0, 10 or 20 becomes NONE. For example, 15 gives
    	// NONE, and so does 32768, which means a parceled NOT_SUPPORTED reads back as NONE.
    	WeFiToastLevel level = NONE;
        switch(value)
        {
            case 0: level = NONE; break;
            case 10: level = CUSTOMER_INFO; break;
            case 20: level = DEBUG; break;
        }
        return level;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(m_Value);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<WeFiToastLevel> CREATOR = new Creator<WeFiToastLevel>()
    {
        @Override
        public WeFiToastLevel createFromParcel(Parcel in)
        {
            // Unlike fromInt, this logs nothing for an unknown code.
            return WeFiToastLevel.readInt(in.readInt());
        }

        @Override
        public WeFiToastLevel[] newArray(int size)
        {
            return new WeFiToastLevel[size];
        }
    };
}
