/*
 * Hands the advertising id from an SDK client to the engine commands, on the SDK task pool.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Stores the advertising id the client gave.
 */
public class SetAdIdAction extends WeFiRunnable
{
	private String m_adId;

	//---------------------------------------------------------------------------------
	public SetAdIdAction(String adId)
	{
		super(PoolExecutor.SDK_TASKS, "SetAdIdAction");
		m_adId = adId;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		// The log line leaves out the id value, unlike most actions here, which log their
		// argument.
		SdkService.LOG.i("Set advertising id from SDK");
		// A null or empty id is forwarded unchanged.
		SingleServiceContext.getInstance().cmds().setAdId(m_adId);
	}
}
