/*
 * Answers a state query from one registered client by sending it the base class's current state
 * through onWeFiBasicStateReceived; it holds no data of its own.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the current state to the client as a basic state.
 */
public class GetWeFiBasicStateAction extends SdkDirectRunnable
{
	//---------------------------------------------------------------------------------
	public GetWeFiBasicStateAction(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr)
	{
		super(clntId, sdkEvntsHndlr);
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}

	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// clnt cannot be null here, because nullCallbackAllowed is false; a RemoteException from
		// the callback is passed up.
		clnt.callback().onWeFiBasicStateReceived(state());
	}
}
