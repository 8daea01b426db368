package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * class provide an implementation of ASAP request - it invokes directly SAPService's IRemInterface
 * method without going through validation of internal WeFi ANDSF LIB state
 */
public class QuitWeFiRequestCallable extends WeFiClientCallable
{
    /**
     * create a call of QuitWeFi request
     *
     * @param clnt
     */
    QuitWeFiRequestCallable(WeFiBaseClient clnt)
    {
        // This request has no parameters of its own; the client supplies the proxy, callback and
        // id used when it runs.
        super(clnt);
    }

    /**
     * reset callable instance for a new parameters
     *
     * @param clnt
     */
    @Override
    public void reset(WeFiBaseClient clnt)
    {
        super.reset(clnt);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void innerCall() throws RemoteException
    {
        // Only the callback and client id are sent; a RemoteException from the proxy propagates to
        // the caller.
        m_clnt.m_serviceProxy.quitWeFi(m_clnt.m_callback, m_clnt.m_id);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
    	m_clnt.updateRequestStatus(WeFiRequests.QUIT_WEFI, error);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // Accepts every state, null included, so quitting is never held back by state here.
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
