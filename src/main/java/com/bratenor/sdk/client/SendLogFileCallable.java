package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Class provides an implementation of send log file request - it invokes SAPService's
 * IRemInterface send log file method and send log file validation method before it invokes it.
 */
public class SendLogFileCallable extends WeFiClientCallable
{
    /**
     * create a call of send log file request
     *
     * @param clnt
     */
    SendLogFileCallable(WeFiBaseClient clnt)
    {
        super(clnt);
        // This request has no parameters of its own, so reset only sets the client.
        reset(clnt);
    }

    /**
     * reset callable instance with a new parameters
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
        // Only the callback and client id are sent; a RemoteException propagates to the caller.
        m_clnt.m_serviceProxy.sendLogFile(m_clnt.m_callback, m_clnt.m_id);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under SEND_LOG_FILE for this client.
        m_clnt.updateRequestStatus(WeFiRequests.SEND_LOG_FILE, error);

    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // Accepts every state, null included, so sending the log is never held back by state here.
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
