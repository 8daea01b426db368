/*
 * Unlike the direct SDK actions, this is a plain WeFiRunnable on the SDK task pool. It belongs to
 * no client, sends no callback, and hands the list to the engine's command interface when it runs.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import java.util.List;

/**
 * Sets the access points the engine keeps out of its scan list.
 */
public class FilterWeFiScanListAction extends WeFiRunnable
{
	/**
	 * Kept from construction and read only when the task runs on the pool.
	 */
	private List<WeFiAPInfo> m_apList;

	//---------------------------------------------------------------------------------
	public FilterWeFiScanListAction(List<WeFiAPInfo> apList)
	{
		super(PoolExecutor.SDK_TASKS, "FilterWeFiScanListAction");
		m_apList = apList;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Filter scan list from SDK: ", m_apList);
		SingleServiceContext.getInstance().cmds().setFilterScanList(m_apList);
	}
}
