/*
 * Runs as a direct SDK action for the requesting client. It logs, asks the engine's command
 * interface to connect to the stored access point without a password, and returns without waiting
 * for the outcome.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Connects to the access point the client chose. The end of the attempt reaches the client
 * through onConnectRequestEnded.
 */
public class ConnectAction extends SdkDirectRunnable
{
	/**
	 * The target the client chose, kept until activate runs.
	 */
	private WeFiAPInfo m_apInfo;

	//---------------------------------------------------------------------------------
	public ConnectAction(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, WeFiAPInfo apInfo)
	{
		super(clntId, sdkEvntsHndlr);
		m_apInfo = apInfo;
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}

	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		SdkService.LOG.i("Connect from SDK to: ", m_apInfo);
		// Where ConnectWithPassAction passes the client's password, this passes null; the client
		// and its id play no part in the call.
		SingleServiceContext.getInstance().cmds().connect(m_apInfo, null, true);
	}
}
