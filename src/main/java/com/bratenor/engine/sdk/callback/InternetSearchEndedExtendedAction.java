/*
 * Broadcasts the end of an internet search through the extended callback. It keeps the end reason
 * and the WeFiExtendedState from construction and passes them unchanged to each client in
 * activate.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSearchEndReason;

/**
 * Tells that the search for internet ended, with the reason and the state.
 */
public class InternetSearchEndedExtendedAction extends BroadcastRunnable
{
	private WeFiSearchEndReason m_reason;
	private WeFiExtendedState m_state;

	public InternetSearchEndedExtendedAction(SdkClientsSmartCollection clntsColl, WeFiSearchEndReason reason, WeFiExtendedState state)
	{
		super(clntsColl);
		m_reason = reason;
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// Sends the same reason and state as InternetSearchEndedBasicAction; the two differ only
		// in the client method called and in the gating flag onInternetSearchEndedExtended.
		clnt.callback().onInternetSearchEndedExtended(m_reason, m_state);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onInternetSearchEndedExtended;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
