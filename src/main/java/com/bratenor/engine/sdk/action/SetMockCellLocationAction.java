/*
 * Pushes a location from an SDK client to the engine commands as a mock cell location, on the SDK
 * task pool.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Makes the engine use the given location instead of the detected one (test).
 */
public class SetMockCellLocationAction extends WeFiRunnable
{
	/**
	 * The location as the client built it; it is neither copied nor checked.
	 */
	private WeFiLocation m_location;

	//---------------------------------------------------------------------------------
	public SetMockCellLocationAction(WeFiLocation location)
	{
		super(PoolExecutor.SDK_TASKS, "SetMockCellLocationAction");
		m_location = location;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		// setMockCellLocation exists only on ServiceCmds, so the commands object is cast. If it is
		// another type, the cast throws ClassCastException and the location is not set.
		SdkService.LOG.i("Set mock location from SDK: ", m_location);
		((ServiceCmds) SingleServiceContext.getInstance().cmds()).setMockCellLocation(m_location);
	}
}
