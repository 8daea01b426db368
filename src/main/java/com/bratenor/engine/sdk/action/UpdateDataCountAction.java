/*
 * Adds an amount to one named counter through the engine commands, then answers the requesting
 * client with the value the engine returns. It runs as a direct action for that client.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Adds to a custom counter of the client and answers the counter's new value.
 */
public class UpdateDataCountAction extends SdkDirectRunnable
{
	/**
	 * An id passed to the engine together with the counter name; the reply does not include it.
	 */
	private String m_id;
	private String m_counterName;
	/**
	 * The amount to add, since the operation is fixed to COUNTER_INCREASE; a negative value is
	 * passed on as it is.
	 */
	private long m_count;

	//---------------------------------------------------------------------------------
	public UpdateDataCountAction(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, String id, String counterName, long count)
	{
		super(clntId, sdkEvntsHndlr);
		m_id = id;
		m_counterName = counterName;
		m_count = count;
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}

	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// updateCustomCounter exists only on ServiceCmds, hence the cast. Whatever value it
		// returns is exactly what the client is sent.
		long newCount = ((ServiceCmds) SingleServiceContext.getInstance().cmds()).updateCustomCounter(m_id, m_counterName,
				WeANDSFCounterOperation.COUNTER_INCREASE, m_count);
		// If updateCustomCounter throws, this line is not reached and the client gets no reply.
		clnt.callback().onUpdateDataCountResponse(m_counterName, newCount);
	}
}
