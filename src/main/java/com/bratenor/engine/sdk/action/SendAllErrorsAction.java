/*
 * Sends the stored error reports when an SDK client asks, running as a direct action for that
 * client; the outcome is only logged, not returned to the client.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the stored error reports.
 */
public class SendAllErrorsAction extends SdkDirectRunnable
{
	//---------------------------------------------------------------------------------
	public SendAllErrorsAction(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr)
	{
		super(clntId, sdkEvntsHndlr);
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}

	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// The call is made on ErrorReportsMngr itself, not through SingleServiceContext. Its
		// boolean result goes only to the log line below.
		boolean sent = ErrorReportsMngr.sendAllReports();
		SdkService.LOG.i("Send all errors from SDK: sent=", sent);
	}
}
