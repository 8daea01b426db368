/*
 * Records a time sample under TCode.ESyncTime: the local time goes to BaseNotif, while the GMT and
 * server times stay here for the ...Since1970 getters.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * The local, GMT and server times taken together when the server answered.
 */
public class SyncTime extends BaseNotif
{
	private final long mGmtTimeMs;
	private final long mServerTimeMs;

	public SyncTime(long localTimeMs, long gmtTimeMs, long serverTimeMs)
	{
		super(TCode.ESyncTime, localTimeMs);
		mGmtTimeMs = gmtTimeMs;
		mServerTimeMs = serverTimeMs;
	}

	public long GmtTimeMsSince1970()
	{
		return mGmtTimeMs;
	}

	public long ServerTimeMsSince1970()
	{
		return mServerTimeMs;
	}
}
