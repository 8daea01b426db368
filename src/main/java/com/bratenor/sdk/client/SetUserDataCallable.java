/*
 * Carries a user data string to the service. The constructor resets the base with the client and
 * then stores the string, which innerCall passes to setUserData with the client's callback and id.
 * The state check and the initialization check both return true, and no request status is
 * recorded.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;

public class SetUserDataCallable extends WeFiClientCallable
{
    private String userData;

    SetUserDataCallable(WeFiBaseClient clnt, String userData)
    {
        super(clnt);
        reset(clnt);
        this.userData= userData;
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
        m_clnt.m_serviceProxy.setUserData(m_clnt.m_callback,  m_clnt.m_id,  userData);
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error)
            throws RemoteException {

    }

}
