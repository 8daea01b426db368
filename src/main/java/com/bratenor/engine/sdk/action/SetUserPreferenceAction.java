/*
 * Hands one spot preference from an SDK client to the engine commands, on the SDK task pool;
 * clients learn the result only through the engine's later list update.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Sets the user preference for a spot. The updated list reaches the clients through
 * onPrefListUpdate.
 */
public class SetUserPreferenceAction extends WeFiRunnable
{
	/**
	 * A single preference object, passed on without a check.
	 */
	private WeFiSpotPreference m_prefs;

	//---------------------------------------------------------------------------------
	public SetUserPreferenceAction(WeFiSpotPreference prefs)
	{
		super(PoolExecutor.SDK_TASKS, "SetUserPreferenceAction");
		m_prefs = prefs;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		// The whole object is logged, so its toString decides what the log shows.
		SdkService.LOG.i("Set user preference from SDK: ", m_prefs);
		SingleServiceContext.getInstance().cmds().setUserPreference(m_prefs);
	}
}
