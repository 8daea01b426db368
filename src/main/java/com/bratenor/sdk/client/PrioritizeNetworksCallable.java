package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

import java.util.List;

/**
 * class provide an implementation of ASAP request - it invokes directly SAPService's IRemInterface
 * method without going through validation of internal WeFi ANDSF LIB state
 */
public class PrioritizeNetworksCallable extends WeFiClientCallable
{
    /**
     * The list is held by reference, so whatever it contains when innerCall runs is what goes to
     * the proxy, not a snapshot taken here.
     */
    private List<WeANDSFNetworkInfo> m_networksInfo;

    /**
     * create a call of PrioritizeNetworksCallable request
     *
     * @param clnt
     * @param networksInfo
     */
    PrioritizeNetworksCallable(WeFiBaseClient clnt, List<WeANDSFNetworkInfo> networksInfo)
    {
        super(clnt);
        reset(clnt, networksInfo);
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param networksInfo
     */
    public void reset(WeFiBaseClient clnt, List<WeANDSFNetworkInfo> networksInfo)
    {
        super.reset(clnt);
        // Replaces only the list; a null list is stored as given and passed on unchecked.
        m_networksInfo = networksInfo;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void innerCall() throws RemoteException
    {
        // Sends the client's callback and id with the list; a RemoteException from the proxy
        // propagates to the caller.
        m_clnt.m_serviceProxy.prioritizeNetworks(m_clnt.m_callback, m_clnt.m_id, m_networksInfo);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        m_clnt.updateRequestStatus(WeFiRequests.PRIORITIZE_NETWORKS, error);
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
