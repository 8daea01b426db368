/*
 * Sends a subscriber type string to the service. reset stores it with the client, and innerCall
 * forwards it with the client's callback and id to setSubscriberType. The outcome is recorded
 * under SET_SUBSCRIBER_TYPE, and the state check and the initialization check both return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class SetSubscriberType extends WeFiClientCallable {

    private String m_subType;

    SetSubscriberType(WeFiBaseClient clnt, String subType) {
        super(clnt);
        reset(clnt, subType);
    }

    /**
     * Reusable entry point: resets the base with the given client, then replaces the stored
     * subscriber type, so later calls send the new value.
     */
    public void reset(WeFiBaseClient clnt, String subType) {
        super.reset(clnt);
        m_subType = subType;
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
        m_clnt.m_serviceProxy.setSubscriberType(m_clnt.m_callback, m_clnt.m_id, m_subType);
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error)
            throws RemoteException {
        m_clnt.updateRequestStatus(WeFiRequests.SET_SUBSCRIBER_TYPE, error);
    }

}
