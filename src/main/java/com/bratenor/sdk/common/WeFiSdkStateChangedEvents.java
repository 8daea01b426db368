/*
 * Enumerates state-change events that are sent across a Parcel as int codes 0 to 8, with
 * NOT_SUPPORTED as the sentinel for codes the switch does not recognise. writeToParcel sends m_val
 * and the CREATOR decodes it through readInt. fromInt applies the same lookup but logs unknown
 * codes and substitutes CellDataStateChanged.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

public enum WeFiSdkStateChangedEvents implements Parcelable 
{
	CellDataStateChanged		(0) ,
	CellPhoneTypeChanged		(1) ,
	CellTypeChanged				(2) ,	
	CellServiceStateChanged		(3) ,
	WiMaxtateChanged			(4) ,		
	AirplaneModeChanged			(5) ,
	CellSignalStrengthChanged	(6) ,
	DataAvailableChanged		(7) ,
	UGMUpdateFinished			(8),
	NOT_SUPPORTED				(32768),
	;
	
	/**
	 * Wire code for the constant. It is not final, but within this enum only the constructor
	 * assigns it.
	 */
	private int m_val;

	WeFiSdkStateChangedEvents(int i)
	{
		m_val = i;
	}
	
	/**
	 * Unknown codes, for example 9 or 32768, are logged and mapped to CellDataStateChanged, the
	 * same constant that code 0 gives, so a caller cannot tell the two apart from the result.
	 */
	public static WeFiSdkStateChangedEvents fromInt(int val)
  {  	
  	WeFiSdkStateChangedEvents src			= readInt(val);
		// Failed to read value.
  	if( src == WeFiSdkStateChangedEvents.NOT_SUPPORTED )
		{
			src								= WeFiSdkStateChangedEvents.CellDataStateChanged;
  		WeLog.ex( new Exception("WeFiSdkStateChangedEvents unknown value"), "Value=", val );
		}
  	
  	return src;
  }
  
  /**
   * Starts from NOT_SUPPORTED and replaces it only on a matching case, so every code outside 0 to
   * 8 leaves the default in place.
   */
  private static WeFiSdkStateChangedEvents readInt(int val)
  {
  	WeFiSdkStateChangedEvents src			= WeFiSdkStateChangedEvents.NOT_SUPPORTED;
  	switch( val )
  	{
			case 0:	src								= WeFiSdkStateChangedEvents.CellDataStateChanged;           break;
			case 1:	src								= WeFiSdkStateChangedEvents.CellPhoneTypeChanged;			break;
			case 2:	src								= WeFiSdkStateChangedEvents.CellTypeChanged;            break;
			case 3:	src								= WeFiSdkStateChangedEvents.CellServiceStateChanged;        break;
			case 4:	src								= WeFiSdkStateChangedEvents.WiMaxtateChanged;               break;
			case 5:	src								= WeFiSdkStateChangedEvents.AirplaneModeChanged;            break;
			case 6:	src								= WeFiSdkStateChangedEvents.CellSignalStrengthChanged;      break;
			case 7:	src								= WeFiSdkStateChangedEvents.DataAvailableChanged;			break;
			case 8:	src								= WeFiSdkStateChangedEvents.UGMUpdateFinished;			break;
  	}
  	
  	return src;
  }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt( m_val );
	}
	
	/**
	 * Decodes through readInt, so unknown codes come back as NOT_SUPPORTED without a log entry.
	 */
	public static final Parcelable.Creator<WeFiSdkStateChangedEvents> CREATOR = new Parcelable.Creator<WeFiSdkStateChangedEvents>()
	{
	    public WeFiSdkStateChangedEvents createFromParcel(Parcel in)
	    {
	    	return readInt( in.readInt() );
	    }
	    
	    public WeFiSdkStateChangedEvents[] newArray(int size)
	    {
	    	return new WeFiSdkStateChangedEvents[size];
	    }
	};
};
