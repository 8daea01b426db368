/*
 * Starts a speed test through setSpeedTest, passing only the client's callback and id. The
 * constructor resets the base with the client. The state check and the initialization check both
 * return true, and sendStatusOnService records no request status.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeFiBasicState;

public class SpeedTestCallable extends WeFiClientCallable {


    private boolean m_countRequires;
    private WeANDSFSearchFilter m_searchRequest;

    SpeedTestCallable(WeFiBaseClient clnt) {
        super(clnt);
        reset(clnt);
    }

    @Override
    protected void innerCall() throws RemoteException {
        m_clnt.m_serviceProxy.setSpeedTest(m_clnt.m_callback, m_clnt.m_id);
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
