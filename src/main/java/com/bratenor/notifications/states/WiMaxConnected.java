/*
 * Supplies the WiMAX-connected text and click type; everything else is inherited from
 * DefaultWeFiNotif.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;

/**
 * Shown by WiFiAndCellNotConnected when neither Wi-Fi nor cell data is up but WiMAX is connected.
 */
public class WiMaxConnected extends DefaultWeFiNotif {

	@Override
	public String getContent(WeFiExtendedState extendedState) {
		// The text is a fixed resource string; the extended state passed in is never read.
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.connectedToWimaxNetwork());
	}

	@Override
	public int getNotifTypeValue() {
		return WeFiNotifClickType.NCT_CONNECTED_TO_WIMAX.getValue();
	}
}
