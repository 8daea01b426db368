/*
 * Forwards a SPOC button click from an SDK client to the engine commands. The constructor only
 * stores the button, and onRun logs it and passes it on; the client gets no answer.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Reports which button of the SPOC (offload suggestion) the user clicked.
 */
public class NotifySpocClickedAction extends WeFiRunnable
{
	private WeFiSpocButton m_button;

	//---------------------------------------------------------------------------------
	public NotifySpocClickedAction(WeFiSpocButton button)
	{
		// The task is bound to the SDK task pool, and the name labels it.
		super(PoolExecutor.SDK_TASKS, "NotifySpocClickedAction");
		m_button = button;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("SPOC clicked from SDK: ", m_button);
		// The button is not checked here, so a null button is passed on as it is.
		SingleServiceContext.getInstance().cmds().notifySpocClicked(m_button);
	}
}
