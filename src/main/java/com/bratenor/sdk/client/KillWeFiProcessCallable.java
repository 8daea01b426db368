/*
 * Issues the service's kill-process call for this client and records each outcome under the
 * kill-process request type. It has no state precondition and no callback of its own on failure.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class KillWeFiProcessCallable extends WeFiClientCallable {
    KillWeFiProcessCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr) {
        super(clnt);
        this.reset(clnt, obsrvr);
    }

    /**
     * Only resets the base binding, since the callable carries no other state.
     */
    public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr) {
        super.reset(clnt);
    }

    protected void innerCall() throws RemoteException {
        this.m_clnt.m_serviceProxy.killWeFiProcess(this.m_clnt.m_callback, this.m_clnt.m_id);
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.KILL_WEFI_PROCESS, error);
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
