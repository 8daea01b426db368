/*
 * Forwards the subscriber type string from an SDK client to the engine commands, on the SDK task
 * pool.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Sets the subscriber (plan) type of the user.
 */
public class SetSubscriberTypeAction extends WeFiRunnable
{
	/**
	 * A free-form string; it is not checked against any list here.
	 */
	private String m_subType;

	//---------------------------------------------------------------------------------
	public SetSubscriberTypeAction(String subType)
	{
		super(PoolExecutor.SDK_TASKS, "SetSubscriberTypeAction");
		m_subType = subType;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Set subscriber type from SDK: ", m_subType);
		// The engine side names this a plan type, and setUserPlanType receives the string
		// unchanged.
		SingleServiceContext.getInstance().cmds().setUserPlanType(m_subType);
	}
}
