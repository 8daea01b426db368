/*
 * Fixed-text notification: the default title and the default no-internet content both come from
 * localized resources. It reports the not-connected click type and the most-available-AP
 * spots-list action. It has no icon, ticker, actions or state keys of its own, and needs no user
 * action. WiFiAndCellNotConnected returns it from getRealTimeNotif whenever WiMax is not reported
 * connected.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class WeFiRunningNoInternetWakeUpOn extends NotificationExecuter
{
	@Override
	public int getNotifTypeValue()
	{
		return WeFiNotifClickType.NCT_NOT_CONNECTED.getValue();
	}

	@Override
	public int getNotifActionValue()
	{
		return  WeFiNotifActionType.ACTION_SPOTS_LIST_MOST_AVAILABLE_AP.getValue();
	}

	@Override
	public String getContent(WeFiExtendedState aWeFiExtendedState)
	{
		String str = SingleWeFiApp.getInstance().App().getString(NOTIF_RES.defaultWeFiNoInternetNotifContent());
		return str;
	}

	@Override
	public String getTitleText(WeFiExtendedState aWeFiExtendedState)
	{
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.defaultWeFiNotifTitle());
	}

	@Override
	public int getIconId()
	{
		// Returns 0 rather than one of the NotificationExecuter icon constants that other states
		// use.
		return 0;
	}

	@Override
	public boolean getIsUserActionRequired()
	{
		return false;
	}

	@Override
	public NotificationAction[] getNotificationActions()
	{
		return null;
	}

	@Override
	public String getTickerText(WeFiExtendedState aWeFiExtendedState)
	{
		return null;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState aWeFiExtendedState)
	{
		 return;
	}

	@Override
	protected void setArrayKey()
	{
		// No keys are registered, so in these files this notification is reached only as a
		// delegate of WiFiAndCellNotConnected.
		return;
	}
}
