/*
 * Lets any stat event be unparcelled through the interface: WeFiParcelable.readParcel rebuilds the
 * concrete class and the result is cast back.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A statistics event sent by a client or by the engine's own screens. The events are
 * WeFiParcelable objects, so the creator rebuilds the concrete event class from the Parcel.
 */
public interface WeFiStatEventsITF extends Parcelable
{
	WeFiStatisticsEventType getType();

	Parcelable.Creator<WeFiStatEventsITF> CREATOR = new Parcelable.Creator<WeFiStatEventsITF>()
	{
		@Override
		public WeFiStatEventsITF createFromParcel(Parcel in)
		{
			// Throws ClassCastException when the parcel held a WeFiParcelable that is not an
			// event.
			return (WeFiStatEventsITF) WeFiParcelable.readParcel(in);
		}

		@Override
		public WeFiStatEventsITF[] newArray(int size)
		{
			return new WeFiStatEventsITF[size];
		}
	};
}
