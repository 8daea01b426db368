/*
 * Carries the credentials an SDK client entered for a realm to the engine commands, on the SDK
 * task pool. No reply goes to the calling client.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Saves the credentials of an OPN realm (a null user name and password remove them). The
 * updated realm list reaches the clients through onRealmListUpdate.
 */
public class SaveRealmCredentialsAction extends WeFiRunnable
{
	private String m_realmId;
	private String m_username;
	private String m_password;
	/**
	 * Sent along with the credentials so the engine receives whether the realm's terms were
	 * accepted.
	 */
	private boolean m_acceptedTerms;

	//---------------------------------------------------------------------------------
	public SaveRealmCredentialsAction(String realmId, String username, String password, boolean acceptedTerms)
	{
		super(PoolExecutor.SDK_TASKS, "SaveRealmCredentialsAction");
		m_realmId = realmId;
		m_username = username;
		m_password = password;
		m_acceptedTerms = acceptedTerms;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void onRun() throws Exception
	{
		// Only the realm id is logged; the user name and password are kept out of the log.
		SdkService.LOG.i("Save realm credentials from SDK: realm=", m_realmId);
		// Nulls are not filtered here, so the removal case in the class comment is handled by
		// saveRealmCredentials itself.
		SingleServiceContext.getInstance().cmds().saveRealmCredentials(m_realmId, m_username, m_password, m_acceptedTerms);
	}
}
