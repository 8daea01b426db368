/*
 * Puts the wake-up-disabled notification on states where cell data is connected and wake-up is
 * off. Texts, icon and action are inherited from CellWasNotConnectedWakeUpOff, and only the key
 * list and the click type are its own.
 */
package com.bratenor.notifications.states;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

/**
 * Shown when Wi-Fi wake-up is off and cellular data is connected, while Wi-Fi has no connection in
 * an internet state. Texts, icon and action are those of CellWasNotConnectedWakeUpOff.
 */
public class CellWasConnectedWakeUpOff extends CellWasNotConnectedWakeUpOff {

	@Override
	protected void setArrayKey() {
		m_statesKey = new ArrayList<NotifManStatesKey>();

		// Every availability and Wi-Fi state with cell CONNECTED and wake-up OFF. The internet
		// states belong to the connected notifications and CHECKING_INTERNET to CheckingInternet.
		for (WeFiWiFiAvailabilities availability : WeFiWiFiAvailabilities.values()) {
			// Every availability is paired with every Wi-Fi state but the three skipped ones, so
			// with A availabilities and S Wi-Fi states the list holds A × (S − 3) keys.
			for (WeFiWiFiState wifiState : WeFiWiFiState.values()) {
				if (wifiState == WeFiWiFiState.INTERNET || wifiState == WeFiWiFiState.NO_INTERNET
						|| wifiState == WeFiWiFiState.CHECKING_INTERNET) {
					continue;
				}
				m_statesKey.add(new NotifManStatesKey(wifiState, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.OFF, availability));
			}
		}
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_WIFI_WAKEUP_IS_DISABLED_WHILE_CELL_CONNECTED.getValue();
	}
}
