/*
 * Cellular form of MobileNetworkConnected: it supplies only the ECellNetworkConnected code and
 * forwards every counter unchanged. The session therefore starts as non-virtual until
 * SetVirtualSession is called.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * A cellular data connection was established, with the cell counters and WeFi's own traffic
 * counters at that time.
 */
public class CellNetworkConnected extends MobileNetworkConnected
{
	public CellNetworkConnected(long localTimeMs, long receivedBytes, long sentBytes, int usedApi, long wefiRx, long wefiTx, int wefiUsedApi)
	{
		super(TCode.ECellNetworkConnected, localTimeMs, receivedBytes, sentBytes, usedApi, wefiRx, wefiTx, wefiUsedApi);
	}
}
