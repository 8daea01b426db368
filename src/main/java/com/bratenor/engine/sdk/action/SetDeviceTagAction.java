/*
 * Encrypts a device tag from the SDK and reports it through the core AP manager, as a task on the
 * SDK task pool.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.core.CoreFactory;
import com.bratenor.engine.sdk.Encryption;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

public class SetDeviceTagAction  extends WeFiRunnable 
{
	private String m_tag;


	//---------------------------------------------------------------------------------
	public SetDeviceTagAction(String tag) 
	{
		super(PoolExecutor.SDK_TASKS,"SetDeviceTagAction");
		m_tag=tag;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		// Without an AP manager the tag is dropped; nothing retries or reports it.
		if(CoreFactory.GetApMgr() == null) {
			return;
		}
		CoreFactory.GetApMgr().ReportTag(new Encryption().enc(m_tag));
	}
}
