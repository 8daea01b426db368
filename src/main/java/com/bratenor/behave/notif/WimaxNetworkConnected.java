/*
 * Adds nothing to MobileNetworkConnected beyond the TCode.EWimaxNetworkConnected code; the
 * counters and WeFi's received, sent and API values pass straight to it.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * A WiMAX connection was established, with the WiMAX counters and WeFi's own traffic counters
 * at that time.
 */
public class WimaxNetworkConnected extends MobileNetworkConnected
{
	public WimaxNetworkConnected(long localTimeMs, long receivedBytes, long sentBytes, int usedApi, long wefiRx, long wefiTx, int wefiUsedApi)
	{
		super(TCode.EWimaxNetworkConnected, localTimeMs, receivedBytes, sentBytes, usedApi, wefiRx, wefiTx, wefiUsedApi);
	}
}
