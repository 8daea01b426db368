package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/***
 * SetAcceptTermsAutoLoginCallable class controls auto login and accepts terms for specific realm
 */
public class SetAcceptTermsAutoLoginCallable extends WeFiClientCallable
{

    /** Realm ID */
    private String m_realmId;

    /** Auto login - true means do auto login, false - otherwise */
    private boolean m_autoLogin;

    /**
     * Constructor
     *
     * @param clnt
     *            WiFi client
     * @param realmId
     *            realm id
     * @param autoLogin
     *            true means do auto login, false - otherwise
     */
    SetAcceptTermsAutoLoginCallable(WeFiBaseClient clnt, String realmId, boolean autoLogin)
    {
        super(clnt);
        reset(clnt, realmId, autoLogin);
    }

    /**
     * reset the object - for parameters changing
     *
     * @param clnt
     *            WiFi client
     * @param realmId
     *            realm id
     * @param autoLogin
     *            true means do auto login, false - otherwise
     */
    public void reset(WeFiBaseClient clnt, String realmId, boolean autoLogin)
    {
        super.reset(clnt);
        // The realm id is stored as given; null or empty values are not checked here.
        m_realmId= realmId;
        // The flag is replaced on every reset, so a reused instance never keeps the previous
        // choice.
        m_autoLogin = autoLogin;
    }

    @Override
    protected void innerCall() throws RemoteException
    {
        // Sends the client's callback and id with the realm and flag; a RemoteException propagates
        // to the caller.
        m_clnt.m_serviceProxy.setAcceptTermsAutoLoginCallable(m_clnt.m_callback, m_clnt.m_id, m_realmId, m_autoLogin);

    }

    @Override
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under SET_ACCEPT_TERMS_AUTO_LOGIN for this client.
        m_clnt.updateRequestStatus(WeFiRequests.SET_ACCEPT_TERMS_AUTO_LOGIN, error);
    }

    @Override
    protected boolean checkActionByState(WeFiBasicState state)
    {
        // Accepts every state, null included, so this check never stops the request.
        return true;
    }

    @Override
    public boolean validateInitialization()
    {
        return true;
    }

}
