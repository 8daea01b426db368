/*
 * Switches the automatic mode on through the engine commands when an SDK client asks, on the SDK
 * task pool.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Turns the automatic connection mode on. The mode change reaches the clients through
 * onWeFiAutoModeChanged.
 */
public class TurnAutoOnAction extends WeFiRunnable
{
	//---------------------------------------------------------------------------------
	public TurnAutoOnAction()
	{
		super(PoolExecutor.SDK_TASKS, "TurnAutoOnAction");
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Turn auto mode on from SDK");
		// The value is always true here, and TurnAutoOffAction does the same with false. Unlike
		// the Wi-Fi actions, no minimum gap is kept.
		SingleServiceContext.getInstance().cmds().setAutoMode(true);
	}
}
