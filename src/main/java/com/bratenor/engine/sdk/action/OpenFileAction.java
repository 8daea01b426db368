/*
 * Passes an SDK client's request to open or copy one engine file to the engine commands, running
 * as a direct action for that client. openFile exists only on ServiceCmds, so activate casts the
 * commands object before calling it. Nothing is sent back through the client's callback.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Opens (or only copies out) one of the engine's files.
 */
public class OpenFileAction extends SdkDirectRunnable
{
	/**
	 * The path from the client is forwarded unchanged; this class does no existence or format
	 * check.
	 */
	private String m_path;
	private boolean m_copyOnly;

	//---------------------------------------------------------------------------------
	public OpenFileAction(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr, String path, boolean copyOnly)
	{
		super(clntId, sdkEvntsHndlr);
		m_path = path;
		m_copyOnly = copyOnly;
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}

	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException
	{
		// The client and its identity go unused; they come from the direct-action path. If the
		// commands object is not a ServiceCmds, the cast on the next line throws
		// ClassCastException and no file is opened.
		SdkService.LOG.i("Open file from SDK: ", m_path, " copyOnly=", m_copyOnly);
		((ServiceCmds) SingleServiceContext.getInstance().cmds()).openFile(m_path, m_copyOnly);
	}
}
