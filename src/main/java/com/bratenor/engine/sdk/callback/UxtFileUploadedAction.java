/*
 * Broadcasts the name of an uploaded UXT file. The constructor keeps the name, and activate passes
 * it to each client's onUxtFileUploaded.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells that a UXT file was uploaded to the server.
 */
public class UxtFileUploadedAction extends BroadcastRunnable
{
	private String m_fileName;

	public UxtFileUploadedAction(SdkClientsSmartCollection clntsColl, String fileName)
	{
		super(clntsColl);
		m_fileName = fileName;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		clnt.callback().onUxtFileUploaded(m_fileName);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		// The flag is onServerStateChanged, shared with ServerStateChangedAction; no UXT-specific
		// flag is returned here.
		return WeFiCallbackBitFlags.onServerStateChanged;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
