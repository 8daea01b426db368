/*
 * Carries one venue web update request (access point info, affinity, category and dialog type) to
 * the service. The base call() waits until at least 400 ms have passed since the previous call of
 * any callable. It then reports STARTING_SERVICE_NEGOTIATION under UGM_VENUE_WEB_UPDATE, runs
 * innerCall and reports the resulting progress a second time.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class UgmVenueWebUpdateCallable extends WeFiClientCallable
{
	private WeANDSFWifiInfoRequest m_apInfo;
	private WeFiApAffinity m_affinity;
	private WeANDSFUgmCategory m_ugmCategory;
	private UgmDialogType m_type;

	UgmVenueWebUpdateCallable(WeFiBaseClient clnt, WeANDSFWifiInfoRequest apInfo, WeFiApAffinity affinity,
							  WeANDSFUgmCategory ugmCategory, UgmDialogType type)
	{
		super(clnt);
		// The four request fields are set by the same reset used for reuse, so a new instance and
		// a refilled one end up in the same state.
		this.reset(clnt, apInfo, affinity, ugmCategory, type);
	}

	@Override public boolean validateInitialization()
	{
		return (true);
	}

	/**
	 * Rebinds the callable to a client and replaces all four request fields; the base reset also
	 * sets progress back to NOT_INITIALIZED, so isInProgress is false until the callable is queued
	 * again.
	 */
	public void reset(WeFiBaseClient clnt, WeANDSFWifiInfoRequest apInfo, WeFiApAffinity affinity,
					  WeANDSFUgmCategory ugmCategory, UgmDialogType type)
	{
		super.reset(clnt);
		this.m_apInfo = apInfo;
		this.m_affinity = affinity;
		this.m_ugmCategory = ugmCategory;
		this.m_type = type;
	}

	@Override
    protected boolean checkActionByState(WeFiBasicState state)
	{
		return (true); // for any state - do process
	}

	@Override
	protected void innerCall() throws RemoteException
	{
		// Fields are passed exactly as stored. If this throws, call() catches it, marks the client
		// SERVICE_NOT_FOUND and reports the client's init state instead of IN_SERVICE_QUEUE.
		m_clnt.m_serviceProxy.ugmWebVenueUpdate(m_clnt.m_callback, m_clnt.m_id, m_apInfo, m_affinity, m_ugmCategory, m_type);
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error) throws RemoteException
	{
		m_clnt.updateRequestStatus(WeFiRequests.UGM_VENUE_WEB_UPDATE, error);
	}

}
