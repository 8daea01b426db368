/*
 * Brackets the Wi-Fi on command with the shared RequiredDelayActionsMap. beforeActivating for
 * WIFI_ON_OFF runs first, then setWiFi(true), then setLastUse stamps the time.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.RequiredDelayActions;
import com.bratenor.engine.sdk.RequiredDelayActionsMap;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Turns Wi-Fi on for an SDK client, keeping the minimum gap between two Wi-Fi on/off commands.
 * The new state reaches the clients through onWiFiStateChanged.
 */
public class TurnWiFiOnAction extends WeFiRunnable
{
	/**
	 * Shared map of timed actions; it must be the same instance TurnWiFiOffAction uses.
	 */
	private RequiredDelayActionsMap m_timedActions;

	//---------------------------------------------------------------------------------
	public TurnWiFiOnAction(RequiredDelayActionsMap timedActions)
	{
		super(PoolExecutor.SDK_TASKS, "TurnWiFiOnAction");
		m_timedActions = timedActions;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Turn Wi-Fi on from SDK");
		// WIFI_ON_OFF is the key TurnWiFiOffAction also uses, so an on right after an off is held
		// to the same gap.
		m_timedActions.beforeActivating(RequiredDelayActions.WIFI_ON_OFF);
		SingleServiceContext.getInstance().cmds().setWiFi(true);
		// The time is stamped only after setWiFi returns; if the call throws, the previous time
		// stays.
		m_timedActions.setLastUse(RequiredDelayActions.WIFI_ON_OFF);
	}
}
