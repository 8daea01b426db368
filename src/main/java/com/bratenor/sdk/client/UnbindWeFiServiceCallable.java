/*
 * Unbinds the client from the service and then asks it to stop the service. Only when the stop
 * reports success is the client's bind and init state reset to NOT_INITIALIZED. Progress is
 * reported under the UNREGISTER request type.
 */
package com.bratenor.sdk.client;

import android.content.Context;
import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class UnbindWeFiServiceCallable extends WeFiClientCallable
{
	/**
	 * Context handed to stopWeFiService; it is set only at construction, since reset rebinds just
	 * the client.
	 */
	private Context m_appContext;
	
	public UnbindWeFiServiceCallable(WeFiBaseClient clnt, Context appContext) 
	{
		super(clnt);
		m_appContext = appContext;
	}

	// Returns true if an initialization validation should be performed before calling the service
	public boolean validateInitialization() 
	{
		return false;
	}
	
	@Override
	public void reset(WeFiBaseClient clnt) 
	{ 
		super.reset(clnt);
	}
	
	@Override
	protected void innerCall() throws RemoteException 
	{
		// Unbinding comes before the stop request; when the stop returns false, the bind and init
		// state is left as it was.
		m_clnt.unBindWeFiService();
		if (m_clnt.stopWeFiService(this.m_appContext))
		{
			m_clnt.setBindAndInit(this.getClass().getName() + ".innerCall",
								  WeANDSFResults.NOT_INITIALIZED);
		}
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state)
	{
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException 
	{ 
		m_clnt.updateRequestStatus(WeFiRequests.UNREGISTER, statusOnService);
	}
}
