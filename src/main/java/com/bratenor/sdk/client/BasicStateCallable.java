/*
 * Asks the bound service for the basic Wi-Fi state on behalf of the client and records each
 * outcome under the basic-state request type, with no state precondition.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class BasicStateCallable extends WeFiClientCallable {

    BasicStateCallable(WeFiBaseClient clnt) {
        super(clnt);
    }

    public void reset(WeFiBaseClient clnt) {
        super.reset(clnt);
    }

    protected void innerCall() throws RemoteException {
        // On any result other than OK, the callback is invoked here with a null state, so the
        // caller still gets a reply; on OK nothing more happens here.
        if (this.m_clnt.m_serviceProxy.getWeFiBasicState(this.m_clnt.m_callback, this.m_clnt.m_id) != WeANDSFResults.OK) {
            this.m_clnt.m_callback.onWeFiBasicStateReceived(null);
        }
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.GET_WEFI_BASIC_STATE, error);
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
