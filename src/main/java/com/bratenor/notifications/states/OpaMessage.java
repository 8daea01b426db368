/*
 * Defines a notification whose text comes from the WeFiOpaNotifData carried by the extended state
 * rather than from resources. Title, content and ticker each read that data and fall back to an
 * empty string when it is absent. setNotifData adjusts the inherited flags to match the data's
 * clearable setting, and no state keys are registered.
 */
package com.bratenor.notifications.states;

import android.content.Intent;

import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiOpaNotifData;

public class OpaMessage extends NotificationExecuter {

	@Override
	protected void setArrayKey() {

	}

	@Override
	public String getTitleText(WeFiExtendedState extendedState) {

		// extendedState itself must be non-null; only the attached data may be missing.
		WeFiOpaNotifData notifData = extendedState.getWeFiOpaNotif();
		if (notifData != null)
			return notifData.getTitle();
		else
			return "";
	}

	@Override
	public void processBeforeShow(WeFiExtendedState extendedState) {

	}

	@Override
	public String getContent(WeFiExtendedState extendedState) {
		WeFiOpaNotifData notifData = extendedState.getWeFiOpaNotif();
		if (notifData != null)
			return notifData.getText();
		else
			return "";
	}

	@Override
	public int getIconId() {
		return OPA;
	}

	@Override
	public int getNotifTypeValue() {
		return -1;
	}

	@Override
	public int getNotifActionValue() {
		return WeFiNotifActionType.ACTION_NO_ACTION.getValue();
	}

	@Override
	public boolean getIsUserActionRequired() {
		return true;
	}

	@Override
	public NotificationAction[] getNotificationActions() {
		return null;
	}

	@Override
	protected Intent getDeleteIntent() {
		return super.getDeleteIntent();
	}

	public void setNotifData(WeFiOpaNotifData opaNotifData) {

		// Flags are reset to defaults first so an earlier clearable call, which left them at 0,
		// does not carry over to a non-clearable message. opaNotifData must be non-null.
		setDefaultNotificationFlags();

		// a clearable message gets no sticky flags
		if (opaNotifData.getClearable()) {
			m_NotificationFlags = 0;
		}

	}

	@Override
	public String getTickerText(WeFiExtendedState extendedState) {
		WeFiOpaNotifData notifData = extendedState.getWeFiOpaNotif();
		if (notifData != null)
			return notifData.getText();
		else
			return "";
	}
}
