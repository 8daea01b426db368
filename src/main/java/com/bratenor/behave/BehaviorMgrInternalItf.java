/*
 * Wider behaviour-manager contract for the engine core, extending BehaviorMgrItf. It covers local
 * enabling and storage limits, and the setters that wire in suppliers, providers, the observer and
 * UXT collaborators. It also takes direct event reports (connection, traffic, profile and captive
 * status, Wi-Fi card state) and controls UXT configuration and file upload. Values and
 * collaborators go in through these calls and come back through the matching getters. Only the
 * limit setters and InitializeUxt are declared to throw WfException.
 */
package com.bratenor.behave;

import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.WefiSessionDataItf;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.core.TWeFiOpnBypassStatus;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfPermissionsInfoItf;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;
import java.util.Map;

import uxt.WfInstalledAppsConfSetterItf;
import uxt.WfInstalledAppsProviderItf;
import uxt.WfUxtHttpUrlBuilderItf;
import uxt.WfUxtParamsItf;
import uxt.WfUxtReadOnlyItf;
import uxt.WfUxtUploaderObserver;
import wefi.cl.OsInfoV10;

/**
 * The behaviour manager as the core sees it: its configuration, its data suppliers, the UXT it
 * drives and the direct reports of the access point manager.
 */
public interface BehaviorMgrInternalItf extends BehaviorMgrItf
{
	void NotifyConnected(BeaconItf beacon);

	void SetDebugInfoItf(WfDebugInfoItf debugInfoItf);

	void SetEnabledLocally(boolean enabledLocally);

	boolean IsEnabledLocally();

	/**
	 * A limit value can be refused with WfException. The almost-full percent and session-duration
	 * setters below are declared the same way, so each call needs its own handling.
	 */
	void SetMaxItems(int maxItems) throws WfException;

	int GetMaxItems();

	void SetAlmostFullPercent(int percent) throws WfException;

	int GetAlmostFullPercent();

	void SetMaxSessionDurationMinutes(int minutes) throws WfException;

	int GetMaxSessionDurationMinutes();

	/**
	 * All four metadata sources arrive in one call, so this interface cannot replace just one of
	 * them.
	 */
	void SetMetaDataSuppliers(WfDeviceAndOsItf deviceAndOsSupplier, WfPackageSupplierItf packageSupplier,
			WfPermissionsInfoItf permissionsInfo, WefiSessionDataItf sessionData);

	/**
	 * Declared to throw WfException. The uploader observer, installed-apps provider, foreground
	 * algorithm method number and URL builder are all supplied together.
	 */
	void InitializeUxt(WfUxtUploaderObserver uxtUpObs, WfInstalledAppsProviderItf installedAppsProvider,
			int foregroundAlgorithmMethod, WfUxtHttpUrlBuilderItf httpUrlBuilder) throws WfException;

	void SetCellDataSupplier(WfCellDataSupplierItf cellDataSupplier);

	void SetWimaxDataSupplier(WfWimaxDataSupplierItf wimaxDataSupplier);

	void SetApProvider(BehaviorApProviderItf accessPointsProvider);

	void SetEngineStateProvider(BehaviorEngineStateProviderItf engineStateProvider);

	void SetCacheDataProvider(BehaviorCacheDataProviderItf cacheDataProvider);

	void SetLocationMgr(WfLocationMgrItf locationMgr);

	void SetSystemStateMgr(WfSystemStateMgrItf systemStateMgr);

	void SetFileUploadProvider(BehaviorFileUploadProviderItf provider);

	void SetCurrentConnectionsStatus(WfCurrentConnectionsStatusItf status);

	void SetWeFiVersion(long version);

	void SetOsInfo(OsInfoV10 osInfo);

	void SetObserver(BehaviorMgrObserverItf observer);

	void SetWiFiCardState(TWiFiCardState cardState);

	void Activate();

	long GetConnectionId();

	long GetAverageRxBps();

	/**
	 * Each call reports byte counts of the engine's own traffic, tagged with the connection type
	 * it used.
	 */
	void OnWefiEngTraffic(TConnType connType, long rxByteCount, long txByteCount);

	void SetCreateExtraVirtualSessions(int createExtraVirtualSessions);

	void SetShortCellSessionDuration(int secondsDuration);

	void OnProfileStatusChanged(Bssid bssid, TProfileStatus profileStatus);

	void NotifyCaptiveDetected(TWeFiOpnBypassStatus wefiOpnBypassStatus);

	void InformsOpaAppList(ArrayList<String> list);

	Map<String, Long> GetOpaAppsThrpt();

	/**
	 * Returns a boxed Long, so the type allows null and a caller should check before unboxing.
	 */
	Long GetOpaAppThrpt(String appId);

	WfUxtParamsItf GetUxtParamsObject();

	/**
	 * Takes the installed-apps interval, counter limit, last sent time and current counters in one
	 * call, plus a WfInstalledAppsConfSetterItf.
	 */
	void SetUxtChangeableConfParams(long installedAppsInterval, long lastInstalledAppsSent, int installedAppsCounterMax,
			int lastInstalledAppsCounter, long lastAppsSessionsCounter, WfInstalledAppsConfSetterItf confSetter);

	WfUxtReadOnlyItf GetUxtReadOnly();

	void OnUxtConfigParamsChange_CALLSBACK();

	void SetAppCategories(Map<String, String> appCategoryList);

	void UploadAllUxtFiles();

	void LaunchUxtFileCreation();

	void OnAppSessionsStateChanged(boolean enabled);
}
