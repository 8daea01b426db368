/*
 * Screen-off connection mode reporting type AUTO_ON_SCRN_OFF that never picks a network from
 * scans; a non-null scan suggestion only logs an error. When the screen turns on, it disables
 * other networks if connected, asks the engine context for AutoOnScreenOnConnectionMode, and runs
 * measurementCheck. Internet test results decide whether the current connection stays. During
 * association and IP setup, it warns when a connection starts with the screen off right after the
 * screen-on auto mode.
 */
package com.bratenor.engine;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

import srvr.TServerTalkerResult;

import wefi.cl.ReqBehaviorV10;

public class PassiveAutoOnScreenOffConnectionMode extends BaseConnectionMode{
	
	public PassiveAutoOnScreenOffConnectionMode(EngineContext engnCtx){
		super(engnCtx);
	}
		
	@Override
	protected void doModeSwitch(EngineContext engnCtx) {
		if(engnCtx.osState().screenIsOn()==true){
			LoggerWrapper.getMinLogLevel();
		}
	}
	
	public WeFiConnectionModeType type(){
		return WeFiConnectionModeType.AUTO_ON_SCRN_OFF;
	}
	
	@Override
	public void onScreenStateChanged(OSState newState){
		// Only screen-on transitions act; screen-off events are ignored, and the state is read
		// from newState.
		if(newState.screenIsOn()==false){
			return;
		}
		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
		if(wifiCmds.isConnected())
			disableAllNetworksExceptCurrent();
		// Other networks are disabled before the next mode is requested, and measurementCheck runs
		// after the request.
		m_engnCtx.setNextConnMode(new AutoOnScreenOnConnectionMode(m_engnCtx,true));
		measurementCheck();
	}
	
	@Override
	public void onCellProviderChanged(boolean isNationalRoming){
	}
	
	@Override
	public void onInternetTestResults(AccessPointItf ap, WeANDSFInternetStatus res) {
		// Base handling runs first, then this mode's keep-or-drop decision.
		super.onInternetTestResults(ap, res);
		onInternetTestResult(res);
	}

	// Disconnects from an unverified network unless it is a home or friend AP
	private void onInternetTestResult(WeANDSFInternetStatus internetStatus){
		// Results that arrive while Wi-Fi is not CONNECTED change nothing.
		if(m_engnCtx.osState().wifiState()!=WiFiState.CONNECTED){
			return;
		}
		AccessPointItf activeAp = m_engnCtx.apMan().activeAp();
		boolean isHomeOrFriendAP = TAffinity.APA_HOME_OR_FRIEND.equals(activeAp.GetAffinity());
		// Example: an unverified result on an AP without home-or-friend affinity disables the
		// network and disconnects; a verified result, or any result on a home-or-friend AP, goes
		// to postSuccessConnect.
		if(!WeANDSFInternetStatus.WF_INTERNET_VERIFIED.equals(internetStatus) && !isHomeOrFriendAP){
			WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
			LOG.d("OnConnect: disconnecting");
			wifiCmds.disableNetworkAndDisconnect();
		}
		else{
			postSuccessConnect(activeAp);
		}
	}
	
	/**
	 * Only logs a warning; any Throwable raised while reading the screen state or the previous
	 * mode goes to error reports and is not thrown back into the state callbacks.
	 */
	private void checkUnexpectedConnection(){
		try{
			boolean screenIsOff = !m_engnCtx.osState().screenIsOn();
			boolean isPrevModeAutoOnScreenOn = m_engnCtx.prevConnMode().type()==WeFiConnectionModeType.AUTO_ON_SCRN_ON;
			// a connection started while the screen is off right after the screen-on mode
			if(screenIsOff && isPrevModeAutoOnScreenOn == true){
				LOG.w("Unexpected connection attempt detected!");
			}
		}
		catch(Throwable e){
			ErrorReportsMngr.errorReport(e);
		}
	}
	
	/**
	 * The check runs after the base handling in both association and IP setup, so one connection
	 * can log the warning twice.
	 */
	protected void onAssociating(){
		super.onAssociating();
		checkUnexpectedConnection();
	}
	
	protected void onObtainingIp(){
		super.onObtainingIp();
		checkUnexpectedConnection();
	}
	
	/**
	 * This mode makes no connection from a scan; a null suggestion passes silently.
	 */
	public void onNewScanArrived(ConnPickerItemItf nextConn){
		if(nextConn!=null){
			LOG.e("NextConn is ",nextConn, " but mode is ", getClass().getName()); 
		}
	}

	/**
	 * Measurements still run in this mode when there is no internet.
	 */
	protected boolean doMeasurementsWhenNoInternet() {
		return true;
	}

	@Override
	public void onForeignConnectionAttemptDetected(Ssid foreignSsid, Bssid foreignBssid) {
		// foreign connection attempts are ignored in this mode
	}

	/**
	 * The callbacks from here down are empty, and the two opaque factories return null.
	 */
	@Override
	public void onSettingsChanged(SettingsProperties property, WeFiSettingsData data) {
	}

	@Override
	public void onScreenLockChanged(boolean isLocked) {
	}

	@Override
	public void onCellServiceStateChanged(OSState newState) {
	}

	@Override
	public void onCellTypeChanged(OSState newState) {
		
	}

	@Override
	public void onCellPhoneTypeChanged(OSState newState) {
		
	}

	@Override
	public void onCellDataActivityChanged(OSState newState) {
		
	}

	@Override
	public void sendStatisticsEvent(WeFiStatEventsITF statEvent) {
		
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
