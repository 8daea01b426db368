/*
 * Queued on the SDK task pool with no client attached. When it runs it logs first, so the request
 * is recorded before the engine's kill command is called.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Kills the engine process (used to test how clients recover).
 */
public class KillWeFiProcessAction extends WeFiRunnable
{
	//---------------------------------------------------------------------------------
	public KillWeFiProcessAction()
	{
		super(PoolExecutor.SDK_TASKS, "KillWeFiProcessAction");
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Kill WeFi process from SDK");
		SingleServiceContext.getInstance().cmds().killWeFiProcess();
	}
}
