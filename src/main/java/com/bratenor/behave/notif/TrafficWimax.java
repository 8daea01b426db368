/*
 * Holds WiMAX received and sent byte counts under TCode.ETrafficWimax, along with mUsedApi, all
 * fixed at construction.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * WiMAX traffic counters.
 */
public class TrafficWimax extends BaseNotif
{
	private final long mReceivedBytes;
	private final long mSentBytes;
	private final int mUsedApi;

	public TrafficWimax(long localTimeMs, long receivedBytes, long sentBytes, int usedApi)
	{
		super(TCode.ETrafficWimax, localTimeMs);
		// The counts are kept as passed, with no range check.
		mReceivedBytes = receivedBytes;
		mSentBytes = sentBytes;
		mUsedApi = usedApi;
	}

	public long ReceivedBytes()
	{
		return mReceivedBytes;
	}

	public long SentBytes()
	{
		return mSentBytes;
	}

	public int UsedApi()
	{
		return mUsedApi;
	}
}
