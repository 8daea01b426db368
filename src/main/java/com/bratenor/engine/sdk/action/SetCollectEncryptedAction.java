/*
 * Forwards an SDK client's on/off choice for collecting encrypted data to the engine commands, on
 * the SDK task pool.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Sets whether the engine collects encrypted data.
 */
public class SetCollectEncryptedAction extends WeFiRunnable
{
	/**
	 * True asks the engine to collect, false asks it to stop.
	 */
	private boolean m_isCollect;

	//---------------------------------------------------------------------------------
	public SetCollectEncryptedAction(boolean isCollect)
	{
		super(PoolExecutor.SDK_TASKS, "SetCollectEncryptedAction");
		m_isCollect = isCollect;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Set collect encrypted from SDK: ", m_isCollect);
		// Sending the same value twice calls setIsCollectEncrypted twice; nothing here compares it
		// with the current setting.
		SingleServiceContext.getInstance().cmds().setIsCollectEncrypted(m_isCollect);
	}
}
