/*
 * Narrows the parent's wake-up-off notification to the states where Wi-Fi already has verified
 * internet, and reports its own click type and action while keeping the parent's texts and icon.
 * setArrayKey builds a fresh key list rather than adding to the parent's.
 */
package com.bratenor.notifications.states;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

/**
 * Shown when Wi-Fi is connected with internet and Wi-Fi wake-up is off: it offers to turn the
 * wake-up on. Texts and icon are those of CellWasNotConnectedWakeUpOff.
 */
public class WiFiConnectedInternetVerifiedWakeupOff extends CellWasNotConnectedWakeUpOff {

	@Override
	protected void setArrayKey() {
		// INTERNET with wake-up OFF, for every cell state and availability.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		// Wi-Fi state and wake-up are fixed, so the key count is the number of cell states times
		// the number of availabilities.
		for (WeFiCellDataState cellState : WeFiCellDataState.values()) {
			for (WeFiWiFiAvailabilities availability : WeFiWiFiAvailabilities.values()) {
				m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.INTERNET, cellState, WeFiWakeUpWiFi.OFF, availability));
			}
		}
	}

	@Override
	public int getNotifTypeValue() {
		// Replaces the parent's click type with the wake-up-off-while-connected one.
		return WeFiNotifClickType.NCT_WIFI_WAKEUP_IS_OFF_WHILE_WIFI_CONNECTED.getValue();
	}

	@Override
	public int getNotifActionValue() {
		// Turning on automatic Wi-Fi for the active access point is the offer the text makes.
		return WeFiNotifActionType.ACTION_ENABLE_AUTO_WIFI_ON_ACTIVE_AP.getValue();
	}

	/** Wi-Fi works; turning the wake-up on is only offered. */
	@Override
	public boolean getIsUserActionRequired() {
		return false;
	}
}
