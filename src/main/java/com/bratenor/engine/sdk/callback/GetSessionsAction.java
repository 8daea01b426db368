/*
 * Answers a sessions request by broadcasting the measurements as JSON. Like the other request
 * actions it captures nothing, so activate builds the JSON from the service commands at send time,
 * once for each client.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the measured sessions (the pending behaviour request) as JSON.
 */
public class GetSessionsAction extends BroadcastRunnable
{
	public GetSessionsAction(SdkClientsSmartCollection clntsColl)
	{
		super(clntsColl);
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		clnt.callback().onGetSessions(((ServiceCmds) SingleServiceContext.getInstance().cmds()).getMeasurementsAsJson());
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		// The gating flag is onGetTechInfo, the same one GetWeFiTechStateAction returns, so the
		// two actions are gated together.
		return WeFiCallbackBitFlags.onGetTechInfo;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
