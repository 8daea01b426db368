/*
 * Validates a network search filter received from an SDK client and, when it passes, hands it to
 * the service's findWifi command in either search or count mode. The constructor fixes the request
 * id used in every error callback. activate first rejects empty SSID patterns. Then, only when the
 * caller wants its current location and gave no focus location, it checks location services and
 * fills the focus location from the last known fix. Each failure is reported once through the
 * client callback and ends the run, and failures thrown by findWifi are mapped to result codes.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;
import android.text.TextUtils;

import cache.findwifi.WfFindWifiException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

public class GetSpeedTestAction extends SdkDirectRunnable 
{
	private WeANDSFSearchFilter m_searchRequest;
	/**
	 * Request id echoed in every onRequestError call; starts as the vicinity search and becomes
	 * the count request when the constructor gets countRequires true.
	 */
	private WeFiRequests m_request = WeFiRequests.SEARCH_NETWORKS_IN_VICINITY;
	private boolean m_countRequires;
	
	
	//---------------------------------------------------------------------------------
	public GetSpeedTestAction(WeFiSdkClientIdentity clntId, SdkEventsHandler sdkEvntsHndlr,WeANDSFSearchFilter searchRequest,boolean countRequires)
	{
		super(clntId,sdkEvntsHndlr);
		m_searchRequest=searchRequest;
		m_countRequires=countRequires;
		if(countRequires)
			m_request=WeFiRequests.COUNT_NETWORKS_IN_VICINITY;
	}

	//---------------------------------------------------------------------------------
	@Override
	public boolean nullCallbackAllowed() {return false;}
	
	//---------------------------------------------------------------------------------
	@Override
	public void activate(SdkClient clnt,WeFiSdkClientIdentity clntId) throws RemoteException 
	{
		SdkService.LOG.i("count:" + m_countRequires + ",SearchNetworksInVicinityRequest from SDK for: " + m_searchRequest);
		String[] ssidMatches=m_searchRequest.getSsidMatch();
		// A null or empty SSID list means no SSID filtering and passes; a list such as {"Home",
		// ""} fails on its second entry, and the whole request is rejected before any location
		// work.
		if(ssidMatches!=null && ssidMatches.length>0)
		{
			for(int i=0;i<ssidMatches.length;i++)
			{
				if(TextUtils.isEmpty(ssidMatches[i]))
				{
					SdkService.LOG.e("SearchNetworksInVicinityRequest - one of the ssid match is null or empty - send INVALID_SEARCH_FILTER " );
					clnt.callback().onRequestError(m_request,WeANDSFResults.INVALID_SEARCH_FILTER);
					return;
				}
			}
		}
		// Location checks run only here: a filter that already carries a focus location skips
		// them, even if it also asks for the current location.
		boolean usecurrLocation=m_searchRequest.isUseCurrentLocation() && m_searchRequest.getFocusLocation()==null;

		boolean noLocService=WeFiLocationDetector.isAllLocationServicesDisabled();
		if(usecurrLocation)
		{  //no location - check why
			if(noLocService)
			{
				SdkService.LOG.w("SearchNetworksInVicinityRequest - location services not available - send NO_LOCATION_SERVICES" );
				clnt.callback().onRequestError(m_request,WeANDSFResults.NO_LOCATION_SERVICES);
				return;
			}
			WeFiLocation wfloc=WeFiLocationDetector.getLastLocation();
			boolean noLocValues=wfloc!=null?BaseUtilExt.isNoLocationValues(wfloc.getLatitude(),wfloc.getLongitude()):false;
			// Checked after the all-services test. So when some provider is still on but the
			// network provider is off and there is no usable fix, the error is
			// NETWORK_SERVICE_LOCATION_DISABLED rather than NO_LOCATION_AVAILABLE.
			if(!WeFiLocationDetector.isNetworkLocationProviderEnabled() && (wfloc==null || noLocValues)) 
			{	
				SdkService.LOG.w("SearchNetworksInVicinityRequest - location services not available - send NETWORK_SERVICE_LOCATION_DISABLED" );
				clnt.callback().onRequestError(m_request,WeANDSFResults.NETWORK_SERVICE_LOCATION_DISABLED);
				return;
			}
			if(wfloc==null || noLocValues)
			{
				SdkService.LOG.w("SearchNetworksInVicinityRequest - there is no current location - send NO_LOCATION_AVAILABLE " );
				clnt.callback().onRequestError(m_request,WeANDSFResults.NO_LOCATION_AVAILABLE);
				return;
			}
			//valid location
			WeANDSFLocation wfloc2=new WeANDSFLocation();
			wfloc2.setLatitude(wfloc.getLatitude());
			wfloc2.setLongitude(wfloc.getLongitude());
			m_searchRequest.setFocusLocation(wfloc2);
			SdkService.LOG.d("SearchNetworksInVicinity set last location to request: " + wfloc2);
			
		}
		try
		{
			((ServiceCmds)SingleServiceContext.getInstance().cmds()).findWifi(m_searchRequest,clnt,m_countRequires);
		}
		catch(WfFindWifiException ex)
		{
			// Only the no-files and illegal-search reasons get specific codes; every other reason,
			// like any other Throwable below, becomes GENERAL_ERROR.
			switch (ex.GetReason())
			{
				case FWR_NO_FILES:
					clnt.callback().onRequestError(m_request,WeANDSFResults.SEARCH_FILES_NOT_FOUND);
					break;
				case FWR_ILLEGAL_SERACH:
					clnt.callback().onRequestError(m_request,WeANDSFResults.INVALID_SEARCH_FILTER);
					break;
				default:
					clnt.callback().onRequestError(m_request,WeANDSFResults.GENERAL_ERROR);
					break;
			}	
		} 
		catch (Throwable e)
		{
			clnt.callback().onRequestError(m_request,WeANDSFResults.GENERAL_ERROR);
		}
	}
}
