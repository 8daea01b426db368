/*
 * Forwards a beacon's content and file name to the bound service, using the client's proxy,
 * callback and identity. It runs in any state and passes the initialization check.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;

public class AddBeaconCallable extends WeFiClientCallable {
    private String content;
    private String filename;

    AddBeaconCallable(WeFiBaseClient clnt, String content, String filename) {
        super(clnt);
        this.reset(clnt);
        this.content = content;
        this.filename = filename;
    }

    @Override
    protected void innerCall() throws RemoteException {
        this.m_clnt.m_serviceProxy.addBeacon(this.m_clnt.m_callback, this.m_clnt.m_id, this.content, this.filename);
    }

    /**
     * Left empty, so beacon calls update no request status on the client.
     */
    @Override
    protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState currentState) {
        return true;
    }

    public boolean validateInitialization() {
        return true;
    }
}
