/*
 * Looks up engine information for one Wi-Fi network request and delivers it to the client as a
 * search response list. The request is fixed at construction, and the lookup goes through
 * ServiceCmds.retrieveNetworkInfo. The action is tied to the onWeANDSFSearchResponse flag and does
 * not accept a null callback.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.ArrayList;

public class RetrieveNetworkInfoAction extends BroadcastRunnable {

	private WeANDSFWifiInfoRequest m_wifiNetworkInfo;
	
	public RetrieveNetworkInfoAction(SdkClientsSmartCollection clntsColl, WeANDSFWifiInfoRequest wifiNetworkInfo) {
		super(clntsColl);
		m_wifiNetworkInfo = wifiNetworkInfo;
	}
	
	@Override
	public void  activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		SdkService.LOG.i("RetrieveNetworkInfoAction from SDK for: "+ m_wifiNetworkInfo);
		// The callback takes a list; it holds at most one response here
		ArrayList<WeANDSFSearchResponse> res = new ArrayList<WeANDSFSearchResponse>(1);
		WeANDSFSearchResponse respForOneNetwork = ((ServiceCmds)SingleServiceContext.getInstance().cmds()).retrieveNetworkInfo(m_wifiNetworkInfo);
		// A null lookup result still produces a callback, carrying an empty list rather than no
		// reply at all.
		if ( respForOneNetwork != null ) {
			res.add(respForOneNetwork);
		}
		clnt.callback().onWeANDSFSearchResponse(res, true);
	}
	
	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onWeANDSFSearchResponse;
	}
	
	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
	
}
