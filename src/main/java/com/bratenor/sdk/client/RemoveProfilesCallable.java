package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * class provide an implementation of ASAP request - it invokes directly SAPService's
 * IRemInterface method without going through validation of internal WeFi ANDSF LIB state
 */
public class RemoveProfilesCallable extends WeFiClientCallable
{
    /**
     * The removal type is passed to the service as given; null is not checked here.
     */
    private RemoveProfilesType m_removeProfilesType;

    /**
     * create a call of RemoveProfiles request
     *
     * @param clnt
     * @param obsrvr
     *            callback observer, is for other clients use
     * @param removeType
     */
    RemoveProfilesCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
    		RemoveProfilesType removeType)
    {
        super(clnt);
        reset(clnt, obsrvr, removeType);
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param obsrvr
     *            callback observer, is for other clients use
     * @param removeType
     */
    public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
    		RemoveProfilesType removeType)
    {
        // Only the client and the removal type are replaced on reset.
        super.reset(clnt);
        m_removeProfilesType = removeType;
    }

    @Override
    /** {@inheritDoc} */
    protected void innerCall() throws RemoteException
    {
        // Sends the client's callback and id with the removal type; a RemoteException propagates
        // to the caller.
        m_clnt.m_serviceProxy.removeProfiles(m_clnt.m_callback, m_clnt.m_id, m_removeProfilesType);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under REMOVE_PROFILES for this client.
        m_clnt.updateRequestStatus(WeFiRequests.REMOVE_PROFILES, error);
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
