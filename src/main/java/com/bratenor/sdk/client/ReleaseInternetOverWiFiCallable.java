package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * class provide an implementation of ReleaseInternetOverWiFi request - it invokes
 * SAPService's IRemInterface's releaseInternetOverWiFi method without going through
 * validation of internal WeFi ANDSF LIB state
 */
class ReleaseInternetOverWiFiCallable extends WeFiClientCallable
{
    /**
     * True asks for WiFi to be left on; the service's last argument asks for the opposite (turn
     * WiFi off), so it is sent negated.
     */
    private boolean m_leaveWiFiOn;

    /**
     * create a call of ReleaseInternetOverWiFi request
     *
     * @param clnt
     * @param leaveWiFiOn
     *            true in order to leave WiFi on, otherwise false
     */
    ReleaseInternetOverWiFiCallable(WeFiBaseClient clnt, boolean leaveWiFiOn)
    {
        super(clnt);
        reset(clnt, leaveWiFiOn);
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param leaveWiFiOn
     *            true in order to leave WiFi on, otherwise false
     */
    private void reset(WeFiBaseClient clnt, boolean leaveWiFiOn)
    {
        // This reset is private, so the flag can only be set from outside through the constructor.
        super.reset(clnt);
        m_leaveWiFiOn = leaveWiFiOn;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void innerCall() throws RemoteException
    {
        // Sends the client's callback and id with the flag; a RemoteException propagates to the
        // caller.
        m_clnt.m_serviceProxy.releaseInternetOverWiFi(m_clnt.m_callback, m_clnt.m_id, !m_leaveWiFiOn);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException
    {
    	m_clnt.updateRequestStatus(WeFiRequests.RELEASE_INTERNET_OVER_WIFI, statusOnService);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // Accepts every state, null included, so a release is never held back by state here.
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
