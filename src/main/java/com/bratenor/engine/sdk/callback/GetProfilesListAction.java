/*
 * Broadcasts a list of detailed Wi-Fi profiles. The constructor keeps the caller's list by
 * reference, and activate wraps it for each client before calling that client's onGetProfileList.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;

/**
 * Sends the Wi-Fi profiles saved on the device.
 */
public class GetProfilesListAction extends BroadcastRunnable
{
	private List<WeFiDetailedWiFiConf> m_profiles;

	public GetProfilesListAction(SdkClientsSmartCollection clntsColl, List<WeFiDetailedWiFiConf> profiles)
	{
		super(clntsColl);
		// The list is stored, not copied, so changes the caller makes before the broadcast runs
		// are what the clients receive.
		m_profiles = profiles;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// A new WeFiWifiConfiguration is built for every client, all from the same list.
		clnt.callback().onGetProfileList(new WeFiWifiConfiguration(m_profiles));
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onGetProfileListResponse;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
