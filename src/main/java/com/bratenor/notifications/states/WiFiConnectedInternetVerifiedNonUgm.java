/*
 * Builds the notification body from the connected network's SSID, taken from the extended state;
 * the title, icon and everything else come from DefaultWeFiNotif.
 */
package com.bratenor.notifications.states;

import com.bratenor.sdk.common.WeFiExtendedState;

/**
 * The connected notification once the user skipped the network marking: the default title over
 * the connected network's name. NotifMan shows it only when connected notifications are on.
 */
public class WiFiConnectedInternetVerifiedNonUgm extends DefaultWeFiNotif {

	@Override
	public String getContent(WeFiExtendedState extendedState) {
		return extractSsid(extendedState);
	}
}
