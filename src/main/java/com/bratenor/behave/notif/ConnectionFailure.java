package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * A connection attempt failed.
 */
public class ConnectionFailure extends BaseNotif
{

	public ConnectionFailure(long localTimeMs)
	{
		super(TCode.EConnectionFailure, localTimeMs);
	}
}
