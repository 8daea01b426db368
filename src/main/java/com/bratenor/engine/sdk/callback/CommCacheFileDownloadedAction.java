/*
 * Tells every client registered for onCommCacheFileDownloaded that one community cache file
 * arrived. The base broadcast calls activate once per matching client, passing the three stored
 * strings.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells that one community cache file was downloaded.
 */
public class CommCacheFileDownloadedAction extends BroadcastRunnable
{
	/**
	 * Name, full path and type of the file, all stored as given and sent to each client unchanged.
	 */
	private String m_fileName;
	private String m_fullPath;
	private String m_fileType;

	public CommCacheFileDownloadedAction(SdkClientsSmartCollection clntsColl, String fileName, String fullPath, String fileType)
	{
		super(clntsColl);
		m_fileName = fileName;
		m_fullPath = fullPath;
		m_fileType = fileType;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// All three strings are sent in this order; none is checked, so nulls reach the client as
		// they are.
		clnt.callback().onCommCacheFileDownloaded(m_fileName, m_fullPath, m_fileType);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback()
	{
		return WeFiCallbackBitFlags.onCommCacheFileDownloaded;
	}

	@Override
	public boolean nullCallbackAllowed()
	{
		return false;
	}
}
