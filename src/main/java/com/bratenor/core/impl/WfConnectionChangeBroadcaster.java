/*
 * Register and each broadcast share one observer list, guarded by a lock on that list. A broadcast
 * copies the list and calls out on the copy. A callback may therefore register observers itself
 * without deadlock or an error from changing the list being walked. An observer added during a
 * broadcast is called only from the next broadcast. Duplicates are detected with equals, and no
 * method removes an observer once it is added.
 */
package com.bratenor.core.impl;

import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.logger.WfLog;

import java.util.ArrayList;

/**
 * Passes each connection change and credentials change on to every registered server. The
 * servers are called outside the lock, on the caller's thread, in the order they registered.
 */
public class WfConnectionChangeBroadcaster
{
	private static final String module = "ConnChange";

	private final ArrayList<WfConnectionChangeNotifierItf> mObservers = new ArrayList<WfConnectionChangeNotifierItf>();

	public static WfConnectionChangeBroadcaster Create()
	{
		return new WfConnectionChangeBroadcaster();
	}

	private WfConnectionChangeBroadcaster()
	{
	}

	/** Registering the same server twice has no effect. */
	public void Register(WfConnectionChangeNotifierItf observer)
	{
		synchronized (mObservers) {
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public void ConnectionChanged(final String reason)
	{
		WfLog.Debug(module, "Connection changed: " + reason);
		ArrayList<WfConnectionChangeNotifierItf> list = Snapshot();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).ConnectionChange_OnConnectionChange();
		}
	}

	public void CredentialsChanged()
	{
		WfLog.Debug(module, "Credentials changed");
		ArrayList<WfConnectionChangeNotifierItf> list = Snapshot();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).ConnectionChange_OnCredentialsChanged();
		}
	}

	/**
	 * The copy is taken under the lock, and the loops in ConnectionChanged and CredentialsChanged
	 * then walk it with no lock held.
	 */
	private ArrayList<WfConnectionChangeNotifierItf> Snapshot()
	{
		synchronized (mObservers) {
			return new ArrayList<WfConnectionChangeNotifierItf>(mObservers);
		}
	}
}
