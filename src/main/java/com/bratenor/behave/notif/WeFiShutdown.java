/*
 * Carries only the TCode.EWeFiShutdown code and the local time.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * WeFi is shutting down.
 */
public class WeFiShutdown extends BaseNotif
{

	public WeFiShutdown(long localTimeMs)
	{
		super(TCode.EWeFiShutdown, localTimeMs);
	}
}
