package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * class provide an implementation of ASAP request - it invokes directly SAPService's
 * IRemInterface method without going through validation of internal WeFi ANDSF LIB state
 */
public class SaveCredentialsCallable extends WeFiClientCallable
{
    /**
     * These four values are kept together and replaced together on every reset.
     */
    private String m_realmId;
    private String m_userName;
    private String m_password;
    private boolean m_autoLogin;

    /**
     * create a call of SaveCredentials request
     *
     * @param clnt
     * @param realmId
     * @param userName
     * @param password
     * @param autoLogin
     *            if true then enable auto login
     */
    SaveCredentialsCallable(WeFiBaseClient clnt, String realmId, String userName, String password,
    		boolean autoLogin)
    {
        super(clnt);
        reset(clnt, realmId, userName, password, autoLogin);
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param realmId
     * @param userName
     * @param password
     * @param autoLogin
     *            if true then enable auto login
     */
    public void reset(WeFiBaseClient clnt, String realmId, String userName, String password,
    		boolean autoLogin)
    {
        super.reset(clnt);
        // None of the strings is checked for null or empty here; they reach the service as given.
        m_realmId = realmId;
        m_userName = userName;
        m_password = password;
        m_autoLogin = autoLogin;
    }

    @Override
    /** {@inheritDoc} */
    protected void innerCall() throws RemoteException
    {
        // Argument order is realm, user name, password, auto login, after the client's callback
        // and id; a RemoteException propagates to the caller.
        m_clnt.m_serviceProxy.saveRealmCredentials(m_clnt.m_callback, m_clnt.m_id, m_realmId,
        		m_userName, m_password, m_autoLogin);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under SAVE_REALM_CREDENTIALS for this client.
        m_clnt.updateRequestStatus(WeFiRequests.SAVE_REALM_CREDENTIALS, error);

    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // Accepts every state, null included, so saving is never held back by state here.
        return true;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public boolean validateInitialization()
    {
        return true;
    }

}
