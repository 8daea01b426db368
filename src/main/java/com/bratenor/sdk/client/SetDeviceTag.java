/*
 * Sends a device tag string to the service through the client's proxy, together with the client's
 * callback and id. The state check and the initialization check both return true, and
 * sendStatusOnService records no request status.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;

public class SetDeviceTag extends WeFiClientCallable {

    /**
     * Set only in the constructor and passed unchanged to setDeviceTag.
     */
    String m_tag;
    SetDeviceTag(WeFiBaseClient clnt, String tag) {
        super(clnt);
        this.m_tag = tag;
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState state) {
        return true;
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }

    @Override
    protected void innerCall() throws RemoteException {
        m_clnt.m_serviceProxy.setDeviceTag(m_clnt.m_callback, m_clnt.m_id, m_tag);
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error)
            throws RemoteException {
    }
}
