/*
 * Defines the notification shown while Wi-Fi is associating or in the DHCP phase, cell data is in
 * any state other than CONNECTED and wake-up Wi-Fi is on. It mirrors
 * ConnectingToWiFICellWasConnected in title, content and click action, and differs in its keys,
 * its click type value and its icon id. setArrayKey builds the keys, and the getters read the
 * current Wi-Fi state and active access point from the extended state passed in.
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

public class ConnectingToWiFICellWasNotConnected extends NotificationExecuter {

	@Override
	protected void setArrayKey() {
		m_statesKey = new ArrayList<NotifManStatesKey>();
		// Each non-CONNECTED cell state gets the same sixteen keys: ASSOCIATING and DHCP_PHASE for
		// each of APPROVED, NONE, SPOC, OPN_WRONG_CREDENTIALS, OPN_AVAILABLE, OPEN, CAPTIVE and
		// OPN_ACCEPT_TERMS. With three cell states, for example, the skip leaves two and the list
		// ends with 32 keys.
		for (WeFiCellDataState cellState : WeFiCellDataState.values()) {
			// Skipping CONNECTED keeps these keys apart from ConnectingToWiFICellWasConnected,
			// which registers exactly those combinations with cell CONNECTED.
			if (cellState == WeFiCellDataState.CONNECTED) // if cell is connected then it's not this notif's state
				continue;

			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.APPROVED));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.APPROVED));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.NONE));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.NONE));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.SPOC));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.SPOC));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));

			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.OPN_AVAILABLE));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.OPN_AVAILABLE));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.OPEN));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.OPEN));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.CAPTIVE));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.CAPTIVE));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ASSOCIATING, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));
			m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DHCP_PHASE, cellState, WeFiWakeUpWiFi.ON,
					WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));

		}
	}

	@Override
	public int getNotifTypeValue() {
		// The click type, together with the keys and icon, is what sets this notification apart
		// from the cell-connected variant.
		return WeFiNotifClickType.NCT_CONNECTING_TO_WIFI_WHILE_NOT_CONNECTED.getValue();
	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_SPOTS_LIST_ACTIVE_AP.getValue();
	}

	@Override
	public String getTitleText(WeFiExtendedState extendedState) {

		// There is no null check, so extendedState must be non-null. Only CHECKING_INTERNET gets
		// the checking title, and all other Wi-Fi states get the connecting title.
		switch (extendedState.getWiFiState()) {
			case CHECKING_INTERNET:
				return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.checkingInternetOnWifi());
			default:
				return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.connectingToWifi());

		}
	}

	@Override
	public String getContent(WeFiExtendedState extendedState) {

		// Falls back to the unknown-SSID string when the state or its active AP is null; otherwise
		// the active AP's display name from Util.getDisplayName is shown.
		String defaultTxt = SingleWeFiApp.getInstance().App().getString(NOTIF_RES.unknownSsid());
		if (extendedState == null)
			return defaultTxt;
		if (extendedState.getActiveAP() == null)
			return defaultTxt;
		else
			return Util.getDisplayName(extendedState.getActiveAP());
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
		// no need for specifed additional process on this notification excecuter
	}

	@Override
	public String getTickerText(WeFiExtendedState extendedState) {

		// ticker not needed for this case
		return null;
	}

	@Override
	public int getIconId() {
		return 0;
	}

	/**
	 * Returns true as the cell-connected variant does, so both connecting notifications carry this
	 * flag.
	 */
	@Override
	public boolean getIsConnectingToWifi() {
		return true;
	}

}
