package com.bratenor.core;

import android.os.PowerManager;

import cache.WfCacheConfigItf;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.debug.WfLogFilesProviderItf;
import com.bratenor.core.impl.CoreFactoryImpl;
import com.bratenor.core.net.WfFloodgate;
import com.bratenor.core.net.tests.WfNetworkTestMgrItf;
import com.bratenor.core.net.tests.WfNetworkTestObserverItf;
import com.bratenor.core.opn.WfOpnRealmMgrItf;
import com.bratenor.core.sys.WfWiFiControllerDataItf;
import com.bratenor.core.type.TInitMode;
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
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfDefaultsItf;
import conf.WfConfigInitItf;
import conf.WfConfigItf;

import dtct.WfApRealTimeInfoItf;
import dtct.WfServiceDetectionNotifierItf;

import notif.WfNotifDisplayerItf;

import srvr.ServerTalkerDataSupplierItf;
import srvr.ServerTalkerItf;
import srvr.ServerTalkerObserverItf;
import srvr.WfServerTalkerReportedApsItf;

import uxt.WfInstalledAppsProviderItf;
import uxt.WfUxtUploaderObserver;

/**
 *<p>
 * This class shall have only static methods that are wrappers for calls to CoreFactoryImpl :: static methods.
 * CoreFactoryImpl will have implementations only.
 *</p>
 *
 */
public class CoreFactory 
{

	/** Utility code. Creates the WF Configuration configFile obj.
	 *
	 * <p>
	 * <em>rootDir:</em> WF directory path on the device + profile name where the config file is written to.
	 */
	 
	public static void CreateWfConfig (final String rootDir, WfConfigInitItf cfgInit, WfConfDefaultsItf confDefaults) throws WfException
	{
		// Every method in this class forwards unchanged to the static method of the same name in
		// CoreFactoryImpl. All state and behaviour live there.
		CoreFactoryImpl.CreateWfConfig (rootDir, cfgInit, confDefaults);
	}

	/** Utility code. Upgrade Core/Processing provider data.
	 *  <p>
	 * <em>rootDir</em> WF directory path on the device + profile name where the Rs/Afs file is written to.
	 * <p>
	 * <em>tmpCopy</em> full path including filename to temporary file that holds the newly downloaded Rs/Afs data file
	 */
	public static void UpgradeFwProviderFile (final String rootDir, final String tmpCopy)
	{
		// Both arguments are Strings, so swapping rootDir and tmpCopy still compiles. Keep the
		// order the javadoc gives.
		CoreFactoryImpl.UpgradeFwProviderFile (rootDir, tmpCopy);
	}
	
	/**	Utility code. Upgrade Core/Processing provider data.
	 * <p>
 	 * @param rootDir WF directory path on the device.
 	 * @param tmpCopy full path to a temporary file that holds the newly downloaded data file.
 	 */
	public static void UpgradeOpnFile (final String rootDir, final String tmpCopy)
	{
		// The parameter order is the same as UpgradeFwProviderFile, with the root directory first
		// and the temporary file second.
		CoreFactoryImpl.UpgradeOpnFile (rootDir, tmpCopy);
	}

	/** Utility code. Upgrade Core/Processing provider data.
	 *  <p>
	 * <em>rootDir</em> WF directory path on the device + profile name where the App Categories file is written to.
	 * <p>
	 * <em>tmpCopy</em> full path including filename to temporary file that holds the newly downloaded App Categories text file
	 */
	public static void upgradeAppCategoryFile (final String rootDir, final String tmpCopy)
	{
		// The lower-case name must match the CoreFactoryImpl method exactly, because Java names
		// are case-sensitive.
		CoreFactoryImpl.upgradeAppCategoryFile (rootDir, tmpCopy);
	}

	/**
	 * Arguments are forwarded positionally. Several share a type: the Strings weFiRootDir,
	 * serviceDetectionLogsDir and uxtFolder; the two OnLimitMeetListener instances; and the ints
	 * batteryChargingLevel and caAlgo. A swap among them compiles silently. Adding a parameter
	 * requires the same change to CoreFactoryImpl.Create.
	 */
	public static void Create (final String weFiRootDir, final WfVersion version, 
			              WfDeviceAndOsItf devAndOsData, WfPackageSupplierItf packageSupplier,
			              ApMgrObserverItf apMgrObserver, ServerTalkerObserverItf stObserver, ServerTalkerDataSupplierItf stDataSupplier,
			              WfLocationPollItf locationPoll, ScannerItf scanner,
			              WfServiceDetectionNotifierItf serviceDetectionNotifier, final String serviceDetectionLogsDir,
			              BehaviorMgrItf behaviorMgr, WfCacheConfigItf cacheConfig,
			              WfSystemRequestProviderItf systemRequestProvider,
			              TInitMode initMode,
			              TDeviceOperationMode deviceOpMode, TPowerSupply powerSupply, TScreenState screenState, TScreenLock screenLock,
			              TWiFiCardState wiFiCardState, TCellCardState cellCardState, 
			              TConnMode connMode, TConnModeReason connModeReason, TBatteryChargingState batteryChargingState, int batteryChargingLevel,
			              WfNetworkTestObserverItf netTestObserver, WfNotifDisplayerItf notifDisplayer,
			              WfUxtUploaderObserver uxtObserver, final String uxtFolder, WfLogFilesProviderItf logFilesProvider,
			              WfInstalledAppsProviderItf installedAppsProvider, int caAlgo, WfApRealTimeInfoItf realtimer, WfPermissionsInfoItf permissionsInfo,
			              WefiSessionDataItf wefiSession,long maxCellUsageInBytesPerDay, WfFloodgate.TrafficWatcher.OnLimitMeetListener meetListener, WfFloodgate.TrafficWatcher.OnLimitMeetListener onScreenOffWatchMeetListener, PowerManager powerManager) throws WfException
	{
		// The order here must stay aligned with CoreFactoryImpl.Create's parameter list, since
		// same-typed arguments are not checked.
		CoreFactoryImpl.Create (weFiRootDir, version, 
				                     devAndOsData, packageSupplier,
				                     apMgrObserver, stObserver, stDataSupplier,
							         locationPoll, scanner,
							         serviceDetectionNotifier, serviceDetectionLogsDir,
							         behaviorMgr, cacheConfig, systemRequestProvider, 
							         initMode,
							         deviceOpMode, powerSupply, screenState, screenLock,
							         wiFiCardState, cellCardState, 
							         connMode, connModeReason, batteryChargingState, batteryChargingLevel,
							         netTestObserver, notifDisplayer, uxtObserver, uxtFolder, logFilesProvider, installedAppsProvider,caAlgo, realtimer,permissionsInfo,
							         wefiSession,maxCellUsageInBytesPerDay,meetListener,
							         onScreenOffWatchMeetListener,powerManager);
	}

	public static WfCellMgrItf GetCellMgr()
	{
		return CoreFactoryImpl.GetCellMgr();
	}

	public static WfWimaxMgrItf GetWimaxMgr()
	{
		return CoreFactoryImpl.GetWimaxMgr();
	}

	public static ApMgrItf GetApMgr()
	{
		return CoreFactoryImpl.GetApMgr();
	}

	public static WfProfileMgrItf GetProfileMgr()
	{
		return CoreFactoryImpl.GetProfileMgr();
	}

	public static ConnPickerItf GetConnPicker()
	{
		return CoreFactoryImpl.GetConnPicker();
	}

	public static WfConfigItf GetConfig()
	{
		return CoreFactoryImpl.GetConfig();
	}

	public static WfLocationMgrItf GetLocationMgr()
	{
		return CoreFactoryImpl.GetLocationMgr();
	}

	/**
	 * Returns the root directory held by CoreFactoryImpl. Create receives it as weFiRootDir.
	 */
	public static String GetWeFiRootDir()
	{
		return CoreFactoryImpl.GetWeFiRootDir();
	}
	
	/**
	 * The version as a long. GetVersion and GetVersionObject give the String and WfVersion forms.
	 */
	public static long GetWeFiVer()
	{
		return CoreFactoryImpl.GetWeFiVer();
	}
	
	public static WfSystemStateMgrItf GetSystemStateMgr ()
	{
		return CoreFactoryImpl.GetSystemStateMgr ();		
	}
	
	public static WfOpnRealmMgrItf GetOpnRealmMgr ()
	{
		return CoreFactoryImpl.GetOpnRealmMgr ();		
	}
	
	public static String GetVersion()
	{
		return CoreFactoryImpl.GetVersion();
	}
	public static WfVersion GetVersionObject()
	{
		return CoreFactoryImpl.GetVersionObject();
	}
	public static WfVolatileParamsItf GetVolatileParams()
	{
		return CoreFactoryImpl.GetVolatileParams();
	}

	public static ServerTalkerItf GetServerTalker()
	{
		return CoreFactoryImpl.GetServerTalker();
	}
	
	public static WfServerTalkerReportedApsItf GetServerTalkerReportedApsItf()
	{
		return CoreFactoryImpl.GetServerTalkerReportedApsItf();
	}

	public static WfNetworkTestMgrItf GetNetworkTestMgr()
	{
		return CoreFactoryImpl.GetNetworkTestMgr();
	}

	public static WfWiFiControllerDataItf GetWiFiControllerData()
	{
		return CoreFactoryImpl.GetWiFiControllerData ();
	}

	/**
	 * Forwards teardown to CoreFactoryImpl. Whatever the getters return after this is decided
	 * there.
	 */
	public static void Destroy()
	{
		CoreFactoryImpl.Destroy ();
	}
	
	public static void StartServiceDetection()
	{
		CoreFactoryImpl.StartServiceDetection ();
	}

	/**
	 * Traffic is reported per connection type, with rx and tx as long byte counts that are
	 * forwarded unchanged.
	 */
	public static void OnWefiCoreTraffic (TConnType ct, long rx, long tx)
	{
		CoreFactoryImpl.OnWefiCoreTraffic (ct, rx, tx);
	}
		
	/**
	 * The floodgate state is queried per connection type, so one type can be closed while another
	 * is open.
	 */
	public static boolean IsFloodgateClosed (TConnType connType)
	{
		return CoreFactoryImpl.IsFloodgateClosed (connType);
	}
	/**
	 * Diagnostic text only. Code should not parse it.
	 */
	public static String FloodgateDebugString()
	{
		return CoreFactoryImpl.FloodgateDebugString();
	}		
	
	/*This function returns a unique id representing current connection.*/
	public static long GetCnc() 
	{
		return CoreFactoryImpl.GetCnc();				
	}
	
	/*This function should return true once we've registered*/
	public static boolean IsRegistered()
	{
		return CoreFactoryImpl.IsRegistered();
	}

	/**
	 * Takes no arguments, so CoreFactoryImpl decides which UXT files are uploaded.
	 */
	public static void UploadAllUxtFiles ()
	{
		CoreFactoryImpl.UploadAllUxtFiles ();
	}

	public static void LaunchUxtFileCreation ()
	{
		CoreFactoryImpl.LaunchUxtFileCreation ();
	}
	
	public static void AddDebugInfoLine (final String line)
	{
		// Each call adds one line. CloseAndSendDebugInfo sends what was collected.
		CoreFactoryImpl.AddDebugInfoLine (line);
	}
	
	public static void CloseAndSendDebugInfo ()
	{
		CoreFactoryImpl.CloseAndSendDebugInfo ();
	}	

}
