/*
 * Defines the notification for a captive-portal network seen while cellular data is connected,
 * Wi-Fi wake-up is on, and Wi-Fi is searching or idle. The inherited NotificationExecuter matches
 * these keys and reads the overrides here. The title comes from the inherited title helper called
 * with 4, and the content is the same connect-to-captive-portal resource used by the accept-terms
 * case.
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

public class CellConnectedCaptiveAvailable extends NotificationExecuter {
	
	public CellConnectedCaptiveAvailable() {
		m_NotificationFlags = 0;
	}
	
	@Override
	protected void setArrayKey() {
		// The two keys differ only in Wi-Fi state, so the notification covers both SEARCHING and
		// IDLE.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, 
						WeFiCellDataState.CONNECTED, 
						WeFiWakeUpWiFi.ON, 
						WeFiWiFiAvailabilities.CAPTIVE));
		
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, 
				WeFiCellDataState.CONNECTED, 
				WeFiWakeUpWiFi.ON, 
				WeFiWiFiAvailabilities.CAPTIVE));
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_CAPTIVE_AVAILABLE_WHILE_CELL_CONNECTED.getValue();
	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_CONNECT_CAPTIVE.getValue();
	}

	@Override
	public String getTitleText(WeFiExtendedState state)  {
		return getOpnCaptiveAcceptTermsTitleSsidStr(4, state);
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().getString (NOTIF_RES.connect2cpNotifContent());
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;
	}

	@Override
	public int getIconId() {
		return NotificationExecuter.ACTION_RECOMMENDED;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		// no action here
		
	}
	
	@Override
	public boolean getIsUserActionRequired() {
		return true;
	}

	@Override
	public NotificationAction[] getNotificationActions() {
		return null;
	}

}
