/*
 * Immutable notification coded ECellIdChanged holding the Rx and Tx counters read when the serving
 * cell changed.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * The serving cell changed; carries the cell traffic counters at that time.
 */
public class CellIdChanged extends BaseNotif
{
	private final long mRx;
	private final long mTx;

	public CellIdChanged(long localTimeMs, long rx, long tx)
	{
		super(TCode.ECellIdChanged, localTimeMs);
		mRx = rx;
		mTx = tx;
	}

	public long Rx()
	{
		return mRx;
	}

	public long Tx()
	{
		return mTx;
	}
}
