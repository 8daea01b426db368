/*
 * Unregisters an SDK client by removing its identity from the client collection.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class unregAction extends SdkDirectRunnable {

	public unregAction(WeFiSdkClientIdentity clntId, SdkEventsHandler clntsColl)
	{
		super(clntId, clntsColl);
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// The constructor's m_clntId is used, not the clntId parameter; a null result means no
		// client was registered under it, which is reported through onRequestError as
		// INVALID_CLIENT.
		SdkClient rmv = clntsColl().removeClient(m_clntId);
		if (rmv == null) {
			LOG.w("Could not unregsiter client - id=", m_clntId.toString());
			// Any exception while reporting is logged rather than thrown out of activate.
			try {
				clnt.callback().onRequestError(WeFiRequests.UNREGISTER, WeANDSFResults.INVALID_CLIENT);
			} catch (Exception e) {
				LOG.e(Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public boolean nullCallbackAllowed() {
		return true;
	}

}
