/*
 * Payload-free notification coded ECellDataAvailableChanged; the receiver learns only that
 * availability changed, and when.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * Cellular data availability changed.
 */
public class CellDataAvailableChanged extends BaseNotif
{

	public CellDataAvailableChanged(long localTimeMs)
	{
		super(TCode.ECellDataAvailableChanged, localTimeMs);
	}
}
