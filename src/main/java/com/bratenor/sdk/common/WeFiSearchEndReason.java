/*
 * Enumerates the reasons a network search ends, each with an explicit int code from 0 to 8, and
 * carries them across an Android Parcel as that int. writeToParcel writes m_Value and the CREATOR
 * decodes it through readInt, which returns NOT_SUPPORTED for any code without a case. fromInt
 * uses the same lookup but logs such codes and substitutes TIMEOUT.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiSearchEndReason implements Parcelable
{
	SUCCESS						(0),		
	TIMEOUT						(1),
	NO_SPOTS					(2),		// No spots at this location
	NO_INTERNET_SPOT_EXIST		(3),		// No internet spot exist in list 
	CAPTIVE_ACCEPT_EXIST		(4),		// accept terms spot exist in list 
	CAPTIVE_SIGNIN_EXIST		(5),		// sign in spot only exist in list 
	ONLY_LOCKED					(6),		// found spots are only locked
	SWITCHED_TO_MANUAL			(7),		// if operation switched to manual
	WIFI_OFF					(8),
    NOT_SUPPORTED				(0x8000);
    
    private final int m_Value;
    
    /**
     * A code of 1 and an unknown code such as 42 both produce TIMEOUT here; only the second leaves
     * a WeLog exception entry.
     */
    public static WeFiSearchEndReason fromInt(int val)
    {  	
    	WeFiSearchEndReason src			= readInt(val);
		// Failed to read value.
    	if( src == WeFiSearchEndReason.NOT_SUPPORTED )
		{
			src								= WeFiSearchEndReason.TIMEOUT;
    		WeLog.ex( new Exception("WeFiSearchEndReason unknown value"), "Value=", val );
		}
    	
    	return src;
    }
    
    /**
     * A new reason needs a case here; otherwise it reads back from a parcel as NOT_SUPPORTED.
     */
    private static WeFiSearchEndReason readInt(int val)
    {
    	WeFiSearchEndReason src			= WeFiSearchEndReason.NOT_SUPPORTED;
    	switch( val )
    	{
			case 0:	src								= WeFiSearchEndReason.SUCCESS;                break;
			case 1:	src								= WeFiSearchEndReason.TIMEOUT;		          break;
			case 2:	src								= WeFiSearchEndReason.NO_SPOTS;                break;
			case 3:	src								= WeFiSearchEndReason.NO_INTERNET_SPOT_EXIST;  break;
			case 4:	src								= WeFiSearchEndReason.CAPTIVE_ACCEPT_EXIST;    break;
			case 5:	src								= WeFiSearchEndReason.CAPTIVE_SIGNIN_EXIST;    break;
			case 6:	src								= WeFiSearchEndReason.ONLY_LOCKED;             break;
			case 7:	src								= WeFiSearchEndReason.SWITCHED_TO_MANUAL;      break;
			case 8:	src								= WeFiSearchEndReason.WIFI_OFF;                break;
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
	 * Uses readInt directly, so the parcel path does not log and may hand NOT_SUPPORTED to the
	 * receiver.
	 */
	public static final Parcelable.Creator<WeFiSearchEndReason> CREATOR = new Parcelable.Creator<WeFiSearchEndReason>()
	{
	    public WeFiSearchEndReason createFromParcel(Parcel in)
	    {
	    	return readInt( in.readInt() );
	    }
	    
	    public WeFiSearchEndReason[] newArray(int size)
	    {
	    	return new WeFiSearchEndReason[size];
	    }
	};
	
	WeFiSearchEndReason(int iValue)
    {
		this.m_Value = iValue;
		
    }  
}
