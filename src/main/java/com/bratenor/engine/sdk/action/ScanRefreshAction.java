/*
 * Wraps the engine scan in the shared RequiredDelayActionsMap. First beforeActivating runs for
 * REFRESH, then refreshScan starts the scan, then setLastUse records this refresh for the next
 * request. ApListRefreshedAction marks REFRESH in the same map when a list arrives.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.RequiredDelayActions;
import com.bratenor.engine.sdk.RequiredDelayActionsMap;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Starts a Wi-Fi scan for an SDK client, keeping the minimum gap between two refreshes. The new
 * list reaches the clients through onApListRefreshed.
 */
public class ScanRefreshAction extends WeFiRunnable
{
	/**
	 * This is the shared map of timed actions; every refresh path must use the same instance for
	 * the gap to hold between them.
	 */
	private RequiredDelayActionsMap m_timedActions;

	//---------------------------------------------------------------------------------
	public ScanRefreshAction(RequiredDelayActionsMap timedActions)
	{
		super(PoolExecutor.SDK_TASKS, "ScanRefreshAction");
		m_timedActions = timedActions;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Scan refresh from SDK");
		// The gap check comes before the scan. If refreshScan throws, setLastUse is skipped and
		// the previous last-use time stays.
		m_timedActions.beforeActivating(RequiredDelayActions.REFRESH);
		SingleServiceContext.getInstance().cmds().refreshScan();
		m_timedActions.setLastUse(RequiredDelayActions.REFRESH);
	}
}
