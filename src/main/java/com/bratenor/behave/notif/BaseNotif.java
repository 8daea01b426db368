/*
 * Holds the dispatch code and the two timestamps that every notification shares. Subclasses pass
 * their own code up and add only their payload.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.behave.notif.TCode;

/**
 * Base of every notification handed to the behaviour manager: the code it is dispatched on and the
 * local time it was observed at, with the matching UTC time.
 */
public abstract class BaseNotif
{
	private final TCode mCode;
	/**
	 * Not final, so SetLocalTime can restamp it; that method always rewrites mLocalTimeMsUtc along
	 * with it.
	 */
	private long mLocalTimeMsSince1970;
	private long mLocalTimeMsUtc;

	/**
	 * Stamps the notification with the current local time.
	 */
	protected BaseNotif(TCode code)
	{
		// Delegates to the other constructor, so both paths set the times through SetLocalTime.
		this(code, WeFiTimeType.localTimeInMillis());
	}

	protected BaseNotif(TCode code, long localTimeMsSince1970)
	{
		mCode = code;
		SetLocalTime(localTimeMsSince1970);
	}

	/**
	 * The UTC time is derived from the local one, so the two always describe the same moment.
	 */
	protected void SetLocalTime(long localTimeMsSince1970)
	{
		mLocalTimeMsSince1970 = localTimeMsSince1970;
		mLocalTimeMsUtc = WeFiTimeType.localToUTC(localTimeMsSince1970);
	}

	public TCode Code()
	{
		return mCode;
	}

	public long LocalTimeMsSince1970()
	{
		return mLocalTimeMsSince1970;
	}

	public long getmLocalTimeMsUtc()
	{
		return mLocalTimeMsUtc;
	}
}
