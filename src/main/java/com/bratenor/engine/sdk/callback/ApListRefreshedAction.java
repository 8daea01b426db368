/*
 * Broadcasts a refreshed state to every client that registered onApListRefreshed. onRun first
 * stamps REFRESH in the shared RequiredDelayActionsMap, so any finished scan counts toward the gap
 * ScanRefreshAction keeps. Then the base broadcast calls activate once per matching client with
 * the same state object.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.RequiredDelayActions;
import com.bratenor.engine.sdk.RequiredDelayActionsMap;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the state with the refreshed access point list. A scan result also counts as a refresh
 * for the gap between two refresh requests.
 */
public class ApListRefreshedAction extends BroadcastRunnable
{
	/**
	 * One state shared by all clients, captured when the action was made.
	 */
	private WeFiExtendedState m_state;
	private RequiredDelayActionsMap m_timedActions;

	public ApListRefreshedAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state, RequiredDelayActionsMap timedActions)
	{
		super(clntsColl);
		m_state = state;
		m_timedActions = timedActions;
	}

	@Override
	public void onRun() throws Exception
	{
		// The stamp is set before the broadcast, so it does not wait on the client callbacks.
		m_timedActions.setLastUse(RequiredDelayActions.REFRESH);
		super.onRun();
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// Every client receives the same object; nothing here copies it per client.
		clnt.callback().onApListRefreshed(m_state);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onApListRefreshed;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
