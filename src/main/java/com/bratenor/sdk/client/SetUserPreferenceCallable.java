package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSpotPreference;

/**
 * Sends a spot preference to the service. reset stores it with the client, and innerCall forwards
 * it with the client's callback and id to setUserPreference. The outcome is recorded under
 * SET_USER_PREFERENCE, and the state check and the initialization check both return true.
 */
public class SetUserPreferenceCallable extends WeFiClientCallable
{
    private WeFiSpotPreference m_userPref;

    SetUserPreferenceCallable(WeFiBaseClient clnt, WeFiSpotPreference userPref)
    {
        super(clnt);
        reset(clnt, userPref);
    }

    /**
     * Resets the base with the new client first and then overwrites the preference, so a reused
     * instance sends the latest value for the latest client.
     */
    public void reset(WeFiBaseClient clnt, WeFiSpotPreference userPref)
    {
        super.reset(clnt);
        m_userPref = userPref;
    }

    @Override
    protected void innerCall() throws RemoteException
    {
        m_clnt.m_serviceProxy.setUserPreference(m_clnt.m_callback,  m_clnt.m_id,  m_userPref);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState state) {
        return true;
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        m_clnt.updateRequestStatus(WeFiRequests.SET_USER_PREFERENCE, error);
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }

}
