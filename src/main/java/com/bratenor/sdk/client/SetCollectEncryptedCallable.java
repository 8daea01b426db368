package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * class provide an implementation of ASAP request - it invokes directly SAPService's IRemInterface
 * method without going through validation of internal WeFi ANDSF LIB state
 */
public class SetCollectEncryptedCallable extends WeFiClientCallable
{
    /**
     * Passed unchanged to setIsCollectEncrypted; this class does not act on the value itself.
     */
    private boolean m_isCollect;

    /**
     * create a call of SetCollectEncrypted request
     *
     * @param clnt
     * @param isCollect
     */
    SetCollectEncryptedCallable(WeFiBaseClient clnt, boolean isCollect)
    {
        super(clnt);
        reset(clnt, isCollect);
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param isCollect
     */
    public void reset(WeFiBaseClient clnt, boolean isCollect)
    {
        super.reset(clnt);
        // The flag is replaced on every reset, so a reused instance never keeps the previous
        // value.
        m_isCollect = isCollect;
    }

    @Override
    /** {@inheritDoc} */
    protected void innerCall() throws RemoteException
    {
        // Sends the client's callback and id with the flag; a RemoteException propagates to the
        // caller.
        m_clnt.m_serviceProxy.setIsCollectEncrypted(m_clnt.m_callback, m_clnt.m_id, m_isCollect);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under SET_IS_COLLECT for this client.
        m_clnt.updateRequestStatus(WeFiRequests.SET_IS_COLLECT, error);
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
