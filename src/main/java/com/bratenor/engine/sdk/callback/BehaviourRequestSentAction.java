/*
 * Sends the JSON of a behaviour request sent to the server to every client whose flags match. The
 * base broadcast calls activate once for each.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the behaviour request that went to the server, as JSON.
 */
public class BehaviourRequestSentAction extends BroadcastRunnable
{
	/**
	 * This is the request text, sent unchanged to each client.
	 */
	private String m_requestJson;

	public BehaviourRequestSentAction(SdkClientsSmartCollection clntsColl, String requestJson)
	{
		super(clntsColl);
		m_requestJson = requestJson;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		clnt.callback().onBehaviourRequestSent(m_requestJson);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		// There is no flag of its own: a client gets this only if it registered
		// onServerStateChanged, so leaving that flag out also drops these calls.
		return WeFiCallbackBitFlags.onServerStateChanged;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
