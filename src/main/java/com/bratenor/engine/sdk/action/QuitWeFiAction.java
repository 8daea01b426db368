/*
 * Asks the engine to quit when an SDK client requests it, running on the SDK task pool; no client
 * is answered directly.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Quits the engine; the clients are told through onServiceDisconnected.
 */
public class QuitWeFiAction extends WeFiRunnable
{
	//---------------------------------------------------------------------------------
	public QuitWeFiAction()
	{
		super(PoolExecutor.SDK_TASKS, "QuitWeFiAction");
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		// The request is logged first, so it shows in the log even when quitWeFi throws.
		SdkService.LOG.i("Quit WeFi from SDK");
		SingleServiceContext.getInstance().cmds().quitWeFi();
	}
}
