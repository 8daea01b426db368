/*
 * Immutable notification coded EConnectedDevices holding one integer count of devices on the same
 * access point.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * Number of devices connected to the same access point.
 */
public class ConnectedDevices extends BaseNotif
{
	private final int mNumDevices;

	public ConnectedDevices(long localTimeMs, int numDevices)
	{
		super(TCode.EConnectedDevices, localTimeMs);
		mNumDevices = numDevices;
	}

	public int NumDevices()
	{
		return mNumDevices;
	}
}
