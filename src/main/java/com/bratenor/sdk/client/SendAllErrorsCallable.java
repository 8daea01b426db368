package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Class provides an implementation of send all errors request - it invokes SAPService's
 * IRemInterface send all errors method and send all errors validation method before it invokes it.
 */
public class SendAllErrorsCallable extends WeFiClientCallable
{
    /**
     * create a call of send all logged errors request
     *
     * @param clnt
     * @param obsrvr
     *            callback observer, is for other clients use
     */
    SendAllErrorsCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr)
    {
        super(clnt);
        reset(clnt, obsrvr);
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param obsrvr
     *            callback observer, is for other clients use
     */
    public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr)
    {
        // This request has no parameters of its own, so reset only replaces the client.
        super.reset(clnt);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void innerCall() throws RemoteException
    {
        // Only the callback and client id are sent; a RemoteException propagates to the caller.
        m_clnt.m_serviceProxy.sendAllErrors(m_clnt.m_callback, m_clnt.m_id);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under SEND_ALL_ERRORS for this client.
        m_clnt.updateRequestStatus(WeFiRequests.SEND_ALL_ERRORS, error);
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
        // Always reports initialization as valid.
        return true;
    }

}
