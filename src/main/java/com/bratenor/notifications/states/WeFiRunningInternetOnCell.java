/*
 * Notification for states where cellular data is connected, wake-up Wi-Fi is on and Wi-Fi is in
 * any of six non-connected states. The title is a localized format string filled with the active
 * cell's type. The content is the home network operator name. No user action is required, and
 * there are no ticker text or actions.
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
import java.util.IllegalFormatConversionException;
import java.util.UnknownFormatConversionException;

public class WeFiRunningInternetOnCell extends NotificationExecuter
{
	/**
	 * Registers 12 keys: the six Wi-Fi states DISABLED, DISABLING, ENABLING, IDLE, SEARCHING and
	 * UNKNOWN, each paired with availability NONE and with APPROVED. Every key has cellular
	 * CONNECTED and wake-up ON. Any other availability, cellular state or wake-up value has no key
	 * here.
	 */
	@Override
	protected void setArrayKey()
	{
		// A fresh list replaces m_statesKey on each call, so calling this twice does not produce
		// duplicate keys.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DISABLED, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DISABLING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ENABLING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.UNKNOWN, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DISABLED, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DISABLING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ENABLING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.UNKNOWN, WeFiCellDataState.CONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
	}

	@Override
	public int getNotifTypeValue()
	{
		return WeFiNotifClickType.NCT_CONNECTED_TO_CELLULAR.getValue();
	}

	@Override
	public int getNotifActionValue()
	{
		return WeFiNotifActionType.ACTION_SPOTS_LIST_MOST_AVAILABLE_AP.getValue();
	}

	@Override
	public String getContent(WeFiExtendedState aWeFiExtendedState)
	{
		// The active cell is dereferenced without a null check, so the caller must pass a state
		// that has an active cell.
		return aWeFiExtendedState.getActiveCell().getHomeNetworkOperatorName();
	}

	@Override
	public String getTitleText(WeFiExtendedState aWeFiExtendedState)
	{
		int cellType = aWeFiExtendedState.getActiveCell().getCellType();
		String str = SingleWeFiApp.getInstance().App().getString(NOTIF_RES.connectedToCellularNetwork());

		try
		{
			// With a resource such as "Cellular type %d" and cellType 3, the title becomes
			// "Cellular type 3". A mismatched conversion such as %f throws
			// IllegalFormatConversionException, and a bad specifier throws
			// UnknownFormatConversionException. In both cases the raw resource text is returned.
			// Other format exceptions, such as a missing argument for a second placeholder, are
			// not caught and propagate.
			return String.format(str, cellType);
		} catch (UnknownFormatConversionException ufce)
		{
			return str;
		}catch (IllegalFormatConversionException ifce)
		{
			return str;
		}
}

	@Override
	public int getIconId()
	{
		return NotificationExecuter.CONNECTED;
	}

	@Override
	public boolean getIsUserActionRequired()
	{
		// Returns false, unlike the update and credentials notifications, which return true.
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
}
