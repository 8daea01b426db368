/*
 * Builds and wires the core engine as one process-wide instance held in mTheFactory. Create guards
 * against a second run, stores the new instance and calls Init. Init builds the managers in a
 * fixed order, and each later manager receives the ones built before it: behavior, cell and OPN
 * realm first, then ApMgr, service detector, system state, server talker, broadcaster and the
 * rest. Only after all of that does Init activate the behavior manager, the community cache and
 * the config. The static getters read fields of that single instance, so they can only be used
 * after Create succeeds. The class also observes the behavior preference keys in config and pushes
 * their changes into the behavior manager, and its floodgate helpers forward traffic counts to the
 * global floodgate.
 */
package com.bratenor.core.impl;

import android.os.PowerManager;

import cache.CommunityCacheItf;
import cache.CommunityCacheMgr;
import cache.WfCacheConfigItf;

import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.behave.debug.WfLogFilesProviderItf;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.core.ApMgrItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfProfileMgrItf;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.WfVolatileParamsItf;
import com.bratenor.core.WfWimaxMgrItf;
import com.bratenor.core.loc.WfLocationMgr;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.core.net.WfFileUpload;
import com.bratenor.core.net.WfFloodgate;
import com.bratenor.core.net.tests.WfNetworkTestMgr;
import com.bratenor.core.net.tests.WfNetworkTestMgrItf;
import com.bratenor.core.net.tests.WfNetworkTestObserverItf;
import com.bratenor.core.net.trfc.WfTrafficReduction;
import com.bratenor.core.opa.WfOpaMgr;
import com.bratenor.core.opn.WfOpnRealmMgr;
import com.bratenor.core.opn.WfOpnRealmMgrItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.sys.WfDeviceAndOs;
import com.bratenor.core.sys.WfSystemStateMgr;
import com.bratenor.core.sys.WfWiFiController;
import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.ver.WfVersionUpdater;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.hessian.WfHesGlobals;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.WfFloodgateItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.WefiSessionDataItf;
import com.bratenor.types.WfVersion;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationPollItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfPermissionsInfoItf;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfDefaultsItf;
import conf.WfConfig;
import conf.WfConfigInitItf;
import conf.WfConfigInternalItf;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;
import conf.wrap.WfConfigWrapper;
import conf.wrap.WfPreferencesItf;
import conf.wrap.WfRuntimeConfigItf;
import conf.wrap.WfVerificationSiteItf;

import dtct.ServiceDetectorAdv;
import dtct.ServiceDetectorItf;
import dtct.WfApRealTimeInfoItf;
import dtct.WfServiceDetectionNotifierItf;
import dtct.WfSpecialLog;

import java.util.ArrayList;

import notif.WfNotifDisplayerItf;
import notif.WfNotifMgr;
import notif.WfNotifMgrItf;

import srvr.ServerTalker;
import srvr.ServerTalkerDataSupplierItf;
import srvr.ServerTalkerItf;
import srvr.ServerTalkerObserverItf;
import srvr.WfServerTalkerReportedAps;
import srvr.WfServerTalkerReportedApsItf;
import srvr.WfServerTalkerTrafficReduction;
import srvr.hand.ConnectData;

import uxt.WfInstalledAppsProviderItf;
import uxt.WfUxtUploaderObserver;

import wefi.cl.OsInfoV10;

/**
 * Implementing WfConfigObserverItf lets InitBehaviorMgr register this object for the behavior
 * config path, so config changes under that path arrive in OnNewValue.
 */
public class CoreFactoryImpl implements WfConfigObserverItf{
	/**
	 * Tag passed to every WfLog call in this class.
	 */
	private final static String module = "CoreFactory";
	/**
	 * One ApMgr object also serves as profile manager, connection picker, engine state provider
	 * and connection status provider, so clearing it in DoDestroy removes all of those roles at
	 * once.
	 */
	private ApMgr mApMgr;
	private BehaviorMgrInternalItf mBehaviorMgr;
	private ServerTalker mServerTalker;
	private WfWiFiController mWiFiController;
	private WfOpaMgr mOpaMgr;
	private ConnPickerItf mConnectionPicker;
	private WfWiFiTileLocalCache mWiFiTileLocalCache;
	private WfLocationMgr mLocationMgr;
	private WfCellMgr mCellMgr;
	private WfWimaxMgr mWimaxMgr;
	private String mWeFiRootDir;
	private String mServiceDetectionLogsDir;
	/**
	 * Numeric version taken from WfVersion.GetVersion in Create; it is later given to the behavior
	 * manager and to the upgrade event.
	 */
	private long mWeFiVer;
	private WfSystemStateMgr mSystemStateMgr;
	private WfOpnRealmMgr mOpnRealmMgr;
	private WfVolatileParamsItf mVolatileParams;
	private WfNetworkTestMgr mNetworkTestMgr;
	private WfConnectionChangeBroadcaster mConnectionChangeBroadcaster;
	private WfServerTalkerReportedAps mReportedAps;
	private ServiceDetectorItf mServiceDetector;
	private WfNotifMgrItf mNotifMgr;
	/**
	 * Holds the single instance. It is null before Create, after a failed Create and after
	 * Destroy, and Create returns early whenever it is set, so a second Create with different
	 * arguments changes nothing.
	 */
	private static CoreFactoryImpl mTheFactory;
	/**
	 * Only the version is set here; every manager field is filled by Init, so a freshly built
	 * instance has all of them null.
	 */
	private CoreFactoryImpl(long weFiVer){
		mWeFiVer=weFiVer;
	}
	
	/**
	 * Creates the global WfConfig from the root dir, initializer and defaults; everything else in
	 * this class reaches that config through GetConfig and WfConfig.GetInstance.
	 */
	public static void CreateWfConfig(String rootDir,WfConfigInitItf ConfigInit0,
			WfConfDefaultsItf def) throws WfException{
		WfConfig.Create(ConfigInit0,rootDir,def);
	}
	
	/**
	 * The three upgrade helpers delegate to CommunityCacheMgr and catch any Throwable, logging
	 * only a warning, so a failed file upgrade never reaches the caller.
	 */
	public static void UpgradeFwProviderFile(final String wefiRootDir, final String newFwProviderFile){
		try {
			CommunityCacheMgr.UpgradeFwProviderFile(wefiRootDir, newFwProviderFile);
		} catch (Throwable e) {
			WfLog.Warn(module, "Failed to upgrade FW provider file -  " + newFwProviderFile + " :" + e.toString());
		}
	}
	
	public static void UpgradeOpnFile(String wefiRootDir, String newOpnFile){
		try {
			CommunityCacheMgr.UpgradeOpnFile(wefiRootDir, newOpnFile);
		} catch (Throwable e) {
			WfLog.Warn(module, "Failed to upgrade OPN file: " + e.toString());
		}
	}
	
	public static void upgradeAppCategoryFile(String wefiRootDir, String fwProviderFile){
		try {
			CommunityCacheMgr.UpgradeAppCategoryFile(wefiRootDir, fwProviderFile);
		} catch (Throwable e) {
			WfLog.Warn(module, "Failed to upgrade AppCategory file: " + e.toString());
		}
	}

	/**
	 * Main entry point. The arguments give the initial device state and the external callbacks.
	 * oneGb is passed to Init as freeDataPlanBytes, oneGbListener as the cell traffic notification
	 * and sixMgListener as the screen-off traffic notification.
	 */
	public static void Create(final String wefiRootDir, final WfVersion version, WfDeviceAndOsItf devAndOsData,
		WfPackageSupplierItf packageSupplier,ApMgrObserverItf apMgrObserv, ServerTalkerObserverItf srvrTlkrObserv,
		ServerTalkerDataSupplierItf srvrTlkrDataSupplier, WfLocationPollItf locPoll, ScannerItf scanner, 
		WfServiceDetectionNotifierItf serviceDetectorNotifier, final String serviceDetectionLogsDir,
		BehaviorMgrItf behaviorMgr,WfCacheConfigItf cacheConfig, WfSystemRequestProviderItf sysReqProvider,
		TInitMode initMode, TDeviceOperationMode devOperMode, TPowerSupply powerSupply, TScreenState screenState, 
		TScreenLock screenLock, TWiFiCardState wifiCardState,TCellCardState cellCardState, TConnMode connMode,
		TConnModeReason connModeReason,TBatteryChargingState batteryChargingState, int batteryPercent, 
		WfNetworkTestObserverItf networkTestObserver, WfNotifDisplayerItf notifDisplayer,
		WfUxtUploaderObserver uxtUpObsGtw, final String wefiExternalDir, WfLogFilesProviderItf logFilesProviderGtw,
		WfInstalledAppsProviderItf installedAppsProviderGtw, int AlgoForgroundType,WfApRealTimeInfoItf apRealTimeInfo,
		WfPermissionsInfoItf permissionsInfo, WefiSessionDataItf sessionDataProvider, long oneGb, 
		WfFloodgate.TrafficWatcher.OnLimitMeetListener oneGbListener, WfFloodgate.TrafficWatcher.OnLimitMeetListener sixMgListener,
		PowerManager powerManager)
			throws WfException{
		// With this early return, repeated calls to Create are ignored until Destroy clears the
		// instance.
		if (mTheFactory != null) {
			/*
			 * Core is already initialized
			 */
			return;
		}
		WfApQuality.InitStatic();
		GetConfig();
		long WefiVer=version.GetVersion();
		// The instance is stored before Init runs, because Init's helpers use static getters that
		// dereference mTheFactory. SetFloodgate calls GetWeFiRootDir and InitServiceDetector calls
		// GetSystemStateMgr, and both would throw if the assignment came later.
		mTheFactory=new CoreFactoryImpl(WefiVer);
		// At log level 4 and above, every startup argument is logged, with the enums rendered as
		// text through WfTypeStr and WfEnumToString.
		if(WfLog.mLevel>=4){
			WfLog.Debug(module, "Core Factory start:");
			WfLog.Debug(module, "  Root dir               = " + wefiRootDir);
			WfLog.Debug(module, "  Version                = " + version.toString());
			WfLog.Debug(module, "  Init mode              = " + WfTypeStr.TInitMode_(initMode));
			WfLog.Debug(module, "  Device operation mode  = " + WfTypeStr.TDeviceOperationMode_(devOperMode));
			WfLog.Debug(module, "  Power supply           = " + WfTypeStr.TPowerSupply_(powerSupply));
			WfLog.Debug(module, "  Screen state           = " + WfTypeStr.TScreenState_(screenState));
			WfLog.Debug(module, "  Screen lock            = " + WfTypeStr.TScreenLock_(screenLock));
			WfLog.Debug(module, "  Wi-Fi card state       = " + WfTypeStr.TWiFiCardState_(wifiCardState));
			WfLog.Debug(module, "  Cell card state        = " + WfTypeStr.TCellCardState_(cellCardState));
			WfLog.Debug(module, "  Connection mode        = " + WfTypeStr.TConnMode_(connMode));
			WfLog.Debug(module, "  Connection mode reason = " + WfEnumToString.ConnModeReasonStr(connModeReason));
			WfLog.Debug(module, "  Battery charge state   = " + WfTypeStr.TBatteryChargingState_(batteryChargingState));
			WfLog.Debug(module, "  Battery percent        = " + batteryPercent);
			WfLog.Debug(module, "  Foreground algorithm   = " + AlgoForgroundType);
		}	
		// The catch takes any Throwable, including the NullPointerExceptions thrown for a null
		// root dir, scanner or notifier and any ClassCastException from the interface casts. It
		// destroys the half-built instance, which resets mTheFactory to null so Create can run
		// again, and rethrows a WfException that carries the full stack trace.
		try{
			mTheFactory.Init(wefiRootDir,
					devAndOsData,
					packageSupplier,
					apMgrObserv,
					srvrTlkrObserv,
					srvrTlkrDataSupplier,
					locPoll,
					scanner,
					serviceDetectorNotifier,
					serviceDetectionLogsDir,
					behaviorMgr,
					cacheConfig,
					sysReqProvider,
					initMode,
					devOperMode,
					powerSupply,
					screenState,
					screenLock,
					wifiCardState,
					cellCardState,
					connMode,
					connModeReason,
					batteryChargingState,
					batteryPercent,
					networkTestObserver,
					notifDisplayer,
					uxtUpObsGtw,
					wefiExternalDir,
					logFilesProviderGtw,
					installedAppsProviderGtw,
					AlgoForgroundType,
					apRealTimeInfo,
					permissionsInfo,
					sessionDataProvider,
					oneGb,
					oneGbListener,
					sixMgListener,
					powerManager);
		}catch(Throwable e){
			Destroy();
			throw new WfException("Failed to initialize CoreFactory:\n" + e.toString() + "\nFull trace:\n" + WfLog.GetStackTraceString(e));
		}
	}
	/**
	 * Each getter dereferences mTheFactory directly, so calling one before Create or after Destroy
	 * throws NullPointerException. A manager that Init did not create comes back as null.
	 */
	public static WfCellMgrItf GetCellMgr(){
		return mTheFactory.mCellMgr;
	}
	public static WfWimaxMgrItf GetWimaxMgr(){
		return mTheFactory.mWimaxMgr;
	}
	public static ApMgrItf GetApMgr(){
		return mTheFactory.mApMgr;
	}
	/**
	 * Returns the same ApMgr object as GetApMgr, seen through its profile interface.
	 */
	public static WfProfileMgrItf GetProfileMgr(){
		return mTheFactory.mApMgr;
	}
	public static ConnPickerItf GetConnPicker(){
		return mTheFactory.mConnectionPicker;
	}
	/**
	 * Unlike the other getters, this one does not touch the instance, so it works before Create.
	 */
	public static WfConfigItf GetConfig(){
		return WfConfig.GetInstance();
	}
	public static WfLocationMgrItf GetLocationMgr(){
		return mTheFactory.mLocationMgr;
	}
	public static String GetWeFiRootDir(){
		return mTheFactory.mWeFiRootDir;
	}
	/**
	 * The special log is created under the normalized root dir and the normalized service
	 * detection logs dir, which SetRootDir and SetServiceDetectionLogsDir stored.
	 */
	public static WfSpecialLog GetSpecialLog(final String filePrefix) throws WfException{
		CoreFactoryImpl cfi=mTheFactory;
		String weFiRootDir=cfi.mWeFiRootDir;
		String serviceDetectionLogsDirName=cfi.mServiceDetectionLogsDir;
		return WfSpecialLog.Create(weFiRootDir, serviceDetectionLogsDirName, filePrefix);
	}
	public static long GetWeFiVer(){
		return mTheFactory.mWeFiVer;
	}
	public static WfSystemStateMgrItf GetSystemStateMgr(){
		return mTheFactory.mSystemStateMgr;
	}
	public static WfOpnRealmMgrItf GetOpnRealmMgr(){
		return mTheFactory.mOpnRealmMgr;
	}
	/**
	 * The version string comes from WfCoreMetaData, and GetVersionObject parses it again on every
	 * call.
	 */
	public static String GetVersion(){
		return WfCoreMetaData.GetVersion();
	}
	public static WfVersion GetVersionObject(){
		String verStr=GetVersion();
		return WfVersion.Create(verStr);
	}
	public static WfVolatileParamsItf GetVolatileParams(){
		return mTheFactory.mVolatileParams;
	}
	public static ServerTalkerItf GetServerTalker(){
		return mTheFactory.mServerTalker;
	}
	public static WfNetworkTestMgrItf GetNetworkTestMgr(){
		return mTheFactory.mNetworkTestMgr;
	}
	public static WfWiFiControllerDataItf GetWiFiControllerData(){
		return mTheFactory.mWiFiController;
	}
	
	/**
	 * Returns the <b>CNC</b> from the volatile params, or 0 when none are available.
	 */
	public static long GetCnc(){
                
		// The result stays 0 when no volatile params object exists, and IsRegistered treats 0 as
		// not registered. The null check covers only the field: with no factory, GetVolatileParams
		// itself throws. The value is logged at warning level on every call.
		long result=0;
		
		WfVolatileParamsItf r=GetVolatileParams();
		if(r!=null){
				result = r.GetCnc();
		}
		
		WfLog.Warn(module, "CNC=" + result);
		
		return result;
	}
	
	/**
	 * Registered means a nonzero CNC. For example, a CNC of 0, or no volatile params at all, gives
	 * false.
	 */
	public static boolean IsRegistered(){
		return GetCnc()!=0;
	}
	
	/**
	 * Does nothing when no instance exists. Otherwise it shuts down the instance and clears
	 * mTheFactory, so the getters throw until the next Create; the failure path in Create relies
	 * on this.
	 */
	public static void Destroy(){
		CoreFactoryImpl tf=mTheFactory;
		if(tf!=null){
			tf.DoDestroy();
			mTheFactory=null;
		}
	}
	/**
	 * Only the server talker and ApMgr get explicit shutdown calls, with the server talker
	 * cancelled first. The remaining fields keep their references until the instance itself is
	 * dropped.
	 */
	private void DoDestroy(){
		if(mServerTalker!=null){
			mServerTalker.Cancel("Shutdown");
		}
		if(mApMgr!=null){
			mApMgr.Destroy();
		}
		mApMgr=null;
		mServerTalker=null;
		mServiceDetector=null;
		mConnectionPicker=null;
	}

	/**
	 * Requests an external service detection, if a service detector exists.
	 */
	public static void StartServiceDetection() {
		// Throws NullPointerException when no factory exists, and returns without action when no
		// service detector was created.
		ServiceDetectorItf serviceDetector=mTheFactory.mServiceDetector;
		if(serviceDetector==null){
			return;
		}
		serviceDetector.OnExternalDetectionRequest();
	}
	
	/**
	 * Passes the byte counts for one connection type to the global floodgate. When SetFloodgate
	 * failed during Init and no floodgate is set, the counts are ignored.
	 */
	public static void OnWefiCoreTraffic(TConnType connType, long downBytes, long upBytes){
		WfFloodgateItf fg=WfNetGlobals.GetFloodgate();
		if(fg!=null){
			fg.OnDownloadedBytes(connType, downBytes);
			fg.OnUploadedBytes(connType, upBytes);
		}
	}
	
	/**
	 * A connection type counts as closed when either its download or its upload direction is
	 * closed. With no floodgate the answer is false, so traffic is not blocked.
	 */
	public static boolean IsFloodgateClosed(TConnType connType){
		WfFloodgateItf fg=WfNetGlobals.GetFloodgate();
		if(fg==null){
			return false;
		}
		if(fg.IsDownloadClosed(connType) || fg.IsUploadClosed(connType)){
			return true;
		}
		return false;
	}
	
	public static String FloodgateDebugString(){
		WfFloodgateItf fg=WfNetGlobals.GetFloodgate();
		if(fg==null){
			return "No floodgate";
		}
		return fg.GetDebugString();
	}
	
	
	/**
	 * The construction order below is required. Many create steps read fields that earlier steps
	 * set, and a reordered step would pass null managers or throw NullPointerException.
	 */
	private void Init(final String wefiRootDir, WfDeviceAndOsItf devAndOsData, 
		WfPackageSupplierItf packageSupplierOrig, ApMgrObserverItf apMgrObserv, ServerTalkerObserverItf srvrTlkrObserv,
		ServerTalkerDataSupplierItf srvrTlkrDataSupplier, WfLocationPollItf locPoll, ScannerItf scanner, 
		WfServiceDetectionNotifierItf serviceDetectionNotifier, final String serviceDetectionLogsDir, 
		BehaviorMgrItf behaviorMgr,WfCacheConfigItf cacheConfigItf, WfSystemRequestProviderItf sysReqProvider,
		TInitMode initMode, TDeviceOperationMode devOperMode, TPowerSupply powerSupply, TScreenState screenState, 
		TScreenLock screenLock, TWiFiCardState wifiCardState,TCellCardState cellCardState, TConnMode connMode,
		TConnModeReason connModeReason,TBatteryChargingState batteryChargingState, int batteryPercent, 
		WfNetworkTestObserverItf networkTestObserver, WfNotifDisplayerItf notifDisplayer,
		WfUxtUploaderObserver uxtUpObsGtw, final String wefiExternalDir, WfLogFilesProviderItf logFilesProviderGtw,
		WfInstalledAppsProviderItf installedAppsProviderGtw, int AlgoForgroundType, 
		WfApRealTimeInfoItf apRealTimeInfo, WfPermissionsInfoItf permissionsInfo, 
		WefiSessionDataItf sessionDataProvider, long freeDataPlanBytes,
		WfFloodgate.TrafficWatcher.OnLimitMeetListener cellTrafficNotification, WfFloodgate.TrafficWatcher.OnLimitMeetListener screenOffTrafficNotification,
		PowerManager powerManager)
		throws WfException {
		
		// Each global factory is fetched up front, so a failure to provide one surfaces before any
		// manager is built.
		VerifyFactories();
		
		// The root dir must be set first, because the debug info params, the floodgate, the tile
		// cache path, the OPN realm manager, ApMgr and the service detector all read mWeFiRootDir.
		SetRootDir(wefiRootDir);
		SetServiceDetectionLogsDir(serviceDetectionLogsDir);
		
		// This single debug info params object is shared with ApMgr, the service detector and the
		// connection change broadcaster, and it receives connection status from ApMgr.
		WfDebugInfoConfParams debugInfoParams = WfDebugInfoConfParams.Create(mWeFiRootDir, logFilesProviderGtw, wefiExternalDir);

		// A null behavior manager aborts Init here; a non-null one that does not implement the
		// internal interface fails with ClassCastException in the cast.
		BehaviorMgrInternalItf behaviorMgrInternal= InternalInterface(behaviorMgr);
		if(behaviorMgrInternal==null){
			throw new WfException("Cannot initialize CoreFactory: Behavior Mgr is NULL");
		}
		// Floodgate creation errors are reported and swallowed inside SetFloodgate, so Init
		// continues even without a floodgate.
		SetFloodgate(behaviorMgr, freeDataPlanBytes, cellTrafficNotification, screenOffTrafficNotification, powerManager);
		
		WfBehaviorConfParams.Create(behaviorMgrInternal);
		
		// The device data check comes after the floodgate and behavior config params are created,
		// so a null here still leaves those created before the exception.
		if(devAndOsData==null){
			throw new WfException("Cannot initialize CoreFactory: Device and OS "
				+ "data parameter is NULL");
		}
		WfConfigItf GlobalConfig=GetConfig();
		// Special config params are applied only when an external dir is given; the values file
		// itself may still be absent.
		boolean wefiExternalDirExist = wefiExternalDir != null;
		if (wefiExternalDirExist) {
			UpdateSpecialConfParams(wefiExternalDir, GlobalConfig);
		}

		// The device data is cloned once, and that copy is handed to the behavior, OPN realm,
		// ApMgr and service detector setup.
		WfDeviceAndOsItf devAndOsDataCloned=WfDeviceAndOs.CloneInterface(devAndOsData);
		WfPackageSupplierItf packageSupplier=OrderingPackageSupplier(packageSupplierOrig);

		// One CriticalLocker is shared by ApMgr, the reported APs, the server talker and traffic
		// reduction.
		CriticalLocker criticalLocker = CriticalLocker.Create();
		
		cacheConfigItf = CreateCacheConfig(cacheConfigItf);
		CreateVolatileParams();
		// The behavior manager must be stored first because the Set* helpers use mBehaviorMgr.
		// Location, tile cache, cell, wimax and OPN realm managers must exist before CreateApMgr,
		// which reads or registers with several of them.
		InitBehaviorMgr(behaviorMgrInternal, devAndOsDataCloned, packageSupplier, permissionsInfo, sessionDataProvider);
		CreateLocationMgr(locPoll);
		CreateWiFiTileLocalCache();
		CreateCellMgr(behaviorMgrInternal);
		CreateWimaxMgr(behaviorMgrInternal, sysReqProvider);
		CreateOpnRealmMgr(devAndOsDataCloned);
		CreateApMgr(apMgrObserv, cacheConfigItf, scanner, behaviorMgrInternal, devAndOsDataCloned, connMode, connModeReason, criticalLocker, initMode,debugInfoParams);
		
		// Must follow CreateApMgr, since the picker is the ApMgr object itself.
		CreateConnectionPicker();
		
		// SetBehaviorMgr reads ApMgr, the cell, wimax and location managers, so it must run after
		// they are created.
		SetBehaviorMgr(behaviorMgrInternal, srvrTlkrDataSupplier, wifiCardState, uxtUpObsGtw, installedAppsProviderGtw, AlgoForgroundType);
		CreateServiceDetector(serviceDetectionNotifier, serviceDetectionLogsDir, devAndOsDataCloned, 
			debugInfoParams, apRealTimeInfo);
		// The system state manager must exist before CreateServerTalker; otherwise the server
		// talker is not registered for system events and only a warning is logged.
		CreateSystemStateMgr(behaviorMgrInternal, sysReqProvider, devOperMode, powerSupply, screenState, 
			screenLock, wifiCardState, cellCardState, batteryChargingState, batteryPercent);

		// The reported APs wrap ApMgr and must be set before CreateServerTalkerTrfcRdctn, which
		// also needs the system state and cell managers.
		CreateReportedAps(criticalLocker);
		
		// This object is shared by the server talker and by WfTrafficReduction.
		WfServerTalkerTrafficReduction srvrTlkrTrfcRdctn=CreateServerTalkerTrfcRdctn();
		
		CreateServerTalker(behaviorMgrInternal, srvrTlkrObserv, srvrTlkrDataSupplier, packageSupplier, 
			scanner, criticalLocker,srvrTlkrTrfcRdctn);
		
		// The broadcaster registers the service detector and the server talker, so it must follow
		// both. The OPA manager, network test manager and WiFi controller created later use it.
		CreateConnectionChangeBroadcaster(debugInfoParams);
		
		CreateNotifMgr(notifDisplayer);
		
		// The OPA manager needs the notification manager and the broadcaster built just above.
		CreateOpaMgr(behaviorMgrInternal);
		
		// Needs the system state manager, which it reaches through the static getter on
		// mTheFactory.
		InitServiceDetector();
		
		CreateTrafficReduction(behaviorMgrInternal, criticalLocker,srvrTlkrTrfcRdctn);
		CreateWiFiController(behaviorMgrInternal, sysReqProvider, initMode);
		CheckVersionAvailablity(srvrTlkrObserv, srvrTlkrDataSupplier);
				
		// Upgrade handling calls the server talker, so it must come after CreateServerTalker.
		HandleUpgrade(initMode, behaviorMgrInternal, srvrTlkrDataSupplier);

		// Activation happens only after everything is wired. The network test manager is built
		// after activation, and the config's internal interface is activated last.
		behaviorMgrInternal.Activate();
		mApMgr.GetCommunityCache().Activate();
		mServiceDetector.OnConnectionMode(true,false);
		CreateNetworkTestMgr(scanner, behaviorMgrInternal, networkTestObserver);
		
		WfConfigInternalItf ConfIntItf = InternalInterface(GlobalConfig);
		ConfIntItf.Activate();
	}

	/**
	 * Applies a special values file from the external dir when it exists. Any Throwable is logged
	 * as an error and the params are skipped, and the file manager is closed in every case.
	 */
	private void UpdateSpecialConfParams(String wefiExternalDir, WfConfigItf GlobalConfig) {
		FileMgrItf fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		String filePath = WfSpecialConfParamsHandler.valuesFilePath(wefiExternalDir);

		try {
			fileMgr.Open();
			if (fileMgr.FileExists(filePath)) {
				WfSpecialConfParamsHandler specialConfParams = WfSpecialConfParamsHandler.Create(fileMgr, wefiExternalDir, GlobalConfig);
				specialConfParams.Handle(filePath);
			}
		} catch (Throwable e) {
			WfLog.Err(module, "SpecialConfParams: Got an Error: " + e.toString() +
				". Cancel setting special params.");
		} finally {
			fileMgr.Close();
		}
	}

	/**
	 * Reads mReportedAps, mSystemStateMgr and mCellMgr, so it may run only after all three are
	 * created.
	 */
	private WfServerTalkerTrafficReduction CreateServerTalkerTrfcRdctn() throws WfException {
		return WfServerTalkerTrafficReduction.Create(
						mReportedAps,
						mSystemStateMgr,
						mCellMgr);
	}
	private void CreateReportedAps(CriticalLocker criticalLocker) {
		mReportedAps=WfServerTalkerReportedAps.Create(mApMgr,criticalLocker);
	}

	private void CreateNotifMgr(WfNotifDisplayerItf notifDisplayer) {
		mNotifMgr=WfNotifMgr.Create(notifDisplayer);
	}
	/**
	 * One OPA manager is registered with the community cache, the broadcaster, ApMgr and the
	 * behavior manager's observer slot.
	 */
	private void CreateOpaMgr(BehaviorMgrInternalItf behaviorMgrInternal) {
		WfOpaMgr opaMgr=WfOpaMgr.Create(mBehaviorMgr, mApMgr, mNotifMgr);
		opaMgr.RegisterToCommCache(mApMgr.GetCommunityCacheImpl());
		mConnectionChangeBroadcaster.Register(opaMgr);
		mOpaMgr=opaMgr;
		mApMgr.SetOpaMgr(mOpaMgr);
		behaviorMgrInternal.SetObserver(mOpaMgr);
	}
	/**
	 * A null supplier throws a WfException. Otherwise the real supplier is wrapped in
	 * WfOrderPackageSupplier, and that wrapper is what the behavior manager and the server talker
	 * receive.
	 */
	private static WfPackageSupplierItf OrderingPackageSupplier(WfPackageSupplierItf realSupplier) throws WfException{
		if(realSupplier==null){
			throw new WfException("Cannot initialize CoreFactory: " +
					"Package supplier parameter is NULL");
		}
		return WfOrderPackageSupplier.Create(realSupplier);
	}
	/**
	 * These casts return null for null input. An object that lacks the target interface throws
	 * ClassCastException, which Create turns into a WfException.
	 */
	private static BehaviorMgrInternalItf InternalInterface(BehaviorMgrItf mgr){
		if(mgr==null){
			return null;
		}
		return (BehaviorMgrInternalItf)mgr;
	}
	private static WfConfigInternalItf InternalInterface(WfConfigItf mgr){
		if(mgr==null){
			return null;
		}
		return (WfConfigInternalItf)mgr;
	}
	public static WfServerTalkerReportedApsItf GetServerTalkerReportedApsItf() {
		return mTheFactory.mReportedAps;
	}
	/**
	 * ApMgr is passed in several roles, along with its community cache. The new manager is
	 * registered with the broadcaster, so this must run after CreateConnectionChangeBroadcaster.
	 */
	private void CreateNetworkTestMgr(ScannerItf scanner,
			BehaviorMgrInternalItf behaviorMgrInternal, WfNetworkTestObserverItf networkTestObsGtw) throws WfException {
		
		mNetworkTestMgr=WfNetworkTestMgr.Create(scanner, mServerTalker, mApMgr, mApMgr.
			GetCommunityCache(), mConnectionPicker, mCellMgr, 
			behaviorMgrInternal, mApMgr,networkTestObsGtw);
		
		mConnectionChangeBroadcaster.Register(mNetworkTestMgr);
		
	}
	
	/**
	 * A null root dir throws NullPointerException rather than WfException; Create's catch converts
	 * it and destroys the instance.
	 */
	private void SetRootDir(final String wefiRootDir) throws WfException {
		String st=wefiRootDir;
		if(wefiRootDir==null){
			throw new NullPointerException("CoreFactory: wefiRootDir is null");
		}
		st = NormalizeRootDir(wefiRootDir);
		mWeFiRootDir = st;
	}
	
	/**
	 * The logs dir goes through the same normalization as the root dir, and GetSpecialLog later
	 * uses the stored result.
	 */
	private void SetServiceDetectionLogsDir(final String serviceDetectionLogsDir) throws WfException {
		mServiceDetectionLogsDir = NormalizeRootDir(serviceDetectionLogsDir);
	}

	/**
	 * Both value creation and value change go through OnNewValue, so setting a key for the first
	 * time and editing it have the same effect.
	 */
	@Override
	public void WfConfig_OnValueCreated(final String fullPath, WfConfigValueItf value){
		OnNewValue(fullPath, value);
	}
	
	@Override
	public void WfConfig_OnValueChanged(final String fullPath, WfConfigValueItf oldValue,
			WfConfigValueItf newValue){
		OnNewValue(fullPath, newValue);
	}
	
	/**
	 * Removal is ignored, so the behavior manager keeps the last value it was given.
	 */
	@Override
	public void WfConfig_OnValueRemoved(final String fullPath, WfConfigValueItf value){
	}

	/**
	 * The key is the text after the last slash. For example,
	 * "/wefi/preferences/behavior/max_items" gives "max_items", which calls SetBehaviorMaxItems.
	 * Without a slash, lastIndexOf gives -1 and substring(0) keeps the whole path. Values that are
	 * not 32-bit integers and unknown keys are ignored, and enabled_locally is true for any
	 * nonzero value.
	 */
	private void OnNewValue(final String fullPath, WfConfigValueItf value){
		int lastSlash = fullPath.lastIndexOf('/');
		final String key = fullPath.substring(lastSlash + 1);
		try {
			Integer res = value.GetInt32();
			if(res!=null){
				int val=res;
				if(key.equals("enabled_locally")){
					SetBehaviorEnabledLocally(val!=0);
				}else if(key.equals("max_items")){
					SetBehaviorMaxItems(val);
				}else if(key.equals("almost_full_percent")){
					SetBehaviorAlmostFullPercent(val);
				}else if(key.equals("max_sess_minutes")){
					SetBehaviorMaxSessionDurationMinutes(val);
				}
			}
		} catch (WfException e) {
			WfLog.Warn(module, "Error getting config value " + fullPath + ": " + e.toString());
		}
	}
	
	/**
	 * mBehaviorMgr is stored before anything else, because the Set* helpers called at the end go
	 * through it.
	 */
	private void InitBehaviorMgr(BehaviorMgrInternalItf behaviorMgrInternal
			,WfDeviceAndOsItf devAndOsData, WfPackageSupplierItf packageSupplier
			, WfPermissionsInfoItf permissionsInfo, WefiSessionDataItf sessionDataProvider)
			throws WfException {
		
		mBehaviorMgr = behaviorMgrInternal;
		
		WfDebugInfoItf debugInfoMgr = WfDebugInfoMgr.GetInstance();
		mBehaviorMgr.SetDebugInfoItf(debugInfoMgr);
		
		WfConfigItf config = CoreFactory.GetConfig();
		final String path = BehaviorConfigPath();

		// A failed observer registration is only logged; config changes then no longer reach the
		// behavior manager, but startup continues.
		try {
			//register for config events
			config.AddObserver(path, this);
		} catch (WfException e) {
			WfLog.Warn(module, "Failed to register a WfConfig observer for Behavior Manager: " + e.toString());
		}

		// The behavior manager's current values serve as the defaults written to config when an
		// item is missing.
		boolean enabledLocal = behaviorMgrInternal.IsEnabledLocally();
		int maxItems = behaviorMgrInternal.GetMaxItems();
		int	almostFullPercent = behaviorMgrInternal.GetAlmostFullPercent();
		int maxSessMins = behaviorMgrInternal.GetMaxSessionDurationMinutes();
		
		boolean enabledLocalValue;
		int maxItemsValue;
		int almostFullValue;
		int maxSessMinutesValue;
		WfConfigKeyItf key = null;
		// Example: on the first run the flag is absent, so updatedInt is 0 and forceItemsValue is
		// true. The flag is then set to 1, and max_items is overwritten with GetMaxItems. On later
		// runs the flag reads 1 and the stored max_items is kept.
		try{
			key = config.CreateByAbsolutePath(path);
			key.Open();
			/*
			 * Force the default max items once; the "max_items_changed_to_3000" flag marks that it was done.
			 */
			Integer isUpdated = key.GetInt32("max_items_changed_to_3000"); 
			int updatedInt = isUpdated != null ? isUpdated : 0;
			
			boolean forceItemsValue = false;
			if(0 == updatedInt){
				forceItemsValue = true;
			}
			if(forceItemsValue){
				key.SetInt32("max_items_changed_to_3000", 1);
			}
			enabledLocalValue=VerifyBooleanItem(key, "enabled_locally", enabledLocal);
			maxItemsValue=VerifyInt32Item(key, "max_items", maxItems, forceItemsValue);
			maxSessMinutesValue=VerifyInt32Item(key, "max_sess_minutes", maxSessMins, false);
			almostFullValue=VerifyInt32Item(key, "almost_full_percent", almostFullPercent, false);
		} finally {
			Close(key);
		}
		// These are the reconciled values: stored config values where present, otherwise the
		// defaults that were just written.
		SetBehaviorEnabledLocally(enabledLocalValue);
		SetBehaviorMaxItems(maxItemsValue);
		SetBehaviorAlmostFullPercent(almostFullValue);
		SetBehaviorMaxSessionDurationMinutes(maxSessMinutesValue);
		
		behaviorMgrInternal.SetMetaDataSuppliers(devAndOsData, packageSupplier, permissionsInfo, sessionDataProvider);
		
		behaviorMgrInternal.SetFileUploadProvider(WfFileUpload.Create());
	}
	
	/**
	 * The stored value wins unless forceDefault is set. With defValue 50 and a stored 80, the
	 * result is 80. With forceDefault, or with no stored value, 50 is written back and returned.
	 */
	private static int VerifyInt32Item(WfConfigKeyItf key, final String item, int defValue, boolean forceDefault)
		throws WfException{
		Integer res=key.GetInt32(item);
		int val=defValue;
		if(res!=null && !forceDefault){
			val=res;
		}else{
			key.SetInt32(item, val);
		}
		return val;
	}
	
	/**
	 * Booleans are stored as 1 or 0, and any nonzero value read back counts as true.
	 */
	private static boolean VerifyBooleanItem(WfConfigKeyItf key, final String item, boolean defValue0) throws WfException{
		int defValue=defValue0 ? 1 : 0;
		int val=VerifyInt32Item(key, item, defValue,false);
		return val!=0;
	}
	
	/**
	 * Handles a null key, which occurs when CreateByAbsolutePath throws before the key is
	 * assigned.
	 */
	private static void Close(WfConfigKeyItf key){
		if(key!=null){
			key.Close();
		}
	}
	
	/**
	 * Unlike the three setters below, no WfException is caught here, since SetEnabledLocally
	 * declares none.
	 */
	private void SetBehaviorEnabledLocally(boolean enabled) {
		mBehaviorMgr.SetEnabledLocally(enabled);
	}
	
	/**
	 * Failures are logged rather than thrown, so a rejected value does not abort Init or a config
	 * callback.
	 */
	private void SetBehaviorMaxItems(int maxItems) {
		try {
			mBehaviorMgr.SetMaxItems(maxItems);
		} catch (WfException e) {
			WfLog.Warn(module, "Failed to set behavior mgr max items to " + maxItems + ": " +
				e.toString());
		}
	}
	
	private void SetBehaviorAlmostFullPercent(int percent) {
		try {
			mBehaviorMgr.SetAlmostFullPercent(percent);
		} catch (WfException e) {
			WfLog.Warn(module, "Failed to set behavior mgr almost-full percent to " + percent + ": " +
				e.toString());
		}
	}
	private void SetBehaviorMaxSessionDurationMinutes(int minutes){
        try{
                mBehaviorMgr.SetMaxSessionDurationMinutes(minutes);
        }catch(WfException e){
                WfLog.Warn(module,"Failed to set behavior mgr max session duration to "+minutes+": "+
                        e.toString());
        }
        
	}
	
	/**
	 * Config path of the behavior preferences.
	 */
	private static String BehaviorConfigPath(){
		// Builds "/wefi/preferences/behavior"; this is both the observer path and the key opened
		// in InitBehaviorMgr, and OnNewValue matches leaf names under it.
		StringBuilder sb = new StringBuilder();
		sb.append("/wefi/preferences").append('/').append("behavior");
		return sb.toString();
	}
	/**
	 * The WiFi controller is created only with a system request provider. Without one,
	 * mWiFiController stays null, GetWiFiControllerData returns null and ApMgr gets no controller.
	 */
	private void CreateWiFiController(BehaviorMgrInternalItf behaviorMgrInternal,
			WfSystemRequestProviderItf sysReqProvider, TInitMode initMode)throws WfException{
		if(sysReqProvider==null){
			return;
		}
		ApMgr apMgr=mApMgr;
		BehaviorMgrItf behaviorMgrItf = ExternalInterface(behaviorMgrInternal);
		mWiFiController = WfWiFiController.Create(sysReqProvider, mConnectionChangeBroadcaster,
			mWiFiTileLocalCache, behaviorMgrItf, mConnectionPicker, apMgr, initMode);
		mApMgr.SetWiFiController(mWiFiController);
	}
	private void CreateWiFiTileLocalCache() throws WfException {
		// The file name is joined without adding a separator, so the form NormalizeRootDir gives
		// the root dir decides the final path.
		String st = mWeFiRootDir + "wifi_tile_cache.bin";
		mWiFiTileLocalCache=WfWiFiTileLocalCache.Create(st);
	}
	private void CreateCellMgr(BehaviorMgrInternalItf behaviorMgrInternal) throws WfException{
		BehaviorMgrItf behaviorMgrItf = ExternalInterface(behaviorMgrInternal);
		mCellMgr=WfCellMgr.Create(behaviorMgrItf);
	}
	private void CreateWimaxMgr(BehaviorMgrInternalItf behaviorMgrInternal, WfSystemRequestProviderItf sysReqProvider) throws WfException{
		BehaviorMgrItf behaviorMgrItf = ExternalInterface(behaviorMgrInternal);
		mWimaxMgr=WfWimaxMgr.Create(behaviorMgrItf, sysReqProvider);
	}
	/**
	 * User approval defaults to true when the preferences cannot be opened or read, because the
	 * WfException is swallowed. The preferences are closed only if they were obtained.
	 */
	private void CreateOpnRealmMgr(WfDeviceAndOsItf devAndOsData){
		WfConfigWrapper configWrapper = WfConfigWrapper.Create(GetConfig());
		WfPreferencesItf conf = null;

		boolean userAcceptedOpnAlways=true;
		try {
			conf = configWrapper.GetPreferencesConfig();
			conf.Open();
			userAcceptedOpnAlways = conf.GetUserApprovalForAcceptTerms();
		} catch (WfException e) {
			/*
			 * Continue
			 */
		} finally {
			if (conf != null) {
				conf.Close();
			}
		}
		boolean supportsSim=devAndOsData.SupportsEapSim();
		String homeCanrier=devAndOsData.GetHomeCarrier();
		mOpnRealmMgr=WfOpnRealmMgr.Create(mWeFiRootDir, userAcceptedOpnAlways, supportsSim, homeCanrier);
	}
	/**
	 * A null scanner throws NullPointerException. ApMgr is registered as an observer of the cell
	 * manager and the OPN realm manager, and it becomes the connection status provider for the
	 * behavior manager and the debug params.
	 */
	private void CreateApMgr(ApMgrObserverItf apMgrObserv,
			WfCacheConfigItf cacheConfigItf, ScannerItf scanner, 
			BehaviorMgrInternalItf behaviorMgr, WfDeviceAndOsItf devAndOs,
			TConnMode connModeAtStart, TConnModeReason connModeReason, 
			CriticalLocker criticalLocker, TInitMode initMode,
			WfDebugInfoConfParams debugInfoConfParams)throws WfException {
		ApMgrObserverItf apMgrObserver=apMgrObserv;
		String rootFolder = mWeFiRootDir;
		if(scanner==null){
			throw new NullPointerException("Scanner interface is null");
		}
		WfConfigItf confWrap = GetConfig();

		mApMgr = ApMgr.Create(apMgrObserver, confWrap, rootFolder, cacheConfigItf, scanner, mWiFiTileLocalCache, behaviorMgr, devAndOs, 
				connModeAtStart, connModeReason, criticalLocker, initMode);
		
		mCellMgr.AddObserver(mApMgr);
		
		mOpnRealmMgr.SetObserver(mApMgr);

		CommunityCacheMgr communityCache = mApMgr.GetCommunityCacheImpl();
		mOpnRealmMgr.SetCommCache(communityCache);
		
		WfOpnRealmMgr opnLoginObs = mOpnRealmMgr;
		mApMgr.SetOpnRealmLoginObserver(opnLoginObs);
	
		ApMgr connStsProvider = mApMgr;
		behaviorMgr.SetCurrentConnectionsStatus(connStsProvider);
		
		debugInfoConfParams.SetCurrentConnectionsStatus(connStsProvider);
	}
	
	private void CreateConnectionPicker(){
		mConnectionPicker=mApMgr;
	}
	/**
	 * Returns early for a null manager, although Init has already rejected that case. ApMgr serves
	 * as both the AP provider and the engine state provider.
	 */
	private void SetBehaviorMgr(BehaviorMgrInternalItf behaviorMgr,
			ServerTalkerDataSupplierItf srvrTlkrDataSupplier, TWiFiCardState wifiCardState,
			WfUxtUploaderObserver uploadObsGtw, WfInstalledAppsProviderItf installedAppsGtw,
			int AlgoForgroundType) throws WfException{
		if(behaviorMgr==null){
			return;
		}
		
		ApMgr apProvider=mApMgr;
		WfCellMgr cellSupplier=mCellMgr;
		WfWimaxMgr wimaxSupplier = mWimaxMgr;
		BehaviorCacheDataProviderItf behaviorCacheDataProvider=mApMgr.GetBehaviorCacheDataProvider();
		WfLocationMgr locationProvider = mLocationMgr;
		
		behaviorMgr.SetApProvider(apProvider);
		ApMgr engineStateProvider=mApMgr;
		behaviorMgr.SetEngineStateProvider(engineStateProvider);
		behaviorMgr.SetCellDataSupplier(cellSupplier);
		behaviorMgr.SetWimaxDataSupplier(wimaxSupplier);
		behaviorMgr.SetCacheDataProvider(behaviorCacheDataProvider);
		behaviorMgr.SetWiFiCardState(wifiCardState);
		behaviorMgr.SetLocationMgr(locationProvider);
		AssignWeFiVersionAnOsInfoToBehavior(behaviorMgr, srvrTlkrDataSupplier);
		behaviorMgr.InitializeUxt(uploadObsGtw, installedAppsGtw, AlgoForgroundType,WfUxtHttpUrlBuilder.Create());
		WfUxtConfigParams.Create(behaviorMgr);		
	}
	
	/**
	 * A null notifier throws NullPointerException. ApMgr fills three of the detector's roles, and
	 * a device flag read from devAndOsData is passed through.
	 */
	private void CreateServiceDetector(WfServiceDetectionNotifierItf serviceDetectorNotifier, 
		final String serviceDetectionLogsDir, WfDeviceAndOsItf devAndOsData,
		WfDebugInfoConfParams debugInfoConfParams, WfApRealTimeInfoItf apRealTimeInfo) throws WfException {
		if(serviceDetectorNotifier==null){
			throw new NullPointerException("serviceDetectorNotifier interface is null");
		}
		ApMgr apMgr=mApMgr;
		String rootFolder = mWeFiRootDir;
		WfConfigItf confWrap = GetConfig();
		boolean sprintCmInstalled=devAndOsData.SprintCmInstalled();
		ServiceDetectorAdv serviceDetector = ServiceDetectorAdv.Create(apMgr,
			serviceDetectorNotifier, apMgr, apMgr, rootFolder
			, serviceDetectionLogsDir, confWrap,sprintCmInstalled,debugInfoConfParams,apRealTimeInfo);
		mServiceDetector=serviceDetector;
		mApMgr.SetServiceDetector(serviceDetector);
	}

	/**
	 * The server talker is registered with ApMgr and as a behavior observer. It is added to the
	 * system state manager only if that manager exists.
	 */
	private void CreateServerTalker(BehaviorMgrInternalItf behaviorMgrInternal,
			ServerTalkerObserverItf srvrTlkrObserv, ServerTalkerDataSupplierItf srvrTlkrDataSupplier,
			WfPackageSupplierItf packageSupplier, ScannerItf scanner, CriticalLocker criticalLocker,
			WfServerTalkerTrafficReduction srvrTlkrTrfcRdctn) throws WfException {
		CommunityCacheItf commCache = mApMgr.GetCommunityCache();
		WfConfigItf confWrap = GetConfig();
		BehaviorMgrItf behaviorMgr= ExternalInterface(behaviorMgrInternal);
		ServiceDetectorItf servDetct=mServiceDetector;
		mServerTalker = ServerTalker.Create(srvrTlkrObserv, srvrTlkrDataSupplier, packageSupplier, confWrap, 
			mApMgr, behaviorMgr, servDetct, commCache, scanner, mLocationMgr, criticalLocker, srvrTlkrTrfcRdctn,mReportedAps);
		mApMgr.SetServerTalker(mServerTalker);
		behaviorMgrInternal.SetObserver(mServerTalker);
		if (mSystemStateMgr == null) {
			WfLog.Warn(module, "System State Manager is NULL when creating Server Talker Manager. Server Talker will not get system events");
		} else {
			mSystemStateMgr.AddObserver(mServerTalker);
		}
	}
	
	/**
	 * Create the connection change broadcaster and register the servers that need to be notified about connection
	 * mode changes.
	 * They are service detector, server talker and debug info conf params
	 * @param debugInfoConfParams 
	 * @throws WfException
	 */
	private void CreateConnectionChangeBroadcaster(WfDebugInfoConfParams debugInfoConfParams) throws WfException {
		// The cast holds because CreateServiceDetector always stores a ServiceDetectorAdv. ApMgr
		// and the cell manager are given the broadcaster so they can raise connection changes
		// through it.
		mConnectionChangeBroadcaster=WfConnectionChangeBroadcaster.Create();
		ServiceDetectorAdv sda = (ServiceDetectorAdv) mServiceDetector;
		ServerTalker st = mServerTalker;
		mConnectionChangeBroadcaster.Register(sda);
		mConnectionChangeBroadcaster.Register(st);
		mConnectionChangeBroadcaster.Register(debugInfoConfParams);
		mApMgr.SetConnectionChangeBroadcaster(mConnectionChangeBroadcaster);
		mCellMgr.SetConnectionChangeBroadcaster(mConnectionChangeBroadcaster);
	}
	/**
	 * The system state manager starts from the initial device states given to Create, and it is
	 * shared with ApMgr and, when present, the behavior manager.
	 */
	private void CreateSystemStateMgr(BehaviorMgrInternalItf behaviorMgr,
			WfSystemRequestProviderItf sysReqProvider, TDeviceOperationMode devOperMode, TPowerSupply powerSupply,
			TScreenState screenState, TScreenLock screenLock, TWiFiCardState wifiCardState, TCellCardState cellCardState,
			TBatteryChargingState batteryChargingState, int batteryPercent) {
		mSystemStateMgr=WfSystemStateMgr.Create(sysReqProvider, devOperMode, powerSupply, screenState, 
			screenLock, wifiCardState, cellCardState, batteryChargingState, batteryPercent,
			mCellMgr,mWimaxMgr,mApMgr);
		mApMgr.SetSystemStateMgr(mSystemStateMgr);
		if (behaviorMgr != null) {
			behaviorMgr.SetSystemStateMgr(mSystemStateMgr);
		}
	}
	
	/**
	 * Check for new versions existing on the server using the version updater.
	 */
	private void CheckVersionAvailablity(ServerTalkerObserverItf srvrTlkrObserv,
			ServerTalkerDataSupplierItf srvrTlkrDataSupplier) {
		try {
			WfVersionUpdater.Create(srvrTlkrObserv, srvrTlkrDataSupplier);
		} catch (WfException e) {
			WfLog.Warn(module, "Failed to check version availability: " + e.toString());
		}
	}

	/**
	 * The OS info comes from a ConnectData object filled by the server talker data supplier.
	 */
	private void AssignWeFiVersionAnOsInfoToBehavior(
			BehaviorMgrInternalItf behaviorMgr, ServerTalkerDataSupplierItf srvrTlkrDataSupplier) {
		behaviorMgr.SetWeFiVersion(mWeFiVer);
		OsInfoV10 osInfo = GetOsInfo(srvrTlkrDataSupplier);
		behaviorMgr.SetOsInfo(osInfo);
	}

	private OsInfoV10 GetOsInfo(
			ServerTalkerDataSupplierItf srvrTlkrDataSupplier) {
		ConnectData cd = ConnectData.Create(srvrTlkrDataSupplier);
		srvrTlkrDataSupplier.GetConnectData(cd);
		OsInfoV10 osInfo = cd.mOsInfo;
		return osInfo;
	}

	/**
	 * Each call fetches or checks a global factory; a missing factory throws here, before anything
	 * else is built.
	 */
	private void VerifyFactories() throws WfException {
		FileGlobals.GetFactory();
		TimeGlobals.GetFactory();
		WfNetGlobals.VerifyFactory();
		WfHesGlobals.GetFactory();
		WfEncGlobals.GetFactory();
	}
	
	/**
	 * Any Throwable while creating the floodgate produces a crash report and leaves the global
	 * floodgate unset; the floodgate helpers above handle that case.
	 */
	private void SetFloodgate(BehaviorMgrItf behaviorMgr, long freeDataPlanBytes, 
			WfFloodgate.TrafficWatcher.OnLimitMeetListener cellTrafficNotification, WfFloodgate.TrafficWatcher.OnLimitMeetListener screenOffTrafficNotification,
			PowerManager powerManager) {
		WfConfigItf config = GetConfig();
		try {
			WfFloodgateItf floodGate = WfFloodgate.Create(
				GetWeFiRootDir(), config, behaviorMgr, 
				freeDataPlanBytes, cellTrafficNotification, screenOffTrafficNotification, powerManager);
			WfNetGlobals.SetFloodgate(floodGate);
		} catch (Throwable e) {
			final String msg = "Failed to set floodgate";
			final String details = "";
			final TCrashReportType reportType = TCrashReportType.CRT_EXCEPTION; 
			WfLog.CreateCrashReport(reportType, msg, e, details);
		}
	}

	/**
	 * Runs only on INM_FIRST_RUN_AFTER_INSTALL. It posts a version update event to the behavior
	 * manager and then calls the server talker's upgrade handling.
	 */
	private void HandleUpgrade(TInitMode initMode, BehaviorMgrInternalItf behaviorMgrInternal,
			ServerTalkerDataSupplierItf srvrTlkrDataSupplier) throws WfException {
		if (initMode == TInitMode.INM_FIRST_RUN_AFTER_INSTALL) {
			WfLog.Info(module, "First run after installation or upgrade");
			CreateBehaviorUpgradeEvent(behaviorMgrInternal, srvrTlkrDataSupplier);
			mServerTalker.HandleUpgrade();
		}
	}
	
	/**
	 * The created traffic reduction object is not stored by this class.
	 */
	private void CreateTrafficReduction(BehaviorMgrInternalItf behaviorMgrInternal, CriticalLocker criticalLocker,
			WfServerTalkerTrafficReduction srvrTlkrTrfcRdctn) throws WfException{
		WfTrafficReduction.Create(GetConfig(), behaviorMgrInternal,criticalLocker,srvrTlkrTrfcRdctn);
	}
	
	/**
	 * The event carries the local time and mWeFiVer.
	 */
	private void CreateBehaviorUpgradeEvent(BehaviorMgrInternalItf behaviorMgr,
			ServerTalkerDataSupplierItf srvrTlkrDataSupplier) throws WfException {
		if(behaviorMgr==null){
			return;
		}
		long time=TimeGlobals.GetFactory().LocalTime();
		behaviorMgr.Notify(new WeFiVersionUpdate(time,mWeFiVer));
	}

	private String NormalizeRootDir(final String pathWefiRoot)
			throws WfException {
		
		return WeFiFileUtils.NormalizeDir(pathWefiRoot);

	}
	
	/**
	 * Null checks come first so that a missing detector or system state manager fails with a clear
	 * message. The runtime config is closed even if reading the verification sites throws, and the
	 * detector is registered as a system state observer only after it has received those sites.
	 */
	private void InitServiceDetector() throws WfException {
		WfSystemStateMgrItf systemStateMgr=GetSystemStateMgr();
		if(mServiceDetector==null){
			throw new NullPointerException("serviceDetector interface is null");
		}
		if(systemStateMgr==null){
			throw new NullPointerException("systemStateMgr interface is null");
		}
		
		WfConfigWrapper configWrapper = WfConfigWrapper.Create(GetConfig());
		WfRuntimeConfigItf runtimeConfig = configWrapper.GetRuntimeConfig();

		ArrayList<WfVerificationSiteItf> sites = null;
		
		try {
			runtimeConfig.Open();
			sites = runtimeConfig.GetVerSites();
		} finally {
			if (runtimeConfig != null)
				runtimeConfig.Close();
		}
		mServiceDetector.OnConfigurationChange(sites);
		systemStateMgr.AddObserver((ServiceDetectorAdv)mServiceDetector);
	}
	
	/**
	 * A null cache config is replaced by DefaultCacheConfig before ApMgr receives it.
	 */
	private WfCacheConfigItf CreateCacheConfig(WfCacheConfigItf cacheConfigItf) throws WfException{
		if(cacheConfigItf==null){
			return new DefaultCacheConfig();
		}
		return cacheConfigItf;
	}
	
	/**
	 * Takes the shared WfVolatileParams instance rather than building one per factory.
	 */
	private void CreateVolatileParams() throws WfException{
		mVolatileParams=WfVolatileParams.GetInstance();
	}
	
	private void CreateLocationMgr(WfLocationPollItf locPoll){
		mLocationMgr=WfLocationMgr.Create(locPoll);
	}
	
	/**
	 * Both UXT calls go through mTheFactory and throw NullPointerException when no factory exists.
	 */
	public static void UploadAllUxtFiles() {
		mTheFactory.mBehaviorMgr.UploadAllUxtFiles();
	}
	public static void LaunchUxtFileCreation() {
		mTheFactory.mBehaviorMgr.LaunchUxtFileCreation();
	}
	
	/**
	 * The line is dropped when no debug info manager instance exists.
	 */
	public static void AddDebugInfoLine(String debugInfoLine) {
	    WfDebugInfoItf debugInfoMgr = WfDebugInfoMgr.GetInstance();
	    if (debugInfoMgr != null) {
	    	debugInfoMgr.AddDebugInfoLine(debugInfoLine);
	    }
	}
	public static void CloseAndSendDebugInfo() {
	    WfDebugInfoItf debugInfoMgr = WfDebugInfoMgr.GetInstance();
	    debugInfoMgr.CloseAndSendCollectedDebugInfo();
	}
	/**
	 * Reverse of InternalInterface: the same object cast back to the external behavior interface,
	 * with null passed through.
	 */
	private static BehaviorMgrItf ExternalInterface(BehaviorMgrInternalItf behaviorMgrInternal){
		if(behaviorMgrInternal==null){
			return null;
		}
		return (BehaviorMgrItf)behaviorMgrInternal;
	}

}
