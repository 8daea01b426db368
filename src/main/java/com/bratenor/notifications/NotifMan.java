/*
 * Keeps one state-driven status-bar notification in step with the connection states delivered
 * through the WeFiEventsLstnr callbacks, and separately shows software-update notifications. State
 * callbacks such as the WiFi, scan, screen, server, settings and statistic events call onChange.
 * onChange loads the state into the shared NotifManStatesKey and picks a NotificationExecuter from
 * the map built once in the constructor, or the OPA message when the state carries OPA data.
 * showCurrNotif then applies the back-end show flags and the user's NotificationPref, shows the
 * notification and arms a one-shot timer that cancels both notification IDs. setNotifRes must run
 * before getInstance, which otherwise throws.
 */
package com.bratenor.notifications;

import com.bratenor.Util;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.os.factories.NotificationManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.notifications.states.CellConnectedAcceptTermsOPNAvailable;
import com.bratenor.notifications.states.CellConnectedCaptiveAvailable;
import com.bratenor.notifications.states.CellConnectedOPNAvailable;
import com.bratenor.notifications.states.CellConnectedOPNAvailableWrongPass;
import com.bratenor.notifications.states.CellConnectedOpenWiFiAvailable;
import com.bratenor.notifications.states.CellConnectedSPOCAvailable;
import com.bratenor.notifications.states.CellNotConnectedAcceptTermsOPNAvailable;
import com.bratenor.notifications.states.CellNotConnectedCaptiveAvailable;
import com.bratenor.notifications.states.CellNotConnectedOPNAvailable;
import com.bratenor.notifications.states.CellNotConnectedOPNAvailableWrongPass;
import com.bratenor.notifications.states.CellNotConnectedOpenWiFiAvailable;
import com.bratenor.notifications.states.CellNotConnectedSPOCAvailable;
import com.bratenor.notifications.states.CellWasConnectedWakeUpOff;
import com.bratenor.notifications.states.CellWasNotConnectedWakeUpOff;
import com.bratenor.notifications.states.CheckingInternet;
import com.bratenor.notifications.states.ConnectingToWiFICellWasConnected;
import com.bratenor.notifications.states.ConnectingToWiFICellWasNotConnected;
import com.bratenor.notifications.states.DoNotChangeNotif;
import com.bratenor.notifications.states.OpaMessage;
import com.bratenor.notifications.states.SPOCAvailable;
import com.bratenor.notifications.states.SoftwareUpdateAPKReady;
import com.bratenor.notifications.states.SoftwareUpdateOnGooglePlay;
import com.bratenor.notifications.states.WeFiRunningInternetOnCell;
import com.bratenor.notifications.states.WiFiAndCellNotConnected;
import com.bratenor.notifications.states.WiFiConnectedInternetVerified;
import com.bratenor.notifications.states.WiFiConnectedInternetVerifiedNonUgm;
import com.bratenor.notifications.states.WiFiConnectedInternetVerifiedWakeupOff;
import com.bratenor.notifications.states.WifiConnectedNoInternet;
import com.bratenor.sdk.common.ActivityOpenedEvent;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.NotificationPref;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiOpaNotifData;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WefiReconnectReason;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.WeFiScheduledFuture;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.List;
import java.util.Map;

public class NotifMan implements WeFiEventsLstnr
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);
	
	/**
	 * IDs passed to the OS notification manager's cancel. onChange and showCurrNotif clear only
	 * NOTIF_ID, while removeAllNotifs, used by the timeout and onQuit, cancels both IDs.
	 */
	private static final int NOTIF_ID = 1;
	private static final int UPDATE_NOTIF_ID = 2;
	/**
	 * Delay of 60000 handed to WeFiThreadPool.scheduleOneTimeTask in setNotifTimeout. Each
	 * showCurrNotif cancels and re-arms it, so removal happens only once this delay passes without
	 * a new show.
	 */
	private static final int SCHEDULE_NOTIFICATION_TIMEOUT = 60 * 1000;
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static NotifMan s_notifManObject;
	/**
	 * AP display name recorded by setLastConnectedAP. onWiFiStateChanged clears it silently on
	 * NO_INTERNET for that same AP, or on SEARCHING shows a failure toast with it and then clears
	 * it; the code compares against "" to tell whether a name is pending.
	 */
	private static String s_apNameForAPConnectedFromNotif = "";


	private String m_appName;

	
	/**
	 * Last executer that passed the filters in onChange. It is null before the first one, and
	 * onSettingsChange sets it to null to force the next onChange to show again.
	 */
	private NotificationExecuter 	m_currNotif;
	/**
	 * Updated by onChange even when the notification is kept, but not for a null state, MONITOR
	 * mode or NEVER_SHOW, which return first. isNotifChanged reads the current executer's texts
	 * with this state.
	 */
	private WeFiExtendedState 		m_currState;
	
	/**
	 * Handle of the pending removal task, replaced on each show; the previous one is cancelled
	 * first.
	 */
	private WeFiScheduledFuture m_schedule_notification_timeout;

	/**
	 * Set true when a NCT_UGM notification click event arrives, and back to false when WiFi enters
	 * DHCP_PHASE or ASSOCIATING. getNotif passes it to m_wifiConnectedNotif.setParams.
	 */
	private boolean m_ugmSkipped = false;
	/**
	 * Maintained by setShowSaveCredNotif and cleared when the accounts screen activity opens.
	 * Passed along with m_ugmSkipped to m_wifiConnectedNotif.setParams.
	 */
	private boolean m_ShowSaveCredNotif = false;

	/**
	 * One key object that setKey overwrites for each state, rather than a new key per lookup.
	 * onChange must call setKey before getNotif, or the map lookup would use the previous state.
	 */
	private NotifManStatesKey 	m_notificationKey = new NotifManStatesKey();
	
	/**
	 * When the map is built, this same instance is registered as the WiFi-connected-verified
	 * executer. Flag updates made through this field, such as setParams and setPopUpHasBeenShown,
	 * therefore reach the object the map returns.
	 */
	private NotificationExecuter m_wifiConnectedNotif = new WiFiConnectedInternetVerified();
	
	/**
	 * Read once when the object is created. When false, no map is built: getNotif returns null, so
	 * onChange keeps the last notification, and getNotifMap returns null.
	 */
	private boolean m_generateNotifStates = WeFiPrefsDefaults.getInstance().engine_getGenerateNotifStates();

	private Map <NotifManStatesKey, NotificationExecuter>m_statesMap;


	/**
	 * Captured when the singleton is constructed, which getInstance allows only after setNotifRes
	 * has supplied a value. Used for the failure toast text.
	 */
	private WeFiNotifResItf m_notifRes = WeFiNotifResFactory.getNotifRes();
	/**
	 * Guards the branch in showCurrNotif where all back-end flags are off. That branch cancels
	 * NOTIF_ID once, then returns quietly until a notification is actually shown, which resets the
	 * guard.
	 */
	private boolean m_cancelAllNotifsCalled = false;
	
	/**
	 * Created and registered in the map like the other executers. onChange recognises SPOC
	 * executers by the SPOCAvailable type of the looked-up result, not through these fields.
	 */
	private SPOCAvailable m_cellConnectedSPOCAvailable;
	private SPOCAvailable m_cellNotConnectedSPOCAvailable;
	

	/**
	 * Each executer registers itself into m_statesMap through putInMap, and the keys each one
	 * claims are decided inside putInMap. Any Throwable is reported and swallowed, so the instance
	 * is still created even if building stops part way.
	 */
	private NotifMan()
	{
		try
		{

			if (m_generateNotifStates == true)
			{

				m_statesMap = BaseUtilExt.createMap(1200);
				
				NotificationExecuter nullNotif 												= new DoNotChangeNotif();	
				NotificationExecuter cellConnectedCaptiveAvailable 							= new CellConnectedCaptiveAvailable();
				NotificationExecuter cellConnectedOpenWiFiAvailable 						= new CellConnectedOpenWiFiAvailable();
				NotificationExecuter cellConnectedOPNAvailable 								= new CellConnectedOPNAvailable();	
				NotificationExecuter cellConnectedOPNAvailableWrongPass 					= new CellConnectedOPNAvailableWrongPass();
				NotificationExecuter cellWasConnectedWakeUpOff 								= new CellWasConnectedWakeUpOff();
				NotificationExecuter cellWasNotConnectedWakeUpOff 							= new CellWasNotConnectedWakeUpOff();
				NotificationExecuter cellConnectedAcceptTermsOPNAvailable 					= new CellConnectedAcceptTermsOPNAvailable();

				NotificationExecuter cellNotConnectedCaptiveAvailable 						= new CellNotConnectedCaptiveAvailable();
				NotificationExecuter cellNotConnectedOpenWiFiAvailable 						= new CellNotConnectedOpenWiFiAvailable();
				NotificationExecuter cellNotConnectedOPNAvailable 							= new CellNotConnectedOPNAvailable();
				NotificationExecuter cellNotConnectedOPNAvailableWrongPass 					= new CellNotConnectedOPNAvailableWrongPass();
				NotificationExecuter cellNotConnectedAcceptTermsOPNAvailable 				= new CellNotConnectedAcceptTermsOPNAvailable();

				
				NotificationExecuter connectingToWiFICellWasConnected 						= new ConnectingToWiFICellWasConnected();
				NotificationExecuter connectingToWiFICellWasNotConnected 					= new ConnectingToWiFICellWasNotConnected();
				NotificationExecuter wifiConnectedNoInternet 								= new WifiConnectedNoInternet();
				NotificationExecuter weFiRunningInternetOnCell 								= new WeFiRunningInternetOnCell();
				NotificationExecuter wiFiAndCellNotConnected 								= new WiFiAndCellNotConnected();
				NotificationExecuter checkingInternet 										= new CheckingInternet();
				// Reuses the field instance instead of creating a new one, so later setParams
				// calls on m_wifiConnectedNotif affect the registered entry.
				NotificationExecuter wiFiConnectedInternetVerified 							= m_wifiConnectedNotif;
				NotificationExecuter wiFiConnectedInternetVerifiedWakeupOff 				= new WiFiConnectedInternetVerifiedWakeupOff();

				m_cellConnectedSPOCAvailable 		= new CellConnectedSPOCAvailable();
				m_cellNotConnectedSPOCAvailable 	= new CellNotConnectedSPOCAvailable();
								
				// build the map of states & notifications		
				nullNotif.putInMap(m_statesMap);
				cellConnectedCaptiveAvailable.putInMap(m_statesMap);
				cellConnectedOpenWiFiAvailable.putInMap(m_statesMap);
				cellConnectedOPNAvailable.putInMap(m_statesMap);
				cellConnectedOPNAvailableWrongPass.putInMap(m_statesMap);
				cellWasConnectedWakeUpOff.putInMap(m_statesMap);
				cellWasNotConnectedWakeUpOff.putInMap(m_statesMap);
				cellConnectedAcceptTermsOPNAvailable.putInMap(m_statesMap);
				
				cellNotConnectedCaptiveAvailable.putInMap(m_statesMap);
				cellNotConnectedOpenWiFiAvailable.putInMap(m_statesMap);
				cellNotConnectedOPNAvailable.putInMap(m_statesMap);
				cellNotConnectedOPNAvailableWrongPass.putInMap(m_statesMap);
				cellNotConnectedAcceptTermsOPNAvailable.putInMap(m_statesMap);
				
				connectingToWiFICellWasConnected.putInMap(m_statesMap);
				connectingToWiFICellWasNotConnected.putInMap(m_statesMap);
				wifiConnectedNoInternet.putInMap(m_statesMap);
				weFiRunningInternetOnCell.putInMap(m_statesMap);
				wiFiAndCellNotConnected.putInMap(m_statesMap);
				checkingInternet.putInMap(m_statesMap);
				wiFiConnectedInternetVerified.putInMap(m_statesMap);
				wiFiConnectedInternetVerifiedWakeupOff.putInMap(m_statesMap);	
				
				m_cellConnectedSPOCAvailable.putInMap(m_statesMap);	
				m_cellNotConnectedSPOCAvailable.putInMap(m_statesMap);	
				
			}

			// Created whether or not the state map is built. getNotif picks it whenever the state
			// carries OPA data.
			m_opaNotif = new OpaMessage();


		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}

	}

	/**
	 * Must be called before the first getInstance. The constructor's field initialiser reads the
	 * factory to fill m_notifRes.
	 */
	public static void setNotifRes(WeFiNotifResItf notifRes)
	{
		WeFiNotifResFactory.setNotifRes(notifRes);

	}

	/**
	 * Throws until setNotifRes has stored a value, then returns the one shared instance,
	 * constructing it on first use.
	 */
	public static NotifMan getInstance()
	{
		if (WeFiNotifResFactory.getNotifRes() == null)
		{
			throw new RuntimeException("Calling setNotifRes(WeFiNotifResItf) required before");
		}
		if (s_notifManObject == null) s_notifManObject = new NotifMan();

		return s_notifManObject;
	}

	public void setAppName(String appName)
	{
		m_appName = appName;
	}

	public String getAppName()
	{
		return m_appName;
	}

	
	/**
	 * Used by the timeout task and by onQuit; it cancels both the state notification and the
	 * update notification.
	 */
	private void removeAllNotifs()
	{
		LOG.i("NotifMan: removeAllNotifs called");
		removeNotif(NOTIF_ID);
		removeNotif(UPDATE_NOTIF_ID);
	}

	/**
	 * A failure from cancel is reported and not rethrown, so callers such as onChange carry on to
	 * their next step.
	 */
	private void removeNotif(int id)
	{
		LOG.d("NotifMan: removeNotif called with ID ",id);
		NotificationManagerItf itf = OsObjects.factory().notificationMgr();
		try
		{
			itf.cancel(id);
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}

	}

		
	/**
	 * Returns null when state generation is off, when no executer matches the key, or when a
	 * WiFi-connected-no-Internet executer meets an automatic mode. For example, mode
	 * AUTO_ON_SCRN_ON with that executer yields null, and onChange then keeps the previous
	 * notification.
	 */
	private NotificationExecuter getNotif(WeFiExtendedState state)
	{
		NotificationExecuter notifToShow = null;
		
		if (this.m_generateNotifStates == true)
		{
			
		
			// OPA data takes precedence over the map lookup. The single m_opaNotif object has its
			// data overwritten for each state that carries OPA data.
			WeFiOpaNotifData weFiOpaNotif = state.getWeFiOpaNotif();
			
			if (weFiOpaNotif != null)
			{
				notifToShow = m_opaNotif;
				m_opaNotif.setNotifData(weFiOpaNotif);
			}
			else
			{
				notifToShow = m_statesMap.get(m_notificationKey);
				if (notifToShow == null)
					LOG.e("key=",m_notificationKey.toString()," NotificationExcuter is null");

			}
						
			if (notifToShow != null)
			{
				WeFiConnectionModeType connMode = state.getConnectionMode();
				// The WiFi-connected-no-Internet notification is not shown in the automatic modes
				if (notifToShow.getIsWifiConnectedNoInternet() == true)
				{
					if (connMode == WeFiConnectionModeType.AUTO_ON_SCRN_OFF || connMode == WeFiConnectionModeType.AUTO_ON_SCRN_ON)
					{
						notifToShow = null;
					}
				}
				else if (notifToShow.getIsWiFiConnectedInternetVerified() == true ) // Set Show UGM now param
				{						
					// The flags go to the shared m_wifiConnectedNotif whenever the chosen executer
					// reports WiFi-connected-verified, even if the chosen executer is a different
					// object.
					m_wifiConnectedNotif.setParams(m_ugmSkipped, m_ShowSaveCredNotif);
					LOG.d("NotifMan.onChange: UGM is skipped: ", Boolean.toString(m_ugmSkipped)); 
				}
				if (notifToShow != null)
				{
					// The executer may substitute another executer for this exact state. Its
					// return value, which may be null, is what onChange receives.
					notifToShow = notifToShow.getRealTimeNotif(state);
				}
			}
		
		}
		return notifToShow;

	}
	/**
	 * Order matters here. MONITOR mode clears NOTIF_ID before any lookup. The key is set, then the
	 * executer is looked up and SPOC processing runs. NEVER_SHOW clears the notification,
	 * unsupported states keep the old notification, and otherwise the change check decides whether
	 * to show.
	 */
	private void onChange(WeFiExtendedState state)
	{
		if (state == null)
		{
			LOG.e("NotifMan.onChange: State is null");
			return;
		}

		// We don't show notifications in Monitor Mode
		if (state.getConnectionMode().equals(WeFiConnectionModeType.MONITOR))
		{
			removeNotif(NOTIF_ID);
			return;
		}
		

		// Read before the lookup but tested only after SPOC processing, so processBeforeShow still
		// runs when the preference is NEVER_SHOW.
		NotificationPref notifType = SingleWeFiApp.settingChanger().getNotifPref();
		
		m_notificationKey.setKey(state);
		
		NotificationExecuter notifToShow = getNotif(state);											
	
		LOG.d("NotifMan.onChange: notifToShow=",notifToShow);	
		
		if ((notifToShow != null) && (notifToShow instanceof SPOCAvailable))
		{ // spoc is enabled

			if (SingleWeFiApp.settingChanger().getWfSPOCSettingEnabled())
			{
				// Extra processing for the state is done only for SPOC executers, and only when
				// the SPOC setting is enabled.
				notifToShow.processBeforeShow(state); // this is the extra state processing only in case of spoc
			}
			
		}



		
		if (NotificationPref.NEVER_SHOW.equals(notifType))
		{
			removeNotif(NOTIF_ID);
			return;
		}

		// A null or DoNotChangeNotif result leaves m_currNotif and the displayed notification
		// untouched. It still records the state, so getCurrentState and the next comparison see
		// the newest state.
		if (notifToShow == null || notifToShow.getClass().equals(DoNotChangeNotif.class))
		{
			// in that case we keep the last valid notification
			// this is suitable for the cases where there is an unsupported state
			// we want to show/hide Notifications based on the last supported state
			LOG.d("NotifMan.onChange: No Change - notifToShow=",notifToShow,", current Notif=",m_currNotif);
			m_currState = state;
			return;
		}

		
		// Must run before m_currNotif and m_currState are replaced, because it compares the
		// candidate against them.
		boolean notifChanged = isNotifChanged(notifToShow, state);

		m_currNotif = notifToShow;
		m_currState = state;

		LOG.d("key=",m_notificationKey.toString(),", NotifType= ",m_currNotif.getClass().getName(),", content=",m_currNotif.getContent(m_currState));
		// When nothing changed, there is no re-show and the removal timer is not restarted, so the
		// timer from the last show keeps running.
		if (notifChanged)
		{
			showCurrNotif();
		}
		else
		{
			LOG.d("NotifMan.onChange - not show the notification again if it hasn't been changed");
		}
	}

	private void showCurrNotif()
	{
		// Each back-end flag is reduced to a boolean through getSettingEnabled, which tests its
		// last decimal digit.
		boolean showWifiConnected = getSettingEnabled (SingleWeFiApp.settingChanger().getWfShowConnectedWiFiNotif());
		NotificationPref notifType = SingleWeFiApp.settingChanger().getNotifPref();
		boolean showOpenWifiConnected = getSettingEnabled (SingleWeFiApp.settingChanger().getWfShowOpenNetworkNotif());
		boolean showCaptiveConnected = getSettingEnabled (SingleWeFiApp.settingChanger().getWfShowCaptiveNetworkNotif());
		boolean showOPNConnected = getSettingEnabled (SingleWeFiApp.settingChanger().getWfShowOpnNetworkNotif());


		// The WiFiConnectedInternetVerified type, including any subclass, skips every flag and
		// preference check below and is always shown.
		if(this.m_currNotif instanceof WiFiConnectedInternetVerified)
		{
			LOG.d("Showing the WeFi connected you / ugm notification");
		}
		else
		{
		
			// Open, captive & OPN wifi notifications are all disabled by BE - Never Show
			if (!showOpenWifiConnected && !showCaptiveConnected && !showOPNConnected)
			{
				// In that case we remove the notification, only once until a notification is shown again
	
				LOG.d("Not showing any notif, all flags from BE disabled. m_cancelAllNotifsCalled=",m_cancelAllNotifsCalled);
				
				// Cancels NOTIF_ID only the first time through this branch. Repeated calls while
				// all flags stay off do nothing more until a show resets the guard.
				if (m_cancelAllNotifsCalled == false)
				{
					m_cancelAllNotifsCalled = true;
					removeNotif(NOTIF_ID);				
				}
				
				// Returns before the show and the timer restart, so any previously armed removal
				// timer still fires.
				return;
			}
			else if (showWifiConnected && (this.m_currNotif instanceof WiFiConnectedInternetVerifiedNonUgm || this.m_currNotif instanceof CheckingInternet))
			{
				LOG.d("Showing the WeFi connected you / checking Internet notification");
			}
			else if (NotificationPref.SHOW_RECOMMENDED_OR_REQUIRED.equals(notifType))
			{
				// Under SHOW_RECOMMENDED_OR_REQUIRED, an executer that does not require user
				// action clears NOTIF_ID instead of being shown.
				if (m_currNotif.getIsUserActionRequired() == false) // don't show this notification if it's not UserActionRequired
				{
					removeNotif(NOTIF_ID);
					return;		
				}
			}
			
		}
		
		
		// Resetting the guard lets a later state with all flags off cancel the notification again.
		m_cancelAllNotifsCalled = false;
		m_currNotif.show(m_currState);
		
		// cancel(true) stops the previous removal task before a new one is scheduled. Each show
		// therefore leaves exactly one pending removal.
		if (m_schedule_notification_timeout != null)
		{
			m_schedule_notification_timeout.cancel(true);
		}
		setNotifTimeout();
		
	}

	/**
	 * The timer callback only submits removeAllNotifs to the GLOBAL_TASKS pool, so the cancel
	 * calls run on that pool rather than in the timer task.
	 */
	private void setNotifTimeout() {
	
		m_schedule_notification_timeout = WeFiThreadPool.scheduleOneTimeTask(new WeFiTimerTask("NotifMn Scheduler") {

			@Override
			public void onTimerRun() 
			{				
				LOG.d("NotifMn Schedule notification timeout");
				new WeFiRunnable(PoolExecutor.GLOBAL_TASKS,"NotifMn.ScheduleNotifTimeout")
				{
					@Override
					public void onRun() throws Exception
					{
						removeAllNotifs();
					}
				}.submitOnThreadPool();
			}
		}, 
		SCHEDULE_NOTIFICATION_TIMEOUT);
	}

	/**
	 * The candidate's texts are taken with the new state and the current executer's texts with
	 * m_currState. For example, the same class and title with different content gives sameContent
	 * false, so the method returns true.
	 */
	private boolean isNotifChanged(NotificationExecuter notifToShow, WeFiExtendedState state)
	{
		
		// if there is no current notification, consider a new notification different
		if (m_currNotif == null && notifToShow == null)
		{
			LOG.d("isNotifChanged: returning false");
			return false;
		}
		
		if ((m_currNotif == null && notifToShow != null) || (m_currNotif != null && notifToShow == null))
		{
			LOG.d("isNotifChanged: returning true");
			return true;
		}
		
		
		
		{
			
			boolean sameNotif = notifToShow.getClass().equals(m_currNotif.getClass());
			
			// a text that could not be compared is considered unchanged
			boolean sameTitle = true;
			boolean sameContent = true;
			boolean sameTicker = true;
			// If a getter throws, the flags not yet assigned stay true. For example, if getContent
			// throws, sameTitle keeps its computed value while sameContent and sameTicker stay
			// true.
			try
			{
				// When the candidate's text is null, the texts match only if the current text is
				// also null. A non-null text is compared with equals.
				sameTitle = notifToShow.getTitleText(state) != null? notifToShow.getTitleText(state).equals(m_currNotif.getTitleText(m_currState)) : m_currNotif.getTitleText(m_currState)==null;
				sameContent = notifToShow.getContent(state) != null? notifToShow.getContent(state).equals(m_currNotif.getContent(m_currState)) : m_currNotif.getContent(m_currState)==null;
				sameTicker = notifToShow.getTickerText(state) != null?notifToShow.getTickerText(state).equals(m_currNotif.getTickerText(m_currState)) : m_currNotif.getTickerText(m_currState)==null;
			}
			catch (Throwable e)
			{
				LOG.d("NotifMan.isNotifChanged: got exception:",e," - notifToShow=",notifToShow,", current Notif=",m_currNotif);
			}

			
			boolean ret = !(sameNotif && sameTitle && sameContent && sameTicker);		
			LOG.d("isNotifChanged: ",ret,", sameNotif=",sameNotif,", sameTitle=",sameTitle,", sameContent=",sameContent,", sameTicker=",sameTicker);
			return ret;
		}
	}
	
	/**
	 * Only the last decimal digit is tested. For example, 1 and 11 give true, while 10 and 2 give
	 * false, and -1 gives false because -1 % 10 is -1 in Java.
	 */
	private boolean getSettingEnabled(int setting)
	{
		boolean status = false;
		if (setting%10 == 1) status = true;
		
		return status;
	}
	
	// interface
	/**
	 * This method will return the unique enum name of the implemented interface
	 */
	@Override
	public WeFiEventsLstnrType getType()
	{
		return WeFiEventsLstnrType.NOTIF_MAN;
	}	
	
	/**
	 * Returns the field reference itself, not a copy. It is null when state generation is off.
	 */
	public Map<NotifManStatesKey, NotificationExecuter> getNotifMap()
	{
		return this.m_statesMap;
	}	
	
	
	//WefiEvents Implementations
	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription)
	{}

	@Override
	public void init(WeFiExtendedState currState)
	{
		// The starting state goes through the same onChange path as any later change.
		onChange(currState);		
	}

	/**
	 * Stores the name that onWiFiStateChanged later matches against the active AP's display name.
	 */
	public static void setLastConnectedAP(String lastConnectedAP)
	{
		s_apNameForAPConnectedFromNotif = lastConnectedAP;
	}

	@Override
	public void onConnectionModeChanged(WeFiExtendedState newState)
	{
		onChange(newState);		
	}

	@Override
	public void onAppChangeAction(	WeFiAppChange appAction, String appChangeName, String appVersion)
	{

	}

	@Override
	public void onInternetResult(WeFiExtendedState newState)
	{
	}

	@Override
	public void onQuit(WeFiExtendedState newState)
	{
		// Cancels both IDs but leaves m_currNotif, m_currState and any pending removal timer as
		// they are.
		removeAllNotifs();
	}

	@Override
	public void onNewLocationFoundEvent(WeFiExtendedState state)
	{}

	@Override
	public void onScanReceived(WeFiExtendedState newState)
	{
		onChange(newState);
	}

	@Override
	public void onServerStateChanged(WeFiExtendedState newState)
	{
		onChange(newState);
		
	}

	@Override
	public void onWiFiStateChanged(WeFiExtendedState newState)
	{
		// The UGM and save-credentials flags are updated before onChange. getNotif then passes the
		// updated values to setParams during the same call.
		WeFiWiFiState wState = newState.getWiFiState();
		LOG.d("NotifMan.onWiFiStateChanged wState=",wState," ",newState.getInetRes());

		
		if(wState == WeFiWiFiState.DHCP_PHASE || wState == WeFiWiFiState.ASSOCIATING)
		{
			m_ugmSkipped = false;
			LOG.d("NotifMan.onWiFiStateChanged: UGM isSkipped - false");
		}
		
		String connectedAPName = Util.getDisplayName(newState.getActiveAP());

		// NO_INTERNET on the same AP clears the pending name without a toast. SEARCHING with a
		// pending name shows the resource text followed by the AP name, then clears it.
		if(wState == WeFiWiFiState.NO_INTERNET && connectedAPName.equals(s_apNameForAPConnectedFromNotif)) 
		{
			s_apNameForAPConnectedFromNotif = "";
		}
		else if(wState == WeFiWiFiState.SEARCHING && !s_apNameForAPConnectedFromNotif.equals("")) 
		{
		
			String AIEInProgress = SingleWeFiApp.getInstance().App().getString(m_notifRes.failToConnectToastNotif());

			SingleWeFiApp.toast(AIEInProgress + s_apNameForAPConnectedFromNotif,true);
			s_apNameForAPConnectedFromNotif = "";
		}
		
		setShowSaveCredNotif (newState);
		onChange(newState);

	}

	@Override
	public void onWiMaxtateChanged(WeFiExtendedState state)
	{
		onChange(state);
	}

	@Override
	public void onCellDataStateChanged(WeFiExtendedState newState)
	{
		onChange(newState);
	}

	@Override
	public void onCellDataActivityChanged(WeFiExtendedState newState)
	{}

	@Override
	public void onCellServiceStateChanged(WeFiExtendedState newState)
	{}

	@Override
	public void onAirplaneModeChanged(WeFiExtendedState state)
	{}

	@Override
	public void onBatteryStateChanged(WeFiExtendedState state)
	{}

	@Override
	public void onCellPhoneTypeChanged(WeFiExtendedState newState)
	{}

	@Override
	public void onCellTypeChanged(WeFiExtendedState newState)
	{}

	@Override
	public void onDataAvailableChanged(WeFiExtendedState state)
	{}

	@Override
	public void onScreenStateChanged(WeFiExtendedState newState)
	{
		onChange(newState);
	}

	@Override
	public void onServerConnectResult(WeFiExtendedState newState, boolean isSuccess)
	{
		onChange(newState);
	}

	@Override
	public void onGetFileList(List<String> fileList) {}

	@Override
	public void onProfilesChanged(WeFiExtendedState state,  WeFiApProfile changedProfiles[])
	{}

	@Override
	public void onRequestError(WeFiRequests reqType, WeANDSFResults error)
	{
	}

	@Override
	public void onFirstRunAfterCrash(WeFiExtendedState mState)
	{
	}

	@Override
	public void onUGMUpdateFinished(WeFiExtendedState arg0)
	{
	}

	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks, boolean isUpdated)
	{
	}
	
	@Override
	public void onPreferncesListUpdate(List<WeFiSpotPreference> Preferences){
	
	}
	
	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> realmsList){
	
	}
	
	public void onDegradedService(WeFiExtendedState newState)
	{
	}

	@Override
	public void onBehaviourRequestSent(String behaviourReqJsonStr, boolean sendBehaviorFtp)
	{}

	@Override
	public void CommCache_OnDowloadComplete(String remoteFullPath, String FullLocalPath, String httpResultStr)
	{}

	@Override
	public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult result)
	{}

	@Override
	public void onCommCacheDowloadStart() {}

	@Override
	public void onGetSessions(String sessionsData) {}

	@Override
	public void onUxtFileUploaded(String fullPath)
	{}

	@Override
	public void onMeasurement(WeFiExtendedState mState, WeFiDataConnectionType mMeasuredInterface)
	{}

	@Override
	public void onNewConnectionSelected(WeFiExtendedState newState, WefiReconnectReason reconnectReason)
	{
	}

	@Override
	public void onForeignConnectionAttemptDetected(WeFiExtendedState newState, String bssid, String ssid)
	{
	}

	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles)
	{
	}

	@Override
	public void onGetWeFiTechState(String state)
	{
	}

	@Override
	public void onCellIdChangedEvent(WeFiExtendedState state)
	{
	}

	@Override
	public void onCellLacChangedEvent(WeFiExtendedState state)
	{
	}

	@Override
	public void onCellSidChangedEvent(WeFiExtendedState state)
	{
	}

	@Override
	public void onCellSignalStrengthChanged(WeFiExtendedState state)
	{
	}

	@Override
	public void onAppTrafficMeasurement(WeFiExtendedState m_state)
	{
		
	}

	@Override
	public void onOpaNotificationChanged(WeFiExtendedState newState)
	{
		onChange(newState);
		
	}

	@Override
	public void onSoftwareUpdateReady(String fullPath, WeFiUpdateImportance importance ,long version,String title,String description, int size)
	{
	
		LOG.d("onSoftwareUpdateReady: fullPath=",fullPath,",Imp=",importance,",ver=",version,",title=",title,",desc=",description);

		// UPI_MARKET builds a Google Play update executer, and any other importance builds an
		// APK-ready executer. A new executer is built on each call and shown with a null state,
		// outside the state-driven path.
		if (importance == WeFiUpdateImportance.UPI_MARKET)
		{
			SoftwareUpdateOnGooglePlay softwareUpdateOnGooglePlay = new SoftwareUpdateOnGooglePlay(fullPath);
			softwareUpdateOnGooglePlay.show(null);
		}
		else
		{
			SoftwareUpdateAPKReady softwareUpdateAPKReady = new SoftwareUpdateAPKReady(fullPath);
			softwareUpdateAPKReady.show(null);
		}

	}

	@Override
	public void onSettingsChange(WeFiExtendedState state,SettingsProperties settingsProperty, WeFiSettingsData settingsData)
	{
		// For the five show-flag settings, the current notification is refreshed with the new
		// state. m_currNotif is then cleared, so isNotifChanged sees null against a non-null
		// candidate and returns true, and showCurrNotif re-applies the flags.
		if (settingsProperty.equals(SettingsProperties.SHOW_CONNECTED_WIFI_NOTIF)
				|| settingsProperty.equals(SettingsProperties.SHOW_CAPTIVE_NETWORK_NOTIF)
				|| settingsProperty.equals(SettingsProperties.SHOW_OPN_NETWORK_NOTIF)
				|| settingsProperty.equals(SettingsProperties.SHOW_OPEN_NETWORK_NOTIF)
				|| settingsProperty.equals(SettingsProperties.SHOW_WAKEUP_WIFI_DISABLED_NOTIF))
		{
			if (m_currNotif != null)
			{
				m_currNotif.show(state); // Update the notification
			}
				
			m_currNotif = null; // This should force the notification to be shown again

		}
		
		// Runs for every settings property, not only the five show flags.
		onChange(state);
	}
	
	/**
	 * Created in the constructor, and shared by every state that carries OPA data.
	 */
	private OpaMessage m_opaNotif;
	
	// Sets the flag that determines whether to show the save-credentials notification (true = show).
	private void setShowSaveCredNotif (WeFiExtendedState newState)
	{
		
		// For example, NO_INTERNET with WF_WISPR_NO_CREDENTIALS on an OPN AP sets the flag.
		// INTERNET, NO_INTERNET and CHECKING_INTERNET otherwise keep it, and any other state, such
		// as SEARCHING, clears it and resets the popup-shown flag.
		WeFiWiFiState wState = newState.getWiFiState();
		WeANDSFInternetStatus inetRes = newState.getInetRes();
		boolean isOpn = false;
		WeFiAPInfo active = newState.getActiveAP();

		// With no active AP, isOpn stays false, so the flag can only be kept or cleared.
		if (active != null)
		{
			isOpn = active.getIsOpn();
		}		
			
		if(wState == WeFiWiFiState.NO_INTERNET && inetRes == WeANDSFInternetStatus.WF_WISPR_NO_CREDENTIALS && isOpn == true )
		{
			m_ShowSaveCredNotif = true;
			LOG.d("NotifMan.setShowSaveCredNotif: m_ShowSaveCredNotif set to true");
		}
		else if (wState == WeFiWiFiState.INTERNET || wState == WeFiWiFiState.NO_INTERNET || wState == WeFiWiFiState.CHECKING_INTERNET)
		{
			// do nothing
		}
		else
		{
			m_ShowSaveCredNotif = false; // Will not show the ugm when we are disconnected
			m_wifiConnectedNotif.setPopUpHasBeenShown(false);
			LOG.d("NotifMan.setShowSaveCredNotif: m_ShowSaveCredNotif set to false");
		}
	
	}

	@Override
	public void onStatisticEventSent(WeFiStatEventsITF statEvent, WeFiExtendedState state)
	{
              // A null event type skips the switch, but onChange still runs below.
              if(statEvent.getType()!= null){
		switch (statEvent.getType())
		{
			case NOTIFICATION_CLICKED:
			{
				// The cast relies on NOTIFICATION_CLICKED events being NotificationClickedEvent
				// instances; the next case does the same for ACTIVITY_OPENED.
				NotificationClickedEvent notifClickedEvent = (NotificationClickedEvent) statEvent;

				if (notifClickedEvent.getNotifType() == WeFiNotifClickType.NCT_UGM)
				{
					m_ugmSkipped = true;
					LOG.d("NotifMan.notifyNotificationSelected: UGM changed to true");
				}
			}
			break;
			case ACTIVITY_OPENED:
				{
				ActivityOpenedEvent activityEvent = ((ActivityOpenedEvent)statEvent);
	      			if (activityEvent.getActivityType() == WeFiActivityType.ACCOUNTS_SCREEN_ACTIVITY)
		      		{
	      				LOG.i("Account screen was opened");
	      				m_ShowSaveCredNotif = false; 
		      		}
				break;
				}
			default:
				break;
		}
              }
		// Every statistic event re-evaluates the notification, whether or not a flag changed.
		onChange(state);
	}
	
	
	/**
	 * Returns the current notification state
	 */
	public WeFiExtendedState getCurrentState()
	{
		// Also updated when onChange keeps the previous notification. It is not updated for a null
		// state, MONITOR mode or NEVER_SHOW.
		return m_currState;
	}	
	
	
	@Override
	public void onSpeedTestDownloadFinished(SpeedTestData speedTestData)
	{
	}

	@Override
	public void onSpeedTestPingFinished(SpeedTestData speedTestData)
	{
	}

	@Override
	public void onSpeedTestUploadFinished(SpeedTestData speedTestData)
	{
	}

	@Override
	public void onSpeedTestFinished(SpeedTestData speedTestData)
	{
	}
	

}
