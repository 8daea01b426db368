/*
 * Notification coded EConnectedPeers with an error flag and a list of peer BSSIDs.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.util.behave.notif.TCode;
import java.util.ArrayList;

/**
 * The peers found on the Wi-Fi network; error is set when the scan for peers failed.
 */
public class ConnectedPeersNotif extends BaseNotif
{
	private final boolean mError;
	private final ArrayList<Bssid> mList;

	public ConnectedPeersNotif(boolean error, ArrayList<Bssid> list)
	{
		// Uses the one-argument base constructor, so the time is the current local time at
		// construction, not one passed in.
		super(TCode.EConnectedPeers);
		mError = error;
		// The list is kept by reference, not copied.
		mList = list;
	}

	public boolean GetError()
	{
		return mError;
	}

	public ArrayList<Bssid> GetList()
	{
		return mList;
	}
}
