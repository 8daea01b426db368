/*
 * Passes the given WeFiSpocButton to the service's notifySpocClicked call for this client and
 * records each outcome under the matching request type. It runs in any state and sends no callback
 * of its own if the service call fails.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSpocButton;

public class NotifySpocClickedCallable extends WeFiClientCallable {
    private WeFiSpocButton m_spocButton;

    NotifySpocClickedCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiSpocButton spocButton) {
        super(clnt);
        this.reset(clnt, obsrvr, spocButton);
    }

    /**
     * Stores the button after the base binding is reset; the constructor routes through here, so
     * both paths leave the same state.
     */
    public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiSpocButton spocButton) {
        super.reset(clnt);
        this.m_spocButton = spocButton;
    }

    protected void innerCall() throws RemoteException {
        this.m_clnt.m_serviceProxy.notifySpocClicked(this.m_clnt.m_callback, this.m_clnt.m_id, this.m_spocButton);
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.NOTIFY_SPOC_CLICKED, error);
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
