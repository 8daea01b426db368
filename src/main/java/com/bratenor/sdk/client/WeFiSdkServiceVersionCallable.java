/*
 * Implements the service-version request: innerCall asks the service proxy for the version using
 * the client's callback and id. If the service does not accept the request, it answers itself with
 * a null version.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class WeFiSdkServiceVersionCallable extends WeFiClientCallable {

	WeFiSdkServiceVersionCallable(WeFiBaseClient clnt) {
		super(clnt);
	}
	
	@Override
	public void reset(WeFiBaseClient clnt) {
		
		super.reset(clnt);
	}
	
	@Override
	protected void innerCall() throws RemoteException {
		
		WeFiBaseClient m_clnt = this.m_clnt;
		
		// Any status other than OK, including an error, makes the client's callback receive a null
		// version.
		WeANDSFResults status = m_clnt.m_serviceProxy.weFiSdkServiceVersion(m_clnt.m_callback,m_clnt.m_id);
        
		// report a null version when the service did not accept the request
		if (status != WeANDSFResults.OK)
		{	
			m_clnt.m_callback.onWeFiSdkServiceVersionReceived(null);
		}
		
	}
	
	@Override
	protected void sendStatusOnService(WeANDSFResults status) throws RemoteException
	{
		m_clnt.updateRequestStatus(WeFiRequests.GET_WEFI_SDK_SERVICE_VERSION, status);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState currState) {
		
		// This request is allowed in any Wi-Fi state.
		return true;
	}

	@Override
	public boolean validateInitialization() {
		
		return true;
	}
	
}
