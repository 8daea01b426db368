/*
 * Removes the client's callback registration from the service and then clears local registration.
 * The unique id is set to 0, the init state to NOT_INITIALIZED, and the callback's onUnregister is
 * invoked. Progress is reported under UNREGISTER.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

// Creates an unregister callable object
class UnregisterCallable extends WeFiClientCallable 
{
	UnregisterCallable(WeFiBaseClient clnt) 
	{
		super(clnt);
	}

	// Returns true if an initialization validation should be performed before calling the service
	public boolean validateInitialization()
	{
		return true;
	}
	
	@Override
	public void reset(WeFiBaseClient clnt) 
	{ 
		super.reset(clnt); 
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) { return true; }

	@Override
	protected void innerCall() throws RemoteException 
	{
		// If the service call throws, the three local steps below are skipped, and call() marks
		// the client SERVICE_NOT_FOUND instead.
		m_clnt.m_serviceProxy.unregisterCallback(m_clnt.m_callback, m_clnt.m_id);
		m_clnt.m_id.setUniqueId(0L);
		m_clnt.setInitState(getClass().getName() + ".innerCall", WeANDSFResults.NOT_INITIALIZED);
		m_clnt.m_callback.onUnregister();
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error) throws RemoteException 
	{
		m_clnt.updateRequestStatus(WeFiRequests.UNREGISTER, error);
	}

}
