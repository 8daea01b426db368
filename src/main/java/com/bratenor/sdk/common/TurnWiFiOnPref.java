/*
 * Maps the turn-on preference to the codes 0 and 1 and back, for plain ints and for Parcel
 * transfer. fromInt replaces an unknown code with ALWAYS_TURN_ON and logs it, while the parcel
 * creator returns NOT_SUPPORTED for it.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

// Turn WiFi On Preference
public enum TurnWiFiOnPref implements Parcelable
{
	NEVER_TURN_ON( 0 ),
	ALWAYS_TURN_ON( 1 ),

	// none of the above
	//
	NOT_SUPPORTED( 32768 );

	private TurnWiFiOnPref( int value )
	{
		m_val = value;
	}

	/**
	 * Converts an int to enum.
	 *
	 * @param val
	 * @return
	 */
	public static TurnWiFiOnPref fromInt( int val )
	{
		TurnWiFiOnPref retVal = readInt( val );
		if( retVal == NOT_SUPPORTED )
		{
			retVal = ALWAYS_TURN_ON;
			WeLog.ex( new Exception( "TurnWiFiOnPref unknown value" ), "Value=", val );
		}
		return retVal;
	}

	private static TurnWiFiOnPref readInt( int val )
	{
		// Starts as NOT_SUPPORTED, so any code other than 0 or 1, such as 2 or 32768, leaves the
		// switch with this value.
		TurnWiFiOnPref retVal = NOT_SUPPORTED;

		switch( val )
		{
			case 0 :
				retVal = NEVER_TURN_ON;
				break;
			case 1 :
				retVal = ALWAYS_TURN_ON;
				break;

		}

		return retVal;
	}

	/**
	 * Parcel updater
	 * 
	 * @param dest
	 * @param flags
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeInt( m_val );
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * "asParcelInterface" implementation
	 */
	public static final Parcelable.Creator<TurnWiFiOnPref> CREATOR = new Parcelable.Creator<TurnWiFiOnPref>()
	{
		public TurnWiFiOnPref createFromParcel( Parcel in )
		{
			return readInt( in.readInt() );
		}

		public TurnWiFiOnPref[] newArray( int size )
		{
			return new TurnWiFiOnPref[size];
		}
	};

	public int value()
	{
		// Returns the stored code, for example 1 for ALWAYS_TURN_ON, which is the same int
		// writeToParcel writes.
		return m_val;
	}

	private int m_val;
};
