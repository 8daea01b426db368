/*
 * Asks the service to forget a given access point for this client and records each outcome under
 * the forget-AP request type. It runs in any state, and this class itself never reports a failed
 * forget to the callback.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class ForgetApCallable extends WeFiClientCallable {
    private WeFiAPInfo m_apInfo;

    ForgetApCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiAPInfo apInfo) {
        super(clnt);
        this.reset(clnt, obsrvr, apInfo);
    }

    /**
     * Stores the access point after the base binding is reset; the constructor routes through
     * here, so both paths leave the same state.
     */
    public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiAPInfo apInfo) {
        super.reset(clnt);
        this.m_apInfo = apInfo;
    }

    protected void innerCall() throws RemoteException {
        this.m_clnt.m_serviceProxy.forgetAp(this.m_clnt.m_callback, this.m_clnt.m_id, this.m_apInfo);
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.FORGET_AP, error);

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
