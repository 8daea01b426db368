/*
 * Enumerates the steps and outcomes of a server conversation with explicit int codes 0 to 8, plus
 * a NOT_SUPPORTED sentinel at 0x8000. The int code is what crosses a Parcel: writeToParcel writes
 * it and the CREATOR maps it back with readInt. fromInt performs the same mapping for direct
 * callers and turns unknown codes into NONE after logging them.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiServerState implements Parcelable
{
	NONE								(0),
	SEND_ACCESS							(1),
	SEND_REGISTER						(2),
	SEND_CONNECT						(3),
	SEND_TOPOLOGY						(4),
	SEND_BEHAVIOR						(5),
	SESSION_EXPIRED						(6),
	LAST_PACKET_FAILED					(7),
	CONVERSATION_SUCCEEDED				(8),
	NOT_SUPPORTED						(0x8000),
    ;
    
    private final int m_Value;
    
    /**
     * Unknown codes become NONE, the same constant that code 0 yields, with a WeLog exception
     * recording the raw value.
     */
    public static WeFiServerState fromInt(int val)
    {  	
    	WeFiServerState src				= readInt(val);
		// Failed to read value.
    	if( src == WeFiServerState.NOT_SUPPORTED )
		{
			src							= WeFiServerState.NONE;
    		WeLog.ex( new Exception("WeFiServerState unknown value"), "Value=", val );
		}
    	
    	return src;
    }
    
    /**
     * Defaults to NOT_SUPPORTED. Because NOT_SUPPORTED's own code 0x8000 has no case, it
     * round-trips to itself.
     */
    private static WeFiServerState readInt(int val)
    {
    	WeFiServerState src				= WeFiServerState.NOT_SUPPORTED;
    	switch( val )
    	{
			case 0:	src							= WeFiServerState.NONE;                     break;
			case 1:	src							= WeFiServerState.SEND_ACCESS;      	    break;
			case 2:	src							= WeFiServerState.SEND_REGISTER;            break;
			case 3:	src							= WeFiServerState.SEND_CONNECT;             break;
			case 4:	src							= WeFiServerState.SEND_TOPOLOGY;         	break;
			case 5:	src							= WeFiServerState.SEND_BEHAVIOR;            break;
			case 6:	src							= WeFiServerState.SESSION_EXPIRED;          break;
			case 7:	src							= WeFiServerState.LAST_PACKET_FAILED;       break;
			case 8:	src							= WeFiServerState.CONVERSATION_SUCCEEDED;   break;
	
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
	 * Unknown codes read from a parcel stay NOT_SUPPORTED and are not logged.
	 */
	public static final Parcelable.Creator<WeFiServerState> CREATOR = new Parcelable.Creator<WeFiServerState>()
	{
	    public WeFiServerState createFromParcel(Parcel in)
	    {
	    	return readInt( in.readInt() );
	    }
	    
	    public WeFiServerState[] newArray(int size)
	    {
	    	return new WeFiServerState[size];
	    }
	};
	
	WeFiServerState(int iValue)
    {
		this.m_Value = iValue;
		
    }  
}
