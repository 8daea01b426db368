/*
 * Shared behaviour for the automatic connection modes; subclasses supply the scan intervals in
 * milliseconds and their screen handling. Engine polling drives periodic scans and, once internet
 * is verified with the screen on, trims the other saved profiles. Each scan result reaches
 * onNewScanArrived, which dispatches the picked spot by type: reconnect, connect to an AP, stay on
 * cell, or end the round. Connection-state callbacks record the SSID being attempted, so a later
 * disconnect can disable that network if the device ended up elsewhere. m_scanningAllowed is
 * cleared for the length of a connect attempt, which stops periodic scans during it.
 */
package com.bratenor.engine;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.util.General;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

import srvr.TServerTalkerResult;

import wefi.cl.ReqBehaviorV10;

public abstract class AutoOnBaseConnectionMode extends BaseConnectionMode
{
	/**
	 * Interval in milliseconds used while Wi-Fi is connected; a value of -1 turns periodic
	 * scanning off in scanIfNeeded.
	 */
	protected abstract long getScanIntervalOnWifi();
	protected abstract long getScanIntervalOnCell();
	
	/**
	 * Asks the OS layer whether Wi-Fi is connected on every call, so the interval can switch
	 * between the Wi-Fi and cellular values from one poll to the next.
	 */
	private long getScanInterval()
	{
		return (OsObjects.factory().wifiCmds().isConnected()? getScanIntervalOnWifi() : getScanIntervalOnCell());
	}
	
	/**
	 * Minimum milliseconds between two disable-all-but-current calls while connected, measured
	 * from the time the Wi-Fi layer reports for the last such call.
	 */
	private static final long DISABLE_ALL_NETWORKS_WHEN_CONNECTED_INTERVAL = 27000L;
	
	// members
	private long m_lastScanInitiated;
	/**
	 * Cleared while connectNextSpot runs so scanIfNeeded starts no scan during a connect attempt;
	 * the finally block of connectNextSpot sets it again.
	 */
	private boolean m_scanningAllowed = true;
	/**
	 * When true, the next connectNextSpot restarts the AP manager's iteration and then clears the
	 * flag; set by the constructor argument and by onEnabling.
	 */
	private boolean m_restartIterationOnNextConnect;
	/**
	 * SSID of the network being associated or connected, copied from the active AP by setLastSsid;
	 * null when no attempt is tracked.
	 */
	private Ssid m_lastAttemptSsid; 

	AutoOnBaseConnectionMode(EngineContext engnCtx, boolean restartIter)
	{
		super(engnCtx);
		m_restartIterationOnNextConnect = restartIter;
	}
	
	/**
	 * Runs when this mode takes over. It leaves the staying-on-cell state and stops there if the
	 * OS state is missing or Wi-Fi is off. When not connected it starts a scan. When connected
	 * without verified internet it reruns onConnected; with verified internet it only removes
	 * prohibited profiles. When disconnected it disables networks and checks the pending attempt,
	 * except when the previous mode was the screen-off automatic mode.
	 */
	@Override
	protected void doModeSwitch(EngineContext engnCtx)
	{
		m_engnCtx.engineState().setStayingOnCell(false);
		if (m_engnCtx.osState()==null || !m_engnCtx.osState().wifiIsOn()){
			return;
		}
		WiFiCommands wifiMgr = OsObjects.factory().wifiCmds();
		if (!wifiMgr.isConnected()){
			wifiMgr.scan();
		}
	
		WiFiState newState = m_engnCtx.osState().wifiState();		
		LOG.d("doModeSwitch: wifiState=", newState, ", m_restartIterationOnNextConnect=",m_restartIterationOnNextConnect);
		if (newState==WiFiState.CONNECTED){
			if (engnCtx.engineState().inetRes()!=WeANDSFInternetStatus.WF_INTERNET_VERIFIED){
				onConnected();				
			}else{
				removeProhibitedProfiles();
			}
		}
	
		if (newState==WiFiState.DISCONNECTED){
			boolean stayingCellAfterScreenOff = (m_engnCtx.prevConnMode().type()==WeFiConnectionModeType.AUTO_ON_SCRN_OFF);
			if (!stayingCellAfterScreenOff){
				disableAllNetworks();
				uponDisconnected();
			}
		}
	}

	/**
	 * After the base class work, runs the scan check, then disables every profile but the current
	 * one only when all four conditions hold: Wi-Fi connected, more than 27000 ms since the last
	 * such call, screen on, and internet verified. Example: last call at 100000 and currTime
	 * 127001 gives 27001 > 27000, so it fires; at 127000 it does not.
	 */
	@Override
	public void doPollingActionsOnEngineCore(long currTime)
	{
		super.doPollingActionsOnEngineCore(currTime);
		scanIfNeeded(currTime);
		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
		boolean shouldDisableAllNets = wifiCmds.isConnected() && 
				currTime - wifiCmds.disableAllProfilesExceptCurrTime()> DISABLE_ALL_NETWORKS_WHEN_CONNECTED_INTERVAL &&
				m_engnCtx.osState().screenIsOn() && m_engnCtx.engineState().inetRes()==WeANDSFInternetStatus.WF_INTERNET_VERIFIED;
		if (shouldDisableAllNets){
			disableAllNetworksExceptCurrent();
		}
	}

	/**
	 * A scan is requested only when cellular data has become available while Wi-Fi is connected.
	 */
	@Override
	public void onDataAvailableChanged(OSState newState)
	{
		super.onDataAvailableChanged(newState);
		boolean available = newState.cellInfo().isDataAvailable();
		WiFiCommands wifiMgr = OsObjects.factory().wifiCmds();
		if (available && wifiMgr.isConnected()){
			wifiMgr.scan();
		}
	}
	
	/**
	 * A scan starts only when Wi-Fi is on, scanning is allowed, and both the last arrived result
	 * and the last scan this mode started are at least one interval old. Arrived results count
	 * too, so they also reset the wait. Example: with an interval of 30000, a result 25000 ms ago
	 * and an initiation 40000 ms ago give no scan.
	 */
	private void scanIfNeeded(long currTime)
	{
		WiFiCommands wifiMgr = OsObjects.factory().wifiCmds();
		long interval = getScanInterval();
		boolean wifiOn=false;
		long timePassFromScanArrived=-1,timePassFromScanInitiated=-1;
		boolean needToScan=false;
		// an interval of -1 disables periodic scanning
		if(interval != -1){
			wifiOn = wifiMgr.isOn();
			timePassFromScanArrived = currTime - m_engnCtx.osState().lastScanArrivedTime();
			timePassFromScanInitiated = currTime - m_lastScanInitiated;
			needToScan = wifiOn && m_scanningAllowed && timePassFromScanArrived >=interval && timePassFromScanInitiated >=interval;
		}
		if (needToScan){
			m_lastScanInitiated = currTime; 
			wifiMgr.scan();
		}
		// With an interval of -1 nothing is checked, so the log shows both ages as -1 and wifiOn
		// as false.
		LOG.d("scanIfNeeded: isNeeded=", needToScan, ", scanInterval=",interval, ", wifiOn=",wifiOn, ", timePassFromScanArrived=",timePassFromScanArrived, ", timePassFromScanInitiated=",timePassFromScanInitiated);
	}
	
	@Override
	protected void onEnabling()
	{
		super.onEnabling();
		// Enabling makes the next connect attempt restart the iteration.
		m_restartIterationOnNextConnect=true;
	}
	
	/**
	 * If a tracked attempt's SSID differs from the one now connected, that network is disabled and
	 * tracking is cleared. When they match, the field is kept, so a later disconnect checks again.
	 */
	private void uponDisconnected()
	{
		if (null != m_lastAttemptSsid){
			WiFiCommands wifiMgr = OsObjects.factory().wifiCmds();
			Ssid connectedSsid = wifiMgr.getConnectedSSID();
			if (!m_lastAttemptSsid.equals(connectedSsid)){ 
				// there was a pending connection - not matching to currently connected SSID
				LOG.d("uponDisconnected: no match between last and current, will disable last. m_lastAttemptSsid=",m_lastAttemptSsid, ", connectedSSID=", connectedSsid);
				wifiMgr.disableNetBySsid(m_lastAttemptSsid);
				m_lastAttemptSsid=null;
			
			}else{
				LOG.d("uponDisconnected: last and current match, will not disable last. m_lastAttemptSsid=",m_lastAttemptSsid, ", connectedSSID=", connectedSsid);
			}
		}
	}
	
	@Override
	protected void onDisconnected()
	{
		super.onDisconnected();
		uponDisconnected();
	}	
	
	@Override
	protected void onDisabled()
	{
		super.onDisabled();
		// Dropping the tracked attempt means a later disconnect will not disable that network.
		m_lastAttemptSsid = null;
	}
	
	@Override
	public void ServerTalker_OnNewSessionId(String newSessionId)
	{
	}

	@Override
	public void onNewScanArrived(ConnPickerItemItf nextSpot)
	{
		// A non-null spot is connected unless the foreground activity is the Wi-Fi settings
		// screen, as judged by BaseUtilExt. A null spot only logs the cellular and Wi-Fi
		// connection state.
		if (null!=nextSpot){
			FlowLogger.i("onNewScanArrived: reselect to ", nextSpot);
			String currActivityname = SingleWeFiApp.getInstance().getCurrentActivity();
			boolean ignoreNewSpot = BaseUtilExt.isWifiSettingActivity(currActivityname);
			if (ignoreNewSpot){
				FlowLogger.i("onNewScanArrived: ignoring reselction curr activity: ", currActivityname);
			}else{
				connectNextSpot(nextSpot);
			}
		}else{
			WiFiCommands wifiMgr = OsObjects.factory().wifiCmds();
			boolean connectedToCell = (OsObjects.factory().cellCmds().getCellDataState(WeFiCellDataState.DISCONNECTED)==WeFiCellDataState.CONNECTED);
			boolean connectedToWifi = wifiMgr.isConnected();
			LOG.i("onNewScanArrived: nextConn is null, cellDataConnected=", connectedToCell," wifiConnected=", connectedToWifi);		
		}
	}
	
	/**
	 * Dispatches on the picker item type while periodic scanning is blocked. The finally block
	 * allows scanning again even if a step throws.
	 */
	private void connectNextSpot(ConnPickerItemItf nextSpot)
	{
		LOG.i("connectNextSpot: got ", nextSpot, " ", WeFiUtil.getStackTraceStr());
		String password = null;
		AccessPointItf ap=null;
		WeFiAPInfo.EapConfig eapConf = null; 
		TConnPickerItemType nextConnType=null;
		try{
			scanningNotAllowed();
			m_engnCtx.engineState().setStayingOnCell(false);
			// The restart is used once: the flag clears after the first connect that applies it.
			if (m_restartIterationOnNextConnect){
				m_engnCtx.apMan().RestartIteration("Connect next spot");				
				m_restartIterationOnNextConnect = false;
			}
			nextConnType = nextSpot.GetType();
			// The round end time is reset here for every type; only
			// ITT_CONNECTION_OPTIONS_EXHAUSTED sets it to the current time, in handleRoundEnded.
			m_engnCtx.engineState().setLastRoundEndTime(Long.MIN_VALUE);
			switch (nextConnType){
			case ITT_RECONNECT_AP:
				LOG.d("Attempting to reconnect");
				OsObjects.factory().wifiCmds().reconnect();
				break;
			case ITT_NORMAL_AP:
				// connect
				ap = nextSpot.GetAccessPoint();
				
				WeFiOpnInfo opn = General.cloneWfOpnItf(ap.GetOpnDetails());
				eapConf = null;
				// EAP settings come from the cloned OPN details and the realm looked up by its id.
				// The realm password is used only when both an EAP config and realm info exist;
				// otherwise the password stays null.
				if (opn!=null){
					String realmId = opn.getRealmId();
					WeFiOpnRealmInfo realmInfo = m_engnCtx.cpBridge().getRealmInfo(realmId);
					eapConf = OsObjects.factory().wifiCmds().getEapConfigHandler().eapConfigForOPN(opn, realmInfo);
					if (eapConf!=null && realmInfo!=null){
						password = realmInfo.getPassword();
					}
				}
				boolean connRes = connectToWiFi(ap, password, false, eapConf);
				// Associating is marked as started only when the connect request succeeds.
				if (connRes){
					m_engnCtx.associatingStarted();
					LOG.d("AutomaticConnection: connect request finished successfully");
				}else{
					LOG.i("AutomaticConnection: connect request failed");
				}
				break;				
			case ITT_CELLULAR:
				stayConnectedToCell();
				break;
			case ITT_CONNECTION_OPTIONS_EXHAUSTED:
				handleRoundEnded();
				break;
			default:
				break;
			}
		}finally{
			scanningAllowed();
			
			// The shown type name drops its first four characters, e.g. ITT_NORMAL_AP is shown as
			// NORMAL_AP.
			SingleWeFiApp.debugToast(true, "connectNext: ", nextConnType.toString().substring(4), " ",((ap!=null)? ap.GetSsid():""));
		}
	}
	
	private void scanningNotAllowed()
	{
		m_scanningAllowed = false;
	}

	private void scanningAllowed()
	{
		m_scanningAllowed = true;
	}	

	private void handleRoundEnded()
	{
		LOG.d("Reached connection round end");
		// Stamps the current time as the round end, then disables all networks.
		m_engnCtx.engineState().setLastRoundEndTime(WeFiTimeType.currentTimeMillis());
		disableAllNetworks();
	}

	@Override
	protected boolean doMeasurementsWhenNoInternet()
	{
		// Measurements without internet are requested only when the active AP's affinity is home
		// or friend.
		AccessPointItf ap = m_engnCtx.apMan().activeAp();
		boolean homeSpot = TAffinity.APA_HOME_OR_FRIEND.equals(ap.GetAffinity());
		LOG.d("doMeasurementsWhenNoInternet: homeSpot=", homeSpot,")");
		return homeSpot;
	}

	@Override
	public void onInternetTestResults(AccessPointItf ap, WeANDSFInternetStatus inetRes)
	{
		super.onInternetTestResults(ap, inetRes);
		onAutoInternetTestResult(inetRes);
	}
		
	/**
	 * Ignored unless Wi-Fi is connected. A verified result, or any result on a home or friend AP,
	 * counts as a successful connect: postSuccessConnect runs and a new scan is requested.
	 */
	private void onAutoInternetTestResult(WeANDSFInternetStatus inetRes)
	{
		LOG.i("AutoOnScreenOn.onAutoInternetTestResult: inetRes=", inetRes);
		if (m_engnCtx.osState().wifiState()!=WiFiState.CONNECTED){
			return;
		}
		AccessPointItf currAp = m_engnCtx.apMan().activeAp();
		boolean homeSpot = TAffinity.APA_HOME_OR_FRIEND.equals(currAp.GetAffinity());
		boolean made = (WeANDSFInternetStatus.WF_INTERNET_VERIFIED.equals(inetRes) || homeSpot);
		if (made){
			postSuccessConnect(currAp);
			OsObjects.factory().wifiCmds().scan();
		}
	}
	
	private void setLastSsid()
	{
		// Clearing first means the tracked SSID becomes null when there is no active AP, rather
		// than keeping the previous attempt.
		m_lastAttemptSsid=null; 
		if (null!=m_engnCtx.apMan().activeAp()){
			m_lastAttemptSsid = m_engnCtx.apMan().activeAp().GetSsid();
		}
	}
	
	/**
	 * Associating, obtaining an IP and connecting each refresh the tracked SSID from the active
	 * AP.
	 */
	@Override
	protected void onAssociating()
	{
		super.onAssociating();
		setLastSsid();
	}
	
	@Override
	protected void onObtainingIp()
	{
		super.onObtainingIp();
		setLastSsid();
	}
	
	/**
	 * doModeSwitch also calls this when already connected without verified internet.
	 */
	@Override
	protected void onConnected()
	{
		super.onConnected();
		setLastSsid();
		removeProhibitedProfiles();
	}

	/**
	 * No per-BSSID or shared opaque data is created in these modes; both factories return null.
	 */
	@Override
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(final Bssid bssid, final WfUnknownItf opaqueFactory)
	{
		return null;
	}

	@Override
	public WfUnknownItf ApMgr_CreateSharedOpaque(final TBeaconType beaconType, final Ssid ssid, final TEncMode encMode, final WfUnknownItf opaqueFactory)
	{
		return null;
	}

	@Override
	public void ApMgr_ShouldDisconnectFromSpot()
	{
	}

	/**
	 * The server-talker, cell, screen lock, settings and statistics handlers from here to the end
	 * are empty, so these modes take no action on those events.
	 */
	@Override
	public void ServerTalker_OnBehaviourRequestSent(final ReqBehaviorV10 req)
	{
	}

	@Override
	public void ServerTalker_OnCommercialRequest(final String url, final boolean htmlPage)
	{
	}

	@Override
	public void ServerTalker_OnConnectResult(final boolean AgentUpdateAllowed, final long ConnectTimeout, final long PollingInterval)
	{
	}

	@Override
	public void ServerTalker_OnDownloadedVersionNoLongerAvailable()
	{
	}

	@Override
	public void ServerTalker_OnFinalResult(final TServerTalkerResult finalCoreResult)
	{
	}

	@Override
	public void ServerTalker_OnLatencyHost(final String newHost)
	{
	}

	@Override
	public void ServerTalker_OnLogConfig(final long timesBitmask)
	{
	}

	@Override
	public void ServerTalker_OnNewVersionAvailable(final String newVerStr, final long newVerIdFull, final TUpdateImportance updateImportance, final String putDestinationHere, final String updateID, final int cloud)
	{
	}

	@Override
	public void ServerTalker_OnScanInterval(final int interval)
	{
	}

	@Override
	public void ServerTalker_OnVersionDownloadCompleted(final boolean success)
	{
	}

	@Override
	public void ServerTalker_OnVersionDownloadProgress(final int percent)
	{
	}

	@Override
	public void ServerTalker_OnVersionDownloadSizeFound(final int size)
	{
	}

	@Override
	public void ServerTalker_OnVersionDownloadStart()
	{
	}

	@Override
	public void onCellDataActivityChanged(OSState newState)
	{
	}

	@Override
	public void onCellPhoneTypeChanged(OSState newState)
	{
	}

	@Override
	public void onCellProviderChanged(boolean roamingTypeChanged)
	{
	}

	@Override
	public void onCellServiceStateChanged(OSState newState)
	{
	}

	@Override
	public void onCellTypeChanged(OSState newState)
	{
	}

	@Override
	public void onScreenLockChanged(boolean locked)
	{
	}

	@Override
	public void onSettingsChanged(SettingsProperties prop, WeFiSettingsData data)
	{
	}

	@Override
	public void sendStatisticsEvent(WeFiStatEventsITF event)
	{
	}
}
