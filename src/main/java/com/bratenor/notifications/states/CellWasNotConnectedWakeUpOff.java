/*
 * Defines the notification for cell data that is not connected while wake-up Wi-Fi is off. It
 * covers every Wi-Fi availability and every Wi-Fi state except INTERNET, NO_INTERNET and
 * CHECKING_INTERNET. setArrayKey fills the inherited m_statesKey with those combinations. The text
 * getters read fixed strings from the app's resources through NOTIF_RES and ignore the state
 * passed in, and the remaining getters return constants that mark it as action-required with the
 * wake-up-off flag set.
 */
package com.bratenor.notifications.states;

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

public class CellWasNotConnectedWakeUpOff extends NotificationExecuter {

	@Override
	protected void setArrayKey() {
		m_statesKey = new ArrayList<NotifManStatesKey>();

		// Three nested loops add one key per surviving availability, Wi-Fi state and cell state,
		// all with WakeUp OFF, so the list holds availabilities × (Wi-Fi states minus the three
		// skipped) × (cell states minus CONNECTED) entries.
		for (WeFiWiFiAvailabilities availability : WeFiWiFiAvailabilities.values()) {
			for (WeFiWiFiState wifiState : WeFiWiFiState.values()) {
				for (WeFiCellDataState cellState : WeFiCellDataState.values()) {
					if (cellState == WeFiCellDataState.CONNECTED) // if cell is connected then it's not this notif's state
						continue;
					// These three Wi-Fi states are skipped, so no key here covers them at any cell
					// state or availability.
					if (wifiState == WeFiWiFiState.INTERNET || wifiState == WeFiWiFiState.NO_INTERNET
							|| wifiState == WeFiWiFiState.CHECKING_INTERNET) {
						continue;
					}
					m_statesKey.add(new NotifManStatesKey(wifiState, cellState, WeFiWakeUpWiFi.OFF, availability));
				}
			}
		}
	}

	@Override
	public String getTitleText(WeFiExtendedState extendedState) {
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.wakeUpWifiIsDisabledNotifTitle());
	}

	@Override
	public String getContent(WeFiExtendedState extendedState) {
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.wakeUpWifiIsDisabledNotifContent());
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_WIFI_WAKEUP_IS_OFF_WHILE_NO_INTERNET.getValue();
	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_ENABLE_AUTO_WIFI_ON_MOST_AVAILABLE_AP.getValue();
	}

	@Override
	public boolean getIsUserActionRequired() {
		return true;
	}

	@Override
	public NotificationAction[] getNotificationActions() {
		return null;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState extendedState) {
		// no action needed here
	}

	@Override
	public String getTickerText(WeFiExtendedState extendedState) {
		// no need for ticker in this case
		return null;
	}

	@Override
	public int getIconId() {
		return ACTION_REQUIRED;
	}

	@Override
	public boolean getIsWakeUpOff() {
		return true;
	}

}
