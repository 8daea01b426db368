/*
 * Hands one statistics event from an SDK client to the engine commands, on the SDK task pool; the
 * client gets no reply.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Hands a statistics event to the engine.
 */
public class StatisticEventAction extends WeFiRunnable
{
	/**
	 * Any implementation of the events interface; this class does not look inside it.
	 */
	private WeFiStatEventsITF m_event;

	//---------------------------------------------------------------------------------
	public StatisticEventAction(WeFiStatEventsITF event)
	{
		super(PoolExecutor.SDK_TASKS, "StatisticEventAction");
		m_event = event;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Statistics event from SDK: ", m_event);
		// The event is passed on as received, null included.
		SingleServiceContext.getInstance().cmds().sendStatisticsEvent(m_event);
	}
}
