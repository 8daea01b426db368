/*
 * Forwards an SDK client's auto-login choice for one realm to the engine commands, on the SDK task
 * pool.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Sets whether the engine logs in to an accept-terms realm automatically.
 */
public class SetAcceptTermsAutoLoginAction extends WeFiRunnable
{
	/**
	 * The realm the choice applies to, passed unchanged.
	 */
	private String m_realmId;
	/**
	 * True asks for automatic login on this realm, false asks the engine to stop it.
	 */
	private boolean m_doAutologin;

	//---------------------------------------------------------------------------------
	public SetAcceptTermsAutoLoginAction(String realmId, boolean doAutologin)
	{
		super(PoolExecutor.SDK_TASKS, "SetAcceptTermsAutoLoginAction");
		m_realmId = realmId;
		m_doAutologin = doAutologin;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		SdkService.LOG.i("Set accept terms auto login from SDK: realm=", m_realmId, " autoLogin=", m_doAutologin);
		// The realm id is not checked here; an unknown id goes to setAcceptTermsAutoLogin as it
		// is.
		SingleServiceContext.getInstance().cmds().setAcceptTermsAutoLogin(m_realmId, m_doAutologin);
	}
}
