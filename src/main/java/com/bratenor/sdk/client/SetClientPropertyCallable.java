package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSettingsData;

/**
 * class represents set client property request in a asynchronous way and provide an implementation
 * of set client property Actions and its validations in both callable and listener part.
 */
public class SetClientPropertyCallable extends WeFiClientCallable
{
    private SettingsProperties m_property;
    private WeFiSettingsData m_newData;

    SetClientPropertyCallable(WeFiBaseClient clnt, SettingsProperties pro, WeFiSettingsData data)
    {
        super(clnt);
        // The constructor stores property and data directly rather than through the three-argument
        // reset.
        m_property = pro;
        m_newData = data;
    }

    /**
     * reset callable instance with a new client
     *
     * @param clnt
     */
    @Override
    public void reset(WeFiBaseClient clnt)
    {
        // Only the client changes; the property and data already held are kept and sent again on
        // the next call.
        super.reset(clnt);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void innerCall() throws RemoteException
    {
        // Property and new data are sent as a pair after the callback and id; a RemoteException
        // propagates to the caller.
        m_clnt.m_serviceProxy.setClientProperty(m_clnt.m_callback, m_clnt.m_id, m_property,
        		m_newData);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
    {
        // The outcome is recorded under SET_WEFI_PROPERTY for this client.
        m_clnt.updateRequestStatus(WeFiRequests.SET_WEFI_PROPERTY, error);
    }

    /**
     * reset callable instance with a new parameters
     *
     * @param clnt
     * @param pro
     * @param data
     */
    public void reset(WeFiBaseClient clnt, SettingsProperties pro,
    		WeFiSettingsData data)
    {
        super.reset(clnt);
        // Both values are replaced together, so a reused instance never pairs a new property with
        // old data.
        m_property = pro;
        m_newData = data;
    }

    @Override
    /**
     * {@inheritDoc}
     */
    protected boolean checkActionByState(WeFiBasicState state)
    {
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
