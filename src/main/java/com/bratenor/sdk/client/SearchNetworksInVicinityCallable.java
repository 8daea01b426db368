package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * class provide an implementation of ASAP request - it invokes directly SAPService's
 * IRemInterface method without going through validation of internal WeFi ANDSF LIB state
 */
public class SearchNetworksInVicinityCallable extends WeFiClientCallable
{
    private WeANDSFSearchFilter m_searchRequest;
    /**
     * The initial false is always overwritten, since the constructor passes countRequires through
     * reset.
     */
    private boolean m_countRequires = false;

    /**
     * create a call of SearchNetworksInVicinity request
     *
     * @param clnt
     * @param searchRequest
     * @param countRequires
     */
    SearchNetworksInVicinityCallable(WeFiBaseClient clnt, WeANDSFSearchFilter searchRequest,
    		boolean countRequires)
    {
        super(clnt);
        reset(clnt, searchRequest, countRequires);
    }

    /**
     * reset callable instance for a new parameters
     *
     * @param clnt
     * @param searchRequest
     * @param countRequires
     */
    private void reset(WeFiBaseClient clnt, WeANDSFSearchFilter searchRequest,
    		boolean countRequires)
    {
        // This reset is private, so the filter and count flag can only be set from outside through
        // the constructor.
        super.reset(clnt);
        m_searchRequest = searchRequest;
        m_countRequires = countRequires;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void innerCall() throws RemoteException
    {
        // The filter is passed as given, null included; the flag is forwarded unchanged. A
        // RemoteException propagates to the caller.
        m_clnt.m_serviceProxy.searchNetworksInVicinity(m_clnt.m_callback, m_clnt.m_id, 
        		m_searchRequest, m_countRequires);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under SEARCH_NETWORKS_IN_VICINITY for this client.
        m_clnt.updateRequestStatus(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, error);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // Accepts every state, null included, so this check never stops the search.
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
