/*
 * Immutable notification coded EForegroundApplication holding two strings for the application, its
 * name and its API app name. Each is stored and returned unchanged.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * An application came to the foreground.
 */
public class ForegroundApplication extends BaseNotif
{
	private final String mName;
	private final String mApiAppName;

	public ForegroundApplication(long localTimeMs, String name, String apiAppName)
	{
		super(TCode.EForegroundApplication, localTimeMs);
		mName = name;
		mApiAppName = apiAppName;
	}

	public String Name()
	{
		return mName;
	}

	public String ApiAppName()
	{
		return mApiAppName;
	}
}
