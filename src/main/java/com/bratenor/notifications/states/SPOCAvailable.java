/*
 * Abstract base that supplies the fixed title, content and ticker for SPOC notifications, all read
 * from app resources through NOTIF_RES with the extended state ignored; the ticker repeats the
 * title. Its package-private constructor means only classes in this package can extend it.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.sdk.common.WeFiExtendedState;

public abstract class SPOCAvailable extends NotificationExecuter {

	SPOCAvailable() {
	}

	@Override
	public String getTitleText(WeFiExtendedState extendedState) {
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.spocNotifTitle());
	}

	@Override
	public String getContent(WeFiExtendedState extendedState) {
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.openWiFiNotifContent());
	}

	@Override
	public String getTickerText(WeFiExtendedState extendedState) {
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.spocNotifTitle());
	}

	@Override
	public void processBeforeShow(WeFiExtendedState extendedState) {
		// no additional process need on this notification

	}

}
