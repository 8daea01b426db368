/*
 * Runs on the SDK task pool with no client attached. It logs and asks the engine's command
 * interface for an immediate server talk, returning nothing to the caller.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Starts a conversation with the server now; the cache state reaches the clients through the
 * comm cache callbacks.
 */
public class ForceServerTalkAction extends WeFiRunnable
{
	//---------------------------------------------------------------------------------
	public ForceServerTalkAction()
	{
		// Uses the same SDK_TASKS pool as the other SDK tasks.
		super(PoolExecutor.SDK_TASKS, "ForceServerTalkAction");
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Force server talk from SDK");
		SingleServiceContext.getInstance().cmds().ForceServerTalk();
	}
}
