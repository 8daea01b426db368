/*
 * Broadcasts the state after the automatic mode was switched, through the basic callback. The
 * state is captured at construction, and the same object is passed to each client in activate.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the state after the automatic mode was turned on or off, as a basic state.
 */
public class WeFiAutoModeChangedBasicAction extends BroadcastRunnable
{
	private WeFiExtendedState m_state;

	public WeFiAutoModeChangedBasicAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state)
	{
		super(clntsColl);
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// Takes the same WeFiExtendedState as WeFiAutoModeChangedExtendedAction; the client method
		// that runs and the flag that gates it are the only differences.
		clnt.callback().onWeFiAutoModeChangedBasic(m_state);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onWeFiAutoModeChangedBasic;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
