/*
 * Asks the service to turn WiFi on unless the known state already shows it on or coming on.
 * checkActionByState treats any state other than DISABLED or DISABLING as on: it pushes the state
 * to onWiFiStateChanged and returns false. Otherwise innerCall calls turnWiFiOn and reports null
 * on a non-OK result. The outcome is recorded under TURN_WIFI_ON.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiWiFiState;

class TurnWiFiOnCallable extends WeFiClientCallable
{

    TurnWiFiOnCallable(WeFiBaseClient clnt)
    {
        super(clnt);
    }

    @Override
    public void reset(WeFiBaseClient clnt)
    {
        super.reset(clnt);
    }

    @Override
    protected void innerCall() throws RemoteException
    {
       // Only a non-OK result triggers a callback, and it carries null rather than a state.
       if ( WeANDSFResults.OK != m_clnt.m_serviceProxy.turnWiFiOn(m_clnt.m_callback, m_clnt.m_id) )
    	   m_clnt.m_callback.onWiFiStateChanged( null);
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        m_clnt.updateRequestStatus(WeFiRequests.TURN_WIFI_ON, error);
    }
    
    @Override
    protected boolean checkActionByState(WeFiBasicState state) 
    {
    	if(state == null )
    		return true;
    	// Only DISABLED or DISABLING reach the final true; for example, a state that is neither
    	// returns false without calling the service.
    	if(state.getWiFiState()!=WeFiWiFiState.DISABLED && state.getWiFiState()!=WeFiWiFiState.DISABLING)
    	{
            try {
                // A basic-only state makes this cast throw ClassCastException; the exception is
                // logged, no callback fires, and false is still returned.
                m_clnt.m_callback.onWiFiStateChanged((WeFiExtendedState)state);
            } catch (Exception ex) {
                LOG.e(Log.getStackTraceString(ex));
            }
            return false;
        }
    	return true;
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }
}
