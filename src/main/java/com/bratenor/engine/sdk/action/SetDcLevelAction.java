/*
 * Forwards the data collection level an SDK client chose to the engine commands, on the SDK task
 * pool.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Sets the data collection level.
 */
public class SetDcLevelAction extends WeFiRunnable
{
	/**
	 * No range check is done here, so any int, negative ones included, reaches setDcLevel.
	 */
	private int m_dcLevel;

	//---------------------------------------------------------------------------------
	public SetDcLevelAction(int dcLevel)
	{
		super(PoolExecutor.SDK_TASKS, "SetDcLevelAction");
		m_dcLevel = dcLevel;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Set data collection level from SDK: ", m_dcLevel);
		// The same level sent twice is applied twice.
		SingleServiceContext.getInstance().cmds().setDcLevel(m_dcLevel);
	}
}
