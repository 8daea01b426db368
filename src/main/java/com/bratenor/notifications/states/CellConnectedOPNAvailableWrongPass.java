/*
 * Defines the notification for an OPN network that reports wrong credentials while cellular data
 * is connected, Wi-Fi wake-up is on, and Wi-Fi is searching or idle. The title is a string
 * resource, and the content names the recommended access point taken from the state's Wi-Fi
 * availability. No constructor is declared, so m_NotificationFlags keeps whatever value the
 * superclass gives it, while the sibling cases set it to 0.
 */
package com.bratenor.notifications.states;

import com.bratenor.Util;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.ArrayList;

public class CellConnectedOPNAvailableWrongPass extends NotificationExecuter 
{

	
	@Override
	protected void setArrayKey() {
		m_statesKey = new ArrayList<NotifManStatesKey>();
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, 
						WeFiCellDataState.CONNECTED, 
						WeFiWakeUpWiFi.ON, 
						WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
		
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, 
				WeFiCellDataState.CONNECTED, 
				WeFiWakeUpWiFi.ON, 
				WeFiWiFiAvailabilities.OPN_WRONG_CREDENTIALS));
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_WRONG_CREDENTIALS_WHILE_CELL_CONNECTED.getValue();
	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_SAVE_ACCOUNT_CRED_AVAILABLE.getValue();
	}

	@Override
	public String getTitleText(WeFiExtendedState state) {		
		return SingleWeFiApp.getInstance().App().getString (NOTIF_RES.opnWrongCredsNotifTitle());
	}

	/**
	 * Produces "Select to update <name> credentials". If the recommended access point is null, or
	 * is not an OPN network, an error is logged and no name appears between the two fixed parts of
	 * the text.
	 */
	@Override
	public String getContent(WeFiExtendedState state) {
		StringBuilder sb = new StringBuilder();
		sb.append("Select to update ");
		

		// Requires getWiFiAvailability to return a non-null value. Only its recommended access
		// point is used here, not the visible access point list.
		WeFiAPInfo apToUpdateCredentials = state.getWiFiAvailability().RecommendedAccessPoint();
		if (apToUpdateCredentials != null) {
			if (apToUpdateCredentials.getIsOpn() == true) {
				sb.append (Util.getDisplayName(apToUpdateCredentials));
			} else {
				LOG.e ("CellConnectedOPNAvailableWrongPass:getMostAvailableAP returns AP that is not OPN" +
						", WeFiAPInfo=", apToUpdateCredentials);
			}
		} else {
			LOG.e ("CellConnectedOPNAvailableWrongPass:getMostAvailableAP returns null");
		}
		
		sb.append(" credentials");
		return sb.toString();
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
