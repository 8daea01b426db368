/*
 * Defines the notification shown while Wi-Fi is associating or in the DHCP phase, cell data is
 * still connected and wake-up Wi-Fi is on. setArrayKey registers sixteen fixed keys, and the
 * getters then build the notification from the extended state. The title depends on the current
 * Wi-Fi state, the content names the active access point, and clicking opens the spots list for
 * that access point. getIsConnectingToWifi marks it as a connecting notification.
 */
package com.bratenor.notifications.states;

import com.bratenor.Util;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class ConnectingToWiFICellWasConnected extends NotificationExecuter {

	@Override
	protected void setArrayKey() {

		// Sixteen keys: each of the eight availabilities APPROVED, NONE, OPN_ACCEPT_TERMS,
		// CAPTIVE, SPOC, OPN_WRONG_CREDENTIALS, OPN_AVAILABLE and OPEN is paired with both
		// ASSOCIATING and DHCP_PHASE, always with cell CONNECTED and wake-up ON. A new
		// availability must be added twice, once per Wi-Fi state, or it is covered in only one
		// phase.
		m_statesKey = new ArrayList<NotifManStatesKey>();

		// applicable for whole states, cell was connected
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.CAPTIVE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.CAPTIVE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.SPOC));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.SPOC));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));

		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.OPN_AVAILABLE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.OPN_AVAILABLE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.OPEN));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON,
											  WeFiWiFiAvailabilities.OPEN));



	}

	@Override
	public String getTitleText(WeFiExtendedState extendedState) {

		// extendedState is dereferenced directly, so it must not be null here. CHECKING_INTERNET
		// selects the checking title; every other state, such as ASSOCIATING or DHCP_PHASE, falls
		// to default and gets the connecting title.
		switch (extendedState.getWiFiState()) {
			case CHECKING_INTERNET:
				return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.checkingInternetOnWifi());
			default:
				return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.connectingToWifi());

		}

	}

	@Override
	public String getContent(WeFiExtendedState extendedState) {

		// The fallback string is read first so both null cases below can return it: a null
		// extendedState or a state with no active AP gives the unknown-SSID text, and otherwise
		// Util.getDisplayName formats the active AP.
		String defaultTxt = SingleWeFiApp.getInstance().App().getString(NOTIF_RES.unknownSsid());
		if (extendedState == null)
			return defaultTxt;
		if (extendedState.getActiveAP() == null)
			return defaultTxt;
		else
			return Util.getDisplayName(extendedState.getActiveAP());
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_CONNECTING_TO_WIFI_WHILE_CELL_CONNECTED.getValue();
	}

	@Override
	public int getNotifActionValue() {
		// Same click action as ConnectingToWiFICellWasNotConnected; the two differ in keys, click
		// type and icon.
		return WeFiNotifActionType.ACTION_SPOTS_LIST_ACTIVE_AP.getValue();
	}

	@Override
	public boolean getIsUserActionRequired() {
		return false;
	}

	@Override
	public NotificationAction[] getNotificationActions() {
		return null;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState extendedState) {

		// no need for specified additional process on this notification excecuter
	}

	@Override
	public String getTickerText(WeFiExtendedState extendedState) {
		// ticker not needed for this case
		return null;
	}

	@Override
	public int getIconId() {
		return CONNECTED;
	}

	/**
	 * Overridden to true here and in ConnectingToWiFICellWasNotConnected, the only two executors
	 * in this package that set this flag.
	 */
	@Override
	public boolean getIsConnectingToWifi() {
		return true;
	}
}
