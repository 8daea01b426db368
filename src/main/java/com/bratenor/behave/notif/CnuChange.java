/*
 * Payload-free notification coded ECnuChange; only its code and local time are stored.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * The user id changed (obsolete, ignored by the behaviour manager).
 */
public class CnuChange extends BaseNotif
{

	public CnuChange(long localTimeMs)
	{
		super(TCode.ECnuChange, localTimeMs);
	}
}
