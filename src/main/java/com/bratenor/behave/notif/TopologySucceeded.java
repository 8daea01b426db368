/*
 * Carries no data beyond the TCode.ETopologySucceeded code and the local time it hands to
 * BaseNotif.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * A topology request to the server succeeded.
 */
public class TopologySucceeded extends BaseNotif
{

	public TopologySucceeded(long localTimeMs)
	{
		super(TCode.ETopologySucceeded, localTimeMs);
	}
}
