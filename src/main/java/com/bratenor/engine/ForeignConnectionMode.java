/*
 * Connection mode that tracks one foreign SSID and BSSID. While the device is connected and the
 * screen is on, it keeps other Wi-Fi profiles disabled, and it returns to an automatic mode after
 * a disconnect or when Wi-Fi is disabled. The two foreign fields are its only state; they are
 * overwritten whenever a connection to a different SSID appears. After a disconnect with the
 * screen on, a BackToAutoTimer waits four seconds, re-arms itself while a Wi-Fi settings screen is
 * in front, and then submits switchBackToAuto on the engine core pool. With the screen off the
 * switch happens at once.
 */
package com.bratenor.engine;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.infra.Global;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

import srvr.TServerTalkerResult;

import wefi.cl.ReqBehaviorV10;

public class ForeignConnectionMode extends BaseConnectionMode{
	
	/**
	 * Spot being tracked; the pair is replaced on each new foreign attempt or differing connected
	 * SSID, and only the SSID is cleared on disconnect.
	 */
	private Bssid m_foreignBssid;
	private Ssid m_foreignSsid;
	
	/**
	 * Minimum gap of 15000 ms between disable-all-except-current calls made from polling, measured
	 * against the time the Wi-Fi commands report for the last such call.
	 */
	private static final long DISABLE_ALL_NETWORKS_WHEN_CONNECTED_INTERVAL = 15*1000;
	/**
	 * Delay of 4000 ms before BackToAutoTimer runs, and between its re-arms while the settings
	 * screen is shown.
	 */
	private static final long SWITCH_BACK_TO_AUTO = 4000;
	/**
	 * Both values are stored as given; later foreign attempts or a differing connected SSID
	 * replace them.
	 */
	public ForeignConnectionMode(EngineContext engnCtx,Ssid foreignSsid, Bssid foreignBssid){
		super(engnCtx);
		m_foreignBssid = foreignBssid;
		m_foreignSsid = foreignSsid;
	}
	
	/**
	 * Returns early without scan permission. Example: last disable at t=100000 and now 116000
	 * gives a gap of 16000 > 15000, so other networks are disabled again, but only if the screen
	 * is on and Wi-Fi is connected.
	 */
	public void doPollingActionsOnEngineCore(long currentTime){
		super.doPollingActionsOnEngineCore(currentTime);
		if(PermissionType.canReceiveScan()==false)
			return;
		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
		long lastDisableAllProfilesExceptCurrTime = wifiCmds.disableAllProfilesExceptCurrTime();
		if(currentTime - lastDisableAllProfilesExceptCurrTime > DISABLE_ALL_NETWORKS_WHEN_CONNECTED_INTERVAL && m_engnCtx.osState().screenIsOn() && wifiCmds.isConnected()){
			disableAllNetworksExceptCurrent();
		}
	}
	
	/**
	 * Entering this mode only logs the target spot; nothing is changed on the device.
	 */
	protected void doModeSwitch(EngineContext engnCtx) {
		LOG.d("ForeignConnectionMode to spot: ",m_foreignSsid, " ", m_foreignBssid);
	}	

	
	/**
	 * One-shot task that acts only while the current mode is still FOREIGN; each re-arm schedules
	 * a fresh instance.
	 */
	private class BackToAutoTimer extends WeFiTimerTask{
		BackToAutoTimer(){
			super("BackToAutoTimer");
		}
		
		public void onTimerRun(){
			WeFiConnectionModeType type = m_engnCtx.currConnMode().type();
			WiFiState wifiState = m_engnCtx.osState().wifiState();
			LOG.i("BackToAutoTimer: currMode=",type,", WiFiState=",wifiState);
			if(type==WeFiConnectionModeType.FOREIGN){
				String currentActivity = SingleWeFiApp.getInstance().getCurrentActivity();
				if(BaseUtilExt.isWifiSettingActivity(currentActivity) && m_engnCtx.osState().screenIsOn()){
					LOG.d("BackToAutoTimer: wifi settings activity open ", currentActivity);
					// Keeps checking every 4000 ms while a Wi-Fi settings activity is in front
					// with the screen on; no switch happens during that time.
					WeFiThreadPool.scheduleOneTimeTask(new BackToAutoTimer(), SWITCH_BACK_TO_AUTO);
					return;
				}
				else if(wifiState==WiFiState.DISCONNECTED){
					// The switch is submitted to the ENGINE_CORE pool instead of running on the
					// timer thread.
					new WeFiRunnable(PoolExecutor.ENGINE_CORE,"switchBackToAutoMode"){
						@Override
						public void onRun() throws Exception {
							switchBackToAuto();
						}
					}.submitOnThreadPool();
				}
			}			
		}
		
	}
	
	/**
	 * Screen off with background connectivity enabled gives AutoOnScreenOff, screen off with it
	 * disabled gives the passive variant, and screen on gives AutoOnScreenOn; both auto
	 * constructors get false.
	 */
	private void switchBackToAuto(){
		BaseConnectionMode back;
		if(m_engnCtx.osState().screenIsOn()==false){
			if(EnginePrefs.getInstance().getBackgroundConnectivityEnabled()){
				back = new AutoOnScreenOffConnectionMode(m_engnCtx,false);
			}else{
				back = new PassiveAutoOnScreenOffConnectionMode(m_engnCtx);
			}
		}
		else
			back = new AutoOnScreenOnConnectionMode(m_engnCtx,false);

		SingleWeFiApp.debugToast(true, "returning to " + back.type());

		m_engnCtx.setNextConnMode(back);
	}
	
	/**
	 * Only the SSID is cleared; the BSSID stays. With the screen on, the switch waits for the
	 * timer; with it off, it happens immediately.
	 */
	protected void onDisconnected(){
		super.onDisconnected();
		if(m_foreignSsid!=null)
			m_foreignSsid=null;
		if(m_engnCtx.osState().screenIsOn()){
			WeFiThreadPool.scheduleOneTimeTask(new BackToAutoTimer(), SWITCH_BACK_TO_AUTO);
		}
		else
			switchBackToAuto();
	}
	
	/**
	 * Switches without checking the screen or a timer.
	 */
	protected void onDisabled(){
		super.onDisabled();
		switchBackToAuto();
	}
	
	protected void onAssociating(){
		super.onAssociating();
	}
	
	/**
	 * Order matters: the current connection is validated first, which also disables other
	 * networks, and prohibited profiles are removed only with scan permission.
	 */
	protected void onObtainingIp(){
		super.onObtainingIp();
		validateCurrForeignAttempt();
		if(PermissionType.canReceiveScan()){
			WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
			wifiCmds.removeProhibitedProfiles();
		}
	}
	protected void onConnected(){
		super.onConnected();
		removeProhibitedProfiles();
	}

	/**
	 * Adopts the connected SSID and BSSID when the SSID is non-empty and differs from the tracked
	 * one; an empty SSID keeps the tracked pair. If the comparison throws, the connected pair is
	 * adopted anyway. In every case other networks are then disabled.
	 */
	private void validateCurrForeignAttempt(){
		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
		Ssid connectedSSID = wifiCmds.getConnectedSSID();
		try{
			if(Global.isEmpty(connectedSSID) == false && !connectedSSID.equals(m_foreignSsid)){
				// connected to another foreign spot; track it instead
				m_foreignBssid = wifiCmds.getConnectedBSSID();
				m_foreignSsid = connectedSSID;
				SingleWeFiApp.debugToast(true, "Consecutive Foreign: " + connectedSSID);
			}
		}catch(Exception e){
			LOG.e("validateCurrForeignAttempt() Exception");
			m_foreignBssid = wifiCmds.getConnectedBSSID();
			m_foreignSsid = connectedSSID;			
		}
		disableAllNetworksExceptCurrent();
	}
	
	/**
	 * Measurements still run in this mode when there is no internet.
	 */
	protected boolean doMeasurementsWhenNoInternet() {
		return true;
	}
	@Override
	public WeFiConnectionModeType type() {
		return WeFiConnectionModeType.FOREIGN;
	}
	/**
	 * Replaces the tracked pair unconditionally, even when it is the same spot.
	 */
	public void onForeignConnectionAttemptDetected(Ssid foreignSsid, Bssid foreignBssid){
		super.onForeignConnectionAttemptDetected(foreignSsid, foreignBssid);
		m_foreignBssid = foreignBssid;
		m_foreignSsid = foreignSsid;
		SingleWeFiApp.debugToast(true, "Consecutive Foreign: " + foreignSsid);
	}

	@Override
	public void onSettingsChanged(SettingsProperties property,
			WeFiSettingsData data) {
		
	}
	/**
	 * Reads the screen state from the engine context, not from newState. Screen off leads to
	 * predefined profiles being created if needed.
	 */
	@Override
	public void onScreenStateChanged(OSState newState) {		
		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
		if(m_engnCtx.osState().screenIsOn() && wifiCmds.isConnected())
			disableAllNetworksExceptCurrent();
		if(m_engnCtx.osState().screenIsOn() == false)
			createPredefinedProfilesIfNeeded();		
	}
	
	/**
	 * The remaining listener callbacks are empty, and the two opaque factories return null.
	 */
	@Override
	public void onScreenLockChanged(boolean isLocked) {
			
	}
	@Override
	public void onCellServiceStateChanged(OSState newState) {		
		
	}
	@Override
	public void onCellProviderChanged(boolean isNationalRoming) {		
		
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
	public void onNewScanArrived(ConnPickerItemItf nextConn) {
			
	}
	@Override
	public void ApMgr_ShouldDisconnectFromSpot() {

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
	public void ServerTalker_OnNewVersionAvailable(String url, long fileSize,
			TUpdateImportance updateImportance, String version,
			String wefiVerNoDotNotation, int urlDownloadSize) {
	}
	@Override
	public void ServerTalker_OnVersionDownloadStart() {
	}
	@Override
	public void ServerTalker_OnVersionDownloadSizeFound(int size) {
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
	
}
