/*
 * Exposes a client that sends Wi-Fi and connection requests to a remote service and forwards that
 * service's callbacks to one IWeFiLowLevelObserver. The caller first calls init with a key and an
 * observer; later request methods each pass a reusable callable to executeRemoteRequest in
 * WeFiBaseClient. Replies come back through the notify overrides, which either forward to the
 * stored observer, only log, or do nothing. Each request kind keeps a single callable instance in
 * a field: it is created on first use and reset with the new arguments on later calls.
 */
package com.bratenor.sdk.client;

import android.content.Context;

import com.bratenor.base.BaseLogger;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFSetting;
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

public class WeFiLowLevelClient extends WeFiBaseClient {
	
	private static final LogChannel LOG = BaseLogger.getLogger();
	
	/**
	 * Bit mask of the callback kinds this client asks for at init, computed once when the class
	 * loads. It holds only the extended variants of init reply, internet search end, auto-mode
	 * change and state received, and none of the basic ones.
	 */
	static Long LowLevelCallbackFlags = initFlags();
    
    static Long initFlags()
    {
    	// ORs the 13 enum bit values into one mask; the long result is boxed into a Long.
    	return 
	    	WeFiCallbackBitFlags.onApListRefreshed.getValue() | 
	    	WeFiCallbackBitFlags.onApListRefreshedNoChange.getValue() |
	    	WeFiCallbackBitFlags.onConnectRequestEnded.getValue() |
	    	WeFiCallbackBitFlags.onInitReplyExtended.getValue() |
	    	WeFiCallbackBitFlags.onWiFiStateChanged.getValue() |
		    WeFiCallbackBitFlags.onInternetSearchEndedExtended.getValue() |
		    WeFiCallbackBitFlags.onPasswordSet.getValue() |
		    WeFiCallbackBitFlags.onWeFiAutoModeChangedExtended.getValue() |
		    WeFiCallbackBitFlags.onWeFiExtendedStateReceived.getValue() |
		    WeFiCallbackBitFlags.onServiceDisconnected.getValue() |
		    WeFiCallbackBitFlags.onWeFiSdkServiceVersionReceived.getValue() |
		    WeFiCallbackBitFlags.onGetWeANDSFSetting.getValue() |
		    WeFiCallbackBitFlags.onApAffinityChanged.getValue();
    }

    /**
     * Target of every forwarding notify method, none of which checks it for null. It is assigned
     * in init before super.init runs, so it is already set when the first callback arrives.
     */
    IWeFiLowLevelObserver m_lowObsrvr;
    
    /**
     * One cached callable per request kind. Each is null until its request method first runs and
     * is then reused through reset, so a new call overwrites the arguments of the previous one.
     */
    private InitCallable m_initClbl = null;
	private TurnWiFiOnCallable m_wifiOnClbl = null;
	private TurnWiFiOffCallable m_wifiOffClbl = null;
	private UnregisterCallable m_unregClbl = null;
	private TurnAutoModeOnCallable m_autoOnClbl = null;
	private TurnAutoModeOffCallable m_autoOffClbl = null;
	private ConnectWithPasswordCallable m_cnctPswdClbl = null;
	private ConnectCallable m_cnctClbl = null;
	private ScanRefreshCallable m_scnRfrshClbl = null;
	private WeFiSdkServiceVersionCallable m_sdkSrvVerClbl = null;
	private ExtendedStateCallable m_extStateClbl = null;
	private MeasurementRequestCallable m_msmntReqClbl = null;
	private ForceServerTalkRequestCallable m_forceServerTalkReqClbl = null;
	private QuitWeFiRequestCallable m_quitWeFiReqClbl = null;
	private SetStayConnectedStatusCallable m_setStayConnectedCallable = null;
	    
    /**
     * Package-private, so instances are created inside this package. The setting changer is bound
     * to this client here, so settingChanger returns the same object for the client's whole life.
     */
    WeFiLowLevelClient()
    {
        m_clientSettingChanger = new ClientSettingChanger(this);
    }

	public IWefiSettingChanger settingChanger() {
		return m_clientSettingChanger;
	}
	
	/**
	 * Public entry point; it always passes false for the force-accept flag of the private
	 * overload.
	 */
	public void init(Context appContext, String wefiKey, IWeFiLowLevelObserver lowObsrvr) throws NullPointerException, WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException
    {	
	    init(appContext, wefiKey, lowObsrvr, false);
    }
    
    private void init(Context appContext, String wefiKey, IWeFiLowLevelObserver lowObsrvr, boolean isForceAcceptEula) throws NullPointerException, WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException
    {	
   		// Only the key and the observer are checked here. Both checks run before any field
   		// changes, so a rejected call leaves the previous observer and callable in place.
   		if (wefiKey == null)
			throw new NullPointerException("given null key");
		
		if (lowObsrvr == null)
			throw new NullPointerException("given null observer");
        
        LOG.i("Doing init with flags=" + LowLevelCallbackFlags );
		m_lowObsrvr = lowObsrvr;
		
		// Reuses the init callable on a repeated init and resets it with the same flag mask,
		// rather than allocating a new one.
		if(m_initClbl == null)
			m_initClbl = new InitCallable(this,LowLevelCallbackFlags);
        else
        	m_initClbl.reset(this,LowLevelCallbackFlags);
		
    	// The base class receives both the callable and the observer; the checked exceptions
    	// declared on init come from this call.
    	super.init(appContext, wefiKey, m_initClbl, m_lowObsrvr, isForceAcceptEula);
    }
    
    	
	/**
	 * Same create-or-reset pattern as the other request methods. Any WeFiNotInitializedException
	 * or WeFiInvalidClientException from executeRemoteRequest reaches the caller, since nothing
	 * here catches it.
	 */
	public void turnWiFiOn() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_wifiOnClbl == null)
			m_wifiOnClbl = new TurnWiFiOnCallable(this);
		else
        	m_wifiOnClbl.reset(this);
		
		executeRemoteRequest(m_wifiOnClbl);
	}
    
    
	public void turnWiFiOff() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_wifiOffClbl == null)
			m_wifiOffClbl = new TurnWiFiOffCallable(this);
		else
        	m_wifiOffClbl.reset(this);
		
		executeRemoteRequest(m_wifiOffClbl);
	}
    
    
    /**
     * Its reply arrives through notifyOnUnregister, which forwards to the observer's onUnregister.
     */
    public void Unregister() throws WeFiNotInitializedException, WeFiInvalidClientException
	{	
    	if(m_unregClbl == null)
			m_unregClbl = new UnregisterCallable(this);
    	else
    		m_unregClbl.reset(this);
    	
		executeRemoteRequest(m_unregClbl);
	}
	
public void ForceServerTalk() throws WeFiNotInitializedException, WeFiInvalidClientException
{	
	if(this.m_forceServerTalkReqClbl == null)
		this.m_forceServerTalkReqClbl = new ForceServerTalkRequestCallable(this);
	else
		this.m_forceServerTalkReqClbl.reset(this);
	
	executeRemoteRequest(this.m_forceServerTalkReqClbl);
	}
    
    /**
     * @throws WeFiNotInitializedException
     * @throws WeFiInvalidClientException
     */
	public void QuitWeFi() throws WeFiNotInitializedException, WeFiInvalidClientException
	{	
		// Same create-or-reset choice as the other requests, written with explicit braces and
		// this-qualified fields.
		if (m_quitWeFiReqClbl == null)
		{
			this.m_quitWeFiReqClbl = new QuitWeFiRequestCallable(this);
		}
		else
		{
			m_quitWeFiReqClbl.reset(this);
		}
		
		executeRemoteRequest(this.m_quitWeFiReqClbl);
	}
    
    
	/**
	 * Sends no remote request. It returns the inherited m_settings only after validateInit does
	 * not throw.
	 */
	public WeANDSFSetting getWeANDSFSetting() throws WeFiNotInitializedException, WeFiInvalidClientException
	{	
		validateInit();
		
		return m_settings;
	}
    
    
    public void turnAutoModeOn() throws WeFiNotInitializedException, WeFiInvalidClientException
	{	
    	if(m_autoOnClbl == null)
			m_autoOnClbl = new TurnAutoModeOnCallable(this);
    	else
    		m_autoOnClbl.reset(this);
    	
		executeRemoteRequest(m_autoOnClbl);
	}
	
    
    public void turnAutoModeOff() throws WeFiNotInitializedException, WeFiInvalidClientException
	{	
		if(m_autoOffClbl == null)
			m_autoOffClbl = new TurnAutoModeOffCallable(this);
		else
    		m_autoOffClbl.reset(this);
    	
		executeRemoteRequest(m_autoOffClbl);
	}
	
	
	/**
	 * apInfo is checked first, so a call with both arguments missing reports the null apInfo.
	 */
	public void connectWithPassword(WeFiAPInfo apInfo, String pswd) throws WeFiNotInitializedException, WeFiInvalidClientException, NullPointerException
	{	
		if (apInfo == null)
			throw new NullPointerException("given null apInfo");		
		// An empty password is rejected with the same NullPointerException as a null one. For
		// example, an empty string fails the equals check, so no request is sent.
		if ((pswd == null) || (pswd.equals("")))
			throw new NullPointerException("given null pswd");
		
		if(m_cnctPswdClbl == null)
			m_cnctPswdClbl = new ConnectWithPasswordCallable(this,apInfo,pswd);
		else
			m_cnctPswdClbl.reset(this,apInfo,pswd);
		
		executeRemoteRequest(m_cnctPswdClbl);
	}
	
	
	public void connect(WeFiAPInfo apInfo) throws WeFiNotInitializedException, WeFiInvalidClientException, NullPointerException
	{	
		if (apInfo == null)
			throw new NullPointerException("given null apInfo");
		
		if(m_cnctClbl == null)
			m_cnctClbl = new ConnectCallable(this,apInfo);
		else
			m_cnctClbl.reset(this,apInfo);
		
		executeRemoteRequest(m_cnctClbl);
	}
	
	
	public void scanRefresh() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_scnRfrshClbl == null)
			m_scnRfrshClbl = new ScanRefreshCallable(this);
		else
			m_scnRfrshClbl.reset(this);
		
		executeRemoteRequest(m_scnRfrshClbl);
	}
	

	public void getWeFiSdkServiceVersion() throws WeFiNotInitializedException, WeFiInvalidClientException
	{	
		if(m_sdkSrvVerClbl == null)
			m_sdkSrvVerClbl = new WeFiSdkServiceVersionCallable(this);
		else
			m_sdkSrvVerClbl.reset(this);
		
		executeRemoteRequest(m_sdkSrvVerClbl);
	}
	
	
	/**
	 * Returns the inherited client version constant without an init check, so it works before
	 * init.
	 */
	public WeFiSdkClientVersion getInternalJarSdkVersion()
	{
		return CLIENT_VER;
	}
	
	
	public void getWeFiExtendedState() throws WeFiNotInitializedException, WeFiInvalidClientException
	{	
		if(m_extStateClbl == null)
			m_extStateClbl = new ExtendedStateCallable(this);
		else
			m_extStateClbl.reset(this);
		
		executeRemoteRequest(m_extStateClbl);
	}
	
	
	public void getMeasurementRequest() throws WeFiNotInitializedException, WeFiInvalidClientException
	{	
		if(m_msmntReqClbl == null)
			m_msmntReqClbl = new MeasurementRequestCallable(this);
		else
			m_msmntReqClbl.reset(this);
		
		executeRemoteRequest(m_msmntReqClbl);
	}
	
	// calback notification
	@Override
	protected void notifyOnApListRefreshed(WeFiExtendedState currState) {
		// Each forwarding override passes its arguments unchanged to the matching observer method.
		m_lowObsrvr.onApListRefreshed(currState);
	}
	
	@Override
	protected void notifyOnApListRefreshedNoChange() {
		m_lowObsrvr.onApListRefreshedNoChange();
	}
	
	@Override
	protected void notifyOnConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState connectedState) {
		m_lowObsrvr.onConnectRequestEnded(reason, connectedState);
	}

	@Override
	protected void notifyOnInitReplyBasic(WeANDSFResults initResult, WeFiBasicState state) {
		// Basic-variant callbacks are not in LowLevelCallbackFlags. When one is still called, it
		// is only logged and the observer is not told.
		LOG.i("Err! notifyOnInitReplyBasic was called in WeFiLowLevelClient!");
	}
	

	@Override
	protected void notifyOnInternetSearchEndedBasic(WeFiSearchEndReason endReason, WeFiBasicState state) {
		LOG.i("Err! notifyOnInternetSearchEndedBasic was called in WeFiLowLevelClient!");
	}
	

	@Override
	protected void notifyOnPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult setResult) {
		m_lowObsrvr.onPasswordSet(apInfo, setResult);
	}

	@Override
	protected void notifyOnRequestStatusChanged(WeFiRequests request, WeANDSFResults status) {
		// Status changes are only logged here. Errors reach the observer separately through
		// notifyOnRequestError.
		LOG.i( "RequestStatusChanged: " + request.name() + " " + status.name());
	}

	@Override
	protected void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState state) {
		LOG.i("Err! notifyOnWeFiAutoModeChangedBasic was called in WeFiLowLevelClient!");
	}

	@Override
	protected void notifyOnWeFiBasicStateReceived(WeFiBasicState currState) {
		LOG.i("Err! notifyOnWeFiBasicStateReceived was called in WeFiLowLevelClient!");
	}
	
	@Override
	protected void notifyOnApAffinityChanged(String ssid, String bssid, WeFiApAffinity affinity )
	{
		m_lowObsrvr.OnApAffinityChanged(ssid, bssid, affinity);
	}

	/**
	 * The tech-state response is ignored.
	 */
	@Override
	protected void notifyOnGetWeFiTechStateResponse(final String techState) {
		//empty  
	}

	@Override
	protected void notifyOnInitReplyExtended(WeANDSFResults initResult, WeFiExtendedState currState, String errDesc) {
		m_lowObsrvr.onInitReply(initResult, currState, errDesc);
	}


	@Override
	protected void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason endReason, WeFiExtendedState currState) {
		m_lowObsrvr.onInternetSearchEnded(endReason, currState);
	}
	

	@Override
	protected void notifyOnWeFiAutoModeChangedExtended(WeFiExtendedState newState) {
		m_lowObsrvr.onWeFiAutoModeChanged(newState);
	}
	

	@Override
	protected void notifyOnWeFiExtendedStateReceived(WeFiExtendedState currState) {
		m_lowObsrvr.onWeFiExtendedStateReceived(currState);
	}
	
	
	@Override
	protected void notifyOnServerStateChanged(WeFiExtendedState newState) {
	}

	
	@Override
	protected void notifyOnWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version) {
		m_lowObsrvr.onWeFiSdkServiceVersionReceived(version);
	}
	
	
	@Override
	protected void notifyOnServiceDisconnected() {
		// Logs before forwarding, so the disconnect is recorded even if the observer throws.
		LOG.d("WeFiLowLevelClient:notifyOnServiceDisconnected");
		m_lowObsrvr.onServiceDisconnected();
	}
	

	@Override
	protected void notifyOnWiFiStateChanged(WeFiBasicState currState) {
		m_lowObsrvr.onWiFiStateChanged(currState);
	}
	

	@Override
	protected void notifyOnRequestError(WeFiRequests request, WeANDSFResults error) {
		m_lowObsrvr.onRequestError(request, error);
	}
	
	
	@Override
	protected void notifyOnMeasurementRequest(WeFiExtendedState currState) {
		m_lowObsrvr.onMeasurementRequest(currState);
	}

	@Override
	protected void notifyOnUnregister() {
		m_lowObsrvr.onUnregister();
	}


	@Override
	protected void notifyOnSettingsChanged(WeFiExtendedState currState,
			SettingsProperties prop, WeFiSettingsData settings) {
		
		m_lowObsrvr.OnSettingsChanged(currState, prop, settings);
	}
	
	
	/**
	 * Extended-state change events are dropped; the observer receives state only through the
	 * specific forwarding callbacks above.
	 */
	@Override
	protected void notifyOnExtendedStateChanged(WeFiExtendedState currState,
			WeFiSdkStateChangedEvents eventType) {

	}

	/**
	 * The speed-test hooks in this block and the notifyOnOnSpeedTest variants below take no action
	 * in this client.
	 */
	@Override
	protected void OnSpeedTestDone(SpeedTestData speedTestData) {
	}

	@Override
	protected void OnSpeedTestPingDone(SpeedTestData speedTestData) {
		
	}

	@Override
	protected void OnSpeedTestUploadDone(SpeedTestData speedTestData) {

	}

	@Override
	protected void OnSpeedTestDownloadDone(SpeedTestData speedTestData) {

	}
	
	@Override
	protected void notifyOnOnSpeedTestDone(SpeedTestData speedTestDat) {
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

	/**
	 * The data-collection level, ad id and encryption setters are no-ops here, so the values
	 * passed in are discarded.
	 */
	@Override
	protected void setDcLevel(int dcLevel) {
	}

	@Override
	protected void setAdId(String adId) {
	}

	@Override
	protected void setIsCollectEncrypted(boolean isCollectEncrypted) {
	}

	@Override
	public void setStayConnectedStatus(boolean stayConnected)
	{
		// Unlike the other request methods, this one catches every exception, including the init
		// and invalid-client ones, and only logs it. A call made before init therefore fails
		// silently instead of throwing.
		try
		{
			if(m_setStayConnectedCallable == null)
				m_setStayConnectedCallable = new SetStayConnectedStatusCallable(this,stayConnected);
			else
				m_setStayConnectedCallable.reset(this,stayConnected);
			
			executeRemoteRequest(m_setStayConnectedCallable);
		}
		catch(Exception e)
		{
			LOG.e("setStayConnectedStatus(), Exception: ", e);
		}
	}

	/**
	 * The operation-mode, search, profile, file, cache, preference, realm and behaviour responses
	 * in this block are ignored by this client.
	 */
	@Override
	protected void notifyOnUxtFileUploaded(String fileName) {
	}
	
	@Override
	protected void notifyOnGetOperationModeResponse(WeANDSFOperationModeResponse operationMode) {
	}
	
	@Override
	protected void notifyOnWeANDSFCountResponse(int count,boolean bConnect) {
	}
	
	@Override
	protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> networkList, boolean bConnect) {
	}
	
	@Override
	protected void notifyOnGetSessionsResponse(String sessions) {
	}
	
	@Override
	protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration profileList) {
	}
	
	@Override
	protected void notifyOnGetFileListResponse(List<String> fileList) {
	}
	
	@Override
	protected void notifyOnUpdateDataCountResponse(String dataType, long dataSize) {
	}
	
	@Override
	protected void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult result) {
	}
	
	@Override
	protected void notifyOnPrefListUpdate(List<WeFiSpotPreference> prefList) {
	}

	@Override
	protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
	}
	
	@Override
	protected void notifyOnCommCacheStateChanged(CommCacheState state) {
	}
	
	@Override
	protected void notifyOnCommCacheFileDownloaded(String filename, String mobFilename, String result) {
	}

	@Override
	protected void notifyBehaviourRequestSent(String requestStr) {
	}

	/**
	 * No-op here. Callables that report their status through updateRequestStatus, such as the
	 * service-version callable, therefore have no effect on this client's state.
	 */
	@Override
	void updateRequestStatus(WeFiRequests request, WeANDSFResults status) {
	}

	@Override
	protected void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networkList) {
	}
}
