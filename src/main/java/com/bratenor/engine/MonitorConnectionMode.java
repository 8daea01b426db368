/*
 * Connection mode reporting type MONITOR in which each override other than type and the
 * measurement flag has an empty body. The two opaque factories return null, and
 * doMeasurementsWhenNoInternet returns false. The engine therefore keeps receiving events in this
 * mode, but nothing here acts on them.
 */
package com.bratenor.engine;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

import srvr.TServerTalkerResult;

import wefi.cl.ReqBehaviorV10;

/**
 * Connection mode that only monitors: it reacts to no events and
 * does no measurements when there is no internet.
 */
public class MonitorConnectionMode extends BaseConnectionMode{

	public MonitorConnectionMode(EngineContext engnCtx) {
		super(engnCtx);
	}
	/**
	 * No setup is done on entering this mode.
	 */
	@Override
	protected void doModeSwitch(EngineContext engnCtx) {

	}

	@Override
	public WeFiConnectionModeType type() {
		return WeFiConnectionModeType.MONITOR;
	}

	@Override
	public void onNewScanArrived(ConnPickerItemItf nextConn) {

	}

	@Override
	public void onSettingsChanged(SettingsProperties property,
			WeFiSettingsData data) {

	}

	@Override
	public void onScreenStateChanged(OSState newState) {
		
	}
	@Override
	public void onForeignConnectionAttemptDetected(Ssid foreignSsid, Bssid foreignBssid) {
		// foreign connection attempts are ignored in this mode
	}
	
	@Override
	public void onCellProviderChanged(boolean isNationalRoming){
	}
	
	@Override
	public void onScreenLockChanged(boolean locked) {

	}

	@Override
	public void onCellTypeChanged(OSState newState) {

	}

	@Override
	public void onCellServiceStateChanged(OSState newState) {

	}

	@Override
	public void onCellPhoneTypeChanged(OSState newState) {

	}

	@Override
	public void onCellDataActivityChanged(OSState newState) {

	}

	/**
	 * Does not call super.onConnected, so the base class's connect handling is skipped in this
	 * mode.
	 */
	protected void onConnected(){
	}

	/**
	 * False turns off measurements while there is no internet, unlike the foreign and passive
	 * screen-off modes, which return true.
	 */
	@Override
	protected boolean doMeasurementsWhenNoInternet() {
		return false;
	}

	@Override
	public void sendStatisticsEvent(WeFiStatEventsITF statEvent) {

	}
	/**
	 * Does not call the base onWeFiQuit, so no quit handling runs from this mode.
	 */
	@Override
	public void onWeFiQuit() {

	}


	@Override
	public void ServerTalker_OnFinalResult(TServerTalkerResult tServerTalkerResult) {

	}
	@Override
	public void ServerTalker_OnNewSessionId(String sessionId) {

	}
	@Override
	public void ServerTalker_OnBehaviourRequestSent(ReqBehaviorV10 reqBehaviorV10) {

	}
	@Override
	public void ServerTalker_OnLatencyHost(String host) {

	}
	@Override
	public void ServerTalker_OnLogConfig(long serverTime) {

	}
	@Override
	public void ServerTalker_OnCommercialRequest(String commercialUrl,
			boolean forceFetched) {

	}
	@Override
	public void ServerTalker_OnNewVersionAvailable(String versionNo,
			long versionSize, TUpdateImportance importance, String updateUrl,
			String releaseNotes, int liveConnectionDate) {

	}
	@Override
	public void ServerTalker_OnVersionDownloadStart() {

	}
	@Override
	public void ServerTalker_OnVersionDownloadSizeFound(int sizeInKB) {

	}
	@Override
	public void ServerTalker_OnVersionDownloadProgress(int progressInPercents) {

	}
	@Override
	public void ServerTalker_OnVersionDownloadCompleted(boolean completeSuccess) {

	}
	@Override
	public void ServerTalker_OnScanInterval(int intervalInSec) {

	}
	@Override
	public void ServerTalker_OnDownloadedVersionNoLongerAvailable() {

	}
	/**
	 * Callers get null here and must cope with having no per-BSSID or shared opaque data.
	 */
	@Override
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid,
			WfUnknownItf platformData) {
		return null;
	}
	@Override
	public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType,
			Ssid ssid, TEncMode encMode, WfUnknownItf platformData) {
		return null;
	}
	@Override
	public void ApMgr_ShouldDisconnectFromSpot() {
		
	}


}
