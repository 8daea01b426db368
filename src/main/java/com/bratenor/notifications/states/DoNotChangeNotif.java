/*
 * Defines an executor for states where, as its log line says, no notification needs to be shown.
 * Its keys cover Wi-Fi SEARCHING or IDLE with cell CONNECTING, wake-up on and availability
 * APPROVED or NONE. processBeforeShow only logs, every text getter returns null, and both the type
 * and action values are -1.
 */
package com.bratenor.notifications.states;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class DoNotChangeNotif extends NotificationExecuter {

	@Override
	public void processBeforeShow(WeFiExtendedState extendedState) {

		// The message is logged as a fixed string and does not read extendedState.
		LOG.i("notification not needed to be show, key = ",
				"WeFiCellDataState.DISCONNECTED/Connecting,WeFiWakeUpWiFi.ON,WeFiWiFiAvailabilities.APPROVED");

	}

	@Override
	public String getTitleText(WeFiExtendedState extendedState) {
		
		return null;
	}

	@Override
	public String getContent(WeFiExtendedState extendedState) {
		return null;
	}

	@Override
	public int getNotifTypeValue() {
		return -1;
	}

	@Override
	public int getNotifActionValue() {
		return -1;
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
		return 0;
	}

	@Override
	protected void setArrayKey() {
		// Four keys: SEARCHING and IDLE, each with APPROVED and NONE, all with cell CONNECTING and
		// wake-up ON; other cell states and availabilities are not covered by this executor.
		m_statesKey = new ArrayList<NotifManStatesKey>();

		// applicable for whole array

		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.CONNECTING, WeFiWakeUpWiFi.ON,
				WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.CONNECTING, WeFiWakeUpWiFi.ON,
				WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.CONNECTING, WeFiWakeUpWiFi.ON,
				WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.CONNECTING, WeFiWakeUpWiFi.ON,
				WeFiWiFiAvailabilities.NONE));

	}

}
