/*
 * Wraps one request that sends a DC level to the service. The constructor and reset store the
 * level with the client, and innerCall passes it, with the client's callback and id, to the
 * service proxy. sendStatusOnService records the outcome under SET_DC_LEVEL. The state check and
 * the initialization check both return true here, so neither blocks the request.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class SetDcLevelCallable extends WeFiClientCallable
{
    private int m_dcLevel;

    SetDcLevelCallable(WeFiBaseClient clnt, int dcLevel)
    {
        super(clnt);
        reset(clnt, dcLevel);
    }

    public void reset(WeFiBaseClient clnt, int dcLevel)
    {
        super.reset(clnt);
        m_dcLevel= dcLevel;
    }

    @Override
    protected void innerCall() throws RemoteException
    {
        m_clnt.m_serviceProxy.setDcLevel(m_clnt.m_callback, m_clnt.m_id, m_dcLevel);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState state) {
        return true;
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        m_clnt.updateRequestStatus(WeFiRequests.SET_DC_LEVEL, error);
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }

}
