/*
 * Asks the engine commands to send the log mail at an SDK client's request, on the SDK task pool.
 * No result reaches the client.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Sends the log files by mail.
 */
public class SendLogFileAction extends WeFiRunnable
{
	//---------------------------------------------------------------------------------
	public SendLogFileAction()
	{
		super(PoolExecutor.SDK_TASKS, "SendLogFileAction");
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Send log file from SDK");
		// Repeated requests each call sendLogMail again; nothing here drops duplicates.
		SingleServiceContext.getInstance().cmds().sendLogMail();
	}
}
