/*
 * Defines a generic notification with a fixed resource title and an empty body. It uses the
 * connected icon, the connected-with-internet click type and the home-screen action, with no
 * buttons, ticker or user action.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class DefaultWeFiNotif extends NotificationExecuter {
	
	/**
	 * Registers no state keys and leaves the inherited m_statesKey unassigned, unlike the
	 * state-keyed notifications in this package.
	 */
	@Override
	protected void setArrayKey() {
	}

	@Override
	public String getTitleText(WeFiExtendedState extendedState) {
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.defaultWeFiNotifTitle());
	}

	@Override
	public String getContent(WeFiExtendedState extendedState) {
		// Returns an empty string rather than null, so the body is blank text.
		return "";
	}

	@Override
	public void processBeforeShow(WeFiExtendedState extendedState) {

	}

	@Override
	public int getIconId() {
		return CONNECTED;
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_CONNECTED_TO_WIFI_WITH_INTERNET.getValue();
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

}
