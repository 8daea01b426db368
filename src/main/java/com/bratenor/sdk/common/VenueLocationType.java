/*
 * Maps a venue's indoor or outdoor type to the codes 0 and 1 and back, for plain ints and for
 * Parcel transfer. fromInt turns an unknown code into VENUE_INDOOR and logs it, while parcel
 * reading leaves it as NOT_SUPPORTED.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.WeLog;

// Venue Location Type
public enum VenueLocationType implements Parcelable
{
	VENUE_INDOOR( 0 ),
	VENUE_OUTDOOR( 1 ),

	// none of the above
	//
	NOT_SUPPORTED( 32768 );

	private VenueLocationType( int value )
	{
		m_val = value;
	}

	/**
	 * Converts an int to enum.
	 *
	 * @param val
	 * @return
	 */
	public static VenueLocationType fromInt( int val )
	{
		VenueLocationType retVal = readInt( val );
		if( retVal == NOT_SUPPORTED )
		{
			retVal = VENUE_INDOOR;
			WeLog.ex( new Exception( "VenueLocationType unknown value" ), "Value=", val );
		}
		return retVal;
	}

	private static VenueLocationType readInt( int val )
	{
		// Any code other than 0 or 1 keeps this initial value. For example, readInt(5) returns
		// NOT_SUPPORTED, and fromInt(5) then gives VENUE_INDOOR.
		VenueLocationType retVal = NOT_SUPPORTED;

		switch( val )
		{
			case 0 :
				retVal = VENUE_INDOOR;
				break;
			case 1 :
				retVal = VENUE_OUTDOOR;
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
		// Writes the constructor code, so NOT_SUPPORTED goes out as 32768 and reads back as
		// NOT_SUPPORTED.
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
	public static final Parcelable.Creator<VenueLocationType> CREATOR = new Parcelable.Creator<VenueLocationType>()
	{
		public VenueLocationType createFromParcel( Parcel in )
		{
			return readInt( in.readInt() );
		}

		public VenueLocationType[] newArray( int size )
		{
			return new VenueLocationType[size];
		}
	};

	private int m_val;
};
