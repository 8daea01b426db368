package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * class provide an implementation of ASAP request - it invokes directly SAPService's IRemInterface
 * method without going through validation of internal WeFi ANDSF LIB state
 */
public class RetrieveNetworkInfoCallable extends WeFiClientCallable
{
    /**
     * The request object is held by reference and passed as given; null is not checked here.
     */
    private WeANDSFWifiInfoRequest m_wifiNetworkInfo;

    /**
     * create a call of RetrieveNetworkInfo request
     *
     * @param clnt
     * @param wifiNetworkInfo
     */
    RetrieveNetworkInfoCallable(WeFiBaseClient clnt, WeANDSFWifiInfoRequest wifiNetworkInfo)
    {
        super(clnt);
        reset(clnt, wifiNetworkInfo);
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param wifiNetworkInfo
     */
    public void reset(WeFiBaseClient clnt, WeANDSFWifiInfoRequest wifiNetworkInfo)
    {
        super.reset(clnt);
        // Only the client and the request object are replaced on reset.
        m_wifiNetworkInfo = wifiNetworkInfo;
    }

    @Override
    /** {@inheritDoc} */
    protected void innerCall() throws RemoteException
    {
        // Sends the client's callback and id with the request; a RemoteException propagates to the
        // caller.
        m_clnt.m_serviceProxy.retrieveNetworkInfo(m_clnt.m_callback, m_clnt.m_id, m_wifiNetworkInfo);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under RETRIEVE_NETWORK_INFO for this client.
        m_clnt.updateRequestStatus(WeFiRequests.RETRIEVE_NETWORK_INFO, error);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // Accepts every state, null included, so this check never stops the request.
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
