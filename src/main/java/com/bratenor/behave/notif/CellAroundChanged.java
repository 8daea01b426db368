/*
 * Payload-free notification coded ECellAroundChanged; it carries only the code and local time.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * The cells-around state changed.
 */
public class CellAroundChanged extends BaseNotif
{

	public CellAroundChanged(long localTimeMs)
	{
		super(TCode.ECellAroundChanged, localTimeMs);
	}
}
