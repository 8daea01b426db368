/*
 * One class serves two events, and the constructor used decides which. Built with a state it sends
 * onCommCacheStateChanged; built with a download result it sends onCacheUpdateComplete. Both go
 * only to clients that registered the onCommCacheStateChanged flag.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells about the community cache download: its start as a cache state, its end as the download
 * result.
 */
public class CommCacheStateChangedAction extends BroadcastRunnable
{
	/**
	 * This is set only by the state constructor and stays null when the action is built with a
	 * result.
	 */
	private CommCacheState m_state;
	/**
	 * This is set only by the result constructor; whether it is null is how activate tells the two
	 * cases apart.
	 */
	private WeANDSFCacheDownloadResult m_result;

	public CommCacheStateChangedAction(SdkClientsSmartCollection clntsColl, CommCacheState state)
	{
		super(clntsColl);
		m_state = state;
	}

	public CommCacheStateChangedAction(SdkClientsSmartCollection clntsColl, WeANDSFCacheDownloadResult result)
	{
		super(clntsColl);
		m_result = result;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// A result constructor given null also lands in the else branch and sends
		// onCommCacheStateChanged with a null state.
		if (m_result != null)
		{
			clnt.callback().onCacheUpdateComplete(m_result);
		}
		else
		{
			clnt.callback().onCommCacheStateChanged(m_state);
		}
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onCommCacheStateChanged;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
