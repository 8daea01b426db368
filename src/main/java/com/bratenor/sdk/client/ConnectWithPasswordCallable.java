/*
 * Asks the service to connect the client to an access point using the given password, and records
 * each outcome under the password-connect request type. Unlike the plain connect, it runs in any
 * state with no already-connected check.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class ConnectWithPasswordCallable extends WeFiClientCallable {
    private WeFiAPInfo m_ap;
    private String m_pswd;

    ConnectWithPasswordCallable(WeFiBaseClient clnt, WeFiAPInfo apInfo, String pswd) {
        super(clnt);
        this.reset(clnt, apInfo, pswd);
    }

    /**
     * Stores the target and password after resetting the base binding; the constructor goes
     * through here, so both paths set the same fields.
     */
    public void reset(WeFiBaseClient clnt, WeFiAPInfo apInfo, String pswd) {
        super.reset(clnt);
        this.m_ap = apInfo;
        this.m_pswd = pswd;
    }

    protected void innerCall() throws RemoteException {
        if (this.m_clnt.m_serviceProxy.connectWithPassword(this.m_clnt.m_callback, this.m_clnt.m_id, this.m_ap, this.m_pswd) != WeANDSFResults.OK) {
            this.m_clnt.m_callback.onConnectRequestEnded(null, null);
        }
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.CONNECT_WITH_PASSWORD, error);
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
