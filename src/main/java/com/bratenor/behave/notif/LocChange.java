/*
 * Payload-free notification coded ELocChange; it records only its code and local time.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * A significant location change woke the hosting application.
 */
public class LocChange extends BaseNotif
{

	public LocChange(long localTimeMs)
	{
		super(TCode.ELocChange, localTimeMs);
	}
}
