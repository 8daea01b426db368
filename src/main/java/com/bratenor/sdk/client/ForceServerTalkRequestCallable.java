/*
 * Issues the service's force-server-talk call for this client and records each outcome under the
 * matching request type. It has no state precondition and sends no callback of its own when the
 * call fails.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class ForceServerTalkRequestCallable extends WeFiClientCallable {

    ForceServerTalkRequestCallable(WeFiBaseClient clnt) {
        super(clnt);
    }

    public void reset(WeFiBaseClient clnt) {
        super.reset(clnt);
    }

    protected void innerCall() throws RemoteException {
        this.m_clnt.m_serviceProxy.forceServerTalk(this.m_clnt.m_callback, this.m_clnt.m_id);
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.FORCE_SERVER_TALK, error);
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
