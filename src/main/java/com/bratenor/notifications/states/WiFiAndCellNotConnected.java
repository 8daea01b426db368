/*
 * Matches states where neither Wi-Fi nor cellular data is connected and wake-up Wi-Fi is on, but
 * displays nothing itself. getRealTimeNotif picks the notification to show at that moment:
 * WiMaxConnected when the WiMax network info reports CONNECTED, otherwise
 * WeFiRunningNoInternetWakeUpOn. Each delegate is created on first use and cached in a field, so
 * repeated calls return the same instance. This class's own display getters return null, -1, true
 * or nothing, and the chosen delegate supplies its own values.
 */
package com.bratenor.notifications.states;

import android.net.NetworkInfo;

import com.bratenor.notifications.NotifManStatesKey;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WeFiWimaxInfo;

import java.util.ArrayList;

//
//Wi-Fi and cellular NOT connected! (and wake up Wi-Fi is already On)
//
public class WiFiAndCellNotConnected extends NotificationExecuter
{
	/**
	 * Null until getRealTimeNotif first chooses the no-internet path, then reused.
	 */
	private WeFiRunningNoInternetWakeUpOn	m_WeFiRunningNoInternetWakeUpOn;
	private WiMaxConnected	m_WiMaxConnected;
	
	public WiFiAndCellNotConnected()
	{
	}
	@Override
	public NotificationExecuter getRealTimeNotif(WeFiExtendedState aWeFiExtendedState)
	{
		// A null WiMax info or a null network info both fall through to the no-internet
		// notification.
		WeFiWimaxInfo wimaxInfo = aWeFiExtendedState.getWiMaxInfo();
		if (wimaxInfo != null)
		{
			NetworkInfo networkInfo = wimaxInfo.getWimaxNetworkInfo();
			if (networkInfo != null)
			{
				// Only CONNECTED selects WiMax. Any other state, such as CONNECTING, falls through
				// to the default.
				if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
				{
					LOG.d("WiFiAndCellNotConnected.getRealTimeNotif: showing WiMax4G notification");
					return getWiMaxConnected();
				}
			}
		}
		return getWeFiRunningNoInternetWakeUpOn();
	}
	@Override
	protected void setArrayKey()
	{
		// For each cellular state except CONNECTED and for each availability, adds four Wi-Fi
		// states. With at least DISCONNECTED and SUSPENDED paired with NONE and APPROVED, that
		// yields at least 2 × 2 × 4 = 16 keys. Larger enums add more.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		for (WeFiCellDataState c:WeFiCellDataState.values())
		{
			for (WeFiWiFiAvailabilities av:WeFiWiFiAvailabilities.values())
			{
				if (c!=WeFiCellDataState.CONNECTED)
				{
					m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DISABLED, c, WeFiWakeUpWiFi.ON, av));
					m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.DISABLING, c, WeFiWakeUpWiFi.ON, av));
					m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.ENABLING, c, WeFiWakeUpWiFi.ON, av));
					m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.UNKNOWN, c, WeFiWakeUpWiFi.ON, av));
				}
			}
		}
		// SEARCHING and IDLE are added only for DISCONNECTED or SUSPENDED with APPROVED or NONE, a
		// narrower set than the loop covers. They never overlap the loop's keys because the loop
		// never adds these two Wi-Fi states.
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.DISCONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.SUSPENDED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.DISCONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.SEARCHING, WeFiCellDataState.SUSPENDED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.DISCONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.SUSPENDED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.APPROVED));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.DISCONNECTED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
		m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.IDLE, WeFiCellDataState.SUSPENDED, WeFiWakeUpWiFi.ON, WeFiWiFiAvailabilities.NONE));
	}

	/**
	 * Creates the delegate on the first call and returns the same instance afterwards.
	 */
	private WeFiRunningNoInternetWakeUpOn getWeFiRunningNoInternetWakeUpOn()
	{
		if (m_WeFiRunningNoInternetWakeUpOn == null)
		{
			m_WeFiRunningNoInternetWakeUpOn = new WeFiRunningNoInternetWakeUpOn();
		}
		return m_WeFiRunningNoInternetWakeUpOn;
	}
	private WiMaxConnected getWiMaxConnected()
	{
		if (m_WiMaxConnected == null)
		{
			m_WiMaxConnected = new WiMaxConnected();
		}
		return m_WiMaxConnected;
	}
	@Override
	public int getNotifTypeValue()
	{
		// Like the action and icon getters, this returns -1. The click type actually shown comes
		// from the delegate that getRealTimeNotif returns.
		return -1;
	}

	@Override
	public int getNotifActionValue()
	{
		return -1;
	}

	@Override
	public String getContent(WeFiExtendedState aWeFiExtendedState)
	{
		return null;
	}

	@Override
	public String getTitleText(WeFiExtendedState aWeFiExtendedState)
	{
		return null;
	}

	@Override
	public int getIconId()
	{
		return -1;
	}

	@Override
	public boolean getIsUserActionRequired()
	{
		// Returns true even though the WeFiRunningNoInternetWakeUpOn delegate reports false for
		// itself.
		return true;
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
	}
}
