/*
 * Routes OS, server, cache and location events into the engine. Most handlers update shared state
 * in the EngineContext, report to the cross-platform bridge, pass the event to the current
 * connection mode and then tell the EngineEventsLstnr. Server and cache callbacks are moved onto
 * the ENGINE_CORE pool as WeFiRunnable tasks. Scan reports run on the CROSS pool and then hop back
 * to ENGINE_CORE. init must run before any handler, because the handlers dereference the context
 * and listener it stores. Cached cell and battery readings let those handlers report only changes,
 * and two flags decide when the one-time engine-init-complete event is sent.
 */
package com.bratenor.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import cache.CommunityCacheObserverItf;
import cache.WfCacheConfigItf;
import cache.WfCacheFileInfoItf;
import cache.type.TCommCacheDownloadResult;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.TCallState;
import com.bratenor.behave.TMotionType;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.BarPressure;
import com.bratenor.behave.notif.CallState;
import com.bratenor.behave.notif.MotionType;
import com.bratenor.behave.notif.WifiConnectPhase;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.impl.WfMotionActivity;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.engine.cell.AndroidCellImpl;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridge;
import com.bratenor.engine.logs.LogUseCase;
import com.bratenor.engine.offload.WfOffloadStateMgr;
import com.bratenor.engine.os.events.OSEventsLstnr;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.engine.util.General;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.fcm.OptInManager;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.location.LocationDetectedListener;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.SettingChangeLstnrItf;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiBatteryInfo;
import com.bratenor.sdk.common.WeFiBatteryStatus;
import com.bratenor.sdk.common.WeFiCallState;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiMotionType;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPackageInfoUtil;
import com.bratenor.sdk.common.WeFiPowerSupply;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WefiReconnectReason;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TWifiConnectPhase;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.TextUtil;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.wrap.WfSpotPreferenceItf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import notif.WfNotifDisplayerItf;
import notif.WfNotifItf;

import srvr.TServerTalkerProgress;
import srvr.TServerTalkerResult;

import uxt.WfUxtUploaderObserver;

import wefi.cl.ReqBehaviorV10;

public class ConnectionSwitcher implements ConnectionMode, LocationDetectedListener, WfCacheConfigItf,
        WfNotifDisplayerItf, WfUxtUploaderObserver, SettingChangeLstnrItf {
   private final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.CONN_SWITCHER);
   
   /**
    * Takes the offload state manager used by the Wi-Fi, screen, location, affinity and
    * internet-test handlers. Every use of it is null-checked, so passing null simply turns offload
    * notifications off.
    */
   ConnectionSwitcher(WfOffloadStateMgr statemgr) {
       m_offloadStateMgr = statemgr;
   }

   /**
    * Sends a scan's beacon list to the bridge together with a fresh cell snapshot. ScanRunnable
    * calls it on the CROSS pool, with a flag telling whether a user refresh triggered the scan.
    */
   void reportScanToCross(ArrayList<BeaconItf> a_bcnLst, boolean a_isRequestedByUser) {
      AndroidCellImpl cellImpl = getAndroidCellImpl();
      m_engnCtx.cpBridge().reportScan(a_bcnLst, cellImpl, a_isRequestedByUser);
   }
   
   /**
    * Wraps the OS state's current cell info in a new AndroidCellImpl on each call, so every cell
    * notification carries the readings of that moment.
    */
   private AndroidCellImpl getAndroidCellImpl() {
      WeFiCellInfoGetter cellInfo = m_engnCtx.osState().cellInfo();
      AndroidCellImpl cellImpl = new AndroidCellImpl(cellInfo);
      return cellImpl;
   }

   /**
    * Must run before any event handler, because it stores the context and listener the handlers
    * dereference. The listener is initialised first, then the active AP is refreshed and the
    * battery data is seeded. setBatteryData reports to the bridge, so m_engnCtx has to be assigned
    * before that call.
    */
   public void init(WeFiEngineContext a_engnCtx, EngineEventsLstnr a_evntsLstnr) {
      LOG.ds("In ");
      m_evntsLstnr = a_evntsLstnr;
      m_engnCtx = a_engnCtx;
      a_evntsLstnr.init(a_engnCtx);
      OSState state = m_engnCtx.osState();
      m_engnCtx.apMan().updateActiveAp(state, m_engnCtx.engineState());
      setBatteryData(state); // Initialize the battery info
      // Cache initial cell state
      m_cellIsOn = getCellServiceStateOn(state);
      // These cached flags are the baseline for onCellServiceStateChanged, which notifies the
      // bridge only when a new reading differs from them.
      if (m_cellIsOn) {
         m_cellAround = getCellAround(state);
      } else { // when cell is off, we cannot have cell around
         m_cellAround = false;
      }
   }
   
   /**
    * Runs the per-state handling first, then records the end reason and the stay-connected reset,
    * and only then tells the listener, so the listener sees state that is already updated.
    * DISABLING sets WIFI_DISABLED, DISCONNECTED triggers the stay-connected reset, and DISABLED
    * does both.
    */
   @Override
   public void onWiFiStateChanged(OSState a_newState) {
      WiFiState wifiState = a_newState.wifiState();
      Log.d("ConnectionSwitcher", "onWiFiStateChanged: new state= " + wifiState + "  " + WeFiUtil.getStackTraceStr(0));
      General.logMemoryState();
      
      actByWiFiState(a_newState);

      // Wifi is off.
      if ((wifiState == WiFiState.DISABLED) || (wifiState == WiFiState.DISABLING)) {
         m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.WIFI_DISABLED);
      }

      // Wifi has been disconnected or is off
      if ((wifiState == WiFiState.DISCONNECTED) || (wifiState == WiFiState.DISABLED)) {
         updateStayConnectedStatus();
      }

      m_evntsLstnr.onWiFiStateChanged();
   }
   
   // private methods - start
   
   void actByWiFiState(OSState a_newState) {
      // Dispatches one Wi-Fi state to the engine state, the bridge and the current mode. The
      // active AP is refreshed even before the null check. A null state returns without touching
      // m_lastWiFiState, so the next call still compares against the last real state.
      LoggerWrapper logger = LOG;
      logger.ds();
      FlowLogger.i("actByWiFiState ",a_newState.wifiState(), ", ", a_newState.activeBssid());
      m_engnCtx.apMan().updateActiveAp(a_newState, m_engnCtx.engineState());
      WiFiState wifiState = a_newState.wifiState();
      if (wifiState == null) {
         logger.w("given wifi state is null");
         return;
      }
      
      // One timestamp is taken up front, so every phase notification sent during this call carries
      // the same time.
      long timeNow = WeFiTimeType.localTimeInMillis();
      // If no Wi-Fi traffic data or measurement exists yet, the bridge receives these defaults of
      // -1 bytes and API 0.
      long rxBytes = -1, txBytes = -1;
      int  usedApi = 0;
      BaseConnectionMode currMode = m_engnCtx.currConnMode();
      TrafficData trafficData = (TrafficData)m_engnCtx.engineState().getTrafficData(WeFiDataConnectionType.WIFI);
      if (trafficData != null) {
    	  TrafficMeasurement measurement = trafficData.getLastMeasurement();
    	  if (measurement != null) {
			   rxBytes = measurement.getRxBytes();
			   txBytes = measurement.getTxBytes();
			   usedApi = measurement.getUsedApi();
    	  }
	      // The counters are read before the clear. Leaving a CONNECTED state therefore still
	      // hands the last measurement of the connected period to notifyWiFiEnabledStatus, and the
	      // clear starts a fresh count for the next link. m_lastWiFiState is never null here: it
	      // starts at UNKNOWN and is only assigned non-null states.
	      if (m_lastWiFiState.equals(WiFiState.CONNECTED)) {
	    	  logger.d("clearing WiFi measurements");
	    	  trafficData.clear();
	      }
      }
      switch (wifiState) {
      // ENABLING reports Wi-Fi as on to the bridge, using the counters captured above. It also
      // drops any staying-on-cell decision before the mode reacts.
      case ENABLING:
         m_engnCtx.setWiFiEnablingTimeNow();
         m_engnCtx.engineState().resetWiFiConnectionParameters();
         m_engnCtx.cpBridge().notifyWiFiEnabledStatus(true, rxBytes, txBytes, usedApi);
         m_engnCtx.engineState().setStayingOnCell(false);
         m_engnCtx.setFirstScanArrivedAfterWiFiOn(false);//if wifi changes state - set to false so that the next scan can discover aps
         currMode.onEnabling();
         break;
      case ASSOCIATING:
         // Connection parameters are reset and the association start is marked before the mode is
         // told. The phase then goes to the behaviour manager, keyed by the new state's BSSID.
         m_engnCtx.engineState().resetWiFiConnectionParameters();
         m_engnCtx.associatingStarted();
         currMode.onAssociating();
         notifyStateToCp(a_newState.activeBssid(), timeNow, TWifiConnectPhase.WCP_ASSOCIATING);
         break;
      case OBTAINING_IPADDR:
    	 // Reaching OBTAINING_IPADDR counts as a successful association, so the active AP's
    	 // associate result is set to true before the mode reacts.
    	 final AccessPointItf activeAp = m_engnCtx.apMan().activeAp();
    	 m_engnCtx.apMan().SetAssociateResult(activeAp, true);
    	 
         currMode.onObtainingIp();
         notifyStateToCp(a_newState.activeBssid(), timeNow, TWifiConnectPhase.WCP_OBTAINING_IP);
         break;
      case CONNECTED:
         // Records the wall-clock connect time and a fresh interface traffic reading. The internet
         // status is set to in-progress until onInternetTestResults replaces it.
         m_engnCtx.setLastConnectedTime(WeFiTimeType.currentTimeMillis());
         m_engnCtx.readInterfaceTrafficInfo();
         m_engnCtx.engineState().setInetRes(WeANDSFInternetStatus.WF_CHECK_IN_PROGRESS);
         final AccessPointItf activeApConnected = m_engnCtx.apMan().activeAp();
         logger.i("ApMgr actByWiFiState reporting CONNECTED to ", activeApConnected);
         
         // The offload manager and the DHCP result need a known active AP. With none, only the
         // mode, RSSI and phase steps run, and notifyStateToCp then drops the phase if no AP
         // matches the BSSID.
         if(activeApConnected != null) {
        	 if (null != m_offloadStateMgr) {
                 m_offloadStateMgr.notifyWifiConnected(activeApConnected, currMode.type());
        	 }
        	 m_engnCtx.apMan().SetDhcpResult(activeApConnected, true);
         }
         currMode.onConnected();
         // Runs after the mode's onConnected, so the bridge and the mode get an initial RSSI and
         // link speed for the new link. It does nothing while the AP list is filtered.
         onWiFiRssiChanged();
         notifyStateToCp(a_newState.activeBssid(), timeNow, TWifiConnectPhase.WCP_CONNECTED_AND_HAS_IP);
         break;
      case DISCONNECTING:
         m_engnCtx.engineState().resetWiFiConnectionParameters();
          
         currMode.onDisconnecting();
         break;
      case DISCONNECTED:
    	 // The pre-increment compares the new count with 2. After onInternetTestResults sets the
    	 // count to 0, the first DISCONNECTED makes it 1 and does nothing. The second makes it 2
    	 // and starts one scan. A third makes it 3, and the test cannot match again until the
    	 // count is reset.
    	 if (++m_consequtiveDisconnectCount == DISCONNECT_COUNT_TO_DO_SCAN_ON) {
    		 WiFiCommands cmds = OsObjects.factory().wifiCmds();
    		 logger.i("Doing scan on disconnect number: " + DISCONNECT_COUNT_TO_DO_SCAN_ON);
    		 cmds.scan();
    	 }
         m_engnCtx.engineState().resetWiFiConnectionParameters();
         // Receives the previous state, which is why m_lastWiFiState is only overwritten at the
         // very end of this method.
         m_engnCtx.apMan().setWifiDisconnected(m_lastWiFiState);

         currMode.onDisconnected();
         
         // Acquire current location when disconnected. 
         if (m_engnCtx.osState().screenIsOn()) {
         	m_engnCtx.locationDetector().acquireCurrentLocation();
         }
         if (null != m_offloadStateMgr) {
             m_offloadStateMgr.notifyWifiDisconnected();
    	 }
         // The disconnected phase is keyed by the AP manager's last active BSSID, not by the new
         // state's BSSID.
         notifyStateToCp(m_engnCtx.apMan().getLastActiveBssid(), timeNow, TWifiConnectPhase.WCP_DISCONNECTED);
         break;
      case DISABLING:
    	 // Setting the count to the threshold means the next DISCONNECTED makes it 3, which fails
    	 // the equality test, so a Wi-Fi shutdown does not trigger the disconnect scan.
    	 m_consequtiveDisconnectCount = DISCONNECT_COUNT_TO_DO_SCAN_ON;
         m_engnCtx.engineState().resetWiFiConnectionParameters();
         
         currMode.onDisabling();
         break;
      case DISABLED:
         logger.d("Wifi state changed to DISABLED - reporting OnWiFiOff");

         m_engnCtx.engineState().resetWiFiConnectionParameters();

         // The traffic figures sent with Wi-Fi off are the ones captured before the clear above.
         m_engnCtx.cpBridge().notifyWiFiEnabledStatus(false, rxBytes, txBytes, usedApi);

         // The AP list is emptied, so later handlers see no entries left over from before Wi-Fi
         // went off.
         m_engnCtx.apMan().apList().clear();
         currMode.onDisabled();
         if (null != m_offloadStateMgr) {
             m_offloadStateMgr.notifyWifiDisconnected();
    	 }
         break;
      case UNKNOWN:
         m_engnCtx.engineState().resetWiFiConnectionParameters();
         currMode.onUnknown();
         break;
      default:
         
         logger.w("received unhandled wifi state", wifiState);
         break;
      }
      // save the current state for later use
      m_lastWiFiState = wifiState;
   }


   /**
    * Looks up the BSSID in the AP manager and, if it finds an AP, sends a WifiConnectPhase
    * notification to the behaviour manager. When no AP matches, it only logs and sends nothing.
    */
   private void notifyStateToCp(final Bssid a_bssid, final long a_time, final TWifiConnectPhase a_phase) {
	      AccessPointItf ap = m_engnCtx.apMan().GetAccessPointByBssid(a_bssid);
	      LOG.i("notifyStateToCp: found ap ", ap);
	      if (ap == null) {
	         LOG.d("Got connection phase="+a_phase+", but ap was not found");
	         return;
	      }
	      WifiConnectPhase wcpNotif = new WifiConnectPhase(a_time, ap, a_phase);
	      m_engnCtx.cpBridge().behaviorMgr().Notify(wcpNotif);
	   }
   // private methods - end
   
   // public methods -start
   
   @Override
   public void onCellServiceStateChanged(OSState a_newState) {
      // Compares the new cell-card and cell-around readings with m_cellIsOn and m_cellAround and
      // notifies the bridge only on a change. Each cache is updated right after its notification.
      // The mode and the listener are called on every invocation, whether or not anything changed.
      LoggerWrapper logger = LOG;
      logger.ds("In ");
      boolean cellCardOn = getCellServiceStateOn(a_newState);
      if (cellCardOn != m_cellIsOn) {
         // Mobile traffic counters go with the enabled/disabled report. When no measurement exists
         // they are -1 bytes and API 0.
         TrafficData trafficData = (TrafficData)m_engnCtx.engineState().getTrafficData(WeFiDataConnectionType.MOBILE);
         long rxBytes = -1, txBytes = -1;
         int  usedApi = 0;
         if (trafficData != null) {
            TrafficMeasurement measurement = trafficData.getLastMeasurement();
            if (measurement != null) {
     		   rxBytes = measurement.getRxBytes();
   		       txBytes = measurement.getTxBytes();
   		       usedApi = measurement.getUsedApi();
            }
         }
         m_engnCtx.cpBridge().notifyCellEnabledStatus(cellCardOn, rxBytes, txBytes, usedApi);
         m_cellIsOn = cellCardOn;
      }
      // A card that is off forces cell-around to false, as in init, and getCellAround is then not
      // consulted. Example: if the card turns off while the cached value says a cell was around,
      // the result is false, which differs from true, so notifyCellAroundChanged is sent.
      boolean cellAround = cellCardOn && getCellAround(a_newState);
      if (cellAround != m_cellAround) {
         AndroidCellImpl cellImpl = getAndroidCellImpl();
         m_engnCtx.cpBridge().notifyCellAroundChanged(cellImpl);
         m_cellAround = cellAround;
      }
      m_engnCtx.currConnMode().onCellServiceStateChanged(a_newState);
      m_evntsLstnr.onCellServiceStateChanged();
   }
   
   /**
    * Delegates to the static card check in WeFiEngineContext, so init and the change handler use
    * the same rule.
    */
   private boolean getCellServiceStateOn(OSState a_newState) {
      return WeFiEngineContext.isCellCardOn(a_newState);
   }
   
   /**
    * Null cell info is passed on as a null service state, and IsCellAround decides what that
    * means.
    */
   private boolean getCellAround(OSState a_newState) {
      WeFiCellInfoGetter cellInfo = a_newState.cellInfo();
      return AndroidCellImpl.IsCellAround((cellInfo != null) ? cellInfo.getCellServiceState() : null);
   }

   /**
    * Periodic tick driven by the caller's current time. Inside a catch-all block it marks server
    * info available, reads interface and per-app traffic when their timeouts pass, and sends a
    * daily keep-alive; any error is reported and the tick goes on. Afterwards it may request a
    * location, and it always passes the tick to the current mode.
    */
   @Override
   public void doPollingActionsOnEngineCore(long a_currentTime) {
      long trafficMeasureTimeout = -1;
      try {
    	  // Info becomes available once more than 8,000 ms have passed since
    	  // ServerTalker_OnProgress recorded a finished conversation. Example: a stop at 10,000
    	  // checked at 15,000 waits; checked at 18,500 it sets the flag and notifies the bridge.
    	  // Once the flag is true, later ticks skip this branch.
    	  long lastTimeSent = SingleServiceContext.getInstance().getLastStopServerTalkTime();
		  if (!SingleServiceContext.getInstance().isInfoAvailable()) {
			  long timeFromLastSend = WeFiTimeType.currentTimeMillis() - lastTimeSent;
			  if ( timeFromLastSend > TIME_AFTER_SERVER_TALK_NOT_ALLOWED) {
				  SingleServiceContext.getInstance().setInfoAvailable(true);
				  m_engnCtx.cpBridge().notifyOnInfoInitialized();
			  }
	      }
		  // The interval between interface traffic reads comes from the settings and depends on
		  // screen state. A read happens when the time since the last read reaches that interval.
		  trafficMeasureTimeout = m_engnCtx.osState().screenIsOn() ?
	    			  SingleWeFiApp.settingChanger().getTrafficMeasureTimeoutScreenOn() :
	    			  SingleWeFiApp.settingChanger().getTrafficMeasureTimeoutScreenOff();
		  if (a_currentTime - m_engnCtx.lastMeasurementCall() >= trafficMeasureTimeout) {
				 m_engnCtx.readInterfaceTrafficInfo();
	      }
	      long lastKeepAliveEventTime = AnalyticsManager.getLastKeepAliveEventTime();
	      // The keep-alive fires once more than 86,400,000 ms (24 hours) have passed since the
	      // last one. A stored time of -1 suppresses it. The new time is stored only when tracking
	      // reports success, so a failed attempt is retried on the next tick.
	      if (lastKeepAliveEventTime != -1 && a_currentTime - lastKeepAliveEventTime > 24 * 60 * 60 * 1000) {//after 24 hours of last update
	       if (AnalyticsManager.getInstance().trackKeepAliveEvent(a_currentTime)) {
	    	   EnginePrefs.getInstance().setKeepAliveEventSentMs(a_currentTime);
	    	   AnalyticsManager.setLastKeepAliveEventTime(a_currentTime);
	       }
	      } 
	      // Per-app traffic uses its own screen-on timeout from EnginePrefs; with the screen off
	      // it uses the settings' screen-off traffic timeout.
	      long appTimeout = m_engnCtx.osState().screenIsOn() ?
	    			  EnginePrefs.getInstance().getAppTrafficMeasureTimeoutScreenOn() :
	    			  SingleWeFiApp.settingChanger().getTrafficMeasureTimeoutScreenOff();
		  if (a_currentTime - m_engnCtx.lastAppMeasurementCall() >= appTimeout) {
				 m_engnCtx.readApplicationsTrafficInfo();
         } 
      }  catch (Throwable e) {
    	  // The timeout is included in the report. It is still -1 if the failure happened before
    	  // it was computed.
    	  ErrorReportsMngr.errorReport(e, "TrafficMeasureInterval = ", trafficMeasureTimeout, ", m_engnCtx=", m_engnCtx);
      }
      WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
      
      // These three flags describe the screen and Wi-Fi situation that decides whether a location
      // request is due.
      boolean screenOnNoConnection = m_engnCtx.osState().screenIsOn() && !wifiCmds.isConnected();
      boolean screenOffWifiOff = !m_engnCtx.osState().screenIsOn() && m_engnCtx.osState().wifiState() == WiFiState.DISABLED;
      boolean screenOffWifiOn = !m_engnCtx.osState().screenIsOn() && m_engnCtx.osState().wifiState() != WiFiState.DISABLED;
      boolean isSettingsOptInForAutoOnWiFi = SingleServiceContext.getInstance().cmds().getSettingChanger().getWfAutomaticWiFiOnEnabled();
      // At most one branch requests a location per tick, and each branch resets the timestamp. A
      // just-enabled network location service always wins. With auto Wi-Fi opted in, more than
      // 120,000 ms is enough while the screen is on without a connection, or off with Wi-Fi
      // disabled. Otherwise more than 300,000 ms is needed, except when the screen is off with
      // Wi-Fi on. Example: 200,000 ms with the screen on and no connection requests a location
      // only if opted in.
      if (WeFiLocationDetector.isNetworkLocationServiceChangedToEnable()) {
    	  m_lastLocationRequestedOrFoundTime = a_currentTime;
			m_engnCtx.locationDetector().acquireCurrentLocation();
      } else if (isSettingsOptInForAutoOnWiFi && a_currentTime - m_lastLocationRequestedOrFoundTime > MAX_TIME_BEWEEN_LOCATIONS && (screenOnNoConnection || screenOffWifiOff)) {//we are in auto mode
    	  m_lastLocationRequestedOrFoundTime = a_currentTime;
      	  m_engnCtx.locationDetector().acquireCurrentLocation();
      } else if( (a_currentTime - m_lastLocationRequestedOrFoundTime >  MAX_ABSOLUTE_TIME_BEWEEN_LOCATIONS) && !screenOffWifiOn) {// if more than 5 minutes, unless the screen is off with wifi on
      	  m_lastLocationRequestedOrFoundTime = a_currentTime;
            // Acquire location from network provider.
      	  m_engnCtx.locationDetector().acquireCurrentLocation();
      }
      // The mode's own tick runs after the location handling and outside the try block, so an
      // exception thrown there reaches the caller.
      m_engnCtx.currConnMode().doPollingActionsOnEngineCore(a_currentTime);
   }

   /**
    * Applies a UGM tag result on the ENGINE_CORE thread. The offload manager always gets the
    * converted affinity. Category, affinity and the mode callback are applied only when both the
    * category and the affinity are non-null. The listener is told in every case.
    */
   @Override
   public void onUGMUpdateFinished(final boolean a_tagSuccessfully,
         final WeFiAPInfo a_activeAP,
         final WeANDSFApCategories a_newCat,
         final WeFiApAffinity a_affinity) 
   {
      LOG.ds("In ");
      PoolExecutor engineCoreExecutor = PoolExecutor.ENGINE_CORE;
      WeFiRunnable ugmUpdateRnbl = new WeFiRunnable(engineCoreExecutor, "ugmUpdateRnbl") {
         @Override
         public void onRun() throws Exception {
            LOG.i("onUGMUpdateFinished:newCat=",a_newCat, ",aff=", a_affinity,
                  ",succ=", a_tagSuccessfully,",ap=",a_activeAP);

            TAffinity engnAffinity = CrossConversion.fromWeFiApAffinity(a_affinity);
            if(m_offloadStateMgr != null) {
            	m_offloadStateMgr.notifyApAffinityChanged(engnAffinity);
            }
            if (a_newCat != null && a_affinity != null) {
            	m_engnCtx.apMan().setUgmCategory(a_activeAP, a_newCat);

            	m_engnCtx.apMan().setAffinity(a_activeAP, a_affinity);
            	m_engnCtx.currConnMode().onUGMUpdateFinished(a_tagSuccessfully, a_activeAP, a_newCat, a_affinity);
            }
            m_evntsLstnr.onUGMUpdateFinished(a_tagSuccessfully);
         }
      };
      // The current thread is identified by name. If it equals the ENGINE_CORE executor name, the
      // work runs inline; otherwise it is queued. Failures during an inline run are logged and
      // swallowed instead of reaching the caller.
      String currThreadName = Thread.currentThread().getName();
      boolean alreadyInEngineCore = currThreadName.equals(engineCoreExecutor.name());
      if (!alreadyInEngineCore) {
         ugmUpdateRnbl.submitOnThreadPool();
      } else {
         try {
            ugmUpdateRnbl.onRun();
         } catch (Throwable t) {
            LOG.e("Unable to run ugmUpdateRnbl: activeAp=",a_activeAP,",newCat=",a_newCat,",aff=",a_affinity);
         }
      }
   }


   /**
    * Skipped entirely while the AP list has a filter. Otherwise RSSI and link speed go to the
    * bridge and the mode only when Wi-Fi is CONNECTED.
    */
   @Override
   public void onWiFiRssiChanged() {
      LOG.ds("In ");
      if (m_engnCtx.apMan().hasFilter()) {
    	  // with Filter we do not use the regular scheme for scan
    	  LOG.i("ConnectionSwitcher.onWiFiRssiChanged - not notify on rssi changed when the scan list is filtered");
    	  return;
      }
      WiFiState wifiState = m_engnCtx.osState().wifiState();
      if (WiFiState.CONNECTED == wifiState) {
         int currApRssi = getCurrApRssi();
         int currApLinkSpeed = getCurrApLinkSpeed();
         m_engnCtx.cpBridge().notifyApRssiChanged(currApRssi, currApLinkSpeed);
         m_engnCtx.currConnMode().onWiFiRssiChanged();
      }
   }
   
   /**
    * Returns -1 while Wi-Fi is off, otherwise the connected RSSI from the OS commands.
    * getCurrApLinkSpeed below follows the same pattern for link speed.
    */
   private int getCurrApRssi() {
      WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
      int currRssi = -1;
      if (wifiCmds.isOn()) {
         currRssi = wifiCmds.getConnectedRssi();
      }
      LOG.d("getCurrRssi: curr="+currRssi);
      return currRssi;
   }

   private int getCurrApLinkSpeed() {
      WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
      int linkSpeed = -1;
      if (wifiCmds.isOn()) {
         linkSpeed = wifiCmds.getLinkSpeed();
      }
      LOG.d("getCurrLinkSpeed: linkSpeed="+linkSpeed);
      return linkSpeed;
   }

   @Override
   public void onCellDataActivityChanged(OSState a_newState) {
      // cellInfo is dereferenced for logging, so the new OS state must carry cell info when this
      // handler runs.
      LOG.ds(a_newState.cellInfo().getCellDataActivity(), " ");
      m_engnCtx.currConnMode().onCellDataActivityChanged(a_newState);
      m_evntsLstnr.onCellDataActivityChanged();
   }

   /**
    * Tells the cell manager about cell data connects and disconnects before the mode and the
    * listener react. CONNECTING changes nothing here.
    */
   @Override
   public void onCellDataStateChanged(OSState a_newState) {
      LOG.ds(a_newState.cellInfo().getCellDataState(), " ");
      General.logMemoryState();
      WeFiCellDataState cellState = a_newState.cellInfo().getCellDataState();
      LOG.d("Cell state is: ",cellState);
      switch (cellState) {
      case CONNECTING :
         break;
      case CONNECTED :
         // On connect, the host app's traffic counters are converted and handed over with a fresh
         // cell snapshot. This gives the cell manager a traffic starting point for the cell
         // session.
         TrafficMeasurement trafficMeasurement = TrafficCounter.readHostAppTraffic();
         Traffic traffic = CrossConversion.fromTrafficMeasurement(trafficMeasurement);
         AndroidCellImpl cellImpl = getAndroidCellImpl();
         m_engnCtx.cpBridge().cellMngr().SetCellConnected(cellImpl, traffic);
         break;
      case SUSPENDED :
      case DISCONNECTED :
         // SUSPENDED is handled like DISCONNECTED: any staying-on-cell decision is dropped and the
         // cell manager is told the data link is gone.
         m_engnCtx.engineState().setStayingOnCell(false);
         m_engnCtx.cpBridge().cellMngr().SetCellDisconnected();
         break;
      default:
         LOG.e("Got unknown cell data state: ",cellState);
         break;
      }
      m_engnCtx.currConnMode().onCellDataStateChanged(a_newState);
      m_evntsLstnr.onCellDataStateChanged();
   }

   /**
    * Foreign connection attempts are ignored while Wi-Fi is enabling, disabling or disabled. In
    * any other state, UNKNOWN included, they go to the mode and then to the listener.
    */
   @Override
   public void onForeignConnectionAttemptDetected(Ssid a_foreignSsid, Bssid a_foreignBssid) {
      BaseConnectionMode connMode = m_engnCtx.currConnMode();
      WiFiState wifiState = m_engnCtx.osState().wifiState();
      if (wifiState != WiFiState.DISABLING &&
          wifiState != WiFiState.ENABLING &&
          wifiState != WiFiState.DISABLED) {
         connMode.onForeignConnectionAttemptDetected(a_foreignSsid, a_foreignBssid);
         m_evntsLstnr.onForeignConnectionAttemptDetected(a_foreignSsid, a_foreignBssid);
      }
   }
   
   @Override
   public void onCellPhoneTypeChanged(OSState a_newState) {
      LOG.ds("In ");
      m_engnCtx.currConnMode().onCellPhoneTypeChanged(a_newState);
      notifyCellChanged();
      m_evntsLstnr.onCellPhoneTypeChanged();
   }

   @Override
   public void onCellTypeChanged(OSState a_newState) {
      LOG.ds("In ");
      m_engnCtx.currConnMode().onCellTypeChanged(a_newState);
      notifyCellChanged();
      m_evntsLstnr.onCellTypeChanged();
   }
   
   /**
    * Shared by phone-type and cell-type changes. Both report the new cell technology with a fresh
    * snapshot after the mode has reacted.
    */
   private void notifyCellChanged() {
      AndroidCellImpl cellImpl = getAndroidCellImpl();
      m_engnCtx.cpBridge().notifyCellTechChanged(cellImpl);
   }

   /**
    * Only the bridge hears of a provider change; the mode and the listener are not called.
    */
   @Override
   public void onCellProviderChanged(final boolean a_roamingTypeChanged) {
      AndroidCellImpl cellImpl = getAndroidCellImpl();
      m_engnCtx.cpBridge().notifyCellProviderChanged(cellImpl, a_roamingTypeChanged);
   }

   /**
    * Reads the scan results on the calling thread, then hands them to the shared ScanRunnable.
    * That runnable reports them on the CROSS pool and afterwards notifies the mode on ENGINE_CORE.
    */
   @Override
   public void onScanReceived() {
      LOG.ds("In ");
      General.logMemoryState();
      ArrayList<BeaconItf> scanResults = m_engnCtx.apMan().readScanResults();
      
      General.logMemoryState();
      m_scanRnbl.setScanRes(scanResults);
      m_scanRnbl.submitOnThreadPool();
   }

   /**
    * Turning the screen on first requests a location. The offload manager, the bridge, the mode
    * and the listener then receive the new screen state, in that order.
    */
   @Override
   public void onScreenStateChanged(OSState a_newState) {
      boolean screenIsOn = a_newState.screenIsOn();
      OSEventsLstnr currConnMode = m_engnCtx.currConnMode();
      LOG.ds("screenOn="+screenIsOn, " ", ", Mode=", currConnMode.getClass().getSimpleName());
      General.logMemoryState();
      if (screenIsOn) {
    	  m_engnCtx.locationDetector().acquireCurrentLocation();
    	  
      }
      if (null != m_offloadStateMgr) {
    	  m_offloadStateMgr.notifyIsScreenOn(screenIsOn);
	  }
      m_engnCtx.cpBridge().notifyScreenStatus(screenIsOn);
      currConnMode.onScreenStateChanged(a_newState);
      m_evntsLstnr.onScreenStateChanged();
   }
   
   @Override
   public void onScreenLockChanged(boolean a_lock) {
	   m_engnCtx.cpBridge().notifyScreenLockChanged(a_lock);
   }

   /**
    * The change is delivered to the previous mode, which receives both modes, and then the
    * listener is notified.
    */
   @Override
   public void onConnectionModeChanged(BaseConnectionMode a_prevConMode,
         BaseConnectionMode a_nextConMode) 
   {
      a_prevConMode.onConnectionModeChanged(a_prevConMode, a_nextConMode);
      m_evntsLstnr.onConnectionModeChanged();
   }
   
   @Override
   public void onConnectRequest(WeFiAPInfo a_ap, String a_pswd, boolean isUserRequest) {
      LOG.ds("In ");
      m_engnCtx.currConnMode().onConnectRequest(a_ap, a_pswd, isUserRequest);
   }

   /**
    * Tolerates being called before init or with no mode set: nulls are skipped, and any exception
    * is reported instead of thrown.
    */
   @Override
   public void onWeFiQuit() {
      LOG.ds("In ");
      BaseConnectionMode modeLog = null;

      try {
        if (null != m_engnCtx) {
           modeLog = m_engnCtx.currConnMode();
           if (null != modeLog) {
              modeLog.onWeFiQuit();
           }
       }
     }
     catch (Exception excp) {
       ErrorReportsMngr.errorReport(excp, "m_engnCtx:", m_engnCtx, " currMode", modeLog);
     }
   }

   // public methods -end
   
   // classes -start
   
   /*
    * Reports new scan results to the cross-platform layer,
    * then notifies the current connection mode on the engine core
    */
   private class ScanRunnable extends WeFiRunnable {
      /**
       * Beacon list of the scan to report; setScanRes overwrites it before each submit.
       */
      ArrayList<BeaconItf> m_bcnLst;
      /**
       * Second stage, queued on ENGINE_CORE, so the mode's onScanReceived runs on the engine
       * thread after the CROSS-pool report has finished.
       */
      WeFiRunnable m_onScanRnbl = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "onScanRnbl") {
         @Override
         public void onRun() throws Exception {
            m_engnCtx.currConnMode().onScanReceived();
         }
      };
      
      ScanRunnable() {
         super(PoolExecutor.CROSS, "ScanRunnable");
      }
      
      void setScanRes(ArrayList<BeaconItf> a_bcnLst) {
         m_bcnLst = a_bcnLst;
      }
      
      @Override
      public void onRun() throws Exception {
         // The user-request flag set by refreshScanByUser is consumed and cleared here. Only the
         // first scan report after a user refresh is marked as user-requested.
         reportScanToCross(m_bcnLst, m_isScanRequestByUser);
         m_isScanRequestByUser = false;
         m_onScanRnbl.submitOnThreadPool();
      }
      
   }
   
   /*
    * Handles AP manager changes: refreshes the active AP and the cell quality,
    * notifies about the next selected connection and passes the change on
    * to the current connection mode.
    */
   private final class ApMgrOnChangeRnbl extends WeFiRunnable {

      /**
       * The latest connection choice from the picker. ApMgr_OnChange sets it, but while a run is
       * pending a null choice leaves the earlier value in place.
       */
      private ConnPickerItemItf m_nextConn;

      private ApMgrOnChangeRnbl(PoolExecutor a_executor, String a_id) {
         super(a_executor, a_id);
      }
      
      void setNextConn(ConnPickerItemItf a_nextConn) {
         LOG.i("NextConn: {",a_nextConn, "} <- {", m_nextConn, "}");
         m_nextConn = a_nextConn;
      }

      @Override
      public void onRun() throws Exception {
         // The pending flag is cleared first, under the same lock ApMgr_OnChange uses. A change
         // that arrives while this run is in progress therefore queues another run rather than
         // being lost.
         synchronized (APMGR_ONSCAN_SYNC) {
            m_apMgrOnChangeInQueue = false;
         }
         LOG.i("^: ", this.getClass().getName(),".onRun: m_nextConn= {", m_nextConn, "}");
         General.logMemoryState();
         
         // The active AP and the cell quality are refreshed before onScanChanged, and the active
         // AP is read only after it. notifyNextConn therefore compares against the post-scan
         // state.
         m_engnCtx.apMan().updateActiveAp(m_engnCtx.osState(), m_engnCtx.engineState());
         // Set the cell quality in the cell data
         WeFiCellInfoGetter cellInfo = m_engnCtx.osState().cellInfo();
         // The quality from the cell manager is written into the OS cell info object itself, so
         // later readers of that cell info see it.
         int quality = m_engnCtx.cpBridge().cellMngr().GetCellQuality();
         cellInfo.setQuality(quality);
         LOG.d("Cell quality set to: ",String.valueOf(quality));

         m_engnCtx.apMan().onScanChanged();
         
         AccessPointItf activeAp = m_engnCtx.apMan().activeAp();
         
         notifyNextConn(m_nextConn, activeAp);
         m_engnCtx.currConnMode().ApMgr_OnChange(m_nextConn);
         m_evntsLstnr.onScanReceived();
         m_engnCtx.setFirstScanArrivedAfterWiFiOn(true);//first scan received - change to true
         General.logMemoryState();         
      }

      /**
       * Picks which AP to announce. A cellular choice means no next AP, an exhausted picker means
       * no announcement at all, and any other item uses its own AP. Example: a cellular choice
       * while an AP is active still calls onNewConnectionSelected with a null AP and the converted
       * reconnect reason; a cellular choice with no active AP sends nothing.
       */
      private void notifyNextConn(ConnPickerItemItf nextConn, AccessPointItf activeAp) {
         if (nextConn != null) {
            TConnPickerItemType type = nextConn.GetType();
            AccessPointItf m_nextAp = null;;
            if (type == TConnPickerItemType.ITT_CELLULAR) {
            } else if (type == TConnPickerItemType.ITT_CONNECTION_OPTIONS_EXHAUSTED) {
               return;
            } else {
               m_nextAp = nextConn.GetAccessPoint();
            }
            // notify unless there is neither a next ap nor an active ap
            if (m_nextAp != null || activeAp != null || m_nextAp != null && !m_nextAp.equals(activeAp)) {
               WefiReconnectReason reconnectReason = CrossConversion.fromTReconnectReson(nextConn.GetReconnectReason());
               m_evntsLstnr.onNewConnectionSelected(m_nextAp, reconnectReason);
            }
         }
      }
   }
   
   /**
    * Processes one batch of community-cache file changes on ENGINE_CORE: each freshly downloaded
    * file is reported, then the overall result. That result is the value
    * CommCache_OnAllDownloadsComplete had last stored when the batch was queued, or SUCCESS if it
    * has not been called yet.
    */
   private final class CommCacheActionComplete extends WeFiRunnable {
      
      private final TCommCacheDownloadResult m_result;
      private ArrayList<WfCacheFileInfoItf>  m_rnblFileLst;
      
      private CommCacheActionComplete(PoolExecutor a_executor, 
            String a_actionName,
            final TCommCacheDownloadResult a_result,
            ArrayList<WfCacheFileInfoItf> a_fileLst 
            ) 
         {
            super(a_executor, a_actionName);
            m_result = a_result;
            m_rnblFileLst = a_fileLst;
         }

      /**
       * Handles one file, skipping any file not downloaded in this round. A .tmp path is reported
       * as an error but is still processed. A successful download whose lower-cased path contains
       * prov_ triggers a provision reload, even before the existence check. The mode and the
       * listener hear of the file only if it exists on disk; otherwise an error report is the only
       * outcome.
       */
      void reportCommCache_OnDowloadComplete(WfCacheFileInfoItf a_cFile) {
         String fullFilePath = a_cFile.GetFilePath();
         if (!a_cFile.WasDownLoadedNow()) {
            LOG.d("OnDowloadComplete: Not handling file since WasDownLoadedNow=false ",a_cFile);
            return;
         }
         LOG.ds("In ");
         if (fullFilePath.endsWith(".tmp")) {
            ErrorReportsMngr.errorReport(new Exception("Error - OnDowloadComplete: cache file with .tmp extention"),a_cFile);
         }
         
         TWfHttpResult dwnldRes = a_cFile.GetFileDownloadResult();
         if (dwnldRes == TWfHttpResult.WF_HTTP_OK   &&
             fullFilePath.toLowerCase(Locale.US).indexOf("prov_") != -1) 
         {
            LOG.i("OnDowloadComplete: Download new provision file");
            m_engnCtx.OnProvisionFileChange(fullFilePath);
         }
         String engndFileName;
         File file = new File(fullFilePath);
         String fileOnlyName = file.getName();
         // Text form of the HTTP result with its WF_HTTP_ prefix removed, used for the toast and
         // the listener.
         String dwnldState = TWfHttpResultString(a_cFile.GetFileDownloadResult());

         String engndUrl = a_cFile.GetUrl();
         if (file.exists()) {
            engndFileName = file.getName();
            SingleWeFiApp.customerInfoToast(false, "comm-cache download:\n\n", fileOnlyName, "\n\n" , dwnldState);
            m_engnCtx.currConnMode().CommCache_OnDowloadComplete(engndUrl, fullFilePath, a_cFile.GetFileDownloadResult());
            m_evntsLstnr.CommCache_OnDowloadComplete(engndFileName, fullFilePath, dwnldState);
         } else {
            ErrorReportsMngr.errorReport(new Exception("Error - OnDowloadComplete: could not find cache file"),a_cFile);
         }
      }

      @Override
      public void onRun() throws Exception {
         LOG.ds("In ");
         
         // The download-in-progress flag is cleared before the per-file reports and before the
         // traffic read below.
         m_engnCtx.setCommCacheDwnldInPrgrs(false);
         for (WfCacheFileInfoItf cFile: m_rnblFileLst) {
            //Notify observer
            reportCommCache_OnDowloadComplete(cFile);
         }

         String resultStr = TCommCacheDownloadResultToStr(m_result);
         SingleWeFiApp.debugToast(false, "comm-cache files:\n\nDOWNLOAD DONE: \n\n" + resultStr);
         
         final BaseConnectionMode currConnMode = m_engnCtx.currConnMode();

         // A traffic reading is taken once the files are handled, before the mode and the listener
         // hear the overall result.
         m_engnCtx.readInterfaceTrafficInfo();

         currConnMode.CommCache_OnAllDownloadsComplete(m_result);
         m_evntsLstnr.onCommCacheAllDowloadComplete(m_result);
         // Only a SUCCESS result reloads the settings and broadcasts them as ALL_SETTINGS. Any
         // other result leaves the settings untouched.
         if (m_result == TCommCacheDownloadResult.CCDR_SUCCESS) {
        	 WeFiSettingsData newSettings = General.getWefiSettings();
        	 m_evntsLstnr.onSettingChanged(SettingsProperties.ALL_SETTINGS, newSettings);
         }
      }
   }

   // classes - end

    private void updateStayConnectedStatus() {
      // Clear the stay-connected flag and report that stay-connected has ended.
      LOG.d("updateStayConnectedStatus()");

      // Writes stay_connected=false to the private wefi preferences with apply, which persists
      // asynchronously, then reports the SCE_END event. Each step has its own catch, so a failing
      // event report does not skip the debug log, and nothing propagates back to
      // onWiFiStateChanged.
      try {
         SharedPreferences prefs = SingleWeFiApp.getInstance().App().getSharedPreferences("wefi", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = prefs.edit();

         editor.putBoolean("stay_connected", false);
         editor.apply();

         try {
            SingleWeFiApp.getInstance().cmds().notifyStayConnectedEvent(WeFiStayConnectedEvent.SCE_END);
         }
         catch (Exception e) {
            LOG.e("updateStayConnectedStatus(), Exception: ",e);
         }

         LOG.d("updateStayConnectedStatus(), m_stayConnected: ",Boolean.FALSE);
      }
      catch (Exception e) {
         LOG.e("updateStayConnectedStatus(), Exception: ",e);
      }
   }

   /**
    * True from the moment ApMgr_OnChange queues the runnable until that run starts. It is read and
    * written only while holding APMGR_ONSCAN_SYNC.
    */
   private boolean m_apMgrOnChangeInQueue = false;
   /**
    * Static lock, so every instance of the class shares it.
    */
   private static final Object APMGR_ONSCAN_SYNC = new Object();

   /**
    * Quiet period after a finished server conversation before polling marks the info as available.
    */
   private static final long                  TIME_AFTER_SERVER_TALK_NOT_ALLOWED = 8*1000; //8 seconds
   private static final int                   NO_RSSI                      = -1;
   private static boolean                     sNeverConnectedBefore = true;

   private EngineContext           m_engnCtx;
   private boolean                 m_cellIsOn;
   private boolean                 m_cellAround;
   private EngineEventsLstnr       m_evntsLstnr;
   /**
    * Previous Wi-Fi state. It starts at UNKNOWN, and actByWiFiState reads it before overwriting it
    * at the end.
    */
   private WiFiState m_lastWiFiState = WiFiState.UNKNOWN;
   private static final int 	   DISCONNECT_COUNT_TO_DO_SCAN_ON = 2;
   /**
    * Time of the last location request or fix. It starts at 0, so the elapsed-time location checks
    * in polling can pass on the first tick.
    */
   private long                    m_lastLocationRequestedOrFoundTime;
   /**
    * Set on ENGINE_CORE by refreshScanByUser and cleared on CROSS by ScanRunnable after the next
    * scan report.
    */
   private boolean				   m_isScanRequestByUser = false;
   private int m_consequtiveDisconnectCount = DISCONNECT_COUNT_TO_DO_SCAN_ON;//start at the threshold so that no scan is done on disconnect until an internet test result resets the count
   /**
    * A single ScanRunnable instance is reused for every scan.
    */
   private ScanRunnable            m_scanRnbl = new ScanRunnable();
   /**
    * The notification currently shown, or null when there is none.
    */
   private WfNotifItf              m_wfOpaNotif;
   /**
    * Last battery readings. setBatteryData diffs against them so that only changes are reported.
    */
   private WeFiBatteryInfo     m_batteryInfo = new WeFiBatteryInfo();
   /**
    * A single reused instance, which lets ApMgr_OnChange coalesce bursts of changes into one
    * queued run.
    */
   private ApMgrOnChangeRnbl       m_apMgrOnChangeRnbl    = new ApMgrOnChangeRnbl(PoolExecutor.ENGINE_CORE, "ApMgrOnChangeRnbl");
   private OptInManager optInManager;
   private WfOffloadStateMgr          m_offloadStateMgr;
   
   /**
    * Result of the last all-downloads-complete callback, attached to the next CommCache_OnChange
    * batch.
    */
   private TCommCacheDownloadResult   m_lastCommCacheDownloadResult = TCommCacheDownloadResult.CCDR_SUCCESS;
   /**
    * These two flags together gate the engine-init-complete event. onEngineInitComplete sends it
    * when a cache change has already arrived. Otherwise the first CommCache_OnChange sends it,
    * provided init has completed by then.
    */
   private boolean                    m_onChangeEventArrivedAtLeastOnce = false;
   private boolean                    m_engineIsInitialized = false;
   private static final long MAX_TIME_BEWEEN_LOCATIONS = 2 * 60*1000;//after 2 minutes of no location detected a new location will be detected

   private static final long MAX_ABSOLUTE_TIME_BEWEEN_LOCATIONS = 5 * 60*1000;//after 5 minutes always detect new location

   /**
    * Coalesces AP-manager changes so that only one run is queued at a time. While a run is
    * pending, a non-null choice replaces the stored one and a null choice keeps it. With nothing
    * pending, the choice is stored as given, null included, and the run is submitted. Example:
    * choices A, null and B arriving before the run starts produce one run that uses B.
    */
   @Override
   public void ApMgr_OnChange(ConnPickerItemItf a_nextConn) {
	  synchronized (APMGR_ONSCAN_SYNC) {
		  if (m_apMgrOnChangeInQueue) {
			  if (a_nextConn != null) {
				  m_apMgrOnChangeRnbl.setNextConn(a_nextConn);
			  }
			  LOG.d("ApMgr_OnChange: m_apMgrOnChangeRnbl task already pending - not putting new one on queue ", WeFiUtil.getStackTraceStr());
		  } else {
			  LOG.d("ApMgr_OnChange: stack = ", WeFiUtil.getStackTraceStr());
			  m_apMgrOnChangeInQueue = true;
			  m_apMgrOnChangeRnbl.setNextConn(a_nextConn);
			  m_apMgrOnChangeRnbl.submitOnThreadPool();
  		  }
	  }
   }
   
   /**
    * The flag is set on ENGINE_CORE just before the scan request. The next scan report is marked
    * user-requested even when the scan call returns false.
    */
   @Override
   public void refreshScanByUser() {
	   WeFiRunnable scanExe = new WeFiRunnable(PoolExecutor.ENGINE_CORE, "ConnectionSwitcher.refreshScanByUser") {
		
			@Override
			public void onRun() throws Exception {
				m_isScanRequestByUser = true;
				WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
				boolean scanDone = wifiCmds.scan();
				LOG.i("GUI refresh requested, scanDone="+scanDone);
			}
		};
		scanExe.submitOnThreadPool();
   }

   /**
    * A null AP is ignored; degraded service is passed only to the listener.
    */
   @Override
   public void ApMgr_OnDegradedService(AccessPointItf a_currAccessPoint){
      if(a_currAccessPoint != null){
           m_evntsLstnr.onDegradedService(a_currAccessPoint);
      }
   }

   /**
    * Passes the disconnect request straight to the current mode, on the calling thread.
    */
   @Override
   public void ApMgr_ShouldDisconnectFromSpot() {
      LOG.ds("In ");
      m_engnCtx.currConnMode().ApMgr_ShouldDisconnectFromSpot();
   }

   /**
    * Server talker callbacks are moved onto ENGINE_CORE, each runnable named by the caller's stack
    * trace string. The arguments are captured as finals for the deferred run.
    */
   @Override
   public void ServerTalker_OnCommercialRequest(final String arg0, final boolean a_forceScrnOn) {
      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
         @Override
         public void onRun() throws Exception {
            LOG.ds("In ");
            m_engnCtx.currConnMode().ServerTalker_OnCommercialRequest(arg0, a_forceScrnOn);
         }
      }.submitOnThreadPool();
   }

   /**
    * On success, the active AP is refreshed before the mode hears the result. The opt-in sender
    * runs last in every case.
    */
   @Override
   public void ServerTalker_OnConnectResult(final boolean a_isSucceeded,
				   final long a_nextCheckinSeconds,
				   final long a_contentUsTimeout
				   ) {
      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
         @Override
         public void onRun() throws Exception {
            LOG.ds("In ");
            if (a_isSucceeded) {
               m_engnCtx.apMan().updateActiveAp(m_engnCtx.osState(), m_engnCtx.engineState());
            }
            m_engnCtx.currConnMode().ServerTalker_OnConnectResult(a_isSucceeded, a_nextCheckinSeconds, a_contentUsTimeout);
            m_evntsLstnr.onServerConnectResult(a_isSucceeded);
            OptInManager.sendIfRequired();
         }
      }.submitOnThreadPool();
   }

   @Override
   public void ServerTalker_OnFinalResult(final TServerTalkerResult a_result) {
      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
         @Override
         public void onRun() throws Exception {
            LOG.ds("In ");
            m_engnCtx.currConnMode().ServerTalker_OnFinalResult(a_result);
         }
      }.submitOnThreadPool();
   }


   @Override
   public void ServerTalker_OnLatencyHost(final String arg0) {
      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
         @Override
         public void onRun() throws Exception {
            LOG.ds("In ");
            m_engnCtx.currConnMode().ServerTalker_OnLatencyHost(arg0);
         }
      }.submitOnThreadPool();
   }

   @Override
   public void ServerTalker_OnLogConfig(final long configParam) {
      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
         @Override
         public void onRun() throws Exception {
            LOG.ds("In ");
            m_engnCtx.currConnMode().ServerTalker_OnLogConfig(configParam);
         }
      }.submitOnThreadPool();
   }
   
   @Override
   public void ServerTalker_OnNewSessionId(final String a_sessionId) {
      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
         @Override
         public void onRun() throws Exception {
            LOG.ds("In ");
            m_engnCtx.currConnMode().ServerTalker_OnNewSessionId(a_sessionId);
         }
      }.submitOnThreadPool();
   }

   /**
    * The toast is shown on the calling thread and drops the first four characters of the state's
    * text; everything else runs on ENGINE_CORE.
    */
   @Override
    public void ServerTalker_OnProgress(final TServerTalkerProgress a_srvrState) {
    SingleWeFiApp.customerInfoToast(false, "Server state: ", a_srvrState.toString().substring(4));

    WeFiRunnable OnProgressEvent = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) 
    {
      @Override
      public void onRun() throws Exception 
      {
        LOG.ds("In ");
        FlowLogger.i("Server state: ", a_srvrState);
        General.logMemoryState();
        m_engnCtx.apMan().updateActiveAp(m_engnCtx.osState(), m_engnCtx.engineState());

        //if the current state is send access/ send connect we indicate that the download is done
        m_engnCtx.engineState().setSrvrState(a_srvrState);    
        // Sending access or connect ends the cache-download phase, as seen by the traffic read
        // below.
        if ((a_srvrState == TServerTalkerProgress.STP_SEND_ACCESS) || (a_srvrState == TServerTalkerProgress.STP_SEND_CONNECT)) {
        	m_engnCtx.setCommCacheDwnldInPrgrs(false);
        }
        //if the conversation has ended we read the traffic info
        boolean isConvSuccess = ((a_srvrState == TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED) || (a_srvrState == TServerTalkerProgress.STP_LAST_PACKET_FAILED));
        // Traffic is read only when no cache download is in progress. LAST_PACKET_FAILED counts as
        // a finished conversation here, just like success.
        if (isConvSuccess && !m_engnCtx.getCommCacheDwnldInPrgrs()) {
        	m_engnCtx.readInterfaceTrafficInfo();
        }
        if (isConvSuccess) {
        	// The stop time is recorded for either end state; it starts the 8,000 ms wait checked
        	// by doPollingActionsOnEngineCore.
        	SingleServiceContext.getInstance().setLastStopServerTalkTime(WeFiTimeType.currentTimeMillis());
        }

        // now notify the current connection mode
        m_engnCtx.currConnMode().ServerTalker_OnProgress(a_srvrState);
        m_evntsLstnr.onServerStateChanged();
        General.logMemoryState();
      }
    }; OnProgressEvent.submitOnThreadPool();
  }


   @Override
   public void ServerTalker_OnScanInterval(final int arg0) {
      // The scan interval from the server goes only to the current mode, on ENGINE_CORE.
      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
         @Override
         public void onRun() throws Exception {
            LOG.ds("In ");
            m_engnCtx.currConnMode().ServerTalker_OnScanInterval(arg0);
         }
      }.submitOnThreadPool();
   }

   @Override
   public void onCidOrBsidChanged(OSState a_newState) {
      LOG.ds("Cell ID changed: CdmaCellLocatio=",a_newState.cellInfo().getCdmaCellIdentity(),
                          " GsmCellLocatio=",a_newState.cellInfo().getGsmCellIdentity());
      // A cell ID change sends a fresh snapshot to the bridge before the mode and the listener.
      AndroidCellImpl cellImpl = getAndroidCellImpl();
      m_engnCtx.cpBridge().notifyCellIdChanged(cellImpl);
      m_engnCtx.currConnMode().onCidOrBsidChanged(a_newState);
      m_evntsLstnr.onCellIdChanged();
   }

   @Override
   public void onLacOrNidChanged(OSState a_newState) {
      LOG.ds("Cell Lac changed: CdmaCellLocatio=",a_newState.cellInfo().getCdmaCellIdentity(),
            " GsmCellLocatio=",a_newState.cellInfo().getGsmCellIdentity());
      // A LAC change goes only to the mode and the listener; the bridge is not told.
      m_engnCtx.currConnMode().onLacOrNidChanged(a_newState);
      m_evntsLstnr.onCellLacChanged();
   }
   
   @Override
   public void onCellSidChanged(OSState a_newState) {
      LOG.ds("Cell Sid changed: CdmaCellLocatio=", a_newState.cellInfo().getCdmaCellIdentity(), 
    		  " GsmCellLocatio=",a_newState.cellInfo().getGsmCellIdentity());
      m_engnCtx.currConnMode().onLacOrNidChanged(a_newState);
      m_evntsLstnr.onCellSidChanged();
   }

   @Override
   public void onCellSignalStrengthChanged(OSState a_newState) {
      LOG.ds(String.valueOf(a_newState.cellInfo().getRssi())," ");
      // The snapshot is built directly from the new state's cell info, and its getBer and getEcio
      // values are passed alongside.
      AndroidCellImpl cellImpl = new AndroidCellImpl(a_newState.cellInfo());
      m_engnCtx.cpBridge().notifyCellRssiChanged(cellImpl, a_newState.cellInfo().getBer(), a_newState.cellInfo().getEcio());
      if(m_engnCtx != null) {
    	  m_engnCtx.currConnMode().onCellSignalStrengthChanged(a_newState);
    	  m_evntsLstnr.onCellSignalStrengthChanged();
      } else {
    	  ErrorReportsMngr.errorReport(new Exception("EngineContext is null in connection switcher!"));
      }
   }
   
   @Override
   public void onCallStateChange(final WeFiCallState a_newState, final WeFiCallState a_previousState) {
	   LOG.d("onCallStateChange called, newState=", a_newState, ", oldState=", a_previousState);
	   // Only a recognised transition produces a call notification, which goes to both the
	   // behaviour manager and the session data. The mode and the listener get every change.
	   CallState callStateNotif = CreateCallStateNotif(a_newState, a_previousState);
	   if (callStateNotif != null)
	   {
		   m_engnCtx.cpBridge().behaviorMgr().Notify(callStateNotif);
		   m_engnCtx.cpBridge().sessionDataItf().Notify(callStateNotif);
	   }
	   m_engnCtx.currConnMode().onCallStateChange(a_newState, a_previousState);
      m_evntsLstnr.onCallStateChange();
   }

   private CallState CreateCallStateNotif(final WeFiCallState a_newState, final WeFiCallState a_currState)
   {
	   // Maps a previous-to-new call state pair onto a call event. IDLE to OFFHOOK is outgoing,
	   // OFFHOOK to IDLE is ended, RINGING to OFFHOOK is incoming, and RINGING to IDLE is
	   // unanswered. Any other pair, such as IDLE to RINGING, stays CST_IDLE and yields null, so
	   // nothing is notified.
	   TCallState stateChange = TCallState.CST_IDLE;
		if ((a_currState == WeFiCallState.CALL_STATE_IDLE) && (a_newState == WeFiCallState.CALL_STATE_OFFHOOK))
		{
			stateChange = TCallState.CST_OUTGOING_CALL;
		}
		else if ((a_currState == WeFiCallState.CALL_STATE_OFFHOOK) && (a_newState == WeFiCallState.CALL_STATE_IDLE))
		{
			stateChange = TCallState.CST_ENDED_CALL;
		}
		else if ((a_currState == WeFiCallState.CALL_STATE_RINGING) && (a_newState == WeFiCallState.CALL_STATE_OFFHOOK))
		{
			stateChange = TCallState.CST_INCOMING_CALL;
		}
		else if ((a_currState == WeFiCallState.CALL_STATE_RINGING) && (a_newState == WeFiCallState.CALL_STATE_IDLE))
		{
			stateChange = TCallState.CST_UNANSWERED_CALL;
		}
		
		CallState result = null;
		if (TCallState.CST_IDLE != stateChange)
		{
			result = new CallState(WeFiTimeType.localTimeInMillis(), stateChange);
		}

		return result;
   }

   @Override
   public void onAirplaneModeChanged(OSState a_newState) {
      LOG.ds(a_newState.airplaneMode() + " ");
      boolean isAirplaneMode = a_newState.airplaneMode();
      // Airplane mode is sent to the bridge as the device operation mode before the mode and the
      // listener react.
      m_engnCtx.cpBridge().notifyDeviceOperationMode(isAirplaneMode);
      m_engnCtx.currConnMode().onAirplaneModeChanged(a_newState);
      m_evntsLstnr.onAirplaneModeChanged();
   }

   @Override
   public void onFirstRunAfterCrash() {
      m_engnCtx.currConnMode().onFirstRunAfterCrash();
      m_evntsLstnr.onFirstRunAfterCrash();
   }

   @Override
   public void onEngineInitComplete() {
      LOG.ds("onEngineInitComplete called, engine initialized=", m_engineIsInitialized ,", on change arrived=", m_onChangeEventArrivedAtLeastOnce, " ");
      // Marks the engine as initialised. The event goes out now only if a cache change has already
      // arrived; otherwise CommCache_OnChange sends it later. Once a change has arrived, every
      // call here sends the event again.
      m_engineIsInitialized = true;
      if (m_onChangeEventArrivedAtLeastOnce)
      {
        sendEngineInitCompleteEvent();
      }
   }
   
   private void sendEngineInitCompleteEvent() {
      LOG.ds(" ");
         // The mode is notified before the listener.
         m_engnCtx.currConnMode().onEngineInitComplete();
         m_evntsLstnr.onEngineInitComplete();
   }

   @Override
   public void onInternetTestStart(final AccessPointItf a_currentAp) {
	  // Only logs. A null AP or a missing context gives the short message.
	  if (a_currentAp != null && m_engnCtx != null) {
		   LOG.d("onInternetTestStart(), currentAp="+a_currentAp.GetSsid()+", wifiIsOn=" + m_engnCtx.osState().wifiIsOn() + ", isDataAvailable(cell)=" + m_engnCtx.osState().cellInfo().isDataAvailable());
	  } else {
		   LOG.d("onInternetTestStart()");
	  }
   }
   
   @Override
   public void onInternetTestResults(final AccessPointItf a_currentAp,
                                     final WeANDSFInternetStatus a_inetRes) {
      // Applies an internet test result to the active connection. The disconnect counter is reset
      // first, on every call, which re-arms the disconnect scan.
      new LogUseCase().log("ConnectivitySwitcher", "inetRes = "+a_inetRes);
      General.logMemoryState();
      m_consequtiveDisconnectCount = 0;
      WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
      AccessPointItf activeAp =  m_engnCtx.apMan().activeAp();
      boolean isWiFiOff = !wifiCmds.isOn();
      // test result is relevant only if got for the currently active ap while wifi is on
      if (activeAp == null || a_currentAp == null || isWiFiOff) {
          LOG.d("Internet test result is not relevant anymore: isWiFiOff=" + isWiFiOff, ", activeAp=", 
         		  activeAp, ", currentAp=", a_currentAp);
         return;
      }

      //evaluate internet status for offloading
      if(m_offloadStateMgr != null) {
          m_offloadStateMgr.notifyInternetTestResults(a_currentAp);
      }
      if (!activeAp.GetBssid().equals(a_currentAp.GetBssid())) {
        return;
      }

      // The old status is read before it is overwritten, so a change can be detected. For example,
      // the in-progress status set on CONNECTED differs from WF_INTERNET_VERIFIED, which fires the
      // listener's onWiFiStateChanged.
      WeANDSFInternetStatus previousInet = m_engnCtx.engineState().inetRes();
      WiFiState wifiState = m_engnCtx.osState().wifiState();
      if (wifiState != WiFiState.CONNECTED) {
         LOG.d("Internet test result is not relevant anymore, wifi state=", wifiState, ", ignoring");
         return;
      }
      try {
        m_engnCtx.engineState().setInetRes(a_inetRes);
        // Captive, no-internet and verified results all count as a successful connect and request
        // a location. An unknown result records the UNKNOWN end reason without a location request.
        switch (a_inetRes) {
		case WF_CAPTIVE:
			m_engnCtx.locationDetector().acquireCurrentLocation();
           	m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.SUCCESS);
           	break;
		case WF_NO_INTERNET:
			m_engnCtx.locationDetector().acquireCurrentLocation();
         	m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.SUCCESS);
         	break;
		case WF_INTERNET_VERIFIED:
			m_engnCtx.locationDetector().acquireCurrentLocation();
         	m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.SUCCESS);
         	break;
		case WF_INTERNET_UNKNOWN:
			m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.UNKNOWN);
        	LOG.w("Internet verification has failed. What could be the reason?");
        	break;
		default:
			LOG.w("ConnectionSwitcher.onInternetTestResults: no state found, default called");
			break;
		}
        m_engnCtx.currConnMode().onInternetTestResults(a_currentAp, a_inetRes);
        
	    // if there was a change in the state of connectivity
	    // to the internet - notify the event sink.
	    if (a_inetRes != previousInet) {
	       m_evntsLstnr.onWiFiStateChanged();
	    } else {
	       LOG.d("Internet verification already known: ", previousInet);
	    }
	    // The test-result callback is sent whether or not the status changed.
	    m_evntsLstnr.onInternetTestResult();
      } catch (Exception e) {
    	ErrorReportsMngr.errorReport(e, "Ctx=", m_engnCtx);
      }
   }

   @Override
   public void ServerTalker_OnDownloadedVersionNoLongerAvailable() {
      SingleWeFiApp.debugToast(true, "Downloaded version update is no longer available");
   }

   @Override
   public void ServerTalker_OnNewVersionAvailable(final String a_fullPath,
                                                  final long a_version,
                                                  final TUpdateImportance a_importanceStege,
                                                  final String a_title,
                                                  final String a_description,
                                                  final int a_size) {
      // Builds a one-line summary for the debug toast and the log, converts the importance, and
      // hands the update to the listener on ENGINE_CORE.
      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
         @Override
         public void onRun() throws Exception {
            StringBuilder sb = new StringBuilder();
            sb.append("new version available: ");
            sb.append(a_version);
            sb.append(", ");
            sb.append(a_importanceStege);
            sb.append(", ");
            sb.append(a_title);
            sb.append(", ");
            sb.append(a_description);
            sb.append(", size - ");
            sb.append(a_size);
            SingleWeFiApp.debugToast(true, sb);
            LOG.i(sb,", full path=",a_fullPath);
            WeFiUpdateImportance importance = CrossConversion.fromTUpdateImportance(a_importanceStege);
            m_evntsLstnr.onSoftwareUpdateReady(a_fullPath, importance, a_version, a_title, a_description, a_size);
         }
      }.submitOnThreadPool();
   }


   @Override
   public void ServerTalker_OnVersionDownloadCompleted(boolean a_isSuccess) {
      SingleWeFiApp.debugToast(true, "version download completed - " + a_isSuccess);
   }

   @Override
   public void ServerTalker_OnVersionDownloadProgress(int arg0) {
   }

   @Override
   public void ServerTalker_OnVersionDownloadSizeFound(int a_size) {
      SingleWeFiApp.debugToast(true, "version download size is " + a_size);
   }

   @Override
   public void ServerTalker_OnVersionDownloadStart() {
      SingleWeFiApp.debugToast(true, "new version started downloading");
   }


   @Override
   public void onSettingsChanged(SettingsProperties a_property, WeFiSettingsData a_newSettings) {
	   // A CLIENT_MODE change may schedule a new mode before the current mode and the listener
	   // receive the setting. Other properties are only forwarded.
	   switch (a_property) {
	   	case CLIENT_MODE:
			switchToMonitorOrActiveMode(a_newSettings.getClientMode());
			break;
		default:
			break;
	   }
	   	
	   m_engnCtx.currConnMode().onSettingsChanged(a_property, a_newSettings);
	   m_evntsLstnr.onSettingChanged(a_property, a_newSettings);
   }
   
   @Override
   public void UxtUploader_OnUxtFileUploaded(final String a_finalUxtFileName) {
      // The mode is told of the uploaded file before the listener, both on ENGINE_CORE.
      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
         @Override
         public void onRun() throws Exception {
            LOG.ds("In ");
            m_engnCtx.currConnMode().UxtUploader_OnUxtFileUploaded(a_finalUxtFileName);
            m_evntsLstnr.onUxtFileUploaded(a_finalUxtFileName);
         }
      }.submitOnThreadPool();
   }

   @Override
   public void onLocationDetected(final WeFiLocation a_location) {
	  LOG.ds("In ");
	  // Stamping the fix time pushes back the polling location requests, which measure their
	  // elapsed time from it.
	  m_lastLocationRequestedOrFoundTime = WeFiTimeType.currentTimeMillis();
      if(m_offloadStateMgr != null) {
		  m_offloadStateMgr.notifyLocation(a_location);
	  }
      m_engnCtx.cpBridge().notifyLocationDetected(a_location);
       m_engnCtx.engineState().setLocation(a_location);
      m_engnCtx.currConnMode().onNewLocationFound(a_location);
      m_evntsLstnr.onNewLocationFound();
   }

   @Override
   public void onBatteryStateChanged(OSState a_newState) {
      LOG.ds("In ");
      // setBatteryData runs first, so the bridge sees the change before the mode and the listener.
      setBatteryData(a_newState);
      m_engnCtx.currConnMode().onBatteryStateChanged(a_newState);
      m_evntsLstnr.onBatteryStateChanged();
  }

   @Override
   public void NotifDisplayer_ClearNotification(WfNotifItf wfNotif) {
      // Acts only when a notification is stored: it clears the stored one and tells the listener
      // with null. The argument is used only for logging.
      if (m_wfOpaNotif!=null) {
         LOG.v("NotifDisplayer_ClearNotification wfNotif=["
               ,wfNotif.GetId()
               ,","
               ,wfNotif.GetTitle()
               ,"]");
         m_wfOpaNotif = null;
         m_evntsLstnr.onOpaNotificationChanged(null);
      }
   }

   @Override
   public void NotifDisplayer_ShowNotification(WfNotifItf wfNotif) { 
      LOG.v("NotifDisplayer_ShowNotification wfNotif=["
            ,wfNotif.GetId()
            ,","
            ,wfNotif.GetTitle()
            ,"]");
      // Replaces any stored notification and passes the new one to the listener.
      m_wfOpaNotif = wfNotif;
      m_evntsLstnr.onOpaNotificationChanged(m_wfOpaNotif);
   }

   public void onOpaNotifRemoved() {
       if (m_wfOpaNotif != null)
       {
           // Clears the stored notification object itself, then runs the clear path above.
           m_wfOpaNotif.Clear();
           NotifDisplayer_ClearNotification(m_wfOpaNotif);
       }
   }

   private void setBatteryData(OSState a_newState) {
      // Reports each battery field to the bridge only when it differs from the cached reading.
      // Plug state and status are compared after CrossConversion, and a null cached value always
      // triggers a report. The charge percentage is compared as an int. The cache is refreshed
      // last via shallowClone, so the next call diffs against these readings.
      WeFiBatteryInfo batteryInfo = a_newState.batteryInfo();

      WeFiPowerSupply newPlugged = batteryInfo.getPlugged();
      WeFiPowerSupply oldPlugged = m_batteryInfo.getPlugged();
      if(oldPlugged == null || !CrossConversion.fromWeFiPowerSupply(newPlugged).equals(CrossConversion.fromWeFiPowerSupply(oldPlugged))){
         m_engnCtx.cpBridge().notifyPowerSupply(newPlugged);
      }
      int newChargePercentage = batteryInfo.getChargePercentage();
      int oldChargePercentage = m_batteryInfo.getChargePercentage();
      if(newChargePercentage != oldChargePercentage){
         m_engnCtx.cpBridge().notifyBatteryChargePercent(newChargePercentage);
      }
      WeFiBatteryStatus newBatteryStatus = batteryInfo.getStatus();
      WeFiBatteryStatus oldBatteryStatus = m_batteryInfo.getStatus();
      if(oldBatteryStatus == null  || !CrossConversion.fromWeFiBatteryStatus(newBatteryStatus).equals(CrossConversion.fromWeFiBatteryStatus(oldBatteryStatus))){
         m_engnCtx.cpBridge().notifyBatteryCharge(newBatteryStatus);
      }

      m_batteryInfo.shallowClone(batteryInfo);
   }

    @Override
    public void setNewConnectionMode(final boolean a_enableAuto) {
    	// Switches only when the mode type differs. Auto moves to the screen-on mode and requests
    	// a scan; otherwise getAutoOnScreenOffConnectionMode picks the screen-off mode. Repeating
    	// the current choice does nothing.
    	LOG.d("setNewConnectionMode: isAuto=", a_enableAuto);
        WeFiConnectionModeType curType = m_engnCtx.currConnMode().type();
        if(a_enableAuto) {
        	if (!curType.equals(WeFiConnectionModeType.AUTO_ON_SCRN_ON)) {
        		m_engnCtx.setNextConnMode(new AutoOnScreenOnConnectionMode(m_engnCtx, true));
        		OsObjects.factory().wifiCmds().scan();
        	}
        } else {
        	if (!curType.equals(WeFiConnectionModeType.AUTO_ON_SCRN_OFF)) {
        		m_engnCtx.setNextConnMode(getAutoOnScreenOffConnectionMode(true));
        	}
        }
    }

    private BaseConnectionMode getAutoOnScreenOffConnectionMode(boolean isAutoOnSettingEnabled) {
    	// With background connectivity enabled in EnginePrefs, the active screen-off mode is
    	// chosen. Otherwise the passive one is chosen, and the flag argument is not used.
    	if (EnginePrefs.getInstance().getBackgroundConnectivityEnabled()) {
    		return new AutoOnScreenOffConnectionMode(m_engnCtx, isAutoOnSettingEnabled);
    	} else {
    		return new PassiveAutoOnScreenOffConnectionMode(m_engnCtx);
    	}
	}

    private void switchToMonitorOrActiveMode(ProvisionClientMode monModeRequest) {
    	// Monitor is entered from any non-monitor mode. Active mode is entered only from monitor,
    	// and the current screen state picks the screen-on or screen-off mode. Example:
    	// ACTIVE_MODE while already in a screen-on mode leaves nextConnMode null and only logs.
    	WeFiConnectionModeType curTypeMode = m_engnCtx.currConnMode().type();
    	BaseConnectionMode nextConnMode = null;
    	if ((monModeRequest == ProvisionClientMode.MONITOR_MODE) && (curTypeMode != WeFiConnectionModeType.MONITOR)) {
    		nextConnMode = new MonitorConnectionMode(m_engnCtx);
    	} else if ((monModeRequest == ProvisionClientMode.ACTIVE_MODE) && (curTypeMode == WeFiConnectionModeType.MONITOR)) {
    		if (m_engnCtx.osState().screenIsOn()) {
    			nextConnMode = new AutoOnScreenOnConnectionMode(m_engnCtx, true);
    		} else {
    			nextConnMode = getAutoOnScreenOffConnectionMode(true);
    		}
    	}
    	if (nextConnMode == null)
    	{
    		LOG.w("Got switchToMonitorOrActiveMode event but no real need to change the mode. monModeRequest=", monModeRequest, " current mode=", curTypeMode);
    	}
    	else
    	{
    		LOG.w("switchToMonitorOrActiveMode: new mode=", nextConnMode.type(), " monModeRequest=", monModeRequest, " current mode=", curTypeMode);
    		m_engnCtx.setNextConnMode(nextConnMode);
    	}
	}

	@Override
	public void onWiFiProfilesChanged(WeFiApProfile[] a_changedProfiles) {
		// A null array is ignored. Each changed profile is reported to the bridge with the SSID
		// and BSSID connected at this moment.
		if (a_changedProfiles != null)  {
			m_engnCtx.currConnMode().onWiFiProfilesChanged(a_changedProfiles);
			m_evntsLstnr.onProfilesChanged(a_changedProfiles);
			WiFiCommands wifiCommands = OsObjects.factory().wifiCmds();
			Ssid ssid = wifiCommands.getConnectedSSID();
			Bssid bssid = wifiCommands.getConnectedBSSID();
			for(WeFiApProfile changedProfile : a_changedProfiles){
				m_engnCtx.cpBridge().reportProfileChange(changedProfile, ssid, bssid);
			}		
		}
	}

	@Override
	public void sendStatisticsEvent(final WeFiStatEventsITF a_statEvent) {
		m_evntsLstnr.onStatisticEventSent(a_statEvent);
	}

	// ----- WfCacheConfigItf implementation -------------

	@Override
	public CommunityCacheObserverItf GetComCacheObserver() {
	   // This object acts as its own community-cache observer.
	   CommunityCacheObserverItf result = this;
	   return result;
	}

	@Override
	public boolean EnableCommunityCache() {
	   return true;
	}

	/**
	 * Fixed cache limits: 250 APs and 3 category files.
	 */
	@Override
	public int GetMaxApCacheSize() {
	   return 250;
	}

	@Override
	public int GetMaximumCategoryFiles() {
	   return 3;
	}

	// ----- CommunityCacheObserverItf implementation -------------
	
	@Override
	public void CommCache_OnDownloadStart() {
	   // Runs on ENGINE_CORE. It sets the download-in-progress flag, which blocks the
	   // post-conversation traffic read in ServerTalker_OnProgress until the flag is cleared.
	   WeFiRunnable runnable = new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
	      
         @Override
         public void onRun() throws Exception {
            LOG.ds("In ");
      	   final BaseConnectionMode currConnMode = m_engnCtx.currConnMode();
      	   SingleWeFiApp.debugToast(false, "comm-cache files:\n\nDOWNLOAD START");
      	   m_engnCtx.setCommCacheDwnldInPrgrs(true);
      	   currConnMode.CommCache_OnDownloadStart();
      	   m_evntsLstnr.onCommCacheDowloadStart();
         }
	   }; runnable.submitOnThreadPool();
	}

	@Override
	public void CommCache_OnLoadStart() {
	}

	@Override
	public void CommCache_OnLoadComplete() {
	}

	@Override
	public void CommCache_OnChange(final ArrayList<WfCacheFileInfoItf> a_fileLst)
	{
	   LOG.d("ConnectionSwitcher.CommCache_OnChange: m_lastCommCacheDownloadResult=", m_lastCommCacheDownloadResult,
	         ", first OnChange event=", m_onChangeEventArrivedAtLeastOnce);
	   
	   // The file list is copied into a new list, so the queued task is unaffected by later
	   // changes to the caller's list.
	   ArrayList<WfCacheFileInfoItf> rnblFileLst = new ArrayList<WfCacheFileInfoItf>();
	   rnblFileLst.addAll(a_fileLst);
      int rnblCnt = rnblFileLst!=null ? rnblFileLst.size(): 0;
	   PoolExecutor executor;
	   // executor is assigned inline so the init-complete notifier below reuses ENGINE_CORE. Both
	   // tasks go to the same pool, and the cache batch is submitted first.
	   new CommCacheActionComplete(executor=PoolExecutor.ENGINE_CORE,
	                                     WeFiUtil.getStackTraceStr(),
	                                     m_lastCommCacheDownloadResult,
	                                     rnblFileLst
	                                     ).submitOnThreadPool();
	   // send the engine-init-complete event once, after the first change event if the engine is already initialized
	   if (!m_onChangeEventArrivedAtLeastOnce)
	   {
	      m_onChangeEventArrivedAtLeastOnce = true;
	      // If init has not completed yet, onEngineInitComplete sends the event later, because the
	      // change flag is now set.
	      if (m_engineIsInitialized)
	      {
	         WeFiRunnable initCompleteNotifier = new WeFiRunnable(executor,"engineInitComplete") {
            @Override
            public void onRun() throws Exception {
               sendEngineInitCompleteEvent();
            }
	         }; initCompleteNotifier.submitOnThreadPool();
	      }
	   }
	}

	/**
	 * Text for the debug toast; unlisted values show ? followed by the value.
	 */
	private String TCommCacheDownloadResultToStr(final TCommCacheDownloadResult a_result){
	   String resultStr = null;
	   switch (a_result) {
	      case CCDR_SUCCESS:                      resultStr = "OK"; break;
	      case CCDR_BLOCKED_BY_TRAFFIC_REDUCTION: resultStr = "!TRAFFIC REDUCTION!"; break;
	      case CCDR_GENERAL_FAILURE:              resultStr = "FAILURE!"; break;
	      case CCDR_NO_UPDATE_REQUIRED:           resultStr = "OK (No update)"; break;
	      default: 
	         resultStr= "?\n\n"+ a_result; 
	         break;
	   }
	   return resultStr;
	}

	@Override
	public void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult result) {
	   LOG.d("ConnectionSwitcher.CommCache_OnAllDownloadsComplete: result=",result);
	   // Only stores the result; the next CommCache_OnChange batch carries it to the mode and the
	   // listener.
	   m_lastCommCacheDownloadResult = result;
	}

	@Override
	public void CommCache_OnDowloadComplete(String url,
	      String fullPath,
	      TWfHttpResult result) 
	{
	   // Only logs; per-file handling happens in CommCacheActionComplete.
	   LOG.d("ConnectionSwitcher.CommCache_OnDowloadComplete: url=",url,", path=",fullPath,", result=",result);
	}

	private String TWfHttpResultString(TWfHttpResult a_result) {
	   // Strips the WF_HTTP_ prefix only when the name starts with it. WF_HTTP_OK becomes OK, and
	   // other names are returned unchanged.
	   String name = a_result.name();
	   return name.indexOf("WF_HTTP_") == 0 ? name.substring(8) : name;
	}

   @Override
   public void onDataAvailableChanged(OSState newState) {
	   boolean dataAvailable = newState.cellInfo().isDataAvailable();
	   LOG.ds(dataAvailable, " ");
	   // Data availability goes to the bridge before the mode and the listener.
	   m_engnCtx.cpBridge().notifyMobileDataAvailable(dataAvailable);
	   m_engnCtx.currConnMode().onDataAvailableChanged(newState);
       m_evntsLstnr.onDataAvailableChanged();
   }

   public void requestRealmsList() {
	   // Clones every realm from the bridge into SDK objects. With no context or bridge the list
	   // stays empty. Either way the list is delivered through onRealmListUpdate.
	   ArrayList<WeFiOpnRealmInfo> realms = new ArrayList<WeFiOpnRealmInfo>();
	   if (m_engnCtx != null && m_engnCtx.cpBridge() != null) {
		   List realmList = m_engnCtx.cpBridge().getRealms();
		   int size = realmList.size();
		   for (int i=0; i < size; i++) {
			   realms.add(General.cloneWfOpnRealmItf((WfOpnRealmItf) realmList.get(i)));
		   }
	   }
	   this.onRealmListUpdate(realms);
   }

   public void getProfilesList() {
	   // Copies the OS configured networks, converts them, and delivers the list through the
	   // listener instead of returning it.
	   WiFiCommands wifiCommands = OsObjects.factory().wifiCmds();
	   ArrayList<WifiConfiguration> configuredNets = new ArrayList<WifiConfiguration>(wifiCommands.getConfiguredNets());
	   List<WeFiDetailedWiFiConf> profilesList = getWeFiDetailedWiFiConf(configuredNets);
       m_evntsLstnr.onGetProfilesList(profilesList);
   }

    private List<WeFiDetailedWiFiConf> getWeFiDetailedWiFiConf(List<WifiConfiguration> a_configuredNets) {
    	WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
    	List<WeFiDetailedWiFiConf> profileList = new ArrayList<WeFiDetailedWiFiConf>();
    	// Each configuration gets its encryption mode text and a flag saying whether its profile
    	// status is PFS_HAS_PROFILE_CREATED_BY_WEFI.
    	for ( WifiConfiguration conf : a_configuredNets) {
    		String encMod = wifiCmds.getWifiConfigurationEncMode(conf).toString();
    		boolean isWefi = wifiCmds.getProfileStatus(conf).equals(TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI);
    		profileList.add(new WeFiDetailedWiFiConf(conf, encMod, isWefi));
    	}
		return profileList;
	}

	public void onLocationRequest() {
		LOG.i("Location requested");
		m_engnCtx.locationDetector().acquireCurrentLocation();
	}

	public void removeProfiles(final RemoveProfilesType a_removeType) {
		// do nothing while the captive browser is showing
		if (SingleWeFiApp.getInstance().getCurrentActivity().contains("WeFiCaptiveBrowser"))
			return;
		// Reached only when the current activity name does not contain WeFiCaptiveBrowser; that
		// early return also skips the refresh. Otherwise profiles are removed by type and
		// getProfilesList then delivers the refreshed list.
		WiFiCommands wifiCmds = null;
		switch (a_removeType) {
		case REMOVE_ALL:
			wifiCmds = OsObjects.factory().wifiCmds();
			wifiCmds.removeAllNetworks(true, true);
			break;
		case REMOVE_OPEN:
			wifiCmds = OsObjects.factory().wifiCmds();
			wifiCmds.removeAllNetworks(false, true);
			break;
		case REMOVE_WEFI:
			wifiCmds = OsObjects.factory().wifiCmds();
			Collection<WifiConfiguration> wNets = wifiCmds.getConfiguredNets();
			for (WifiConfiguration wNet : wNets) {
				// Each configured network is passed to removeWeFiProfile with the quotes stripped
				// from its BSSID, together with its SSID and encryption mode.
				wifiCmds.removeWeFiProfile(TextUtil.removeDoubleQuotes(wNet.BSSID)
						, GlobalExt.fromString(wNet.SSID)
						, wifiCmds.getWifiConfigurationEncMode(wNet)
						, true
						);
			}
			break;
		case REMOVE_ALLOWED:
			removeAllowedProfiles();
			break;
		}
		getProfilesList();
	}

	public void removeAllowedProfiles() {
		// Does nothing in MONITOR mode.
		if (m_engnCtx.currConnMode().type() != WeFiConnectionModeType.MONITOR) {
			WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
			wifiCmds.removeAllowedProfiles();
		} 
	}	

	public void getPreferncesList() {
		// Clones every preference from the bridge. A missing context, bridge or list gives an
		// empty list, which is still delivered.
		ArrayList<WeFiSpotPreference> preferncesList = new ArrayList<WeFiSpotPreference>();
		List prefList = null;
		if (m_engnCtx != null) {
			if (m_engnCtx.cpBridge() != null)  prefList = m_engnCtx.cpBridge().GetAllPreferences();
			if (prefList != null) {
				int size = prefList.size();
				for (int i=0; i < size; i++) {
					preferncesList.add(General.cloneWfSpotPreferenceItf((WfSpotPreferenceItf) prefList.get(i)));
				}
			}			
		}
		this.onPreferncesListUpdate(preferncesList);
	}

	@Override
	public void onSetUserPreference(WeFiSpotPreference a_weFiSpotPreference) {
		if (m_engnCtx != null) {
			if (m_engnCtx.cpBridge() != null)  m_engnCtx.cpBridge().setUserPreference(a_weFiSpotPreference);
		}
		// The preference list is re-read and delivered after the change, so the mode and the
		// listener see the updated preferences.
		getPreferncesList();
	}

	public void saveRealmCredentials(String a_realmId, String a_username, String a_password, boolean a_isProfileSharable) {
		// A WfException is logged and swallowed, and the realm list is refreshed either way.
		try {
			m_engnCtx.cpBridge().saveRealmCredentials(a_realmId, a_username, a_password, a_isProfileSharable);
		} catch (WfException e) {
			LOG.w("Failed to saveRealmCredentials in CP for ", a_realmId);
		}
		this.requestRealmsList();
	}

	public void setAcceptTermsAutoLogin(String a_realmId, boolean a_isChecked) throws WfException {
		// The throws clause notwithstanding, a WfException from the bridge is caught and logged
		// here.
		try {
			m_engnCtx.cpBridge().setAcceptTermsAutoLogin(a_realmId, a_isChecked);
		} catch (WfException e) {
			LOG.w("Failed to setAcceptTermsAutoLogin in CP for ", a_realmId);
		}
		this.requestRealmsList();		
	}

	@Override
	public void onPreferncesListUpdate(ArrayList<WeFiSpotPreference> a_weFiPrefList) {
		m_engnCtx.currConnMode().onPreferncesListUpdate(a_weFiPrefList);
		m_evntsLstnr.onPreferncesListUpdate(a_weFiPrefList);
	}

	@Override
	public void onRealmListUpdate(ArrayList<WeFiOpnRealmInfo> a_realmList) {
		m_engnCtx.currConnMode().onRealmListUpdate(a_realmList);
		m_evntsLstnr.onRealmListUpdate(a_realmList);
	}

	public void onAppChangeAction(WeFiAppChange appAction, String packageName, String displayName) {
		// The package status record is updated before the listener is told.
		WeFiPackageInfoUtil.updatePackageStatus(appAction, packageName);
		m_evntsLstnr.onAppChangeAction(appAction, packageName, displayName);
	}

	@Override
	public boolean ServerTalker_IsInfoAvailable() {
		return SingleServiceContext.getInstance().isInfoAvailable();
	}

	@Override
	public void ServerTalker_OnBehaviourRequestSent(final ReqBehaviorV10 a_finalReqBehavior) {
		  Log.d("ConnectionSwitcher", "Behavior - ServerTalker_OnBehaviourRequestSent");
	      new WeFiRunnable(PoolExecutor.ENGINE_CORE, WeFiUtil.getStackTraceStr()) {
	         @Override
	         public void onRun() throws Exception {
	            LOG.ds("In ");
	            // The request is serialised to JSON on ENGINE_CORE before the mode sees it, and
	            // the listener receives that string.
	            String reqBehaviorStr = BehaviorRequestHandler.fromReqBehaviorToJsonStr(a_finalReqBehavior);
	            m_engnCtx.currConnMode().ServerTalker_OnBehaviourRequestSent(a_finalReqBehavior);
	            m_evntsLstnr.onBehaviourRequestSent(reqBehaviorStr);
	         }
	      }.submitOnThreadPool();
	}

	@Override
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid a_bssid, WfUnknownItf a_opaque) {
		return null;
	}

	@Override
	public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType a_beaconType, Ssid a_ssid, TEncMode a_encMode, WfUnknownItf a_sharedOpaque) {
		return null;
	}

	public void setMotionType(WeFiMotionType motion, int confidence) {
		LOG.v ("setMotionType=[ ", motion, ", ", confidence, " ]");
		// Motion types that cannot be converted are dropped. Confidence is cast to byte, so 0 to
		// 127 keep their value while, for example, 200 becomes -56.
		TMotionType motType = CrossConversion.fromMotionType(motion);
		if (motType != null)
		{
			MotionType moTpNotif = new MotionType(WeFiTimeType.localTimeInMillis(), motType, (byte)confidence);
			m_engnCtx.cpBridge().behaviorMgr().Notify(moTpNotif);
		}
	}

	public void setMotionActivity(WfMotionActivity motionActivity) {
		LOG.v ("setMotionType= ", motionActivity.GetType());
		// Goes straight to the core AP manager rather than through the bridge.
		CoreFactory.GetApMgr().SetMotionActivity(motionActivity);
	}

	public void setBarPressure(final int pressure)
	{
		LOG.d("setBarPressure=", pressure);
		BarPressure barPress = new BarPressure(WeFiTimeType.localTimeInMillis(), pressure);

		// Each step is null-checked, so with no bridge or no behaviour manager the reading is
		// dropped.
		CrossPlatformBridge crossPlatformBridge = m_engnCtx.cpBridge();
		if (crossPlatformBridge != null)
		{
			BehaviorMgrItf behaviorMgr = crossPlatformBridge.behaviorMgr();
			if (behaviorMgr != null)
			{
				behaviorMgr.Notify(barPress);
			}
		}
	}
}
