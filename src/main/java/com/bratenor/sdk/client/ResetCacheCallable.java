package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * class provide an implementation of ASAP request - it invokes directly SAPService's IRemInterface
 * method without going through validation of internal WeFi ANDSF LIB state
 */
public class ResetCacheCallable extends WeFiClientCallable
{
    /**
     * Sent as the last argument of resetWefiCache; this class does not act on the value itself.
     */
    private boolean m_isQuitNeeded;

    /**
     * create a call of ResetCache request
     *
     * @param clnt
     * @param obsrvr
     *            callback observer, is for other clients use
     * @param isQuitNeeded
     */
    ResetCacheCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, boolean isQuitNeeded)
    {
        super(clnt);
        reset(clnt, obsrvr, isQuitNeeded);
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param obsrvr
     *            callback observer, is for other clients use
     * @param isQuitNeeded
     */
    public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, boolean isQuitNeeded)
    {
        super.reset(clnt);
        // The flag is replaced on every reset, so a reused instance never keeps the previous
        // value.
        m_isQuitNeeded = isQuitNeeded;
    }

    @Override
    /** {@inheritDoc} */
    protected void innerCall() throws RemoteException
    {
        // Sends the client's callback and id with the flag; a RemoteException propagates to the
        // caller.
        m_clnt.m_serviceProxy.resetWefiCache(m_clnt.m_callback, m_clnt.m_id, m_isQuitNeeded);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under RESET_WEFI_CACHE for this client.
        m_clnt.updateRequestStatus(WeFiRequests.RESET_WEFI_CACHE, error);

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
