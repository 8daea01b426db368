/*
 * Defines one notification case: cellular data is connected, Wi-Fi wake-up is on, Wi-Fi is
 * searching or idle, and a network with availability OPN_ACCEPT_TERMS is in range. The inherited
 * NotificationExecuter matches these state keys, then calls the overrides here for text, icon,
 * click type and action type. Title and ticker both come from the same inherited helper called
 * with 5, and the content is a string resource.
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

public class CellConnectedAcceptTermsOPNAvailable extends NotificationExecuter{

    
    public CellConnectedAcceptTermsOPNAvailable() {
		// Clears the inherited notification flag bits, so none are set for this case.
		m_NotificationFlags = 0;
	}
    
	@Override
	public String getTickerText(WeFiExtendedState state) {
		return getOpnCaptiveAcceptTermsTitleSsidStr(5, state);
	}

	@Override
	public int getIconId() {
		return NotificationExecuter.ACTION_RECOMMENDED;
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().getString (NOTIF_RES.connect2cpNotifContent());
	}
    
	@Override
	public String getTitleText(WeFiExtendedState state) {
		return getOpnCaptiveAcceptTermsTitleSsidStr(5, state);
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		// no action here		
	}
	
	@Override
	protected void setArrayKey() {
		m_statesKey = new ArrayList<NotifManStatesKey>();
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, 
						WeFiCellDataState.CONNECTED, 
						WeFiWakeUpWiFi.ON, 
						WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));
		
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, 
				WeFiCellDataState.CONNECTED, 
				WeFiWakeUpWiFi.ON, 
				WeFiWiFiAvailabilities.OPN_ACCEPT_TERMS));
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_ACCEPT_TERMS_AVAILABLE_WHILE_CELL_CONNECTED.getValue();	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_CONNECT_ACCEPT_TERMS_OPN.getValue();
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
