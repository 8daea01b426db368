/*
 * Defines the notification for a Wi-Fi connection whose internet access is being checked.
 * setArrayKey registers CHECKING_INTERNET against every cell state, wake-up setting and
 * availability, so only the Wi-Fi state decides the match. The title is a fixed resource string
 * and the content is the SSID taken from the extended state by the inherited extractSsid. No user
 * action, buttons or ticker are supplied.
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

public class CheckingInternet extends NotificationExecuter {

	@Override
	protected void setArrayKey() {

		// The loops below add one key per cell state × wake-up value × availability, each with
		// CHECKING_INTERNET, so the list size is the product of the three enum sizes with no
		// duplicates.
		m_statesKey = new ArrayList<NotifManStatesKey>();

		// applicable for whole states

		for (WeFiCellDataState cellState : WeFiCellDataState.values())
			for (WeFiWakeUpWiFi wakeUpStateState : WeFiWakeUpWiFi.values())
				for (WeFiWiFiAvailabilities wiFiAvailabilityState : WeFiWiFiAvailabilities.values())
					m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.CHECKING_INTERNET, cellState, // cell connected/ disconnected
									 
							wakeUpStateState, wiFiAvailabilityState));
	}

	@Override
	public void processBeforeShow(WeFiExtendedState extendedState) {

		// Only logs; nothing in the state is changed before the notification is shown.
		LOG.d("processBeforeShow: notif is Checking Internet");
	}

	@Override
	public String getTitleText(WeFiExtendedState extendedState) {
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.checkingInternetOnWifi());
	}

	@Override
	public String getContent(WeFiExtendedState extendedState) {
		return extractSsid(extendedState);
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_CHECKING_INTERNET.getValue();
	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_HOME_SCREEN.getValue();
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
	public String getTickerText(WeFiExtendedState extendedState) {
		return null;
	}

	@Override
	public int getIconId() {
		return CHECKING_INTERNET;
	}
	
}
