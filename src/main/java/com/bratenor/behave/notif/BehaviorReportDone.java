/*
 * Notification coded EBehaviorReportDone whose single flag tells whether sending the behaviour
 * report succeeded.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * The behaviour report was sent; on success the stored data is purged.
 */
public class BehaviorReportDone extends BaseNotif
{
	private final boolean mSuccess;

	public BehaviorReportDone(long localTimeMs, boolean success)
	{
		super(TCode.EBehaviorReportDone, localTimeMs);
		mSuccess = success;
	}

	public boolean Success()
	{
		return mSuccess;
	}
}
