/*
 * Asks the bound service for the extended Wi-Fi state on behalf of the client and records each
 * outcome under the extended-state request type, in any state.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class ExtendedStateCallable extends WeFiClientCallable {

    ExtendedStateCallable(WeFiBaseClient clnt) {
        super(clnt);
    }

    public void reset(WeFiBaseClient clnt) {
        super.reset(clnt);
    }

    protected void innerCall() throws RemoteException {
        // On any result other than OK, the callback receives a null extended state here, so the
        // caller still gets a reply; on OK nothing more happens here.
        if (this.m_clnt.m_serviceProxy.getWeFiExtendedState(this.m_clnt.m_callback, this.m_clnt.m_id) != WeANDSFResults.OK) {
            this.m_clnt.m_callback.onWeFiExtendedStateReceived(null);
        }
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.GET_WEFI_EXTENDED_STATE, error);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState currentState) {
        return true;
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }
}
