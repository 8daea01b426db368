/*
 * Builds the notification for a Wi-Fi link without internet: the network's SSID as title, a fixed
 * no-internet text as content, no ticker, the action-recommended icon and a tap action that opens
 * the spots list. It overrides every NotificationExecuter method it needs itself, and marks itself
 * both as needing user action and as the no-internet notification.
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

/**
 * Shown when Wi-Fi is connected but has no internet; NotifMan drops it in the automatic
 * connection modes, where the engine moves on by itself.
 */
public class WifiConnectedNoInternet extends NotificationExecuter {

	@Override
	protected void setArrayKey() {
		// NO_INTERNET for every cell, wake-up and availability value.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		// Only the Wi-Fi state is fixed, so every combination of the other three enums is keyed;
		// the list size is the product of their three sizes.
		for (WeFiCellDataState cellState : WeFiCellDataState.values())
			for (WeFiWakeUpWiFi wakeUp : WeFiWakeUpWiFi.values())
				for (WeFiWiFiAvailabilities availability : WeFiWiFiAvailabilities.values())
					m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.NO_INTERNET, cellState, wakeUp, availability));
	}

	@Override
	public boolean getIsWifiConnectedNoInternet() {
		return true;
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_MANUALLY_CONNECTED_TO_OPEN_SPOT_NO_INTERNET.getValue();
	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_SPOTS_LIST_ACTIVE_AP.getValue();
	}

	@Override
	public String getTitleText(WeFiExtendedState state) {
		// Here the SSID goes in the title, whereas WiFiConnectedInternetVerifiedNonUgm puts it in
		// the content.
		return extractSsid(state);
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.defaultWeFiNoInternetNotifContent());
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;
	}

	@Override
	public int getIconId() {
		return ACTION_RECOMMENDED;
	}

	@Override
	public boolean getIsUserActionRequired() {
		return true;
	}

	@Override
	public NotificationAction[] getNotificationActions() {
		// Callers get null here, not an empty array.
		return null;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		// nothing to prepare
	}
}
