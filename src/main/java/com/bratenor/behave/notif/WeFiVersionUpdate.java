/*
 * Carries the new version as a long under TCode.EWeFiVersionUpdate; how the number is encoded is
 * not defined here.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * WeFi runs a new version.
 */
public class WeFiVersionUpdate extends BaseNotif
{
	private final long mVersion;

	public WeFiVersionUpdate(long localTimeMs, long version)
	{
		super(TCode.EWeFiVersionUpdate, localTimeMs);
		mVersion = version;
	}

	public long Version()
	{
		return mVersion;
	}
}
