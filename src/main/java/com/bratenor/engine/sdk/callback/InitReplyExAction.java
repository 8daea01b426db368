/*
 * Extended counterpart of InitReplyAction: for the client it is activated with, it calls
 * onInitReplyExtended with result OK, the captured state and settings data, and a null failure
 * description. It is tied to the onInitReplyExtended flag and does not accept a null callback.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSettingsData;

public class InitReplyExAction extends BroadcastRunnable 
{
	
	private WeFiSettingsData m_settingData;
	
	private WeFiExtendedState m_state;
	
	public InitReplyExAction(SdkClientsSmartCollection clntsColl, WeFiSettingsData settingData, WeFiExtendedState state) {
		super(clntsColl);
		m_settingData = settingData;
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		LOG.ds("InitReplyExAction.activate called ")	;
		// The null last argument is the failure description, which initAction fills in only when
		// init fails.
		clnt.callback().onInitReplyExtended(clntId, WeANDSFResults.OK, m_state, m_settingData, null);
	}
		
	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onInitReplyExtended;
	}
	
	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
