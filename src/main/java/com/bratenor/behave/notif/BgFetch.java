/*
 * Payload-free notification coded EBgFetch; only its code and local time are stored.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * A background fetch of the hosting application took place.
 */
public class BgFetch extends BaseNotif
{

	public BgFetch(long localTimeMs)
	{
		super(TCode.EBgFetch, localTimeMs);
	}
}
