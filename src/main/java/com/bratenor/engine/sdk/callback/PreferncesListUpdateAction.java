/*
 * Broadcasts the spot preference list to SDK clients. The constructor keeps the caller's list by
 * reference, and activate passes that same list object to each client's onPrefListUpdate.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSpotPreference;

import java.util.List;

/**
 * Sends the user's spot preferences, the list the engine filters its scan list by.
 */
public class PreferncesListUpdateAction extends BroadcastRunnable
{
	/**
	 * Shared by every client's activate call and never copied here, so later edits by its owner
	 * show up in the broadcast.
	 */
	private List<WeFiSpotPreference> m_preferncesList;

	public PreferncesListUpdateAction(SdkClientsSmartCollection clntsColl, List<WeFiSpotPreference> preferncesList)
	{
		super(clntsColl);
		m_preferncesList = preferncesList;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		clnt.callback().onPrefListUpdate(m_preferncesList);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onFilterScanList;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
