/*
 * Payload-free notification coded ECellNetworkDecidedByWeFi, carrying just the code and the local
 * time.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * WeFi decided that cell is the connection to use.
 */
public class CellNetworkDecidedByWeFi extends BaseNotif
{

	public CellNetworkDecidedByWeFi(long localTimeMs)
	{
		super(TCode.ECellNetworkDecidedByWeFi, localTimeMs);
	}
}
