/*
 * Wraps one internal command as a client callable. The constructor stores the client and the
 * command. innerCall logs them and passes the command, with the client's callback and id, to the
 * service proxy. Status results are reported under WeFiRequests.INTERNAL_CMD, and both the state
 * check and the initialization check return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiRequests;

/**************************************************************************************************************
 * Test callable. It sends an internal command of the given type to the remote service.
 *
 **************************************************************************************************************/
public class internalCmdsCallable extends WeFiClientCallable
{
    /**
     * Set only through the private reset, which only the constructor calls, so each instance
     * carries one command for its whole life.
     */
    private WeFiInternalCmds m_cmd;

	/**********************************************************************************************************
     * Constructor
	 * @param clnt
	 * @param cmd
	 **********************************************************************************************************/
	internalCmdsCallable(WeFiBaseClient clnt, WeFiInternalCmds cmd)
	{
		super(clnt);
		// reset repeats the base reset with the same client and then stores cmd. Construction
		// therefore leaves the same state a reset would.
		reset(clnt, cmd);
	}
	/**********************************************************************************************************
	 * reset data
	 * @param clnt
	 * @param cmd
	 **********************************************************************************************************/
	private void reset(WeFiBaseClient clnt, WeFiInternalCmds cmd) 
	{
		super.reset(clnt);
		m_cmd		= cmd;
	}
	/**********************************************************************************************************
	 * the inner function that will be called by outer class action()
	 **********************************************************************************************************/
    @Override
    protected void innerCall() throws RemoteException
    {
        LOG.d("internalCmdsCallable - m_cmd=",m_cmd,",m_clnt",m_clnt);
        // The client's callback and id accompany m_cmd to the proxy. A RemoteException thrown by
        // the proxy propagates out of innerCall.
        m_clnt.m_serviceProxy.internalCmd(m_clnt.m_callback, m_clnt.m_id, m_cmd);
    }
	/**********************************************************************************************************
	 * send callable errors
	 **********************************************************************************************************/
    @Override
	protected void sendStatusOnService(WeANDSFResults error) throws RemoteException 
    {
		// Whatever result is passed in is recorded on the client under the INTERNAL_CMD request
		// type.
		m_clnt.updateRequestStatus(WeFiRequests.INTERNAL_CMD,error);		
	}
	/**********************************************************************************************************
	 *   allowed in any state
	 **********************************************************************************************************/
	@Override
	protected boolean checkActionByState(WeFiBasicState state) 
	{
		// Returning true lets the command run in every basic state.
		return true;
	}
	/**********************************************************************************************************
	 *   no initialization required
	 **********************************************************************************************************/
	@Override
	public boolean validateInitialization()
	{
		// Returning true means the request is not gated on the initialization check.
		return true; // can run always
	}

}
