/*
 * Passes a mock cell location to the service through setMockCellLocation, along with the client's
 * callback and id. The location is stored by reset, which the constructor also uses, so calling
 * reset again swaps in a new client and location. The result is recorded under
 * SET_MOCK_CELL_LOCATION, and the state check and the initialization check both return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiRequests;

public class SetMockCellLocationCallable extends WeFiClientCallable
{
    /**
     * Holds the location exactly as given; innerCall sends this reference without checking it, so
     * a null here is passed on to the proxy as null.
     */
    private WeFiLocation m_mocklLoc;

    SetMockCellLocationCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiLocation mocklLoc)
    {
        super(clnt);
        reset(clnt,obsrvr,mocklLoc);
    }

    public void reset (WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiLocation mocklLoc)
    {
        super.reset(clnt);
        this.m_mocklLoc = mocklLoc;
    }

    @Override
    protected void innerCall() throws RemoteException
    {
        m_clnt.m_serviceProxy.setMockCellLocation(m_clnt.m_callback, m_clnt.m_id,  m_mocklLoc);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState state) {
        return true;
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        m_clnt.updateRequestStatus(WeFiRequests.SET_MOCK_CELL_LOCATION, error);
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }

}
