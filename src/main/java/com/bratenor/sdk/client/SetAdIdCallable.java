/*
 * Holds an ad id string and sends it, with the client's callback and id, to the service proxy's
 * setAdId, reporting the request status under SET_AD_ID.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class SetAdIdCallable extends WeFiClientCallable
{
    private String m_adId;

    SetAdIdCallable(WeFiBaseClient clnt, String adId)
    {
        super(clnt);
        // Routing the constructor through reset gives a new instance and a reused one the same
        // setup.
        reset(clnt, adId);
    }
    public void reset(WeFiBaseClient clnt, String adId)
    {
        super.reset(clnt);
        m_adId = adId;
    }
    @Override
    protected void innerCall() throws RemoteException
    {
        m_clnt.m_serviceProxy.setAdId(m_clnt.m_callback, m_clnt.m_id, m_adId);

    }
    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
    	m_clnt.updateRequestStatus(WeFiRequests.SET_AD_ID, error);
    }
    @Override
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // Accepts any state, so no state blocks this request.
        return true;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public boolean validateInitialization()
    {
        return true;
    }

}
