/*
 * Tells the service whether the client should stay connected. reset stores the flag together with
 * the client, and innerCall passes it with the client's callback and id to setStayConnectedStatus.
 * The outcome is recorded under SET_STAY_CONNECTED_STATUS, and the state check and the
 * initialization check both return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class SetStayConnectedStatusCallable extends WeFiClientCallable
{
    private boolean m_stayConnected;

    SetStayConnectedStatusCallable(WeFiBaseClient clnt, boolean stayConnected)
    {
        super(clnt);
        reset(clnt,stayConnected);
    }

    /**
     * Swaps in a new client and flag in one step; the base is reset first, then the flag is
     * overwritten.
     */
    public void reset(WeFiBaseClient clnt, boolean stayConnected)
    {
        super.reset(clnt);
        this.m_stayConnected = stayConnected;
    }

    @Override
    protected void innerCall() throws RemoteException
    {
        m_clnt.m_serviceProxy.setStayConnectedStatus(m_clnt.m_callback,  m_clnt.m_id,  m_stayConnected);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState state) {
        return true;
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        m_clnt.updateRequestStatus(WeFiRequests.SET_STAY_CONNECTED_STATUS, error);
    }

    @Override
    public boolean validateInitialization() {
        return true;    }

}
