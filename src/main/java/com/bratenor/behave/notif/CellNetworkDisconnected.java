/*
 * Notification coded ECellNetworkDisconnected whose only own state is a mutable virtual-session
 * tag. The tag is set after construction when the disconnect closes a virtual split.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.TVirtualSession;
import com.bratenor.util.behave.notif.TCode;

/**
 * The cellular data connection ended.
 */
public class CellNetworkDisconnected extends BaseNotif
{
	/**
	 * Starts as non-virtual, so a notification never passed to SetVirtualSession reports false
	 * from IsVirtualSession.
	 */
	private TVirtualSession mVirtualSession = TVirtualSession.VS_NON_VIRTUAL_SESSION;

	public CellNetworkDisconnected(long localTimeMs)
	{
		super(TCode.ECellNetworkDisconnected, localTimeMs);
	}

	/**
	 * Marks whether this notification ends or starts a virtual session; platform notifications
	 * are non-virtual.
	 */
	public void SetVirtualSession(TVirtualSession virtualSession)
	{
		mVirtualSession = virtualSession;
	}

	public TVirtualSession VirtualSession()
	{
		return mVirtualSession;
	}

	public boolean IsVirtualSession()
	{
		return mVirtualSession == TVirtualSession.VS_VIRTUAL_SESSION;
	}
}
