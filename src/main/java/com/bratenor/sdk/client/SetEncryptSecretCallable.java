/*
 * Carries a secret string to the service. The constructor resets the base with the client and then
 * stores the secret, which innerCall hands to setEncryptSecret with the client's callback and id.
 * The state check and the initialization check both return true, and sendStatusOnService records
 * no request status afterwards.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;

public class SetEncryptSecretCallable extends WeFiClientCallable
{
    private String secret;

    SetEncryptSecretCallable(WeFiBaseClient clnt, String secret)
    {
        super(clnt);
        reset(clnt);
        this.secret= secret;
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
        m_clnt.m_serviceProxy.setEncryptSecret(m_clnt.m_callback,  m_clnt.m_id,  secret);
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error)
            throws RemoteException {

    }

}
