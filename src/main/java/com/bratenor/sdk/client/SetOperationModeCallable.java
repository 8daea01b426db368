/*
 * Sends a provisioning client mode to the service. The mode is stored through reset, and innerCall
 * forwards it with the client's callback and id to setOperationMode. The outcome is recorded under
 * SET_OPERATION_MODE, and the state check and the initialization check both return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class SetOperationModeCallable extends WeFiClientCallable
{
    private ProvisionClientMode m_clientMode;

    SetOperationModeCallable(WeFiBaseClient clnt, ProvisionClientMode clientMode)
    {
        super(clnt);
        reset(clnt, clientMode);
    }

    /**
     * Resets the base with the new client before storing the mode, so a later innerCall sends this
     * mode on behalf of that client.
     */
    public void reset(WeFiBaseClient clnt, ProvisionClientMode clientMode)
    {
        super.reset(clnt);
        m_clientMode = clientMode;
    }

    @Override
    protected void innerCall() throws RemoteException
    {
        m_clnt.m_serviceProxy.setOperationMode(m_clnt.m_callback,  m_clnt.m_id,  m_clientMode);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState state) {
        return true;
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        m_clnt.updateRequestStatus(WeFiRequests.SET_OPERATION_MODE, error);
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }

}
