/*
 * Adds test and maintenance requests on top of the low-level client, and forwards extra engine
 * callbacks to the observer. Each request method packs its arguments into a callable and hands it
 * to executeRemoteRequest. Most methods keep one callable per request kind in a field: they create
 * it on first use and reset it with the new arguments on later calls. sendInternalCmds, addBeacon,
 * SendStatisticsEvent and searchNetworksInVicinity build a fresh callable each time instead. The
 * static initializer replaces the shared LowLevelCallbackFlags mask with a wider one, and each
 * notifyOn override passes its data to m_lowObsrvr, which many paths cast to
 * IWeFiTestLevelObserver.
 */
package com.bratenor.sdk.client;

import android.content.Context;
import android.util.Log;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFUgmCategory;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;

/**************************************************************************************************************
 * This class is a test level client derived from WeFiLowLevelClient.
 *
 **************************************************************************************************************/
public class WeFiTestLevelClient  extends WeFiLowLevelClient implements WeFiFindWifiClient
{
	/**
	 * Cached request callables, one per request kind. Each field stays null until its method first
	 * runs, and from then on the same object is reused through reset, so it always holds the
	 * arguments of the most recent call.
	 */
	private RemoveProfilesCallable m_removeProfilesClbl = null;
	private ForgetApCallable m_forgetApClbl = null;
	private KillWeFiProcessCallable m_KillWeFiProcessClbl = null;
	private FilterWeFiScanListCallable m_filterWeFiScanListClbl = null;
	private ResetCacheCallable m_resetCacheClbl = null;
	private SaveCredentialsCallable m_saveCredentialsClbl = null;
	private SetAcceptTermsAutoLoginCallable m_setAcceptTermsAutoLoginClbl = null;
	private SendLogFileCallable m_sendLogFileClbl = null;
	private UgmVenueWebUpdateCallable m_ugmWebUpdate = null;
	private OpenFileCallable m_openFileClbl = null;
	private SendAllErrorsCallable m_sendAllErrorsClbl = null;
	private SetMockCellLocationCallable m_setMockCellLocClbl = null;
	private SetUserPreferenceCallable m_setUserPreferenceClbl = null;
	private NotifySpocClickedCallable m_notifySpocClickedClbl = null;

	/**
	 * Builds the callback mask by OR-ing the parent's initFlags result with ten more
	 * WeFiCallbackBitFlags values. Because it is a bitwise OR, any bit the parent already set
	 * stays set, and listing a flag twice would change nothing.
	 */
	protected static Long initFlags()
	{
		Long flags = WeFiLowLevelClient.initFlags()
			   | WeFiCallbackBitFlags.onFilterScanList.getValue()
	      	   | WeFiCallbackBitFlags.onServerStateChanged.getValue()
	      	   | WeFiCallbackBitFlags.onCommCacheStateChanged.getValue()
			   | WeFiCallbackBitFlags.onCommCacheFileDownloaded.getValue()
			   | WeFiCallbackBitFlags.onRealmListUpdate.getValue()
			   | WeFiCallbackBitFlags.onGetProfileListResponse.getValue()
			   | WeFiCallbackBitFlags.onExtendedStateChanged.getValue()
	      	   | WeFiCallbackBitFlags.onWeANDSFSearchResponse.getValue()
			   | WeFiCallbackBitFlags.onGetFileListResponse.getValue()
			   | WeFiCallbackBitFlags.onSpeedtestDone.getValue();
		return flags;
	}
    // static constructor is used for initializing which call-backs from low-level are delivered to this client
    static { LowLevelCallbackFlags = initFlags(); };

    /**********************************************************************************************************
     * setService name - for unit test
     **********************************************************************************************************/
    public void setServiceName(String serviceName)
    {
    	// Only stores the value into the inherited field. Nothing here re-reads it, so it takes
    	// effect wherever the parent next uses m_serviceName.
    	m_serviceName = serviceName;
    }
    /**********************************************************************************************************
     * setPackage name - for unit test
     **********************************************************************************************************/
    public void setPackageName(String pkgName)
    {
    	// m_pkgName is also the package name that runWefiWithoutEULA hands to
    	// SingleWeFiApp.startEngineService, so setting it here changes what that call starts.
    	m_pkgName = pkgName;
    }
	/**************************************************************************************
	 * Get the setting interface
	 **************************************************************************************/
	@Override
	public IWefiSettingChanger settingChanger()
	{
		// Returns the inherited m_clientSettingChanger field itself rather than building a new
		// changer, so callers work on the same object the parent holds.
		return m_clientSettingChanger;
	}
    /**********************************************************************************************************
     * remove user profiles 
     * @param removeType - which kind of profiles should be removed
     * @throws WeFiNotInitializedException 
     * @throws WeFiInvalidClientException 
     **********************************************************************************************************/
    public void removeProfiles(RemoveProfilesType removeType) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
    	// Lazy create-then-reset pattern used by most request methods below. The first call
    	// constructs the callable, and later calls reset that same instance with the current
    	// observer and removeType. One object per client therefore serves every removeProfiles
    	// request, and each call overwrites the previous arguments.
    	if (m_removeProfilesClbl == null)
    	{
    		// The cast requires m_lowObsrvr to implement IWeFiTestLevelObserver. Otherwise a
    		// ClassCastException is thrown here, before executeRemoteRequest is reached.
    		m_removeProfilesClbl = new RemoveProfilesCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr,removeType);
    	}
    	else // reset for re-use
    	{
    		m_removeProfilesClbl.reset(this, (IWeFiTestLevelObserver)m_lowObsrvr , removeType);
    	}
    	this.executeRemoteRequest(m_removeProfilesClbl);
    }
    /**********************************************************************************************************
     * This is a test function which is used for killing the WeFi process in order to test the sdk client recovery
     * @throws WeFiNotInitializedException 
     * @throws WeFiInvalidClientException 
     **********************************************************************************************************/
    public void killWeFiProcess() throws WeFiNotInitializedException, WeFiInvalidClientException
    {
    	// m_lowObsrvr is read again on every call, so a reset callable picks up whatever observer
    	// the client holds at that moment.
    	if (m_KillWeFiProcessClbl == null)
    	{
    		m_KillWeFiProcessClbl = new KillWeFiProcessCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr);
    	}
    	else // reset for re-use
    	{
    		m_KillWeFiProcessClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr);
    	}
    	executeRemoteRequest(m_KillWeFiProcessClbl);
    }
    
    /**********************************************************************************************************
     * Reset WeFi cache
     * @param isQuitNeeded - kill the engine
     * @throws WeFiInvalidClientException 
     * @throws WeFiNotInitializedException 
     **********************************************************************************************************/
    public void resetCache(boolean isQuitNeeded) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
    	// isQuitNeeded travels inside the callable. A later call with a different value replaces
    	// it on reset before the request is executed again.
    	if (m_resetCacheClbl == null)
    	{
    		m_resetCacheClbl = new ResetCacheCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr,isQuitNeeded);
    	}
    	else // reset for re-use
    	{
    		m_resetCacheClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr,isQuitNeeded);
    	}
    	this.executeRemoteRequest(m_resetCacheClbl);
    }

    /**********************************************************************************************************
     * Save credentials in WeFi Engine
     * @param realmId - the realm for which the credentials are applied
     * @param userName - user name in the specific realm
     * @param password - user password in the specific realm
     * @param autoLogin - log-in after setting credentials
     * @throws WeFiInvalidClientException 
     * @throws WeFiNotInitializedException 
     **********************************************************************************************************/
    public void saveRealmCredentials(String realmId, String userName, String password, boolean autoLogin) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
    	// Unlike the observer-based requests, this callable gets only the client and the four
    	// values. realmId, userName, password and autoLogin are all replaced on each reset.
    	if (m_saveCredentialsClbl == null)
    	{
    		m_saveCredentialsClbl = new SaveCredentialsCallable(this, realmId, userName, password, autoLogin);
    	}
    	else
    	{
    		m_saveCredentialsClbl.reset(this, realmId, userName, password, autoLogin);
    	}
    	executeRemoteRequest(m_saveCredentialsClbl);
    }
    
    /**********************************************************************************************************
     * Set accept-terms auto login in WeFi Engine
     * @param realmId - the realm for which the setting is applied
     * @param autoLogin - log-in automatically after accepting terms
     * @throws WeFiInvalidClientException 
     * @throws WeFiNotInitializedException 
     **********************************************************************************************************/
    public void setAcceptTermsAutoLogin(String realmId, boolean autoLogin) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
    	// Same reuse pattern with no observer: only realmId and autoLogin are stored, and both are
    	// overwritten by each call.
    	if (m_setAcceptTermsAutoLoginClbl == null)
    	{
    		m_setAcceptTermsAutoLoginClbl = new SetAcceptTermsAutoLoginCallable(this, realmId, autoLogin);
    	}
    	else
    	{
    		m_setAcceptTermsAutoLoginClbl.reset(this, realmId, autoLogin);
    	}
    	executeRemoteRequest(m_setAcceptTermsAutoLoginClbl);
    }
    
    /**************************************************************************************************************
     * Send WeFiInternalCmds
     * This is a test function, filed to remote engine
     * @param cmd - A command for WeFi engine
     * @throws WeFiInvalidClientException
     * @throws WeFiNotInitializedException
     **************************************************************************************************************/
    public void sendInternalCmds(WeFiInternalCmds cmd) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
        // A new callable is built per call. internalCmdsCallable's reset is private, so an
        // instance cannot be reused from here, and each command gets its own object.
        executeRemoteRequest(new internalCmdsCallable(this,cmd));
    }
    /**************************************************************************************************************
     * Send WeFi Log file 
     * This is a test function sending the log file from the engine side to the user of the client
     * @throws WeFiInvalidClientException
     * @throws WeFiNotInitializedException
     **************************************************************************************************************/
    public void sendLogMail() throws WeFiNotInitializedException, WeFiInvalidClientException 
    {
    	// The log request carries no arguments, so reset only rebinds the cached callable to this
    	// client.
    	if (m_sendLogFileClbl == null)
    	{
    		m_sendLogFileClbl = new SendLogFileCallable(this);
    	}
    	else
    	{
    		m_sendLogFileClbl.reset(this);
    	}
        executeRemoteRequest(m_sendLogFileClbl); 
    }
	/**************************************************************************************************************
	 *  start the WeFi engine service in background mode without going through the EULA
	 * @param appContext
	 * @param packageName
	 **************************************************************************************************************/
    public void runWefiWithoutEULA(Context appContext, String packageName)
    {
    	// The prefs defaults receive the application context before the engine service starts.
    	// startEngineService is called with true for background mode and with m_pkgName. No
    	// callable or executeRemoteRequest is involved, and no checked exception is declared.
    	WeFiPrefsDefaults.setContext(appContext);
        SingleWeFiApp.startEngineService(true, appContext, m_pkgName);// background mode
    } 
    
    /**************************************************************************************************************
     *  filter scan result
     * @param aps
     * @throws WeFiNotInitializedException
     * @throws WeFiInvalidClientException
     **************************************************************************************************************/
    public void filterScanList(List<WeFiAPInfo> aps) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
    	// The AP list is forwarded to the callable as given. An empty list goes through the same
    	// create-or-reset path as a full one.
    	if (m_filterWeFiScanListClbl == null)
    	{
    		m_filterWeFiScanListClbl = new FilterWeFiScanListCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr,aps);
    	}
    	else // reset for re-use
    	{
    		m_filterWeFiScanListClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr,aps);
    	}
    	executeRemoteRequest(m_filterWeFiScanListClbl);
    }
    /**************************************************************************************************************
     *  add beacon
     * @param content
     * @param filename
     * @throws WeFiNotInitializedException
     * @throws WeFiInvalidClientException
     **************************************************************************************************************/
    public void addBeacon(String content, String filename) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
        // A fresh callable per beacon, so two quick calls never share an object. content and
        // filename go straight into it.
        executeRemoteRequest(new AddBeaconCallable(this,content,filename));
    }
    /**************************************************************************************************************
     *  forget AP
     * @param apInfo
     * @throws WeFiNotInitializedException
     * @throws WeFiInvalidClientException
     **************************************************************************************************************/
    public void forgetAp(WeFiAPInfo apInfo) throws WeFiNotInitializedException, WeFiInvalidClientException
	{	
    	// apInfo replaces any AP stored by a previous forgetAp call when the cached callable is
    	// reset.
    	if (m_forgetApClbl == null)
    	{
    		m_forgetApClbl = new ForgetApCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr,apInfo);
    	}
    	else
    	{
    		m_forgetApClbl.reset(this,(IWeFiTestLevelObserver)m_lowObsrvr, apInfo);
    	}
    	executeRemoteRequest(m_forgetApClbl);
	}
    /**************************************************************************************************************
     * notify engine that spoc button was clicked
     * @throws WeFiNotInitializedException
     * @throws WeFiInvalidClientException
     **************************************************************************************************************/
    public void notifySpocClicked(WeFiSpocButton spocButton) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
    	// The clicked spoc button is the only payload. It rides in the reused callable together
    	// with the current observer.
    	if (m_notifySpocClickedClbl == null)
    	{
    		m_notifySpocClickedClbl = new NotifySpocClickedCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr,spocButton);
    	}
    	else
    	{
    		m_notifySpocClickedClbl.reset(this,(IWeFiTestLevelObserver)m_lowObsrvr, spocButton);
    	}
    	executeRemoteRequest(m_notifySpocClickedClbl);
    } 
    
    /**************************************************************************************************************
     * A test function that overrides current cell location
     * @param cellLoc - cell location set by sdk
     * @throws WeFiNotInitializedException
     * @throws WeFiInvalidClientException
     **************************************************************************************************************/
    public void setMockCellLocation(WeFiLocation cellLoc) throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
    	// A second call replaces the stored mock location on the shared callable before the
    	// request is executed again.
    	if (m_setMockCellLocClbl == null)
    	{
    		m_setMockCellLocClbl = new SetMockCellLocationCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr,cellLoc);
    	}
    	else
    	{
            m_setMockCellLocClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr,cellLoc);
    	}
    	executeRemoteRequest(m_setMockCellLocClbl);
    }
 
    /** Opens a file for testing; does nothing without external storage write permission. */

    public void openFile(String fileName, boolean isCopyOnly) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
        // Without the permission the method returns silently. No callable is created, nothing is
        // sent and no exception reaches the caller.
        if (!PermissionType.WRITE_EXTERNAL_STORAGE.enabled())
        {
        	return;
        }

    	// Both fileName and isCopyOnly are overwritten on reset, so the request always reflects
    	// the latest call.
    	if (m_openFileClbl == null)
    	{
    		m_openFileClbl = new OpenFileCallable(this,(IWeFiTestLevelObserver)m_lowObsrvr,fileName,isCopyOnly);
    	}
    	else
    	{
            m_openFileClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr,fileName,isCopyOnly);    		
    	}
    	executeRemoteRequest(m_openFileClbl);
    }

    
	/**
	 * Sends an argument-free request through a reused SendAllErrorsCallable, which receives only
	 * the client and the cast observer.
	 */
	public void sendAllErrors() throws WeFiNotInitializedException,
			WeFiInvalidClientException 
	{
    	if (m_sendAllErrorsClbl == null)
    	{
    		m_sendAllErrorsClbl = new SendAllErrorsCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr);
    	}
    	else
    	{
            m_sendAllErrorsClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr);    		
    	}
    	executeRemoteRequest(m_sendAllErrorsClbl);
	}
	
	 // ugm web update
	public void ugmVenueWebUpdate(WeANDSFWifiInfoRequest apInfo,WeFiApAffinity affinity, WeANDSFUgmCategory ugmCategory, UgmDialogType type) throws WeFiNotInitializedException, WeFiInvalidClientException 
	{
    	// UgmVenueWebUpdateCallable takes no observer. apInfo, affinity, ugmCategory and type are
    	// all replaced on each reset.
    	if (m_ugmWebUpdate == null)
    	{
    		m_ugmWebUpdate = new UgmVenueWebUpdateCallable(this,apInfo,affinity, ugmCategory, type);
    	}
    	else
    	{
            m_ugmWebUpdate.reset(this,apInfo,affinity, ugmCategory, type);    		
    	}    	
    	executeRemoteRequest(m_ugmWebUpdate);			
	}
	
	// send a statistics event to the engine
    public void SendStatisticsEvent(WeFiStatEventsITF statEvent) throws WeFiNotInitializedException, WeFiInvalidClientException 
    {
    	// A new callable per statistics event, so events sent in a row each get their own object
    	// rather than one reset instance.
    	executeRemoteRequest(new SendStatisticsEventCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr,statEvent));
    }
    
    @Override
    public void searchNetworksInVicinity(WeANDSFSearchFilter searchRequest) throws WeFiNotInitializedException, WeFiInvalidClientException
    {
    	// The third argument is fixed at false for this entry point, and searchRequest is passed
    	// through unchanged.
    	executeRemoteRequest(new SearchNetworksInVicinityCallable(this,searchRequest, false));
    }
    
	// set a user spot preference
    public void setUserPreference(WeFiSpotPreference userPref) throws WeFiNotInitializedException, WeFiInvalidClientException 
    {
    	// userPref replaces any preference stored by an earlier call before the cached callable is
    	// executed.
    	if (m_setUserPreferenceClbl == null)
    	{
    		m_setUserPreferenceClbl = new SetUserPreferenceCallable(this,userPref);
    	}
    	else
    	{
            m_setUserPreferenceClbl.reset(this,userPref);    		
    	}    	
    	executeRemoteRequest(m_setUserPreferenceClbl);			

    }
    
//=========================================================================================================================    
//          call backs 
//=========================================================================================================================
	// notify about state machine (server state) changing
	@Override
    protected void notifyOnServerStateChanged(WeFiExtendedState newState)
    {
		// m_lowObsrvr is dereferenced directly here and in most callbacks below, so an observer
		// must be set before any callback arrives.
		m_lowObsrvr.OnServerStateChanged(newState);
    }
	
	/**
	 * Passes the cache state to the observer unchanged.
	 */
	@Override
    protected void notifyOnCommCacheStateChanged(CommCacheState state)
    {
		m_lowObsrvr.OnCommCacheStateChanged(state);
    }
	
	/**
	 * All three strings go to the observer as received, in the same order.
	 */
	@Override
	protected void notifyOnCommCacheFileDownloaded(String fileName,String fullPath, String httpResult)
	{
		m_lowObsrvr.OnCommCacheFileDownloaded(fileName, fullPath, httpResult);
	}       
	
	/**
	 * The behaviour request is forwarded as a JSON string, without parsing.
	 */
	@Override
	protected void notifyBehaviourRequestSent(String behaviourReqJsonStr)
	{
		m_lowObsrvr.OnBehaviourRequestSent(behaviourReqJsonStr);
	}

	/**
	 * The realm list is handed over as is, whether empty or not.
	 */
	@Override
	protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList)
	{
		m_lowObsrvr.OnRealmListUpdate(realmList);
	}
	
	/**
	 * The preference list is forwarded unchanged.
	 */
	@Override
	protected void notifyOnPrefListUpdate(List<WeFiSpotPreference> prefList)
	{
		m_lowObsrvr.OnPrefListUpdate(prefList);
	}
	
	/**
	 * Both the current state and the event type that caused the change go to the observer.
	 */
	@Override
	protected void notifyOnExtendedStateChanged(WeFiExtendedState currState, WeFiSdkStateChangedEvents eventType)
	{
		m_lowObsrvr.OnExtendedStateChanged(currState,eventType);
	}
    @Override
    protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> searchResponseList, boolean isUpdated)
    {
    	// Only this callback checks the observer type before casting. A plain low-level observer
    	// simply never receives search responses instead of failing on the cast.
    	if (m_lowObsrvr instanceof IWeFiTestLevelObserver)
    	{
        	((IWeFiTestLevelObserver)m_lowObsrvr).onSearchResponse(searchResponseList, isUpdated);    		
    	}
    }
    
    /**
     * The tech state arrives as a string and is forwarded unchanged.
     */
    @Override
    protected void notifyOnGetWeFiTechStateResponse(String weFiTechState)
    {
    	m_lowObsrvr.onGetWeFiTechState(weFiTechState);
    }
    
    /**
     * Sessions are forwarded as one string.
     */
    @Override
    protected void notifyOnGetSessionsResponse(String sessions)
    {
    	m_lowObsrvr.onGetSessions(sessions);
    }
    
	/**
	 * The file list is passed through as is, empty or not.
	 */
	@Override
	protected void notifyOnGetFileListResponse(List<String> fileList)
	{
    	m_lowObsrvr.onGetFileList(fileList);    		
	}

	/**
	 * The WeFiWifiConfiguration is handed straight to onGetprofileList.
	 */
	@Override
	protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration profileList)
	{
    	m_lowObsrvr.onGetprofileList(profileList);
	}
	/**********************************************************************************************************
     * Update existing low level callback flags with extra flags
	 * @param extraFlags
     **********************************************************************************************************/
    public void updateCallbackFlags(Long extraFlags)
    {
    	// add extra flags to existing ones
    	LowLevelCallbackFlags |= extraFlags;
    }

	/**
	 * Only the uploaded file's name is passed on.
	 */
	@Override
	protected void notifyOnUxtFileUploaded(String uxtFileName)
	{
    	m_lowObsrvr.onUxtFileUploaded(uxtFileName);
	}
	
	
	
	/**
	 * Logs the last received value under the tag "tester!!" before forwarding. speedTestData is
	 * dereferenced here, and the following cast requires an IWeFiTestLevelObserver.
	 */
	@Override
    protected void notifyOnOnSpeedTestDone(SpeedTestData speedTestData)
	{
		Log.d("tester!!", "speedTest:" + speedTestData.getLastRx());
    	((IWeFiTestLevelObserver)m_lowObsrvr).onSpeedTestResponse(speedTestData);
    }


/**
 * The download, upload and ping results each go to their own observer method, using the same cast
 * to IWeFiTestLevelObserver as the done callback.
 */
@Override
protected void notifyOnOnSpeedTestDownloadDone(SpeedTestData speedTestData) {
    ((IWeFiTestLevelObserver)m_lowObsrvr).onSpeedTestDownloadResponse(speedTestData);
}

@Override
protected void notifyOnOnSpeedTestUploadDone(SpeedTestData speedTestData) {
	((IWeFiTestLevelObserver)m_lowObsrvr).onSpeedTestUploadResponse(speedTestData);
}

@Override
protected void notifyOnOnSpeedTestPingDone(SpeedTestData speedTestData) {
	((IWeFiTestLevelObserver)m_lowObsrvr).onSpeedTestPingResponse(speedTestData);
}
}
