/*
 * Collects why a connection ended and reports each finished disconnect to the behavior manager
 * after a short settling delay. notifyDisconnect and the listener callbacks all go through
 * getReasonHolder, which finds a matching holder in m_list or creates one, and then set a reason
 * on it. The callbacks cover WiFi disabling, reconnect selection, service degradation, user
 * profile removal, foreign connection attempts and airplane mode. notifyDisconnect also stamps the
 * connection end time and schedules this task once, DISCONNECT_REASON_WAIT_MAX_TM later.
 * onTimerRun then notifies for holders that are old enough and whose reason has an end time, keeps
 * younger ones and drops the rest.
 */
package com.bratenor.engine.statistics;

import android.text.TextUtils;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.TStorageItemType;
import com.bratenor.behave.WfDisconnectReason;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiProfileChange;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WefiReconnectReason;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;

import java.util.ArrayList;
import java.util.List;

public class DisconnectReasonMgr extends WeFiTimerTask implements WeFiEventsLstnr {
	/**
	 * Used twice: as the delay before each scheduled onTimerRun and as the age a holder must
	 * exceed before it is reported or dropped.
	 */
	private static final long DISCONNECT_REASON_WAIT_MAX_TM = 3000; // milli-sec
	private BehaviorMgrItf m_behaviorMgr;
	/**
	 * Pending holders, searched in insertion order by getReasonHolder; onTimerRun replaces it with
	 * the holders that are still too young.
	 */
	private ArrayList<DisconnectReasonHolder> m_list;
	/**
	 * Scratch list that onTimerRun fills with surviving holders and then swaps with m_list, so the
	 * two lists trade roles on every run instead of being reallocated.
	 */
	private ArrayList<DisconnectReasonHolder> m_tmpList;
	/**
	 * WiFi state from the previous onWiFiStateChanged call; null before the first call.
	 */
	private WeFiWiFiState m_lastWifiState;
	
	public DisconnectReasonMgr(BehaviorMgrItf behaviorMgr) {
		super("DisconnectReasonTimer");
		
		m_behaviorMgr = behaviorMgr;
		m_list = new ArrayList<DisconnectReasonHolder>();
		m_tmpList = new ArrayList<DisconnectReasonHolder>();
	}
	
	public void notifyDisconnect(long localTime, 
			TDisconnectReason disconnectReason, WeFiAPInfo disconnectedAp) {
		// Matching here uses the real disconnect time, while the event callbacks pass -1, so
		// isMatch decides whether a holder an earlier event created for this AP is reused.
		DisconnectReasonHolder reason = getReasonHolder(disconnectedAp, localTime);
		// onTimerRun only notifies for reasons whose end time is not -1, and this stamp is what
		// supplies it.
		reason.setLocalTmConnEnd(localTime);
		reason.setDisconnectReason(disconnectReason, disconnectedAp);
		// Each disconnect schedules its own one-shot run 3000 ms later, giving events that arrive
		// shortly after the disconnect a window to set the reason on the same holder.
		WeFiThreadPool.scheduleOneTimeTask(this, DISCONNECT_REASON_WAIT_MAX_TM);		
	}
	
	/**
	 * Returns the first holder whose isMatch accepts the AP and time, or appends a new one. A null
	 * AP yields a cell-measurement holder and a non-null AP a WiFi-measurement holder.
	 */
	private DisconnectReasonHolder getReasonHolder(WeFiAPInfo AP, long localTmConnEnd) {
		DisconnectReasonHolder res = null;
		for (DisconnectReasonHolder dr : m_list) {
			if (dr.isMatch(AP, localTmConnEnd)) {
				res = dr;
				break;
			} 
		}
		if (null == res) {
			int conType =  TStorageItemType.SIT_CELL_MEASUREMENT.getValue();
			if (null != AP) {
				conType =  TStorageItemType.SIT_WIFI_MEASUREMENT.getValue();
			}
			res = new DisconnectReasonHolder(conType, AP);
			m_list.add(res);
		}
		return res;
	}

	@Override
	public void onWiFiStateChanged(WeFiExtendedState state) {
		WeFiWiFiState wifiState = state.getWiFiState();
		
		// Precedence groups this as (DISABLED and last state not DISABLING) or DISABLING. So a
		// DISABLING then DISABLED sequence marks the APs once, on DISABLING, while a direct jump
		// to DISABLED still marks them.
		if ((WeFiWiFiState.DISABLED == wifiState) &&
			(WeFiWiFiState.DISABLING != m_lastWifiState) || (WeFiWiFiState.DISABLING == wifiState)){
			WeFiAPInfo AP = state.getActiveAP();
			if (null != AP) {
				DisconnectReasonHolder reason = getReasonHolder(AP, -1);
				reason.setDisconnectReason(TDisconnectReason.DSR_WIFI_DISABLED, AP);
			}
			AP = state.getPrevActiveAP();
			if (null != AP) {
				DisconnectReasonHolder reason = getReasonHolder(AP, -1);
				reason.setDisconnectReason(TDisconnectReason.DSR_WIFI_DISABLED, AP);
			}
		}
		// Updated on every call, not only when the branch fires, so the DISABLING check always
		// sees the immediately previous state.
		m_lastWifiState = wifiState;
	}

	@Override
	public void onNewConnectionSelected(WeFiExtendedState state, WefiReconnectReason reconnectReason) {
		WeFiAPInfo AP = state.getActiveAP();
		// Unlike onWiFiStateChanged, a null active AP is not skipped here and yields a cell-type
		// holder.
		DisconnectReasonHolder holder = getReasonHolder(AP, -1);
		// Any reconnect reason not listed in the switch is recorded as a better-quality switch.
		TDisconnectReason dr = TDisconnectReason.DSR_FOUND_BETTER_QUALITY;
		switch (reconnectReason) {
			case CONNECTED_LOW_SIGNAL:
				dr = TDisconnectReason.DSR_LOW_SIGNAL;
				break;
			case CONNECTED_DEGREDATION:
				dr = TDisconnectReason.DSR_SERVICE_DEGRADATION;
				break;
			case CONNECTED_BAD_INTERNET_RESULT:
				dr = TDisconnectReason.DSR_BAD_INTERNET_RESULT;
				break;
		}
		holder.setDisconnectReason(dr, AP);
	}

	@Override
	public void onDegradedService(WeFiExtendedState state) {
		WeFiAPInfo AP = state.getActiveAP();
		DisconnectReasonHolder res = getReasonHolder(AP, -1);
		res.setDisconnectReason(TDisconnectReason.DSR_SERVICE_DEGRADATION, AP);
	}

	@Override
	public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profList) {
		for (WeFiApProfile profile : profList) {
			if (null != profile) {
				WeFiProfileChange change = profile.getChange();
				WeFiApProfile.ERemovedBy removedBy = profile.getRemovedBy();
				// Only profiles the user removed count. The profile is matched against the
				// previous active AP first and then the current one, and the reason goes to the
				// first match.
				if ((WeFiProfileChange.PROFILE_REMOVED == change) && 
					(WeFiApProfile.ERemovedBy.USER == removedBy)) {
					String bssid = profile.getBssid();
					String ssid = profile.getSsid();
					WeFiAPInfo AP = state.getPrevActiveAP();
					boolean isMatch = getIsEqual(AP, bssid, ssid);
					if (false == isMatch) {
						AP = state.getActiveAP();
						isMatch = getIsEqual(AP, bssid, ssid);
						if (false == isMatch) {
							AP = null;
						}
					}
					if (null != AP) {
						DisconnectReasonHolder res = getReasonHolder(AP, -1);
						res.setDisconnectReason(TDisconnectReason.DSR_MANUAL_DISCONNECT, AP);
					}
				}
			}
		}
	}

	@Override
	public void onForeignConnectionAttemptDetected(WeFiExtendedState state, String bssid, String ssid) {
		WeFiAPInfo newAP = state.getActiveAP();
		WeFiAPInfo prevAP = state.getPrevActiveAP();
		// The bssid and ssid arguments are not used. Both the new and the previous active AP get
		// the manual-connect reason, and a null AP creates a cell-type holder.
		DisconnectReasonHolder res = getReasonHolder(newAP, -1);
		TDisconnectReason disconnectReason = TDisconnectReason.DSR_MANUAL_CONNECT_TO_ANOTHER;
		res.setDisconnectReason(disconnectReason, newAP);
		res = getReasonHolder(prevAP, -1);
		res.setDisconnectReason(disconnectReason, prevAP);
	}

	@Override
	public void onAirplaneModeChanged(WeFiExtendedState state) {
		boolean airplaneOn = state.getAirplaneMode();
		// Only turning airplane mode on records a reason; turning it off does nothing.
		if (airplaneOn) {
			WeFiAPInfo newAP = state.getActiveAP();
			DisconnectReasonHolder res = getReasonHolder(newAP, -1);
			TDisconnectReason disconnectReason = TDisconnectReason.DSR_AIRPLANE_MODE;
			res.setDisconnectReason(disconnectReason, newAP);
			WeFiAPInfo prevAP = state.getPrevActiveAP();
			res = getReasonHolder(prevAP, -1);
			res.setDisconnectReason(disconnectReason, prevAP);			
		}
	}

	/**
	 * A null bssid matches any BSSID, so only the SSID must agree, and TextUtils.equals treats two
	 * nulls as equal. Example: bssid null and ssid "Home" match an AP with SSID "Home" whatever
	 * its BSSID.
	 */
	private boolean getIsEqual(WeFiAPInfo AP, String bssid, String ssid) {
		boolean isMatch = false;
		if (null != AP) {
			String currBssid = AP.getBSSIDAsString();
			String currSsid = AP.getSSID();
			if ((null == bssid) || (TextUtils.equals(bssid, currBssid))) {
				if (TextUtils.equals(ssid, currSsid)) {
					isMatch = true;
				}
			}
		}
		return isMatch;
	}
	
	@Override	// implements timer handler
	public void onTimerRun() {
		long currLocalTm = WeFiTimeType.currentTimeMillis();

		for (DisconnectReasonHolder dr : m_list) {
			long currDiff = currLocalTm - dr.getCreationTime();
			// Strictly greater: a holder exactly 3000 ms old stays in the list and is only handled
			// by a later run.
			if (currDiff > (DISCONNECT_REASON_WAIT_MAX_TM)) {
				//notify behavior
				WfDisconnectReason wfReason = dr.getWfDisconnectReason();
				// Old holders whose reason still has no end time are dropped without a
				// notification.
				if (wfReason.GetLocalTmConnEnd() != -1) {
					m_behaviorMgr.Notify(wfReason);
				}
			} else {
				m_tmpList.add(dr);
			}
		}
		// After the swap m_list holds only the surviving young holders; the old list, now tmp, is
		// cleared and becomes the next scratch list.
		ArrayList<DisconnectReasonHolder> tmp = m_list;
		m_list = m_tmpList;
		m_tmpList = tmp;
		tmp.clear();
	}

	@Override	
	public WeFiEventsLstnrType getType() {
		// Identifies this listener to the events framework as the disconnect-reason consumer.
		return WeFiEventsLstnrType.DISCONNECT_REASON;
	}
		
	@Override	
	public void init(WeFiExtendedState currState) {
	}

	/**
	 * The remaining listener callbacks do nothing; only the events handled above add disconnect
	 * reasons.
	 */
	@Override
	public void onCellSignalStrengthChanged(WeFiExtendedState state) {}

	@Override
	public void onMeasurement(WeFiExtendedState state, WeFiDataConnectionType type) {}

	@Override
	public void onInternetResult(WeFiExtendedState state) {}

	@Override
	public void onDataAvailableChanged(WeFiExtendedState state) {}

	@Override
	public void onCellIdChangedEvent(WeFiExtendedState state) {}

	@Override
	public void onCellLacChangedEvent(WeFiExtendedState state) {}

	@Override
	public void onCellSidChangedEvent(WeFiExtendedState state) {}

	@Override
	public void onNewLocationFoundEvent(WeFiExtendedState state) {}
	
	@Override	
	public void initFailed(WeFiEventsInitFailedReason failedReason, String failedDescription) {}

	@Override	
	public void onServerStateChanged(WeFiExtendedState state) {}
	
	@Override	
	public void onServerConnectResult(WeFiExtendedState state, boolean isSuccess) {}
		
	@Override
	public void onScanReceived(WeFiExtendedState state) {}

	@Override	
	public void onAppTrafficMeasurement(WeFiExtendedState state) {}

	@Override	
	public void onScreenStateChanged(WeFiExtendedState state) {}
	
	@Override	
	public void onBatteryStateChanged(WeFiExtendedState state) {}

	@Override	
	public void onConnectionModeChanged(WeFiExtendedState state) {}

	@Override	
	public void onCellDataStateChanged(WeFiExtendedState state) {}

	@Override	
	public void onQuit(WeFiExtendedState state) {}

	@Override	
	public void onCellDataActivityChanged(WeFiExtendedState state) {}

	@Override	
	public void onCellTypeChanged(WeFiExtendedState state) {}
	
	@Override	
	public void onCellServiceStateChanged(WeFiExtendedState state) {}
		
	@Override
	public void onFirstRunAfterCrash(WeFiExtendedState state) {}

	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profilesList) {}

	@Override
	public void onGetWeFiTechState(String techState) {}

	@Override	
	public void onGetFileList(List<String> fileList) {}

	@Override	
	public void onGetSessions(String sessions) {}

	@Override	
	public void onSettingsChange(WeFiExtendedState state, SettingsProperties property, WeFiSettingsData value) {}

	@Override	
	public void onRequestError(WeFiRequests type, WeANDSFResults error) {}

	@Override		
	public void onCellPhoneTypeChanged(WeFiExtendedState state) {}

	@Override		
	public void onOpaNotificationChanged(WeFiExtendedState state) {}
	
	@Override		
	public void onPreferncesListUpdate(List<WeFiSpotPreference> preferncesList) {}

	@Override		
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {}

	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks,
			boolean isRuledBasedSearch) {}

	@Override
	public void onSoftwareUpdateReady(String filePath,
			WeFiUpdateImportance importance, long version, String title,
			String releaseNotes, int percentage) {}

	@Override
	public void onUxtFileUploaded(String uxtFileName) {}

	@Override
	public void onSpeedTestPingFinished(SpeedTestData speedTestData) {}

	@Override
	public void onSpeedTestDownloadFinished(SpeedTestData speedTestData) {}

	@Override
	public void onSpeedTestUploadFinished(SpeedTestData speedTestData) {}

	@Override
	public void onSpeedTestFinished(SpeedTestData speedTestData) {}

	@Override
	public void onUGMUpdateFinished(WeFiExtendedState wefiState) {}

	@Override
	public void onAppChangeAction(WeFiAppChange action, String appKey,
			String appPkgName) {}

	@Override
	public void onWiMaxtateChanged(WeFiExtendedState state) {}

	@Override
	public void onStatisticEventSent(WeFiStatEventsITF event,
			WeFiExtendedState state) {}

	@Override
	public void onBehaviourRequestSent(String updtBehaviourProtocolFilePath,
			boolean sendBehaviorFtp) {}
	
	@Override
	public void CommCache_OnDowloadComplete(String url, String filePath, String responseAsStr) {}

	@Override
	public void onCommCacheDowloadStart() {}

	@Override
	public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult cdl) {}

}
