/*
 * Sends one counter increment, identified by an API key and counter name, to the service through
 * the client's proxy, and reports its progress under UPDATE_DATA_COUNT. The arguments are fixed at
 * construction, because the reset that sets them is private.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

// Creates an Update Data Count callable object
public class UpdateDataCountCallable extends WeFiClientCallable
{
	private String m_apiKey;
	private String m_counterName;
	/**
	 * Amount added to the named counter; it is passed unchanged, so zero or negative values reach
	 * the service as given.
	 */
	private long   m_countToAdd;

	UpdateDataCountCallable(WeFiBaseClient clnt, String apiKey, String counterName, long countToAdd)
	{
		super(clnt);
		this.reset(clnt, apiKey, counterName, countToAdd);
	}

	@Override
	public boolean validateInitialization()
	{
		return (true);
	}

	/**
	 * The base reset runs first, putting progress back to NOT_INITIALIZED before the request
	 * fields are stored.
	 */
	private void reset(WeFiBaseClient clnt, String apiKey, String counterName, long countToAdd)
	{
		super.reset(clnt);
		this.m_apiKey      = apiKey;
		this.m_counterName = counterName;
		this.m_countToAdd  = countToAdd;
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state)
	{
		return (true);
	}

	@Override
	protected void innerCall() throws RemoteException
	{
		m_clnt.m_serviceProxy.updateDataCount(m_clnt.m_callback, m_clnt.m_id, m_apiKey, m_counterName, m_countToAdd);
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
	{
		m_clnt.updateRequestStatus(WeFiRequests.UPDATE_DATA_COUNT, error);
	}
}
