/*
 * Immutable notification coded ECellTechChanged holding the Rx and Tx counters read at the
 * technology change, plus the integer UsedApi value passed in with them.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * The cell technology changed; carries the cell traffic counters at that time.
 */
public class CellTechChanged extends BaseNotif
{
	private final long mRx;
	private final long mTx;
	private final int mUsedApi;

	public CellTechChanged(long localTimeMs, long rx, long tx, int usedApi)
	{
		super(TCode.ECellTechChanged, localTimeMs);
		mRx = rx;
		mTx = tx;
		mUsedApi = usedApi;
	}

	public long Rx()
	{
		return mRx;
	}

	public long Tx()
	{
		return mTx;
	}

	public int UsedApi()
	{
		return mUsedApi;
	}
}
