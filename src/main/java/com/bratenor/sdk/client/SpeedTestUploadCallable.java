/*
 * Starts the upload part of a speed test through setSpeedTestUpload, passing only the client's
 * callback and id. The constructor resets the base with the client, the state check and the
 * initialization check both return true, and no request status is recorded.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;

public class SpeedTestUploadCallable  extends WeFiClientCallable {



    SpeedTestUploadCallable(WeFiBaseClient clnt) {
        super(clnt);
        reset(clnt);
    }

    @Override
    protected void innerCall() throws RemoteException {
        m_clnt.m_serviceProxy.setSpeedTestUpload(m_clnt.m_callback, m_clnt.m_id);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState state) {
        return true;
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }
}
