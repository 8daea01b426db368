/*
 * Handles an SDK client's init request: activate first checks whether the engine may run at all,
 * then validates the client's key, and only if both pass registers a new SdkClient and sends an OK
 * reply that carries the current state. Each failure path sends an error reply and stops, and when
 * running is not allowed the process also kills itself. Replies go through sendReply, which picks
 * the extended or basic callback from the client's level flags and skips an OK reply that has no
 * state. The callback, key and versions taken by the constructor are the ones handed to the new
 * SdkClient.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.engine.Engine;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkCertificateInfo;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.util.General;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;

public class initAction extends SdkDirectRunnable {

	/**
	 * Callback supplied by the caller; it receives every init reply and becomes the callback of
	 * the registered SdkClient.
	 */
	private IWeANDSFCallback m_callbackToAdd;

	private String m_key;

	private WeFiSdkClientVersion m_clntVer;

	private WeANDSFCallingAppInfo m_otherVer;
	
	public initAction(IWeANDSFCallback cb, WeFiSdkClientIdentity clntId, SdkEventsHandler clntsColl, String key, WeFiSdkClientVersion clntVer, WeANDSFCallingAppInfo otherVer) {
		super(clntId, clntsColl);
		m_callbackToAdd = cb;
		m_key = key;
		m_clntVer = clntVer;
		m_otherVer = otherVer;
		// Both version objects are dereferenced here, so a null clntVer or otherVer throws
		// NullPointerException during construction.
		LOG.i("initAction Ctor finished: key=", key, " clntVer=", clntVer.toString(), " otherVer=",m_otherVer.toString());
	}

	private boolean wantsExtendedStateCallback() {
		try {
			if (m_clntId != null) {
				// A non-zero AND with the onInitReplyExtended bit selects the extended reply; a
				// null identity or any Throwable gives false, so the basic reply is used instead.
				if ((m_clntId.levelFlags() & WeFiCallbackBitFlags.onInitReplyExtended.getValue()) > 0) {
					return true;
				}
			}
		} catch (Throwable t) {
			LOG.e("exception in wantsExtendedStateCallback - probably initAction failed ", Log.getStackTraceString(t) );
			return false;
		}
		return false;
	}

	// A null state means no accurate or complete state is available;
	// a reply without state is sent only when the result is not OK
	private void sendReply(WeFiSdkClientIdentity clntId, WeANDSFResults wefiRes, boolean sendState, String initFailDesc) throws RemoteException {
		WeFiExtendedState state = (sendState == true)? state() : null;
		if ( state == null && WeANDSFResults.OK.equals( wefiRes ) == true ){
			return;
		}
		if (wantsExtendedStateCallback()) {
			if(state != null && EnginePrefs.getInstance().getIsTechApplicationActive())
				state.setEngineContextData(Engine.EngineContext.getEngineContext().toString());
			m_callbackToAdd.onInitReplyExtended(clntId, wefiRes, state, General.getWefiSettings(), initFailDesc);
		} else 
			m_callbackToAdd.onInitReplyBasic(clntId, wefiRes, state);
	}

	@Override
	public void activate(SdkClient cb, WeFiSdkClientIdentity clntId) throws RemoteException {
		// Called deliberately with null because this is kind of an exception for
		// this class, that happens after the registration of the application.
		if (cb!=null)
			LOG.e("initAction got a none null callback on activate - this must be a mistake!");
		LOG.i("initAction: Checking if WeFiRunAllowed");
		if (!SingleServiceContext.getInstance().checkWeFiRunAllowed()) {
			// engine need to die ASAP - let's make sure of that
			WeFiEventsInitFailedReason initFailRsn = SingleServiceContext.getInstance().getInitFailReason();
			String initfailDesc = SingleServiceContext.getInstance().getInitFailDescription(initFailRsn);
			LOG.w("Wefi init failed: ",initFailRsn, " initFailDesc=", initfailDesc);
			sendReply(null, fromWeFiEventsInitFailedReason(initFailRsn), false, initfailDesc);

			// The log and return that follow run only if the process survives; the return keeps
			// key validation from running.
			android.os.Process.killProcess(android.os.Process.myPid());
			LOG.w("Wefi process did not die!!!!");
			return;
		}
		LOG.i("initAction: Validating key");
		SdkCertificateInfo cc = new SdkCertificateInfo(m_key);
		// Validation uses the identity's level flags, and any result other than OK is sent back
		// unchanged as the init reply.
		WeANDSFResults res = cc.isValid(m_clntId.levelFlags());
		if (res != WeANDSFResults.OK) {
			LOG.w("initAction: invalid key: ", res);
			sendReply(null, res, false, "Wrong Key");
			return;
		}

		LOG.i("initAction: Creating new client instance");
		SdkClient newClnt = new SdkClient(m_callbackToAdd, cc, m_clntVer, m_otherVer);
		LOG.i("initAction: Adding callback");
		// The client is registered before the OK reply is sent, so it is already in the collection
		// when it hears back.
		clntsColl().addCallback(m_clntId, newClnt);
		SingleServiceContext.getInstance().addPackage(m_otherVer);

		LOG.d("initAction: added new callback to list, version: "+ m_clntVer.toString(), " clntId=", m_clntId.toString());
		sendReply(m_clntId, WeANDSFResults.OK, true, null);	
	}

	@Override
	public boolean nullCallbackAllowed() {
		return true;
	}


	private WeANDSFResults fromWeFiEventsInitFailedReason(WeFiEventsInitFailedReason initFailReason) {
		WeANDSFResults results =  WeANDSFResults.GENERAL_ERROR;
		// A reason without a case keeps GENERAL_ERROR and is logged; for example
		// STAY_IN_DORMANT_MODE becomes INIT_FAILED_DORMANT_MODE.
		switch (initFailReason){
		case NOT_ACCEPTED_EULA:
			results = WeANDSFResults.EULA_NOT_ACCEPTED;
			break;
		case NOT_ALLOWED_BY_CARRIER:
			results = WeANDSFResults.INIT_FAILED_NOT_ALLOWED_BY_CARRIER;
			break;
		case WEFI_ALREADY_INSTALLED:
			results = WeANDSFResults.INIT_FAILED_WEFI_ALREADY_INSTALLED;
			break;
		case NOT_MASTER_WEFI_APP:
			results = WeANDSFResults.INIT_FAILED_NOT_MASTER_WEFI_APP;
			break;
		case BINDING_FAILED:
			results = WeANDSFResults.BINDING_FAILED;
			break;
		case STAY_IN_DORMANT_MODE:
			results = WeANDSFResults.INIT_FAILED_DORMANT_MODE;
			break;
		default:
			LOG.e("initAction:fromWeFiEventsInitFailedReason - can't convert from ", initFailReason);
		}
		return results;
	}
}
