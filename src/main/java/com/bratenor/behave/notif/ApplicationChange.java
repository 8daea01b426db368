/*
 * Immutable notification coded EApplicationChange carrying the kind of change plus the
 * application's name and version strings. The getters return these unchanged, as given.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * An application was installed, uninstalled or upgraded.
 */
public class ApplicationChange extends BaseNotif
{
	private final TAppChange mAppChange;
	private final String mName;
	private final String mVersion;

	public ApplicationChange(long localTimeMs, TAppChange appChange, String name, String version)
	{
		super(TCode.EApplicationChange, localTimeMs);
		mAppChange = appChange;
		mName = name;
		mVersion = version;
	}

	public TAppChange AppChange()
	{
		return mAppChange;
	}

	public String Name()
	{
		return mName;
	}

	public String Version()
	{
		return mVersion;
	}
}
