/*
 * Answers an SDK client's request for the extended state by passing the inherited state() value to
 * the client's callback.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class GetWeFiExtendedStateAction extends SdkDirectRunnable 
{
	//---------------------------------------------------------------------------------
	public GetWeFiExtendedStateAction(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr)
	{
		super(clntId,sdkEvntsHndlr);
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}
	
	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt,WeFiSdkClientIdentity clntId) throws RemoteException 
	{
		// The log line runs only if the callback returned; a RemoteException from it leaves
		// activate before logging.
		clnt.callback().onWeFiExtendedStateReceived(state());
		LOG.i("called onWeFiExtendedStateReceived");
	}
}
