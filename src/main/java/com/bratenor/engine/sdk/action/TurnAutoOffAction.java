/*
 * Switches the automatic mode off through the engine commands when an SDK client asks, on the SDK
 * task pool.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Turns the automatic connection mode off. The mode change reaches the clients through
 * onWeFiAutoModeChanged.
 */
public class TurnAutoOffAction extends WeFiRunnable
{
	//---------------------------------------------------------------------------------
	public TurnAutoOffAction()
	{
		super(PoolExecutor.SDK_TASKS, "TurnAutoOffAction");
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Turn auto mode off from SDK");
		// The value is always false here, and TurnAutoOnAction does the same with true. Unlike the
		// Wi-Fi on/off actions, no minimum gap is kept.
		SingleServiceContext.getInstance().cmds().setAutoMode(false);
	}
}
