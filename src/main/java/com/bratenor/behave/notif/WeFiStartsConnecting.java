/*
 * Marks the start of a connection search, carrying only TCode.EWeFiStartsConnecting and the local
 * time.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * WeFi starts looking for a connection.
 */
public class WeFiStartsConnecting extends BaseNotif
{

	public WeFiStartsConnecting(long localTimeMs)
	{
		super(TCode.EWeFiStartsConnecting, localTimeMs);
	}
}
