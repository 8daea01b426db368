/*
 * Removes saved profiles at a client's request as a direct action. The base class looks the client
 * up and calls activate, which logs the requested kind and hands it to the engine commands. No
 * callback reaches the client from here.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Removes the saved Wi-Fi profiles of the given kind.
 */
public class RemoveProfilesAction extends SdkDirectRunnable
{
	/**
	 * The kind the client chose, forwarded without a check.
	 */
	private RemoveProfilesType m_type;

	//---------------------------------------------------------------------------------
	public RemoveProfilesAction(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, RemoveProfilesType type)
	{
		super(clntId, sdkEvntsHndlr);
		m_type = type;
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}

	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		SdkService.LOG.i("Remove profiles from SDK: ", m_type);
		// Only m_type decides what is removed; the client and identity arguments are not read.
		SingleServiceContext.getInstance().cmds().removeProfiles(m_type);
	}
}
