/*
 * Asks the engine's ServiceCmds to rank the network list given at construction, then returns the
 * ranked list to the client through onPrioritizeNetworksResponse. The action is tied to the
 * onPrioritizeNetworksResponse flag and does not accept a null callback.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.ArrayList;
import java.util.List;

public class PrioritizeNetworksAction extends BroadcastRunnable {

	private List<WeANDSFNetworkInfo> m_networks;
	
	public PrioritizeNetworksAction(SdkClientsSmartCollection clntsColl, List<WeANDSFNetworkInfo> networks) {
		super(clntsColl);
		m_networks = networks;
	}
	
	@Override
	public void  activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		SdkService.LOG.i("PrioritizeNetworksAction from SDK for: "+ m_networks);
		List<WeANDSFNetworkInfo> res = ((ServiceCmds)SingleServiceContext.getInstance().cmds()).prioritizeNetworks(m_networks);
		// The cast needs prioritizeNetworks to return an ArrayList or null; any other List type
		// throws ClassCastException here.
		clnt.callback().onPrioritizeNetworksResponse((ArrayList<WeANDSFNetworkInfo>)res);
	}
	
	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onPrioritizeNetworksResponse;
	}
	
	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
	
}
