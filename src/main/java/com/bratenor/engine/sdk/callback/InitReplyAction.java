/*
 * Sends a basic init reply, with result OK and the state captured at construction, to the client
 * it is activated for. The action is tied to the onInitReplyBasic flag and does not accept a null
 * callback; unlike initAction it does no run check or key validation.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class InitReplyAction extends BroadcastRunnable {

	private WeFiExtendedState m_state;
	
	public InitReplyAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state) {
		super(clntsColl);
		m_state = state;
	}

	@Override
	public void  activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		LOG.ds("InitReplyAction.activate called ")	;
		clnt.callback().onInitReplyBasic(clntId, WeANDSFResults.OK, m_state);
	}
		
	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onInitReplyBasic;
	}
	
	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
	
}
