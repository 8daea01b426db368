package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

/**
 * Profile status represents whether a WeFi profile was found or not in 
 * OS WLAN profiles list, or whether it was created by WeFi or not.
 */
public enum WeFiProfileStatus implements Parcelable
{
	/* Unknown profile status. 
	*/
	UNKNOWN											(0),
	/* No profile was found.
	*/
	NO_PROFILE										(1),
	/* A profile exists but it is unknown whether it was created by WeFi.
	*/
	HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT	(2),
	/* A profile exists and it was not created by WeFi.
	*/
	HAS_PROFILE_NOT_CREATED_BY_WEFI					(3),
	/* A profile exists and it was created by WeFi.
	*/
	HAS_PROFILE_CREATED_BY_WEFI						(4),
	/* An unknown value...
	*/
	NOT_SUPPORTED									(0x8000);
    
	/**
	 * The integer code written to and read from a Parcel. It is set per constant and does not
	 * follow the ordinal.
	 */
	private final int m_Value;
    
    /**
     * Lenient lookup. A code with no case in readInt is logged and returned as UNKNOWN, so this
     * never returns NOT_SUPPORTED. For example fromInt(7) logs "Value=7" and yields UNKNOWN.
     */
    public static WeFiProfileStatus fromInt(int val)
    {  	
    	WeFiProfileStatus src			= readInt(val);
		// Failed to read value.
    	if( src == WeFiProfileStatus.NOT_SUPPORTED )
		{
			src								= WeFiProfileStatus.UNKNOWN;
    		WeLog.ex( new Exception("WeFiProfileStatus unknown value"), "Value=", val );
		}
    	
    	return src;
    }
    
    /**
     * Strict lookup. Any code without a case, including 0x8000 itself, gives NOT_SUPPORTED.
     */
    private static WeFiProfileStatus readInt(int val)
    {
    	WeFiProfileStatus src			= WeFiProfileStatus.NOT_SUPPORTED;
    	switch( val )
    	{
			case 0:	src								= WeFiProfileStatus.UNKNOWN;							break;
			case 1:	src								= WeFiProfileStatus.NO_PROFILE;							break;
			case 2:	src								= WeFiProfileStatus.HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT;	break;
			case 3:	src								= WeFiProfileStatus.HAS_PROFILE_NOT_CREATED_BY_WEFI;	break;
			case 4:	src								= WeFiProfileStatus.HAS_PROFILE_CREATED_BY_WEFI;		break;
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
	
	public static final Parcelable.Creator<WeFiProfileStatus> CREATOR = new Parcelable.Creator<WeFiProfileStatus>()
	{
	    public WeFiProfileStatus createFromParcel(Parcel in)
	    {
	    	// Reads through readInt rather than fromInt, so an unrecognised code arrives as
	    	// NOT_SUPPORTED and nothing is logged.
	    	return readInt( in.readInt() );
	    }
	    
	    public WeFiProfileStatus[] newArray(int size)
	    {
	    	return new WeFiProfileStatus[size];
	    }
	};
	
	WeFiProfileStatus(int iValue)
    {
		this.m_Value = iValue;
		
    }  
}
