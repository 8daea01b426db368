/*
 * Runs on the SDK task pool at an SDK client's request. It always erases the cache first, and only
 * when a full reset was asked does it then kill the engine process.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Erases the engine cache; a full reset also kills the engine so that it starts again from
 * nothing.
 */
public class ResetWeFiCacheAction extends WeFiRunnable
{
	/**
	 * False erases the cache only; true also kills the process afterwards.
	 */
	private boolean m_fullReset;

	//---------------------------------------------------------------------------------
	public ResetWeFiCacheAction(boolean fullReset)
	{
		super(PoolExecutor.SDK_TASKS, "ResetWeFiCacheAction");
		m_fullReset = fullReset;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Reset WeFi cache from SDK: fullReset=", m_fullReset);
		SingleServiceContext.getInstance().eraseCache();
		// Erasing comes first so the cache is gone before the kill. With the order swapped,
		// eraseCache would never run if the kill ends this process.
		if (m_fullReset)
		{
			SingleServiceContext.getInstance().cmds().killWeFiProcess();
		}
	}
}
