/*
 * Direct SDK action that passes the chosen access point to the engine's forget command. Because
 * nullCallbackAllowed is false, it runs only for a registered client, and it sends that client no
 * answer of its own.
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
 * Forgets an access point: its saved profile is removed and it is not connected to again.
 */
public class ForgetApAction extends SdkDirectRunnable
{
	private WeFiAPInfo m_apInfo;

	//---------------------------------------------------------------------------------
	public ForgetApAction(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, WeFiAPInfo apInfo)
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
		SdkService.LOG.i("Forget AP from SDK: ", m_apInfo);
		// Only m_apInfo decides what is forgotten; the client and its id passed to activate play
		// no part.
		SingleServiceContext.getInstance().cmds().forgetAP(m_apInfo);
	}
}
