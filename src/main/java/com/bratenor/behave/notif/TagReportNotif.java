/*
 * Pairs a tag string with its local time under TCode.EtagReported; unlike the other notifications,
 * the constructor takes the tag before the time.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * A device tag reported by the hosting application, with the time it was set.
 */
public class TagReportNotif extends BaseNotif
{
	private final String mTag;

	public TagReportNotif(String tag, long localTimeMs)
	{
		super(TCode.EtagReported, localTimeMs);
		mTag = tag;
	}

	public String getmTag()
	{
		return mTag;
	}
}
