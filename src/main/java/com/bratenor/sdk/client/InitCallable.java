/*
 * Creates the client's identity from its callback flags when none exists, then starts
 * initialization through the client's own init call. It records the outcome under the init request
 * type. It is the only callable here whose initialization check returns false.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

class InitCallable extends WeFiClientCallable {
    private Long m_callbackFlags;

    public InitCallable(WeFiBaseClient clnt, Long callbackFlags) {
        super(clnt);
        this.reset(clnt, callbackFlags);
    }

    public void reset(WeFiBaseClient clnt, Long callbackFlags) {
        this.m_callbackFlags = callbackFlags;
        super.reset(clnt);
    }

    protected void innerCall() throws RemoteException {
        // An existing identity is kept, so a repeated init reuses it. The flags are unboxed only
        // when an identity is created and must then be non-null.
        if (this.m_clnt.m_id == null)
            this.m_clnt.m_id = new WeFiSdkClientIdentity(this.m_callbackFlags.longValue());
        if (this.m_clnt.callWeFiInit() != WeANDSFResults.OK)
            this.m_clnt.m_callback.onInitReplyBasic(null, null, null);
    }

    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
        this.m_clnt.updateRequestStatus(WeFiRequests.INIT, error);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState currentState) {
        return true;
    }

    @Override
    public boolean validateInitialization() {
        return false;
    }
}
