/*
 * Delivers the end reason of a connect attempt to one registered client over its callback,
 * together with the current state from the base class.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells the client that made the last connect request how it ended.
 */
public class ConnectRequestEnded extends SdkDirectRunnable
{
	private WeFiConnectEndReason m_reason;

	//---------------------------------------------------------------------------------
	public ConnectRequestEnded(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, WeFiConnectEndReason reason)
	{
		super(clntId, sdkEvntsHndlr);
		m_reason = reason;
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}

	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// clnt is never null here, because nullCallbackAllowed is false. A RemoteException from
		// the callback goes up to the caller instead of being handled here.
		clnt.callback().onConnectRequestEnded(m_reason, state());
	}
}
