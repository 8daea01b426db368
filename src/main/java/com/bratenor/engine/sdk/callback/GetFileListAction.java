/*
 * Answers a file-list request by broadcasting through the BroadcastRunnable base. Nothing is
 * captured at construction, so each activate call asks the single service context's commands for a
 * fresh list at send time.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the list of the engine's files.
 */
public class GetFileListAction extends BroadcastRunnable
{
	public GetFileListAction(SdkClientsSmartCollection clntsColl)
	{
		super(clntsColl);
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// cmds() is cast to ServiceCmds, so a different command implementation fails here with a
		// ClassCastException before any callback is made.
		clnt.callback().onGetFileList(((ServiceCmds) SingleServiceContext.getInstance().cmds()).getFileList());
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onGetFileListResponse;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
