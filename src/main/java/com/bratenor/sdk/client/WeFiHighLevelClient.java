package com.bratenor.sdk.client;

import android.content.Context;

import com.bratenor.base.BaseLogger;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiWifiConfiguration;
import com.bratenor.util.base.LogChannel;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WeFiHighLevelClient extends WeFiBaseClient    	
	{	
	private final static LogChannel LOG = BaseLogger.getLogger();
	/**
	 * Bit mask of the only callbacks this client asks the service for, built by OR-ing each flag's
	 * value. Adding a forwarder below also needs its flag here.
	 */
	private final static Long HighLevelCallbackFlags =
		WeFiCallbackBitFlags.onInitReplyBasic.getValue() | 
		WeFiCallbackBitFlags.onInternetSearchEndedBasic.getValue() |		 
		WeFiCallbackBitFlags.onWeFiAutoModeChangedBasic.getValue() |
		WeFiCallbackBitFlags.onWeFiBasicStateReceived.getValue() |
		WeFiCallbackBitFlags.onWeFiSdkServiceVersionReceived.getValue() |
	    WeFiCallbackBitFlags.onServiceDisconnected.getValue() | 
	    WeFiCallbackBitFlags.onWiFiStateChanged.getValue();

	// hold WeFiClient observer
	IWeFiHighLevelObserver m_highObsrvr;

	// callable to init callback is stored - one creation
	private InitCallable m_initClbl = null;
	/**
	 * Cleared at the start of every getInternetOverWiFi call and set when the basic internet
	 * search ends. It tells whether the current request has already produced a result.
	 */
	boolean m_gotInternetResult;
	
	// Creates a thread pool that can schedule commands to run after a given delay
	private final ScheduledExecutorService scheduler =
			Executors.newScheduledThreadPool(1);

	public void init(Context context, String apiKey, IWeFiHighLevelObserver pClient) 
			throws WeFiInitInProgressException, WeFiAlreadyInitializedException,WeFiServiceNotInstalledException,NullPointerException
		{
		// Both null checks run before any field changes, so a rejected call keeps the previous
		// observer and callable.
		if ( apiKey == null )
			throw new NullPointerException("given null key");

		if ( pClient == null )
			throw new NullPointerException("given null observer");

		LOG.i ("Doing init with flags=" + HighLevelCallbackFlags.intValue());
		
		// keep the actual observer object
		m_highObsrvr = pClient;
	
		// Only one InitCallable is ever created. Later init calls rebind it to this client with
		// the same flags instead of allocating a new one.
		if ( m_initClbl == null )
			{
			m_initClbl = new InitCallable(this, HighLevelCallbackFlags);
			}
		else
			{   // init was called before - reuse the stored callable
			m_initClbl.reset(this, HighLevelCallbackFlags);
			}
			
		super.init(context, apiKey, m_initClbl, m_highObsrvr);
		}
	
	/*
	 * Requests internet access over WiFi.
	 * This call is asynchronous. The returned result will be
	 *  passed to the Observer callback.
	 * @param timeOutSec  timeout in seconds, 0 - means no timeout
	 * @param forceWiFiOn passed on to the service request
	 * @throws WeFiNotInitializedException
	 * @throws WeFiInvalidClientException
	 */
	public void getInternetOverWiFi(int timeOutSec, boolean forceWiFiOn) throws WeFiNotInitializedException, WeFiInvalidClientException
		{
		// make sure no old result 
		m_gotInternetResult = false;	
		// creating the timer task that runs once the timeout expires
		InternetTimeoutCallable internetTimerTask = new InternetTimeoutCallable(this);
		
		// A timeout of 0 or less schedules no timer, so the request can wait forever. With 30, the
		// task runs once, 30 seconds after this call, on the single scheduler thread.
		if ( timeOutSec > 0 )
			{   // new timer would be created  
			// The timer is scheduled before the request is sent, so the timeout also covers the
			// time spent dispatching the request.
			scheduler.schedule(internetTimerTask, timeOutSec, TimeUnit.SECONDS);
			}
		
		// always starting new request even if it's not the first one
		executeRemoteRequest(new GetInternetOverWiFiCallable(this, timeOutSec, forceWiFiOn));
		}
	/*
	 * @param bLeaveWiFiOn whether WiFi should be left on after the release
	 * @throws WeFiNotInitializedException
	 * @throws WeFiInvalidClientException
	 */
	public void releaseInternetOverWiFi(boolean bLeaveWiFiOn) throws WeFiNotInitializedException, WeFiInvalidClientException
		{
		// always starting new request even if it's not the first one
		executeRemoteRequest(new ReleaseInternetOverWiFiCallable(this, bLeaveWiFiOn));
		}	
	/**
	 * Perform unregister from the service.
	 * @throws WeFiNotInitializedException 
	 * @throws WeFiInvalidClientException 
	 */
	public void Unregister() throws WeFiNotInitializedException, WeFiInvalidClientException
		{
		// Asynchronous. notifyOnUnregister is empty here, so the observer gets no confirmation
		// that unregistering finished.
		executeRemoteRequest(new UnregisterCallable(this));
		}
	/**
	 * Request the current WeFi basic state. <br> 
	 * The result is delivered to m_highObsrvr.onWeFiBasicStateReceived.
	 * @throws WeFiInvalidClientException 
	 * @throws WeFiNotInitializedException 
	 */
	public void getWeFiBasicState() throws WeFiNotInitializedException, WeFiInvalidClientException
		{
		// Asynchronous. The state arrives later through notifyOnWeFiBasicStateReceived.
		executeRemoteRequest(new BasicStateCallable(this));
		}
	/**
	 * Get the WeFi SDK service version. <br>
	 * 	  
	 * @throws WeFiInvalidClientException 
	 * @throws WeFiNotInitializedException 
	 */
	public void getWeFiSdkServiceVersion() throws WeFiNotInitializedException, WeFiInvalidClientException{
		// Asynchronous. The version arrives later through notifyOnWeFiSdkServiceVersionReceived
		// and can differ from getInternalJarSdkVersion.
		executeRemoteRequest(new WeFiSdkServiceVersionCallable(this));
	}
	/**
	 * Gets the WeFi client version. <br>
	 * 	  
	 * Represents the local version of the SDK jar file.
	 * It can be different from the version that will be received from the service 
	 */
	public WeFiSdkClientVersion getInternalJarSdkVersion(){

		// Local value from the base client. No request is sent, so this works before init.
		return CLIENT_VER;
	}

    //====================================================================
    //	Observer notifications - relevant ones are forwarded 
    //	to the high level observer
    //====================================================================
    @Override protected void notifyOnRequestStatusChanged(WeFiRequests reqType, WeANDSFResults reqStatus)
		{
        LOG.i ("RequestStatusChanged: " + reqType.name() + " " + reqStatus.name());
		LOG.i ("Err! notifyOnRequestStatusChanged was called in WeFiHighLevelClient");
		//TODO: call the applications observer here
		}
	/**
	 * The high level observer takes a failure description, but the basic reply has none, so it
	 * always receives null.
	 */
	@Override protected void notifyOnInitReplyBasic(WeANDSFResults geoPolicyResult, WeFiBasicState currState)
		{
		 // redirect to the high level observer, it gets the same object
		m_highObsrvr.onInitReply(geoPolicyResult, currState, null);
		}
	/**
	 * The flag is set before the observer is called, so anything reading it during or after the
	 * callback sees the search as finished.
	 */
	@Override protected void notifyOnInternetSearchEndedBasic(WeFiSearchEndReason specificResult, WeFiBasicState currState)
		{
		m_gotInternetResult = true;    // mark we finished internet result
	    m_highObsrvr.onInternetSearchEnded(specificResult, currState);
		}
	@Override protected void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState currState)
		{
		m_highObsrvr.onWeFiAutoModeChanged(currState);
		}	
	/**
	 * This and the following "Err!" handlers belong to callbacks outside HighLevelCallbackFlags.
	 * Reaching them is only logged and never forwarded.
	 */
	@Override protected void notifyOnMeasurementRequest(WeFiExtendedState currState)
		{
		LOG.i ("Err! notifyOnMeasurementRequest was called in WeFiHighLevelClient");
		//TODO: call the applications observer here
		}
	@Override protected void notifyOnApListRefreshed(WeFiExtendedState currState)
		{
        LOG.i ("Err! notifyOnApListRefreshed was called in WeFiHighLevelClient");
		}
	@Override protected void notifyOnApListRefreshedNoChange()
		{
		LOG.i ("Err! notifyOnApListRefreshedNoChange was called in WeFiHighLevelClient");
		}
	@Override protected void notifyOnWeFiExtendedStateReceived(WeFiExtendedState currState)
		{
		LOG.i ("Err! notifyOnWeFiExtendedStateReceived was called in WeFiHighLevelClient");
		}
	@Override protected void notifyOnWeFiAutoModeChangedExtended(WeFiExtendedState currState)
		{
		LOG.i ("Err! notifyOnWeFiAutoModeChangedExtended was called in WeFiHighLevelClient");
		}
	@Override protected void notifyOnConnectRequestEnded(WeFiConnectEndReason specificResult, WeFiExtendedState currState)
		{
        LOG.i ("Err! notifyOnConnectRequestEnded was called in WeFiHighLevelClient");
		}
	@Override protected void notifyOnInitReplyExtended( WeANDSFResults geoPolicyResult, WeFiExtendedState currState, String initFailureDescription )
		{
		LOG.i ("Err! notifyOnInitReplyExtended was called in WeFiHighLevelClient");
		}
	@Override protected void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason specificResult, WeFiExtendedState currState)
		{
		LOG.i ("Err! notifyOnInternetSearchEndedExtended was called in WeFiHighLevelClient");
		}
	@Override protected void notifyOnPasswordSet(WeFiAPInfo credAP, WeFiPasswordSetResult specificResult)
		{
		LOG.i ("Err! notifyOnPasswordSet was called in WeFiHighLevelClient");
		}
	/**
	 * Settings pushed by the service are not stored by this client type. This setter and the ones
	 * below drop their values.
	 */
	@Override protected void setStayConnectedStatus(boolean isConnected) 
		{
		}
	@Override
	protected void notifyOnServerStateChanged(WeFiExtendedState newState)
		{
		}
	@Override
	protected void setAdId(String adId) {		
	}
	@Override
	protected void setDcLevel(int dcLevel) {		
	}
	@Override protected void setIsCollectEncrypted(boolean enabled) {
		
	}
	
	@Override protected void notifyOnWeFiBasicStateReceived(WeFiBasicState basicState) {	
		m_highObsrvr.onWeFiBasicStateReceived(basicState);
	}
	@Override protected void notifyOnExtendedStateChanged(WeFiExtendedState currState, WeFiSdkStateChangedEvents specificResult) {
		//not relevant in this type of client
	}
	/**
	 * Errors for every request type are forwarded, including requests this client cannot issue.
	 */
	@Override protected void notifyOnRequestError(WeFiRequests requestType, WeANDSFResults result) {
		m_highObsrvr.onRequestError(requestType, result);
	}
	@Override protected void OnSpeedTestDone(SpeedTestData speedTestData) {
		
	}
	@Override protected void OnSpeedTestDownloadDone(SpeedTestData speedTestData) {
		
	}
	@Override protected void OnSpeedTestPingDone(SpeedTestData speedTestData) {
		
	}
	@Override	protected void OnSpeedTestUploadDone(SpeedTestData speedTestData) {
		
	}
	
	@Override protected void notifyOnServiceDisconnected() {	
		m_highObsrvr.onServiceDisconnected();
	}
	
	@Override protected void notifyOnWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion servVersion) {
		m_highObsrvr.onWeFiSdkServiceVersionReceived(servVersion);
	}

	@Override protected void notifyOnWiFiStateChanged(WeFiBasicState currState) {
		m_highObsrvr.onWiFiStateChanged(currState);
	}
	
	// unsupported operation
	@Override
	protected void notifyOnGetOperationModeResponse( WeANDSFOperationModeResponse mpWeANDSFOperationModeResponse) {
		
	}
	
	// unsupported operation
	@Override	protected void notifyOnGetSessionsResponse(String sessions) {
		
	}
	// unsupported operation
	@Override	protected void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult mpWeANDSFDownloadCacheResponse) {
		
	}	

	@Override
	protected void notifyOnUxtFileUploaded(String status) {
		// Not relevant in this type of client
		
	}

	@Override
	protected void notifyOnUnregister() { 		
	}

	@Override
	protected void notifyOnCommCacheFileDownloaded(String commCacheStatePath,String uxtFilePath, String body) {
		//not relevant in this type of client		
	}

	@Override
	protected void notifyOnCommCacheStateChanged(CommCacheState newState) {
		//not relevant in this type of client	
	}

	@Override
	protected void notifyOnSettingsChanged(WeFiExtendedState newState,SettingsProperties specificResult, WeFiSettingsData newSettingsData) {
		//not relevant in this type of client	
	}
	
	@Override
	protected void notifyOnGetFileListResponse(List<String> fileList) {
		
	}
	@Override
	   protected void notifyOnPrefListUpdate(List<WeFiSpotPreference> prfList) {
	
	}
	@Override
	protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> rlmList) {
	
	}
	/**
	* Update information about a number of results from a count request
	* the guid of this request is provided to this function
	* total : the total number of results found in the count operation 
	*/ 
	@Override protected void notifyOnUpdateDataCountResponse(String guid, long total) {

	}
	@Override
	protected void notifyOnOnSpeedTestDone(SpeedTestData speedTestData) {
	
	}
	@Override
	protected void notifyOnOnSpeedTestDownloadDone(SpeedTestData speedTestData) {

	}
	@Override
	protected void notifyOnOnSpeedTestPingDone(SpeedTestData speedTestData) {
		
	}
	@Override
	protected void notifyOnOnSpeedTestUploadDone(SpeedTestData speedTestData) {
		
	}
	@Override
	protected void notifyBehaviourRequestSent(String guid) {
		
	}
	@Override
	protected void notifyOnApAffinityChanged(String ssid, String bssid, WeFiApAffinity result) {
		
	}
	@Override
	protected void notifyOnWeANDSFCountResponse(int numOfResults,boolean isAll) {
		
	}
	@Override
	protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> searchResult,boolean isAll) {
		
	}
	@Override
	protected void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networkResult) {
		//not relevant in this type of client
	}
	@Override
	protected void notifyOnGetWeFiTechStateResponse(String techStr) {
		
	}
	@Override 
	protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration wifiListData) {
		//not relevant in this type of client
	}
	@Override
	void updateRequestStatus(WeFiRequests reqType, WeANDSFResults status) {
		
	}
	}
