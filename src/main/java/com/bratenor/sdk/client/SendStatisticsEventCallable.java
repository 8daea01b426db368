package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiStatEventsITF;

/**
 * Class provides an implementation of send statistics event request - it invokes SAPService's
 * IRemInterface send statistics event method and send statistics validation method before it
 * invokes it.
 */
public class SendStatisticsEventCallable extends WeFiClientCallable
{
    private WeFiStatEventsITF m_event;

    /**
     * create a call of send statistics event request
     *
     * @param clnt
     * @param obsrvr
     *            callback observer, is for other clients use
     * @param statEvent
     */
    SendStatisticsEventCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiStatEventsITF statEvent)
    {
        super(clnt);
        reset(clnt);
        // The event is assigned after the client reset, so it holds statEvent once construction
        // ends.
        m_event = statEvent;
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param obsrvr
     * @param statEvent
     */
    public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiStatEventsITF statEvent)
    {
        super.reset(clnt);
        // The event is replaced on every reset, so a reused instance never resends the previous
        // event.
        m_event = statEvent;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void innerCall() throws RemoteException
    {
        // The event is passed as given, null included; a RemoteException propagates to the caller.
        m_clnt.m_serviceProxy.sendStatisticsEvent(m_clnt.m_callback, m_clnt.m_id, m_event);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
    	// The outcome is recorded under STATISTICS_EVENT for this client.
    	m_clnt.updateRequestStatus(WeFiRequests.STATISTICS_EVENT, error);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // Accepts every state, null included, so this check never stops the event.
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
