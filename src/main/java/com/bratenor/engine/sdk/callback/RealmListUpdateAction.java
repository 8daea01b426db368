/*
 * Broadcasts the OPN realm list. The list given to the constructor is kept by reference and handed
 * unchanged to each client's onRealmListUpdate in activate.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.List;

/**
 * Sends the OPN realms with their credential state.
 */
public class RealmListUpdateAction extends BroadcastRunnable
{
	private List<WeFiOpnRealmInfo> m_realmList;

	public RealmListUpdateAction(SdkClientsSmartCollection clntsColl, List<WeFiOpnRealmInfo> realmList)
	{
		super(clntsColl);
		// No copy is made, so the list must stay unchanged while the broadcast runs if every
		// client is to see the same realms.
		m_realmList = realmList;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		clnt.callback().onRealmListUpdate(m_realmList);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onRealmListUpdate;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
