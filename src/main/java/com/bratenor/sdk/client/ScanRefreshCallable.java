package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiWiFiState;

/**
 * class represents scan refresh request in a asynchronous way and provide an
 * implementation of scan refresh - it invokes SAPService's IRemInterface scan
 * refresh method and scan refresh validation before it invokes it.
 */
class ScanRefreshCallable extends WeFiClientCallable
{
    /**
     * Create a call of scan refresh request
     *
     * @param clnt
     */
    ScanRefreshCallable(WeFiBaseClient clnt)
    {
        super(clnt);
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
        // if scan request isn't sent then the last state of AP List is sent
    	if (m_clnt.m_serviceProxy.scanRefresh(m_clnt.m_callback, m_clnt.m_id) != WeANDSFResults.OK)
        {
    		// The callback gets null here rather than a list, so listeners must handle a null AP
    		// list.
    		m_clnt.m_callback.onApListRefreshed(null);
        }
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
    	m_clnt.updateRequestStatus(WeFiRequests.SCAN_REFRESH, error);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // A null state passes the check and the scan goes ahead; only DISABLED or DISABLING stops
        // it.
        if (state != null && (state.getWiFiState() == WeFiWiFiState.DISABLED
        		||
        		state.getWiFiState() == WeFiWiFiState.DISABLING))
        {
            try
            {
            	// The no-change notice is sent before the WiFi state change.
            	m_clnt.m_callback.onApListRefreshedNoChange();
            	// The cast throws if the state is not a WeFiExtendedState; that exception is
            	// logged below like a callback failure.
            	m_clnt.m_callback.onWiFiStateChanged((WeFiExtendedState) state);
            } catch (Exception e)
            {
            	// Any failure in the callbacks is only logged, so the request is still refused.
            	LOG.e(Log.getStackTraceString(e));
            }
            // Returning false here means the scan is not sent while WiFi is off or turning off.
            return false;
        }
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
