/*
 * Connects the Android engine to the cross-platform core. It builds the core's platform adapters,
 * starts the core through CoreFactory, and then passes OS events, user actions and SDK queries to
 * the managers that CoreFactory exposes, converting types through CrossConversion in both
 * directions. init must run first: it sets the engine context, logger factory, behavior manager
 * and session data that later calls rely on, and most methods reach the core only through
 * CoreFactory's static getters. stop destroys the core and clears the global factories. Most other
 * methods are thin forwards; the search, prioritization and exclude-list merging carry the real
 * logic.
 */
package com.bratenor.engine.logic.crossplatform;

import android.os.PowerManager;
import android.text.TextUtils;

import cache.WfCacheConfigItf;
import cache.findwifi.TLocationType;
import cache.findwifi.TOrderBy;
import cache.findwifi.WfFindWifiException;

import com.bratenor.behave.BehaveFactory;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.WfAuditConnObserverItf;
import com.bratenor.behave.notif.TAppStartType;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.WfWimaxMgrItf;
import com.bratenor.core.net.WfFloodgate;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.cross.factories.logger.LoggerFactory;
import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.WeFiMeasurementsLstnr;
import com.bratenor.engine.WifiSessionDataImpl;
import com.bratenor.engine.cell.AndroidCellImpl;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.CrossLogger;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.crossplatform.impl.DeviceAndOsProviderImpl;
import com.bratenor.engine.logic.crossplatform.impl.PackageSupplierImpl;
import com.bratenor.engine.logic.crossplatform.impl.ScannerImpl;
import com.bratenor.engine.logic.crossplatform.impl.ServerTalkerDataSupplierImpl;
import com.bratenor.engine.logic.crossplatform.impl.ServiceDetectorImpl;
import com.bratenor.engine.logic.crossplatform.impl.ServiceRequestProvider;
import com.bratenor.engine.logic.crossplatform.impl.WfApRealTimeInfoImpl;
import com.bratenor.engine.logic.crossplatform.impl.WfInstalledAppsProviderImpl;
import com.bratenor.engine.logic.crossplatform.impl.WfLocationPollImpl;
import com.bratenor.engine.logic.crossplatform.impl.WfLogFilesProviderImpl;
import com.bratenor.engine.logic.crossplatform.impl.WfNetworkTestObserver;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.callback.SearchNetworksResultsListener;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.engine.util.General;
import com.bratenor.ext.util.infra.WeFiUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.infra.ScreenUtils;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeANDSFCellInfo;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.sdk.common.WeFiProfileChange;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiVoipCallEvent;
import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.TStayConnectedEvent;
import com.bratenor.types.TVoipCallEvent;
import com.bratenor.types.WefiSessionDataItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfNetworkItf;
import com.bratenor.types.WfVersion;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TLanguage;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TSpocButton;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfPermissionsInfoItf;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.wrap.WfSpotPreferenceItf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import notif.WfNotifDisplayerItf;

import srvr.ServerTalkerObserverItf;

import uxt.WfUxtUploaderObserver;

public class CrossPlatformBridgeImpl implements CrossPlatformBridge
{

	/**
	 * Fixed value returned by getOs; the value is returned as is and is not derived from the
	 * running device.
	 */
	private static final int SERVER_ANDROID_OS_VERSION = 40000;

	// ============================================ defs
	protected static final long TIME_FROM_LAST_DEGRADED_TIME = 2000 * 60; // 2 min

	private final static LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.CrossPlatformBridge);

	// ============================================ vars

	private EngineContext m_engnCtx;
	/**
	 * Set in initCoreFactory; stays null until init runs, which is why setLoggingLevel checks it.
	 */
	private LoggerFactory m_loggerFactory;
	/**
	 * Behavior manager created in initCoreFactory, handed to CoreFactory.Create and also used
	 * directly for the start notification; stop sets it to null.
	 */
	private BehaviorMgrItf m_bMgr;
	/**
	 * Receives scan results in reportScan; set from outside through SetObserver and cleared by
	 * stop.
	 */
	private ScannerObserverItf m_scannerObsrvr;
	/**
	 * Session data object taken from WifiSessionDataImpl before CoreFactory.Create so the same
	 * instance is given to the core and returned by sessionDataItf.
	 */
	private WefiSessionDataItf m_sessionDataItf;
	/**
	 * Time in local milliseconds of the last SetDegradedService call; -1 means reset, as logged by
	 * setLastDegradedTime.
	 */
	private long m_lastDegradedTime = -1;

	// ============================================ methods

	@Override
	public void init(EngineContext engnCtx,
                     TInitMode initMode,
                     ApMgrObserverItf apMnObsrvr,
                     ServerTalkerObserverItf srvrTkrObsrvr,
                     WeFiMeasurementsLstnr measurementsLstnr,
                     TDeviceOperationMode opMode,
                     TPowerSupply powerSupply,
                     TScreenState screenState,
                     TWiFiCardState wifiCardState,
                     TCellCardState cellCardState,
                     TConnMode connectionMode,
                     WfCacheConfigItf cacheConfig,                  
                     WfNotifDisplayerItf notifDisplayer,
                     String crossFtpPath,
                     WfUxtUploaderObserver uxtUpObs,
                     WfAuditConnObserverItf auditConnObserver, 
                     long cellLimit,                     
                     WfFloodgate.TrafficWatcher.OnLimitMeetListener cellLimitListener,
                     WfFloodgate.TrafficWatcher.OnLimitMeetListener screenOffLimitListener,
                     PowerManager powerManager)
            throws Exception
	{
		// Must be assigned before initCoreFactory, because getWeFiStartNotif and the battery
		// arguments read m_engnCtx rather than the engnCtx parameter.
		m_engnCtx = engnCtx;

		// Init core factory
		initCoreFactory(initMode, apMnObsrvr, srvrTkrObsrvr, engnCtx, measurementsLstnr, 
		                opMode, powerSupply, screenState, wifiCardState, cellCardState, 
		                connectionMode, cacheConfig, notifDisplayer, crossFtpPath, uxtUpObs,auditConnObserver, cellLimit, 
		                cellLimitListener, screenOffLimitListener, powerManager);
		
        // if the wifi is off or disconnected and there is a cellular connection available, report engine we are connected to cellular
        if (m_engnCtx.osState().wifiState() !=  WiFiState.CONNECTED
                && m_engnCtx.osState().cellInfo().getCellDataState() == WeFiCellDataState.CONNECTED) {
            
            // When Wi-Fi is not connected but cellular data is, the host app's current traffic
            // counters are sent with a cell-connected report. This gives the newly created cell
            // manager a starting state that matches the device; cellMngr() only works here because
            // initCoreFactory has already run CoreFactory.Create.
            Traffic traffic = CrossConversion.fromTrafficMeasurement(TrafficCounter.readHostAppTraffic());
            this.cellMngr().SetCellConnected(new AndroidCellImpl(m_engnCtx.osState().cellInfo()),traffic);
        }
		
	}

	/**
	 * Builds every platform adapter the core needs, gathers the starting state (version, screen
	 * lock, connection-mode reason, battery, permissions), passes it all to CoreFactory.Create and
	 * then sends the start notification. The behavior manager and session data are created before
	 * Create because Create takes them as arguments.
	 */
	private void initCoreFactory(TInitMode initMode,
                                 ApMgrObserverItf apMnObsrvr,
                                 ServerTalkerObserverItf srvrTkrObsrvr,
                                 EngineContext engnCtx,
                                 WeFiMeasurementsLstnr measurementsLstnr,
                                 TDeviceOperationMode opMode,
                                 TPowerSupply powerSupply,
                                 TScreenState screenState,
                                 TWiFiCardState wifiCardState,
                                 TCellCardState cellCardState,
                                 TConnMode connectionMode,
                                 WfCacheConfigItf cacheConfig,                             
                                 WfNotifDisplayerItf notifDisplayer,
                                 String crossFtpPath,
                                 WfUxtUploaderObserver uxtUpObs,
                                 WfAuditConnObserverItf auditConnObserver,  
                                 long cellLimit,                                 
                                 WfFloodgate.TrafficWatcher.OnLimitMeetListener cellLimitListener,
                                 WfFloodgate.TrafficWatcher.OnLimitMeetListener screenOffLimitListener,
                                 PowerManager powerManager)
            throws WfException
	{
		// Keeps the logger factory so setLoggingLevel can change the level later.
		m_loggerFactory = CrossLogger.factory();
		// Instantiate the server talker data supplier implementation
		ServerTalkerDataSupplierImpl serverTalkerDataSupplier = new ServerTalkerDataSupplierImpl(
				engnCtx);
		ScannerImpl scanner = new ScannerImpl(engnCtx);
		ServiceDetectorImpl serviceDetector = new ServiceDetectorImpl(
				measurementsLstnr, engnCtx);
		// The behavior manager and CoreFactory.Create use the same storage location from
		// SingleServiceContext.
		m_bMgr = BehaveFactory.Create(
				SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation(), auditConnObserver);
		ServiceRequestProvider serviceProvider = new ServiceRequestProvider(
				engnCtx);
		// Instantiate device info and app version provider
		DeviceAndOsProviderImpl deviceAndOsProvider = new DeviceAndOsProviderImpl();

		// Instantiate data provider implementation
		PackageSupplierImpl packageInventory = new PackageSupplierImpl();

		// Instantiate location poll implementation
		WfLocationPollImpl locationPoll = new WfLocationPollImpl();
		// Instantiate network test observer implementation
		WfNetworkTestObserver m_networkTestObserver = new WfNetworkTestObserver();

		// The adapters built from here down take no engine context; the ones built above get
		// engnCtx in their constructors.
		WfInstalledAppsProviderImpl installedAppsProvider = new WfInstalledAppsProviderImpl();
		
		// Instantiate WfApRealTimeInfoItf implementation
		WfApRealTimeInfoImpl apRealTimeInfo = new WfApRealTimeInfoImpl();

		WfLogFilesProviderImpl logFilesProvider = new WfLogFilesProviderImpl();

		// The start notification is built before the core is created but sent only after Create
		// returns, at the end of this method.
		WeFiStart weFiStart = getWeFiStartNotif(connectionMode);
		
		// Defaults to unlocked and changes only when ScreenUtils reports a lock for the
		// application.
		TScreenLock screenLocked = TScreenLock.SLK_SCREEN_UNLOCKED;
		if (ScreenUtils.isScreenLock(SingleServiceContext.getInstance().App())){
		    screenLocked = TScreenLock.SLK_SCREEN_LOCKED;
		}

		// Core version assembled from the four parts reported by WeFiVersionManager.
		WfVersion wifVersion = WfVersion.Create(
		        WeFiVersionManager.getMajor(),
		        WeFiVersionManager.getMinor(),
		        WeFiVersionManager.getBuild(),
		        WeFiVersionManager.getRevision());

		// get current connMode reason from preferences
		EnginePrefs prefs = EnginePrefs.getInstance();
		// The connection-mode reason comes from stored preferences, not from the caller;
		// notifyConnectionModeStatus reads it the same way.
		TConnModeReason connModeReason = CrossConversion.fromWeFiConnModeReason(prefs
		        .getConnModeReason());
		
		int foregroundAlgorithm = SingleServiceContext.getInstance().getForegroundAlgorithm();
		
		// Permission reporter whose bit flag is always PermissionType.ALL_BIT_FLAG (see
		// PermsBitFlagReporter).
		WfPermissionsInfoItf permissionInfoReporter = new PermsBitFlagReporter();
		
		this.m_sessionDataItf = WifiSessionDataImpl.getSessionDataImpl();

		// Argument order must match CoreFactory.Create's signature exactly; several neighbors
		// share types (the two OnLimitMeetListener listeners, and the state enums), so a swap
		// would still compile. Battery status and charge percentage are read from the engine
		// context's OS state at this moment.
		CoreFactory.Create(
		        SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation(), 
		        wifVersion,
		        deviceAndOsProvider,
		        packageInventory,
		        apMnObsrvr,
		        srvrTkrObsrvr,
		        serverTalkerDataSupplier,
		        locationPoll,
		        scanner,
		        serviceDetector,
		        crossFtpPath,
		        m_bMgr,
		        cacheConfig,
		        serviceProvider,
		        initMode,		        
		        opMode,
		        powerSupply,
		        screenState,
		        screenLocked,
		        wifiCardState,
		        cellCardState,
		        connectionMode,
		        connModeReason,
		        CrossConversion.fromWeFiBatteryStatus(
		                m_engnCtx.osState().batteryInfo().getStatus()),
		                m_engnCtx.osState().batteryInfo().getChargePercentage(),
		                m_networkTestObserver,
		                notifDisplayer,
		                uxtUpObs,
                        WeFiUtilExt.getExternalStorage(),
                        logFilesProvider,
                        installedAppsProvider,
                        foregroundAlgorithm,
                        apRealTimeInfo,
                        permissionInfoReporter,
                        this.m_sessionDataItf,
                        cellLimit,                       
                        cellLimitListener,
                        screenOffLimitListener,
                        powerManager);

		// Sent after Create so the start event reaches a behavior manager whose core is already
		// running.
		m_bMgr.Notify(weFiStart);
	}

	/**
	 * Snapshots the current connectivity into a start event. Wi-Fi state, connected BSSID/SSID and
	 * Wi-Fi and mobile traffic come from the OS. A null OS state, AP list manager, cell info or
	 * WiMAX info falls back to UNKNOWN, 0, not connected, or PFS_UNKNOWN. The WiMAX traffic is
	 * always a fresh, empty Traffic. The start type is always AST_NONE.
	 */
	private WeFiStart getWeFiStartNotif(TConnMode connectionMode)
	{
		WiFiCommands wiFiCmds = OsObjects.factory().wifiCmds();
		ApListManItf apListMan = m_engnCtx.apMan();
        OSState osState = m_engnCtx.osState();
        boolean cellConnected = false;
        boolean wimaxConnected = false;

        // With no OS state the Wi-Fi state is converted from WiFiState.UNKNOWN.
        TWiFiState wiFiState = CrossConversion.fromWiFiState(osState != null ? osState.wifiState() : WiFiState.UNKNOWN); 
                
		Traffic wiFiTraffic = CrossConversion.fromTrafficMeasurement(TrafficCounter
        				.readInterfaceTraffic(WeFiDataConnectionType.WIFI));
		Bssid connectedAp = wiFiCmds.getConnectedBSSID();
		// 0 when the engine has no AP list manager.
		long cnrId = apListMan != null ? apListMan.cnrId() : 0;
		Ssid ssid = wiFiCmds.getConnectedSSID();
		
		// Cell and WiMAX connection flags stay false unless the OS state and the matching info
		// object are present.
		if (osState != null){
		    final WeFiCellInfoGetter cellInfoGetter = osState.cellInfo();
		    cellConnected = cellInfoGetter != null ?  WeFiCellDataState.CONNECTED.equals(cellInfoGetter.getCellDataState()) : false; 
		    final WeFiWimaxInfo wimaxInfo = osState.wimaxInfo();	
		    wimaxConnected = wimaxInfo != null ? wimaxInfo.wimaxConnected() : false;
		}
        
        Traffic cellTraffic = CrossConversion.fromTrafficMeasurement(TrafficCounter
                .readInterfaceTraffic(WeFiDataConnectionType.MOBILE));

        Traffic wimaxTraffic = new Traffic();
		// Profile status is read only when an active AP exists; otherwise it stays PFS_UNKNOWN.
		TProfileStatus profileStatus = TProfileStatus.PFS_UNKNOWN;
		if (apListMan != null) {
		    AccessPointItf activeAp = apListMan.activeAp();
		    if (activeAp != null) {
		        profileStatus = activeAp.GetProfileStatus();
		    }
		}
		// The timestamp is local time in milliseconds from WeFiTimeType.
		WeFiStart result = new WeFiStart(WeFiTimeType.localTimeInMillis(), wiFiState, wiFiTraffic,
				cnrId, connectedAp, ssid, connectionMode, cellConnected, wimaxConnected, cellTraffic, wimaxTraffic, profileStatus, TAppStartType.AST_NONE);
		return result;
	}
	
    /**
     * Reports the fixed ALL_BIT_FLAG mask from PermissionType on every call; it does not read
     * runtime permission state.
     */
    static class PermsBitFlagReporter implements WfPermissionsInfoItf {
        @Override
        public long GetPermsBitFlag() {
            return PermissionType.ALL_BIT_FLAG.GetPermsBitFlag();
        }
        
    }

	@Override
	public void setLoggingLevel(int logLevel)
	{
		// Before init the logger factory is null and the call does nothing.
		if (null != m_loggerFactory)
		{
			m_loggerFactory.setLoggingLevel(logLevel);
		}
	}

	@Override
	public void SetObserver(ScannerObserverItf observer)
	{
		// Replaces any previous observer; only one scanner observer is held at a time.
		m_scannerObsrvr = observer;

	}

	@Override
	public long clientId()
	{
		// The client id is the core's volatile CNC value, so it needs an initialized CoreFactory.
		long cnc = CoreFactory.GetVolatileParams().GetCnc();
		return cnc;
	}

	@Override
	public int userId()
	{
		// The user id is read from persisted engine preferences, not from the core.
		EnginePrefs enginePrefs = EnginePrefs.getInstance();
		
		int cnu = enginePrefs.getUserId();
		return cnu;
	}

	@Override
	public void setUserId(int cnu)
	{
		EnginePrefs enginePrefs = EnginePrefs.getInstance();
		enginePrefs.setUserId(cnu);
	}

	@Override
	public void setUserAsGuest() {
		// Guest means storing the guest id from the preference defaults as the current user id.
		setUserId(WeFiPrefsDefaults.getInstance().engine_getGuestUserId());
	}

	@Override
	public boolean isUserGuest() {
		int currUserId = EnginePrefs.getInstance().getUserId();
		int guestUserId = WeFiPrefsDefaults.getInstance().engine_getGuestUserId();
		// Compared by value against the defaults' guest id; any other stored id, including a
		// changed default, counts as a non-guest.
		return currUserId == guestUserId;
	}

	@Override
	public void reportScan(ArrayList<BeaconItf> beacons, AndroidCellImpl cellInf, boolean isScanByUserRequest)
	{
		LOG.d("Scanner_OnResults - starting");
		// Scans count as general unless the user asked for them, in which case they are tagged as
		// a manual refresh.
		TScanTrigger trigger = TScanTrigger.STR_GENERAL;
		if(isScanByUserRequest)
		{
			trigger = TScanTrigger.STR_USER_MANUAL_REFRESH;
		}
		// Depends on SetObserver having been called; stop clears the observer.
		m_scannerObsrvr.Scanner_OnResults(trigger, beacons, cellInf);
		LOG.d("Scanner_OnResults - ended");
		

	}

	@Override
	public BehaviorMgrItf behaviorMgr()
	{
		return m_bMgr;
	}
	
	@Override
	public WefiSessionDataItf sessionDataItf() {
		return this.m_sessionDataItf;
	}

	@Override
	public void stop()
	{
		// CoreFactory is destroyed first and then each global factory is reset to null. If any
		// step throws, the remaining steps and the field clears are skipped, and the exception is
		// reported instead of propagated.
		try 
		{
			CoreFactory.Destroy();

			WfEncGlobals.SetFactory(null);
			FileGlobals.SetFactory(null);
			WfHesGlobals.SetFactory(null);
			WfNetGlobals.SetFactory(null);
			TimeGlobals.SetFactory(null);
			WfSqliteGlobals.SetFactory(null);

			m_scannerObsrvr = null;
			m_bMgr = null;
		}
		catch (Exception exc)
		{
			ErrorReportsMngr.errorReport(exc);
		}
	}

	@Override
	public void notifyNotificationCleared()
	{
		CoreFactory.GetApMgr().OnNotificationCleared();
	}

	@Override
	public void reportProfileChange(WeFiApProfile weFiApProfile, Ssid connectedSsid,
			Bssid connectedBssid)
	{
    	// Profile changes are always reported as infrastructure beacons.
    	final TBeaconType infra = TBeaconType.WF_BEACON_INFRASTRUCTRE;
    	String ssidStr = weFiApProfile.getSsid();
    	Ssid ssid = Ssid.FromString(ssidStr);
    	TEncMode encType = CrossConversion.fromWeANDSFEncryptionType(weFiApProfile.getEncType());
    	WeFiProfileChange profileChangeType = weFiApProfile.getChange();
    	LOG.d("CrossPlatformBridgeImpl.reportProfileChange: ", weFiApProfile);
    	
    	// A null SSID is only logged; the change is still passed to the profile manager below.
    	if (ssid==null)
    		LOG.e("CrossPlatformBridgeImpl.reportProfileChange: Got ssid==null, ssidStr=", ssidStr);
    	
    	// Only creation and removal reach the profile manager; any other change type is logged as
    	// an error and dropped.
    	switch (profileChangeType) {
		case PROFILE_CREATED:
			final TProfileModifier profileModifier = CrossConversion.fromProfileCreator(weFiApProfile.getCreator());
	    	CoreFactory.GetProfileMgr().OnProfileAdded(profileModifier, infra, ssid, encType, connectedSsid, connectedBssid);
			break;
		case PROFILE_REMOVED:
	    	final TProfileModifier removedBy = CrossConversion.fromProfileRemovedBy(weFiApProfile.getRemovedBy());
	    	// The removal counts as an API removal unless the profile was removed by the user
	    	// through USER_FROM_WEFI; for example, a removal by another app gives isApi = true.
	    	final boolean isApi = weFiApProfile.getRemovedBy()!=WeFiApProfile.ERemovedBy.USER_FROM_WEFI;
	    	CoreFactory.GetProfileMgr().OnProfileRemoved(removedBy, isApi, infra, ssid, encType);
			break;

		default:
			LOG.e("CrossPlatformBridgeImpl.reportProfileChange: ", profileChangeType);
			break;
		}
	}

	/**
	 * Looks up the core profile for an infrastructure network with the given SSID and encryption
	 * mode; the result is whatever the profile manager returns, including null.
	 */
	public static WfProfileItf getProfileInfo(Ssid ssid, TEncMode encMode)
	{
		WfProfileItf result = null;
		result = CoreFactory.GetProfileMgr().GetWeFiProfile(TBeaconType.WF_BEACON_INFRASTRUCTRE,
				ssid, encMode);
		return result;
	}

	@Override
	public void SetDegradedService(Bssid apBssid, boolean degraded) {
		// Forwards the flag to the AP manager and then stamps the current local time as the last
		// degraded time, for both true and false.
		CoreFactory.GetApMgr().SetDegradedService(apBssid, degraded);
		setLastDegradedTime(WeFiTimeType.localTimeInMillis());
	}

	@Override
	public WfCellMgrItf cellMngr()
	{
		// Fetched from CoreFactory on every call, so it works only between CoreFactory.Create and
		// Destroy.
		WfCellMgrItf cellMan = CoreFactory.GetCellMgr();

		return cellMan;
	}

	@Override
	public void stayingConnectedToCell()
	{
		cellMngr().DecidedToStayConnected();
	}

	@Override
	public void notifyCellTechChanged(AndroidCellImpl cellInf)
	{
		// Mobile interface counters are read at the moment of the change; the tech-change report
		// also carries mUsedApi, which the cell-id report below does not.
		TrafficMeasurement cellTraffic = TrafficCounter
		        .readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
		Traffic traffic = CrossConversion.fromTrafficMeasurement(cellTraffic);
		LOG.d("CrossPlatformBridgeImpl.notifyCellTechChanged: traffic= ", cellTraffic);
		cellMngr().NotifyCellTechChanged(WeFiTimeType.localTimeInMillis(), cellInf,
		        traffic.mRx, traffic.mTx, traffic.mUsedApi);
	}

	@Override
	public void notifyCellIdChanged(AndroidCellImpl cellInf)
	{
		TrafficMeasurement cellTraffic = TrafficCounter
		        .readInterfaceTraffic(WeFiDataConnectionType.MOBILE);
		Traffic traffic = CrossConversion.fromTrafficMeasurement(cellTraffic);
		LOG.d("CrossPlatformBridgeImpl.notifyCellIdChanged: traffic= ", cellTraffic);
		cellMngr().NotifyCellIdChanged(WeFiTimeType.localTimeInMillis(), cellInf,
		        traffic.mRx, traffic.mTx);
	}

	@Override
	public void notifyCellProviderChanged(AndroidCellImpl cellInf, boolean roamingTypeChanged)
	{
		// Provider and neighbor changes carry no traffic figures, only the time and cell info.
		cellMngr().NotifyCellProviderChanged(WeFiTimeType.localTimeInMillis(), cellInf,
		        roamingTypeChanged);
	}

	@Override
	public void notifyCellAroundChanged(AndroidCellImpl cellInf)
	{
		cellMngr().NotifyCellAroundChanged(WeFiTimeType.localTimeInMillis(), cellInf);
	}

	@Override
	public void notifyCellRssiChanged(AndroidCellImpl cellInf, int ber, int ecio)
	{
		cellMngr()
		        .NotifyRssiChanged(WeFiTimeType.localTimeInMillis(), cellInf, ber,
		                ecio);
	}

	/**
	 * Private accessor for the core's WiMAX manager, fetched from CoreFactory on each call.
	 */
	private WfWimaxMgrItf wimaxMgr()
	{
		WfWimaxMgrItf wimaxMgr = CoreFactory.GetWimaxMgr();

		return wimaxMgr;
	}

	@Override
	public void notifyWiFiEnabledStatus(boolean isOn, long wifiRx, long wifiTx, int usedApi)
	{
		// The boolean maps to the switched-on or switched-off card state, and is sent along with
		// the Wi-Fi byte counters and API indicator the caller supplies.
		TWiFiCardState wiFiCardState = isOn ? TWiFiCardState.WCD_SWITCHED_ON
		        : TWiFiCardState.WCD_SWITCHED_OFF;
		CoreFactory.GetSystemStateMgr().SetWiFiCardState(wiFiCardState, wifiRx, wifiTx, usedApi);
	}
	@Override
	public void notifyScreenStatus(boolean isScreenOn){
	    TScreenState screenState = isScreenOn ? TScreenState.SST_SCREEN_ON : TScreenState.SST_SCREEN_OFF;
        // Lock state is read again from ScreenUtils here rather than taken from the caller, so
        // each screen on/off report also carries the current lock state.
        TScreenLock screenLock = TScreenLock.SLK_SCREEN_UNLOCKED;
        if (ScreenUtils.isScreenLock(SingleServiceContext.getInstance().App())){
            screenLock = TScreenLock.SLK_SCREEN_LOCKED;
        }
        CoreFactory.GetSystemStateMgr().SetScreenState(screenState, screenLock); 
        
	}

	@Override
	public void notifyCellEnabledStatus(boolean isOn, long rxBytes, long txBytes, int usedApi)
	{
		// Same mapping as the Wi-Fi card: true becomes CCS_SWITCHED_ON, false becomes
		// CCS_SWITCHED_OFF.
		TCellCardState cellState = isOn ? TCellCardState.CCS_SWITCHED_ON
		        : TCellCardState.CCS_SWITCHED_OFF;
		CoreFactory.GetSystemStateMgr().SetCellCardState(cellState, rxBytes, txBytes, usedApi);
	}

	@Override
	public void notifyPowerSupply(WeFiPowerSupply currPowerSupply)
	{
		TPowerSupply powerSupply = CrossConversion.fromWeFiPowerSupply(currPowerSupply);
		CoreFactory.GetSystemStateMgr().SetPowerSupply(powerSupply);
	}

	@Override
	public void notifyBatteryChargePercent(int batteryLevel)
	{
		CoreFactory.GetSystemStateMgr().SetBatteryChargePercent(batteryLevel);
	}

	@Override
	public void notifyBatteryCharge(WeFiBatteryStatus batteryStatus)
	{
		TBatteryChargingState chargingState = CrossConversion.fromWeFiBatteryStatus(batteryStatus);
		CoreFactory.GetSystemStateMgr().SetBatteryCharge(chargingState);
	}

	@Override
	public void notifyLocationDetected(WeFiLocation weFiLocation)
	{
		double lat = weFiLocation.getLatitude();
		double lon = weFiLocation.getLongitude();
		WeFiLocationProvider provider = weFiLocation.getLocationProvider();

		float accuracy = weFiLocation.getAccuracy();
		float speed = weFiLocation.getSpeed();
		float bearing = weFiLocation.getBearing();
		double altitude = weFiLocation.getAltitude();

		boolean hasSpeed = weFiLocation.hasSpeed();
		boolean hasAltitude = weFiLocation.hasAltitude();
		boolean hasBearing = weFiLocation.hasBearing();

		// Built only for the debug log; the values sent to the location manager are the local
		// variables, not this string.
		String logMsg = "Got location report: lat/lon= " + lat + "/" + lon + ",hasSpeed/speed="
		        + hasSpeed + "/" + speed + "/" + ",hasAltitude/elevation=" + hasAltitude
				+ ",altitude=" + altitude + ",accuracy=" + accuracy + ",source=" + ",hasBearing/bearing="
				+ hasBearing + "/" + bearing;
		WfLog.Debug("CrossPlatform", logMsg);
		final TLocationSource source = CrossConversion.fromWeFiLocationSource(provider);
		// Accuracy is narrowed to int by a cast that truncates toward zero, so 12.9 m is sent as
		// 12.
		CoreFactory.GetLocationMgr().SetLocation(lat, lon, (int) accuracy, source, hasSpeed,
		        speed, bearing, hasAltitude, altitude);
	}

	@Override
	public void notifyDeviceOperationMode(boolean isAirplaneModeOn)
	{
		// Airplane mode on maps to DOM_AIRPLANE_MODE, anything else to DOM_NORMAL_MODE.
		TDeviceOperationMode deviceOpMode = isAirplaneModeOn ? TDeviceOperationMode.DOM_AIRPLANE_MODE
		        : TDeviceOperationMode.DOM_NORMAL_MODE;
		CoreFactory.GetSystemStateMgr().SetDeviceOperationMode(deviceOpMode);
	}

	@Override
	public void notifyConnectionModeStatus(WeFiConnectionModeType connModeType, AccessPointItf activeAP)
	{
		TConnMode connMode = CrossConversion.fromWeFiConnectionModeType(connModeType);
		EnginePrefs prefs = EnginePrefs.getInstance();
        // The reason is taken from stored preferences, as in initCoreFactory, and goes to the
        // connection picker with the new mode and the caller's active AP.
        TConnModeReason connModeReason = CrossConversion.fromWeFiConnModeReason(prefs
                .getConnModeReason());
        
		CoreFactory.GetConnPicker().SetConnectionMode(connMode, connModeReason, activeAP);
	}

	@Override
	public void SpocDisplayed()
	{
		CoreFactory.GetApMgr().SpocDisplayed();
	}

	@Override
	public void SpocClicked(WeFiSpocButton spocButton)
	{
		TSpocButton spocButtonType = CrossConversion.fromWeFiSpocButton(spocButton);
		CoreFactory.GetApMgr().SpocClicked(spocButtonType);
	}

	@Override
	public WfWiFiAvailabilityItf getWiFiAvailability()
	{
		WfWiFiAvailabilityItf wiFiAvailability = CoreFactory.GetApMgr().WiFiAvailability();
		return wiFiAvailability;
	}

	@Override
	public void ResetDegradedService()
	{
		// Only clears the local timestamp to -1; no core manager is called.
		setLastDegradedTime(-1);
	}

	@Override
	public ArrayList<WfOpnRealmItf> getRealms()
	{
		return CoreFactory.GetOpnRealmMgr().GetRealms();
	}

	@Override
	public 	ArrayList<WfSpotPreferenceItf> GetAllPreferences() {
		return CoreFactory.GetApMgr().GetAllPreferences();	 
	}
	
	@Override
	public void setUserPreference(WeFiSpotPreference userPref)
	{
		// SSID, encryption mode and preference are converted to core types. The trailing true is
		// passed through unchanged to SetUserPreference.
		Ssid ssid = Ssid.FromString(userPref.getSsid());
		TEncMode encMode = CrossConversion.fromWeANDSFEncryptionType(userPref
		        .getEncriptionType());
		TUserPreference usesrPreference = CrossConversion.fromWeFiUserPreference(userPref.getUserPreference());
		CoreFactory.GetApMgr().SetUserPreference(ssid, encMode, usesrPreference,true);
	}

	@Override
	public void notifyVoipCallEvent(WeFiVoipCallEvent voipCallEvent)
	{
		// The converted event goes to the connection picker, while the unconverted SDK event goes
		// to the session data object from WifiSessionDataImpl.
		TVoipCallEvent _voipCallEvent = CrossConversion.fromWeFiVoipCallEvent(voipCallEvent);
		CoreFactory.GetConnPicker().NotifyVoipCallEvent(_voipCallEvent);
		WifiSessionDataImpl.getSessionDataImpl().onVoipCallEvent(voipCallEvent);
	}

	@Override
	public void notifyStayConnectedEvent(WeFiStayConnectedEvent stayConnectedEvent) {
		
		TStayConnectedEvent _stayConnectedEvent= CrossConversion.fromWeFiStayConnectedEvent(stayConnectedEvent);
		CoreFactory.GetConnPicker().NotifyStayConnectedEvent(_stayConnectedEvent);
	}
	
	@Override
	public boolean wasHomeAffinityDefined() {
		return CoreFactory.GetApMgr().WasHomeAffinityDefined();
	}
	
	@Override
	public WeFiAPInfo getMostAvailableAP()
	{
		WeFiAPInfo weFiAcessPoint = null;
		WfWiFiAvailabilityItf wiFiAvailabilityItf = CoreFactory.GetApMgr().WiFiAvailability();
		AccessPointItf optimalAcessPoint = wiFiAvailabilityItf.RecommendedAccessPoint();
		// The recommended AP from the availability object is cloned into an SDK AccessPoint info
		// object before it is returned.
		weFiAcessPoint = General.cloneAccessPointItf(optimalAcessPoint);
		return weFiAcessPoint;
	}
	
	@Override
	public void saveRealmCredentials(String realmID, String userName, String password,
			boolean isACcepted) throws WfException
	{
		CoreFactory.GetOpnRealmMgr().SetRealmCredentials(realmID, userName, password, isACcepted);
	}

	@Override
	public void setAcceptTermsAutoLogin(String realmID, boolean termsAccepted)
	        throws WfException
	{
		CoreFactory.GetOpnRealmMgr().SetIsAutoLogin(realmID, termsAccepted);
	}

	@Override
	public WeFiOpnRealmInfo getRealmInfo(String realmID)
	{
		WfOpnRealmItf realmInfo = CoreFactory.GetOpnRealmMgr().GetRealm(realmID);
		// The core realm is cloned into the SDK realm-info type; the log line records both so a
		// failed conversion can be compared with its source.
		WeFiOpnRealmInfo weFiOpnRealmInfo = General.cloneWfOpnRealmItf(realmInfo);
		LOG.d("getRealmInfo: for realmId=", realmID,", WfOpnRealmItf=",realmInfo, ", weFiOpnRealmInfo=",weFiOpnRealmInfo);
		return weFiOpnRealmInfo;
	}

	@Override
	public void ForceWisprLogin()
	{
		CoreFactory.GetApMgr().ForceLogin();
	}

	@Override
	public void ForceServerTalk() throws WfException
	{
		// Passes null to ForceTalking.
		CoreFactory.GetServerTalker().ForceTalking(null);
	}

	@Override
	public void uploadAllUxtFiles()
	{
		CoreFactory.UploadAllUxtFiles();
	}	
	
	@Override
    public void launchUxtFileCreation(){
	    CoreFactory.LaunchUxtFileCreation();
    }

	@Override
	public void sendDebugInfo() {
		CoreFactory.CloseAndSendDebugInfo();
	}

	@Override
	public void ForceBandwidthTest() throws WfException
	{
		CoreFactory.GetNetworkTestMgr().ForceBandwidthTest();
	}

	/**
	 * -1 is the reset value and adds the "(reset for all APs)" note to the log; any other value is
	 * logged as a plain timestamp.
	 */
	private void setLastDegradedTime(long last_degraded_time)
	{
		m_lastDegradedTime = last_degraded_time;
		LOG.d("setLastDegradedTime to ", String.valueOf(last_degraded_time),
		        ((m_lastDegradedTime == -1) ? " (reset for all APs)" : ""));
	}

	@Override
	public void findWifi(WeANDSFSearchFilter weANDSFSearchFilter,
            SdkClient weFiClient, boolean requireResultsCount) throws Exception
    {		
		// Turns the SDK search filter into core search arguments. A vicinity is built only when a
		// focus location is set. Category and location type carry separate validity flags because
		// null means "not filtered". Dates become millisecond Longs or stay null. A
		// WfFindWifiException is logged and rethrown to the caller; any other Throwable is
		// reported and swallowed, so the caller sees a normal return.
		try {
			WfVicinity vicinity = null;
			WeANDSFLocation focusLocation = weANDSFSearchFilter.getFocusLocation();
			if(focusLocation != null)
			{
				// The vicinity combines the focus point's latitude and longitude with the filter's
				// search radius.
				vicinity = WfVicinity.Create(WfCoordinates.Create(focusLocation.getLatitude(), focusLocation.getLongitude()), weANDSFSearchFilter.getSearchRadius());	
			}
			
			TCategory apCategory = null;
			boolean appCategoryIsValid = false;
			if(weANDSFSearchFilter.getCategory() != null)
			{
				apCategory = CrossConversion.fromWeANDSFApCategories(weANDSFSearchFilter.getCategory());
				appCategoryIsValid = true;
			}
			
			TLocationType locationType = null;
			boolean appLocationTypeIsValid = false;			
			if(weANDSFSearchFilter.getLocationType() != null)
			{
				locationType = CrossConversion.fromVenueLocationType(weANDSFSearchFilter.getLocationType());
				appLocationTypeIsValid = true;
			}
			
			// Ordering, string lists and language are always converted, even when the
			// corresponding filter fields are unset.
			TOrderBy orderBy = CrossConversion.fromDistributionMethodType(weANDSFSearchFilter.getDistributeType());			
			ArrayList<String> ssidMatches = ssidMatchToCP(weANDSFSearchFilter);
			ArrayList<String> freeTextMatches = freeTextMatchToCP(weANDSFSearchFilter);
			ArrayList<String> excludeSsids = excludeSsidsToCP(weANDSFSearchFilter);
			Long fromDate = null;
			if(weANDSFSearchFilter.getFromDate() != null)
			{
				fromDate = weANDSFSearchFilter.getFromDate().getTime();
			}
			Long toDate = null;
			if(weANDSFSearchFilter.getToDate() != null)
			{
				toDate = weANDSFSearchFilter.getToDate().getTime();
			}	
			TLanguage language = CrossConversion.fromWeANDSFDeviceLanguage(weANDSFSearchFilter.getLanguage());
			ApMgrItf crossPlatformApMngr = CoreFactory.GetApMgr();
			// The listener is told whether a count or full results were requested, so it can read
			// the core's callback correctly.
			SearchNetworksResultsListener resultsListener = new SearchNetworksResultsListener(weFiClient, requireResultsCount);
			
			// Both branches pass the same argument list, including a null fourth argument; only
			// the core method differs: FindWifiCount for a count, FindWifi for full results.
			if(requireResultsCount)
			{
				crossPlatformApMngr.FindWifiCount(weANDSFSearchFilter.getCountry(), weANDSFSearchFilter.getState(), weANDSFSearchFilter.getCity(),
						null, weANDSFSearchFilter.getZipCode(), apCategory, appCategoryIsValid, locationType, appLocationTypeIsValid, vicinity,
						weANDSFSearchFilter.getMaxResults(), weANDSFSearchFilter.isIncludeSecure(), weANDSFSearchFilter.isIncludeCaptive(),
						ssidMatches, orderBy, fromDate, toDate, resultsListener, freeTextMatches, language, excludeSsids);
			}else
			{				
				crossPlatformApMngr.FindWifi(weANDSFSearchFilter.getCountry(), weANDSFSearchFilter.getState(), weANDSFSearchFilter.getCity(),
						null, weANDSFSearchFilter.getZipCode(), apCategory, appCategoryIsValid, locationType, appLocationTypeIsValid, vicinity,
						weANDSFSearchFilter.getMaxResults(), weANDSFSearchFilter.isIncludeSecure(), weANDSFSearchFilter.isIncludeCaptive(),
						ssidMatches, orderBy, fromDate, toDate, resultsListener, freeTextMatches, language, excludeSsids);
			}
		} catch (WfFindWifiException findWifiException) {
			LOG.e("Failed to find/count wifi - ", findWifiException.GetReason());
			throw findWifiException;
		} catch (Throwable th) {
			 ErrorReportsMngr.errorReport(th);
		}
		
	}

	@Override
	public void notifyApRssiChanged(int newApRssi, int linkSpeed) {
		// Logs only the RSSI; the link speed is forwarded without being logged.
		LOG.d("CrossPlatformBridgeImpl.notifyApRssiChanged: newRssi= ", String.valueOf(newApRssi) );
		CoreFactory.GetApMgr().NotifyRssiChanged(WeFiTimeType.localTimeInMillis(), newApRssi, linkSpeed);
	}
  
	@Override
	public List<WeANDSFNetworkInfo> prioritizeNetworks(List<WeANDSFNetworkInfo> networksList)
	{		
		// Stays null when the input is null, when the core returns null, or when anything throws,
		// so callers must handle a null result.
		List<WeANDSFNetworkInfo> sortedList = null;
		
		try {
			if(networksList != null){
				ArrayList<BeaconItf> beacons = new ArrayList<BeaconItf>();	
				AndroidCellImpl androidCellImpl = null;
				WeANDSFCellInfo weANDSFCellInfo = null;
				// Wi-Fi entries become beacons. For cell entries only the last one is kept,
				// because each one overwrites androidCellImpl and weANDSFCellInfo; for example,
				// two cell entries give the core one cell, the second.
				for (WeANDSFNetworkInfo networkInfo : networksList) {
					
					if(networkInfo instanceof WeANDSFWifiInfo)
					{
						beacons.add(General.createBeacon((WeANDSFWifiInfo)networkInfo));						
					}else if(networkInfo instanceof WeANDSFCellInfo)
					{
						weANDSFCellInfo = (WeANDSFCellInfo)networkInfo;	
						WeFiCellInfo currCellInfo = new WeFiCellInfo(weANDSFCellInfo);			
						androidCellImpl = new AndroidCellImpl(currCellInfo);
						
						// Attaches the SDK cell's third-party network details to the core cell
						// object before prioritization.
						androidCellImpl.Set3rdPartyInfo(CrossConversion.createWeFi3rdPartyNetworkInfo(weANDSFCellInfo));
					}
				}
				
				List<WfNetworkItf> prioritizedNetworks = CoreFactory.GetApMgr().PrioritizeNetworks(beacons, androidCellImpl);
				
				if(prioritizedNetworks != null)
				{
					sortedList = new ArrayList<WeANDSFNetworkInfo>();
					// Results are rebuilt in the core's order. Wi-Fi networks become new SDK
					// objects, while a cell result updates and reuses the caller's own cell object
					// with rank, reselect count and, when an OPN exists, operator relationship.
					for (WfNetworkItf currNetwork : prioritizedNetworks) {
						
						if(currNetwork.GetConnType().equals(TConnType.CNT_WIFI))
						{
							sortedList.add(General.createWeANDSFWifiInfo((AccessPointItf)currNetwork));
							
						}else if(currNetwork.GetConnType().equals(TConnType.CNT_CELL))
						{
							// A cell result is added only when a cell was supplied in the input;
							// otherwise it is skipped.
							if(weANDSFCellInfo != null)
							{
								weANDSFCellInfo.setPriorityRank(currNetwork.GetPriorityIndex());
								weANDSFCellInfo.setSubstantiallyBetterThan(currNetwork.GetNumReselectRecommendations());
								WfOpnBaseItf cellOpn =((WfCellItf)currNetwork).GetOpn();								
								if(cellOpn != null){
									weANDSFCellInfo.setOperatorRelationship(CrossConversion.fromTOpnOperatorType(cellOpn.GetOperatorType()));
								}								
								sortedList.add(weANDSFCellInfo);
							}							
						}				
					}
				}
			}			
		} catch (Throwable th) {
			 ErrorReportsMngr.errorReport(th);
		}
		
		return sortedList;
	}

	@Override
	public WeANDSFSearchResponse retrieveNetworkInfo(WeANDSFWifiInfoRequest wifiNetworkInfo)
	{
		WeANDSFSearchResponse weWfPlaceInfo = null;
		try 
		{
			// The BSSID is built from the request's whole byte array; the lookup runs only when
			// that array is present, so a request without a BSSID returns null.
			Bssid bssid = null;
			if(wifiNetworkInfo.getBSSID() != null)
			{
				bssid = Bssid.fromByteArray(wifiNetworkInfo.getBSSID(), wifiNetworkInfo.getBSSID().length);
			}
	
			if(wifiNetworkInfo.getBSSID() != null)
			{
				// The core's place info for the BSSID and SSID is cloned into the SDK response
				// type; any exception is reported and leaves the result null.
				weWfPlaceInfo = General.cloneWfWifiPlaceItf(
						CoreFactory.GetApMgr().NetworkInfo(bssid,	Ssid.FromString(wifiNetworkInfo.getSSID())));
			}
		}catch (Throwable th) {
			 ErrorReportsMngr.errorReport(th);
		}

		return weWfPlaceInfo;
	}

	@Override
	public long getLastCacheUpdateTime() {
	    return CoreFactory.GetApMgr().GetCommCacheFileSystemTimestamp();
	}

	// Returns the given CP's ssidMatch as a ArrayList
	private static ArrayList<String> ssidMatchToCP(WeANDSFSearchFilter weANDSFSearchFilter)
	{
		// A null filter gives null, not an empty list; stringListMatchToCP does the same for a
		// null array.
		ArrayList<String> result = null;

		if (weANDSFSearchFilter == null)
		{
			return result;
		}

		result = stringListMatchToCP(weANDSFSearchFilter.getSsidMatch());

		return result;
	}

	/**
	 * Same null rules as ssidMatchToCP, applied to the free-text terms.
	 */
	private static ArrayList<String> freeTextMatchToCP(WeANDSFSearchFilter weANDSFSearchFilter)
	{
		ArrayList<String> result = null;

		if (weANDSFSearchFilter == null)
		{
			return result;
		}

		result = stringListMatchToCP(weANDSFSearchFilter.getFreeTextMatch());

		return result;
	}

	/**
	 * Returns the given string list as an ArrayList
	 * 
	 * @param srcListInput
	 *            - source string list
	 */
	private static ArrayList<String> stringListMatchToCP(String[] srcListInput)
	{
		// The new list is sized to the source array and keeps its order and any duplicates; null
		// input gives null.
		ArrayList<String> stringList = null;
		if (srcListInput != null)
		{
			stringList = new ArrayList<String>(srcListInput.length);
			stringList.addAll(Arrays.asList(srcListInput));
		}
		return stringList;
	}

	/**
	 * Combines the filter's excluded SSIDs with the stored global exclude list. The filter entries
	 * come first, then the global tokens. Both are trimmed, but only when the global list is
	 * non-empty; otherwise the filter array is used as is, untrimmed, or null.
	 */
	private static ArrayList<String> excludeSsidsToCP(WeANDSFSearchFilter weANDSFSearchFilter)
	{
		ArrayList<String> result = null;
		String[] srcExcludeSsidsInput = null;

		if (weANDSFSearchFilter == null)
		{
			return result;
		}

		String[] filterExcludeSsids = weANDSFSearchFilter.getExcludeSsids();
		srcExcludeSsidsInput = filterExcludeSsids;
		EnginePrefs ePrefs = EnginePrefs.getInstance();
		String globalExcludeSsids = ePrefs.getFindWiFiExcludedSsids();
		// Merge the filter's excluded SSIDs with the globally configured ';'-separated list
		if (!TextUtils.isEmpty(globalExcludeSsids))
		{
			// StringTokenizer skips empty pieces between separators, so "x;;y" gives two tokens.
			// Example: filter {" a","b"} with global "x; y" gives 2 + 2 = 4 slots, filled as
			// ["a","b","x","y"].
			StringTokenizer st = new StringTokenizer(globalExcludeSsids, ";");
			int nFilterExcludeSsids = (filterExcludeSsids == null) ? 0 : filterExcludeSsids.length;
			int tokensCount = st.countTokens() + nFilterExcludeSsids;
			// Zero happens when the global string has only separators and the filter has no
			// entries; the source then stays the filter's array (possibly null).
			if (tokensCount > 0)
			{
			    
			    String[] unifiedExcludeSsids = new String[tokensCount];
			    for (int i=0; i<nFilterExcludeSsids; i++) {
			        unifiedExcludeSsids[i] = filterExcludeSsids[i].trim();
			    }
				for (int i = 0; st.hasMoreTokens(); i++)
				{
				    String token = st.nextToken().trim();
					unifiedExcludeSsids[i+nFilterExcludeSsids] = token;
				}
				srcExcludeSsidsInput = unifiedExcludeSsids;
			}
		}

		result = stringListMatchToCP(srcExcludeSsidsInput);

		return result;
	}

	@Override
	public WfWiFiControllerDataItf getWiFiControllerData()
	{
		return CoreFactory.GetWiFiControllerData();
	}

	@Override
	public void notifyScreenLockChanged(boolean isScreenLocked) {
	    // Defaults to unlocked; only a true argument marks the screen as locked.
	    TScreenLock screenLock = TScreenLock.SLK_SCREEN_UNLOCKED;
            
            if (isScreenLocked){
                screenLock = TScreenLock.SLK_SCREEN_LOCKED;
            }
        CoreFactory.GetSystemStateMgr().SetScreenLock(screenLock);
	}
	
	@Override
	public void doInternetTest()
	{
		LOG.d("Calling CoreFactory.StartServiceDetection()");
		// Internet testing is done by starting the core's service detection.
		CoreFactory.StartServiceDetection();
	}

	@Override
	public boolean isTrafficFloodgateClosed(TConnType connType)
	{
		// Whether traffic on the given connection type is currently blocked is decided entirely
		// inside CoreFactory.
		return CoreFactory.IsFloodgateClosed(connType);
	}

	@Override
	public String getFloodgateDebugString()
	{
		return CoreFactory.FloodgateDebugString();
	}

	@Override
	public void notifyOnInfoInitialized() {
		CoreFactory.GetServerTalker().OnInfoInitialized();
	}
	
	/**
	 * Looks up the stored preference for the SSID and encryption pair; with no preference the
	 * affinity is APA_NONE, otherwise the preference's affinity is converted to the SDK enum.
	 */
	public static WeFiApAffinity getNetworkAffinity(Ssid ssid, TEncMode encType) {
		
		WeFiApAffinity result = null;
		
		WfSpotPreferenceItf spotPref = CoreFactory.GetApMgr().GetPreference(ssid, encType);
		if (spotPref==null) {
			result = WeFiApAffinity.APA_NONE;
		} else {
			result = CrossConversion.fromTAffinity(spotPref.GetAffinity());
		}
		
		return result;
		
	}
	
	@Override
	public void UpgradeFwProviderFile(String file) {
		
		// A null file name is ignored. Otherwise the upgrade targets the current cross-platform
		// storage location, the same one given to CoreFactory.Create.
		if (null != file) {
			CoreFactory.UpgradeFwProviderFile(
					SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation(), file);
		}
		
	}

	@Override
	public void upgradeOpnFile(String file) {
		
		// Same null guard and storage location as UpgradeFwProviderFile, for the OPN file.
		if (null != file) {
			CoreFactory.UpgradeOpnFile(
					SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation(), file);
		}
		
	}
	
	@Override
	public void upgradeAppCategoryFile(String fileName) {
	    // Same null guard and storage location as the other file upgrades, for the app category
	    // file.
	    if (null != fileName) {
            CoreFactory.upgradeAppCategoryFile(
                    SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation(), fileName);
        }
	}

	@Override
	public void clearReportedApList()
	{
		// Clears the server talker's record of APs already reported.
		CoreFactory.GetServerTalkerReportedApsItf().CleanAllReportedAps();		
	}

	@Override
	public void notifyMobileDataAvailable(boolean isDataEnabled) {
		// Tells the system state manager whether mobile data is enabled.
		CoreFactory.GetSystemStateMgr().SetMobileDataAvailable(isDataEnabled);		
	}
	
	/**
	 * save the last Find WiFi results into the offline cache
	 */
	@Override
    public void saveAPstoOfflineCache(){
       ApMgrItf apManager = CoreFactory.GetApMgr();
        // Failures are only logged; the caller gets no sign that the save failed.
        try {
            apManager.SaveLastFindWifiResults();
        } catch (WfFindWifiException e) {
            LOG.e("Save last Find Wifi results err=",e.getMessage());
        }catch (Exception e) {
            LOG.e("Save last Find Wifi results err=",e.getMessage());
        }
    }
	
	/**
	 * clean the offline Find WiFi cache
	 */
	@Override
    public void cleanOfflineCache(){
	    ApMgrItf apManager = CoreFactory.GetApMgr();
        // As with saving, failures to clear the cache are logged and not propagated.
        try {
            apManager.ClearFindWifiUserSavedCache();
        } catch (WfFindWifiException e) {
            LOG.e("Clear find wifi cache failed err=",e.getMessage());
        }catch (Exception e) {
            LOG.e("Clear find wifi cache failed err=",e.getMessage());
        }
	}
	
    @Override
    public void resetCnc(String reason) {
        // The reason string is passed unchanged to the server talker.
        CoreFactory.GetServerTalker().ResetCnc(reason);
    }

    public void ReportTag(String tag){
        // Forwards the tag to the AP manager; unlike most methods here it is not declared as an
        // override.
        CoreFactory.GetApMgr().ReportTag(tag);      
    }

    @Override
    public int getOs() {
        // Returns the fixed constant on every call, whatever OS version the device actually runs.
        return SERVER_ANDROID_OS_VERSION;
    }
}
