/*
 * Broadcasts a Wi-Fi state change and records it in the shared RequiredDelayActionsMap. onRun
 * stamps the WIFI_ON_OFF entry and then lets the BroadcastRunnable base run. activate then passes
 * the captured state to each client's onWiFiStateChanged.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.RequiredDelayActions;
import com.bratenor.engine.sdk.RequiredDelayActionsMap;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the state after a Wi-Fi state change. The change also counts as a Wi-Fi on/off for the
 * gap between two such requests.
 */
public class WiFiStateChanged extends BroadcastRunnable
{
	private WeFiExtendedState m_state;
	/**
	 * Shared with the code that checks the gap between Wi-Fi on/off requests; this action only
	 * writes to it.
	 */
	private RequiredDelayActionsMap m_timedActions;

	public WiFiStateChanged(SdkClientsSmartCollection clntsColl, WeFiExtendedState state, RequiredDelayActionsMap timedActions)
	{
		super(clntsColl);
		m_state = state;
		m_timedActions = timedActions;
	}

	@Override
	public void onRun() throws Exception
	{
		// Stamped before super.onRun, so the last use is recorded even if the broadcast that
		// follows throws.
		m_timedActions.setLastUse(RequiredDelayActions.WIFI_ON_OFF);
		super.onRun();
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		clnt.callback().onWiFiStateChanged(m_state);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onWiFiStateChanged;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
