/*
 * Notification coded EApStart that records, with its local time, the profile status of the access
 * point a connection attempt begins on.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.util.behave.notif.TCode;

/**
 * WeFi starts connecting to a given access point; carries its profile status.
 */
public class ApStart extends BaseNotif
{
	private final TProfileStatus mProfileStatus;

	public ApStart(long localTimeMs, TProfileStatus profileStatus)
	{
		super(TCode.EApStart, localTimeMs);
		mProfileStatus = profileStatus;
	}

	public TProfileStatus ProfileStatus()
	{
		return mProfileStatus;
	}
}
