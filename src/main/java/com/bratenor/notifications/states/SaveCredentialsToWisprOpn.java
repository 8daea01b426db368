/*
 * Specializes the inherited connected-state notification for saving credentials. It reports the
 * NCT_SAVE_WISPR_CREDENTIALS click type and the connected save-account action. It builds the title
 * from two localized pieces around the network SSID, reuses that title as the ticker text, and
 * marks the notification as needing the user to act.
 */
package com.bratenor.notifications.states;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class SaveCredentialsToWisprOpn extends WiFiConnectedInternetVerified
{
	public SaveCredentialsToWisprOpn(){}
	
	@Override
	public int getNotifTypeValue()
	{
		return WeFiNotifClickType.NCT_SAVE_WISPR_CREDENTIALS.getValue();
	}

	@Override
	public int getNotifActionValue()
	{
		return WeFiNotifActionType.ACTION_SAVE_ACCOUNT_CRED_CONNECTED.getValue();
	}

	@Override
	public String getTickerText(WeFiExtendedState aWeFiExtendedState)
	{
		// The ticker shows exactly the title string, so any change to the title wording also
		// changes the ticker.
		return getTitleText(aWeFiExtendedState);
	}

	@Override
	public String getContent(WeFiExtendedState aWeFiExtendedState)
	{
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.wisprOpnNotifContent());
	}

	@Override
	public String getTitleText(WeFiExtendedState aWeFiExtendedState)
	{
		// The SSID comes from the inherited getSsidStr, called with the argument 7 as given.
		String ssid = getSsidStr(7, aWeFiExtendedState);
		// The pieces go to buildStr in the order start, space, SSID, space, end, so the SSID sits
		// between the two localized fragments with one space on each side.
		return BaseUtilExt.buildStr(SingleWeFiApp.getInstance().App().getString(NOTIF_RES.wisprOpnNotifTitleStart())," ",ssid," ",SingleWeFiApp.getInstance().App().getString(NOTIF_RES.wisprOpnNotifTitleEnd()));
	}

	@Override
	public int getIconId()
	{
		return NotificationExecuter.ACTION_RECOMMENDED;
	}

	@Override
	public boolean getIsUserActionRequired()
	{
		return true;
	}

	@Override
	public void processBeforeShow(WeFiExtendedState aWeFiExtendedState)
	{
		// This override does nothing and does not call the parent's processBeforeShow.
		return;
	}
}
