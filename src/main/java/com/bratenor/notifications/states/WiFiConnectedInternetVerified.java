/*
 * Picks what to show while Wi-Fi is connected with internet and wake-up is on. setParams stores
 * two flags from outside, and getRealTimeNotif reads them on each lookup to hand back one of two
 * lazily built helper states, or else falls through to the parent. processBeforeShow runs before
 * each show of this object's own notification and turns off the sound and vibration after the
 * first one, using a third flag.
 */
package com.bratenor.notifications.states;

import android.app.Notification;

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

/**
 * Wi-Fi is connected and has internet. Shown as the network-marking (UGM) notification over the
 * connected network's name; NotifMan's setParams picks another one instead: the save-credentials
 * notification when asked for, else the plain connected one once the marking was skipped. The
 * notification alerts once per connection: NotifMan clears the pop-up flag when Wi-Fi leaves the
 * connected states.
 */
public class WiFiConnectedInternetVerified extends NotificationExecuter {

	private boolean m_ugmSkipped = false;
	private boolean m_openSaveCred = false;
	private boolean m_popUpHasBeenShown = false;

	/**
	 * Each is built when first needed and then reused, so one instance, with whatever state it
	 * holds, serves every later call.
	 */
	private WiFiConnectedInternetVerifiedNonUgm m_nonUgm;
	private SaveCredentialsToWisprOpn m_saveCred;

	/**
	 * One key per cell state and availability, all with Wi-Fi INTERNET and wake-up ON; no key has
	 * NO_INTERNET or wake-up OFF.
	 */
	@Override
	protected void setArrayKey() {
		// INTERNET with wake-up ON, for every cell state and availability.
		m_statesKey = new ArrayList<NotifManStatesKey>();
		for (WeFiCellDataState cellState : WeFiCellDataState.values()) {
			for (WeFiWiFiAvailabilities availability : WeFiWiFiAvailabilities.values()) {
				m_statesKey.add(new NotifManStatesKey(WeFiWiFiState.INTERNET, cellState, WeFiWakeUpWiFi.ON, availability));
			}
		}
	}

	@Override
	public boolean getIsWiFiConnectedInternetVerified() {
		return true;
	}

	@Override
	public void setParams(boolean isSkipped, boolean ToOpenSaveCredDialog) {
		m_ugmSkipped = isSkipped;
		m_openSaveCred = ToOpenSaveCredDialog;
	}

	@Override
	public void setPopUpHasBeenShown(boolean toSet) {
		m_popUpHasBeenShown = toSet;
	}

	/**
	 * The save-credentials request wins over the skipped marking: with both flags set, m_saveCred
	 * is returned.
	 */
	@Override
	public NotificationExecuter getRealTimeNotif(WeFiExtendedState state) {
		if (m_openSaveCred) {
			if (m_saveCred == null) {
				m_saveCred = new SaveCredentialsToWisprOpn();
			}
			return m_saveCred;
		}
		if (m_ugmSkipped) {
			if (m_nonUgm == null) {
				m_nonUgm = new WiFiConnectedInternetVerifiedNonUgm();
			}
			return m_nonUgm;
		}
		return super.getRealTimeNotif(state);
	}

	@Override
	public void processBeforeShow(WeFiExtendedState state) {
		// Later shows in the same connection update the notification silently.
		m_NotificationFlags = m_popUpHasBeenShown ? Notification.FLAG_ONLY_ALERT_ONCE : 0;
		m_popUpHasBeenShown = true;
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_UGM.getValue();
	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_UGM.getValue();
	}

	@Override
	public String getTitleText(WeFiExtendedState state) {
		// The title is the network name from extractSsid, while the content string is the same for
		// every network.
		return extractSsid(state);
	}

	@Override
	public String getContent(WeFiExtendedState state) {
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.ugmNotifContent());
	}

	@Override
	public String getTickerText(WeFiExtendedState state) {
		return null;
	}

	@Override
	public int getIconId() {
		return CONNECTED;
	}

	@Override
	public boolean getIsUserActionRequired() {
		return false;
	}

	@Override
	public NotificationAction[] getNotificationActions() {
		return null;
	}
}
