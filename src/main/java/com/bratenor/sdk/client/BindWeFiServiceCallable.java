/*
 * Wraps the client's bind step as a callable that skips the init check, accepts any engine state
 * and reports the service status under the BIND request.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Binds the client to the WeFi service. Like InitCallable it runs before the client is
 * initialized, so validateInitialization returns false.
 */
class BindWeFiServiceCallable extends WeFiClientCallable
{
	public BindWeFiServiceCallable(WeFiBaseClient clnt)
	{
		super(clnt);
	}

	// Returns true if an initialization validation should be performed before calling the service
	public boolean validateInitialization()
	{
		return false;
	}

	@Override
	protected void innerCall() throws RemoteException
	{
		// The bind result is kept by the client in its bind state; a failed bind already told the
		// observer inside bindWeFiService.
		m_clnt.bindWeFiService();
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state)
	{
		// Every engine state, null included, passes this check.
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException
	{
		// The status is recorded against WeFiRequests.BIND, so it shows up as the outcome of the
		// bind and not of another request.
		m_clnt.updateRequestStatus(WeFiRequests.BIND, statusOnService);
	}
}
