/*
 * Asks the service to switch auto mode off only when the known state shows it on.
 * checkActionByState returns false when the state's mode is neither AUTO_ON_SCRN_ON nor
 * AUTO_ON_SCRN_OFF, after pushing that state to the client's callback. Otherwise innerCall calls
 * turnAutoModeOff and, on a non-OK result, reports null to both auto-mode callbacks. The outcome
 * is recorded under TURN_AUTO_MODE_OFF.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;

class TurnAutoModeOffCallable extends WeFiClientCallable
{

    TurnAutoModeOffCallable(WeFiBaseClient clnt)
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
       // Any result other than OK sends null first to the extended and then to the basic auto-mode
       // callback; on OK neither callback is called here.
       if ( WeANDSFResults.OK != m_clnt.m_serviceProxy.turnAutoModeOff(m_clnt.m_callback, m_clnt.m_id) )
       {
            m_clnt.m_callback.onWeFiAutoModeChangedExtended( null); 
            m_clnt.m_callback.onWeFiAutoModeChangedBasic( null);
       }
    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        m_clnt.updateRequestStatus(WeFiRequests.TURN_AUTO_MODE_OFF, error);
    }
    
    @Override
    protected boolean checkActionByState(WeFiBasicState state)
    {
    	// With no state the current mode is unknown, so the check returns true.
    	if(state == null )
    		return true;
    	// auto mode is already off: report the current state instead of calling the service
    	if(!(state.getConnectionMode().equals( WeFiConnectionModeType.AUTO_ON_SCRN_ON) || 
    			state.getConnectionMode().equals( WeFiConnectionModeType.AUTO_ON_SCRN_OFF)))
    	{
    		// first cast to extended
    		try
    		{
    			// Throws ClassCastException when the state is only basic; that exception, or one
    			// from the extended callback, falls to the catch, which reports the basic state
    			// instead. Example: a basic state with mode off ends in onWeFiAutoModeChangedBasic
    			// and a false return.
    			WeFiExtendedState tmptextended = (WeFiExtendedState)state;
                m_clnt.m_callback.onWeFiAutoModeChangedExtended(tmptextended);
    		}
    		catch (Exception e)
    		{
   				// if can not cast to extended - report the basic state
   				try
   				{
                    m_clnt.m_callback.onWeFiAutoModeChangedBasic(state);
   				}
   				catch (Exception ex)
   				{
   					LOG.e(Log.getStackTraceString(ex));		    					
   				}
    		}
    		// False is returned whether or not a callback succeeded; a mode of AUTO_ON_SCRN_ON or
    		// AUTO_ON_SCRN_OFF skips this block and reaches the final true.
    		return false;
    	}
    	return true;
    }

    @Override
    public boolean validateInitialization() {
        return true;
    }
}
