/*
 * Enumerates button choices with explicit int codes and carries them across a Parcel as that int,
 * decoding through readInt. fromInt adds logging and maps unrecognised codes to UNKNOWN.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiSpocButton implements Parcelable
{
	/**
	 * Declared first but coded 10000, so its ordinal is 0 while SPB_YES has ordinal 1 and code 0.
	 * The explicit code, not the ordinal, is what gets parcelled.
	 */
	UNKNOWN				(10000),
	SPB_YES				(0),
	SPB_NO				(1),
	SPB_LATER			(2),		
    NOT_SUPPORTED		(0x8000);
    
    private final int m_Value;
    
    /**
     * fromInt(10000) returns UNKNOWN silently, whereas fromInt(3) returns UNKNOWN after logging an
     * exception.
     */
    public static WeFiSpocButton fromInt(int val)
    {  	
    	WeFiSpocButton src			= readInt(val);
		// Failed to read value.
    	if( src == WeFiSpocButton.NOT_SUPPORTED )
		{
			src						= WeFiSpocButton.UNKNOWN;
    		WeLog.ex( new Exception("WeFiSpocButton unknown value"), "Value=", val );
		}
    	return src;
    }
    
    private static WeFiSpocButton readInt(int val)
    {
    	WeFiSpocButton src			= WeFiSpocButton.NOT_SUPPORTED;
    	switch( val )
    	{
			case 0:	src					= WeFiSpocButton.SPB_YES;   		break;
			case 1:	src					= WeFiSpocButton.SPB_NO;			break;
			case 2:	src					= WeFiSpocButton.SPB_LATER;			break;
			// Needed so that UNKNOWN, whose code is 10000, reads back from a parcel as itself
			// rather than as NOT_SUPPORTED.
			case 10000:	src				= WeFiSpocButton.UNKNOWN;			break;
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
	
	public static final Parcelable.Creator<WeFiSpocButton> CREATOR = new Parcelable.Creator<WeFiSpocButton>()
	{
	    public WeFiSpocButton createFromParcel(Parcel in)
	    {
	    	return readInt( in.readInt() );
	    }
	    
	    public WeFiSpocButton[] newArray(int size)
	    {
	    	return new WeFiSpocButton[size];
	    }
	};
	
	WeFiSpocButton(int iValue)
    {
		this.m_Value = iValue;
		
    }  
}
