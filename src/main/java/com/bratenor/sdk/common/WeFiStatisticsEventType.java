/*
 * Enumerates statistics event types with sparse int codes 1, 3 and 4, and parcels them as that
 * code. The CREATOR decodes with readInt, while fromInt uses the same lookup but logs unknown
 * codes and falls back to ACTIVITY_OPENED.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiStatisticsEventType  implements Parcelable
{
	TAG_AP						(1),
	NOTIFICATION_CLICKED		(3),
	ACTIVITY_OPENED				(4),	
	NOT_SUPPORTED				(0x8000);	
	
    private final int m_Value;
    
    WeFiStatisticsEventType(int iValue)
    {
		this.m_Value = iValue;
		
    }  
    
    /**
     * Codes 0 and 2 have no constant, so fromInt(2), for example, logs an exception and returns
     * ACTIVITY_OPENED.
     */
    public static WeFiStatisticsEventType fromInt(int val)
    {  	
    	WeFiStatisticsEventType src		= readInt(val);
		// Failed to read value.
    	if( src == WeFiStatisticsEventType.NOT_SUPPORTED )
		{
			src							= WeFiStatisticsEventType.ACTIVITY_OPENED;
    		WeLog.ex( new Exception("WeFiStatisticsEventType unknown value"), "Value=", val );
		}
    	
    	return src;
    }
    
    /**
     * Only 1, 3 and 4 match; every other code, including 0x8000, leaves the NOT_SUPPORTED default.
     */
    private static WeFiStatisticsEventType readInt(int val)
    {
    	WeFiStatisticsEventType src		= WeFiStatisticsEventType.NOT_SUPPORTED;
    	switch( val )
    	{
			case 1:	src							= WeFiStatisticsEventType.TAG_AP;       	         break;
			case 3:	src							= WeFiStatisticsEventType.NOTIFICATION_CLICKED;     break;
			case 4:	src							= WeFiStatisticsEventType.ACTIVITY_OPENED;     break;
    	}
    	
    	return src;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt( m_Value );
	}
	
	/**
	 * Reads through readInt, so a parcel carrying code 2 yields NOT_SUPPORTED with no log.
	 */
	public static final Parcelable.Creator<WeFiStatisticsEventType> CREATOR = new Parcelable.Creator<WeFiStatisticsEventType>()
	{
	    public WeFiStatisticsEventType createFromParcel(Parcel in)
	    {
	    	return readInt( in.readInt() );
	    }
	    
	    public WeFiStatisticsEventType[] newArray(int size)
	    {
	    	return new WeFiStatisticsEventType[size];
	    }
	};
}
