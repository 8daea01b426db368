/*
 * Broadcasts one state change to SDK clients. The constructor keeps the triggering event and the
 * resulting WeFiExtendedState. activate, which the BroadcastRunnable base drives over the client
 * collection, hands both to a client's onExtendedStateChanged.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;

/**
 * Sends the state after a change of the cell, airplane mode, data or UGM state, with the event
 * that changed it.
 */
public class ExtendedStateChangedAction extends BroadcastRunnable
{
	private WeFiSdkStateChangedEvents m_event;
	private WeFiExtendedState m_state;

	public ExtendedStateChangedAction(SdkClientsSmartCollection clntsColl, WeFiSdkStateChangedEvents event, WeFiExtendedState state)
	{
		super(clntsColl);
		m_event = event;
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// The callback takes the state first and the event second, the reverse of the
		// constructor's order, so keep the two apart when changing either signature.
		clnt.callback().onExtendedStateChanged(m_state, m_event);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onExtendedStateChanged;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
