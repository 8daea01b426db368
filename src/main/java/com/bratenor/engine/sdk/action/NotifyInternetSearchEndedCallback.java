/*
 * Delivers the end of an internet search to the one client that asked. The base class runs this
 * action on the SDK task pool and hands it that client. activate then picks the extended or the
 * basic callback from the flags the client registered.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSearchEndReason;

/**
 * Tells the client that the search for internet ended, in the extended form when it registered
 * for it and in the basic form otherwise.
 */
public class NotifyInternetSearchEndedCallback extends SdkDirectRunnable
{
	/**
	 * The reason is passed unchanged to whichever callback activate picks.
	 */
	private WeFiSearchEndReason m_reason;

	//---------------------------------------------------------------------------------
	public NotifyInternetSearchEndedCallback(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, WeFiSearchEndReason reason)
	{
		super(clntId, sdkEvntsHndlr);
		m_reason = reason;
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}

	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// A result above zero means the client's level flags hold the extended bit, so the
		// extended form is sent; any other client gets the basic form. Both forms carry the same
		// reason and the current state(), which is null until the engine finished its init.
		if ((clntId.levelFlags() & WeFiCallbackBitFlags.onInternetSearchEndedExtended.getValue()) > 0)
		{
			clnt.callback().onInternetSearchEndedExtended(m_reason, state());
		}
		else
		{
			clnt.callback().onInternetSearchEndedBasic(m_reason, state());
		}
	}
}
