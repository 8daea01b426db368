/*
 * Holds Wi-Fi received and sent byte counts under TCode.ETrafficWiFi, along with mUsedApi, all
 * fixed at construction.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * Wi-Fi traffic counters.
 */
public class TrafficWiFi extends BaseNotif
{
	private final long mReceivedBytes;
	private final long mSentBytes;
	private final int mUsedApi;

	public TrafficWiFi(long localTimeMs, long receivedBytes, long sentBytes, int usedApi)
	{
		super(TCode.ETrafficWiFi, localTimeMs);
		// The counts are kept as passed; negative or decreasing values are not rejected here.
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
