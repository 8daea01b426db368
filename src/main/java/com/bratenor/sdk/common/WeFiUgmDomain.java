/*
 * Enumerates domain categories that each carry two forms of the same code: a String returned by
 * getValue and an int that crosses a Parcel. writeToParcel writes the int and the CREATOR decodes
 * it with readInt. fromInt applies the same lookup to an int but logs unrecognised codes and falls
 * back to CLEAR.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiUgmDomain implements Parcelable
{
	PUBLIC						("0", 0),
	HOME						("1", 1),
	OFFICE						("2", 2),
	CLEAR						("3", 3),		//basic
	MOBILE_HOTSPOT				("4", 4),
	ONBOARD						("5", 5),
	OTHER						("6", 6),
    /**
     * Unlike the other constants, whose string is the decimal form of their int, this string is
     * not a number, so code that parses getValue() as an integer would fail for this constant.
     */
    NOT_SUPPORTED				("not_supported", 0x8000),
    ;
    
    /**
     * String form returned by getValue; it is never written to a parcel.
     */
    private final String m_Value;
    /**
     * Int code used by readInt and writeToParcel.
     */
    private final int m_iValue;
    
    /**
     * An unknown code such as 7 is logged and becomes CLEAR, so afterwards it is indistinguishable
     * from code 3.
     */
    public static WeFiUgmDomain fromInt(int val)
    {  	
    	WeFiUgmDomain src			= readInt(val);
		// Failed to read value.
    	if( src == WeFiUgmDomain.NOT_SUPPORTED )
		{
			src							= WeFiUgmDomain.CLEAR;
    		WeLog.ex( new Exception("WeFiUgmDomain unknown value"), "Value=", val );
		}
    	
    	return src;
    }
    
    private static WeFiUgmDomain readInt(int val)
    {
    	WeFiUgmDomain src			= WeFiUgmDomain.NOT_SUPPORTED;
    	switch( val )
    	{
			case 0:	src							= WeFiUgmDomain.PUBLIC;     	             break;
			case 1:	src							= WeFiUgmDomain.HOME;	        	         break;
			case 2:	src							= WeFiUgmDomain.OFFICE;                      break;
			case 3:	src							= WeFiUgmDomain.CLEAR;                       break;		// basic
			case 4:	src							= WeFiUgmDomain.MOBILE_HOTSPOT;              break;
			case 5:	src							= WeFiUgmDomain.ONBOARD;                     break;
			case 6:	src							= WeFiUgmDomain.OTHER;                   break;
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
		// Only the int is parcelled; the receiver rebuilds the constant, and with it the string,
		// through readInt.
		dest.writeInt( this.m_iValue );
	}
	
	public static final Parcelable.Creator<WeFiUgmDomain> CREATOR = new Parcelable.Creator<WeFiUgmDomain>()
	{
	    public WeFiUgmDomain createFromParcel(Parcel in)
	    {
	    	return readInt( in.readInt() );
	    }
	    
	    public WeFiUgmDomain[] newArray(int size)
	    {
	    	return new WeFiUgmDomain[size];
	    }
	};
	
	WeFiUgmDomain(String str, int iVal)
    {
		this.m_Value = str;
		this.m_iValue = iVal;
    }
	
	/**
	 * Returns the string form, for example "3" for CLEAR and "not_supported" for NOT_SUPPORTED.
	 */
	public String getValue()
	{
		return this.m_Value;
	}
	
}
