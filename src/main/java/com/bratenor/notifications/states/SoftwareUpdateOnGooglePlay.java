/*
 * Describes an app-update notification whose tap target is fixed when the object is created. The
 * inherited PlayStoreIntent builds an intent from the given package name, and the result is stored
 * in the inherited m_intent. It reports the same click type, action, title, content, icon and id 2
 * as SoftwareUpdateAPKReady. Unlike that class, it does not override show.
 */
package com.bratenor.notifications.states;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifMan;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;

public class SoftwareUpdateOnGooglePlay extends NotificationExecuter
{
    public SoftwareUpdateOnGooglePlay(String gPlayPackage)
    {
        // The intent is built once here, so the package name cannot change for the life of this
        // instance.
        m_intent = PlayStoreIntent(gPlayPackage);
    }

    @Override
	public int getNotifTypeValue()
	{
		return WeFiNotifClickType.NCT_AUTO_UPDATE.getValue();
	}

	@Override
	public int getNotifActionValue()
	{
		return WeFiNotifActionType.ACTION_AUTO_UPDATE.getValue();
	}

	@Override
    protected void setArrayKey()
    {
        // No state keys are registered, so m_statesKey is left as inherited.
        return;
    }

    @Override
    public String getContent(WeFiExtendedState aWeFiExtendedState)
    {
    	return String.format(SingleWeFiApp.getInstance().App().getString(NOTIF_RES.notificationUpdateDescription()),NotifMan.getInstance().getAppName());
    }

    @Override
    public boolean getIsUserActionRequired()
    {
        return true;
    }

    @Override
    public int getIconId()
    {
        return NOTIF_RES.icStatNotifyUpdate();
    }

    @Override
    public void processBeforeShow(WeFiExtendedState aWeFiExtendedState)
    {

    }

    @Override
    public NotificationAction[] getNotificationActions()
    {
        return null;
    }

    @Override
    public int getNotifyID()
    {
        // Id 2 is the same as in SoftwareUpdateAPKReady, so the two update notifications share one
        // id.
        return 2;
    }

 	@Override
	public String getTickerText(WeFiExtendedState aWeFiExtendedState)
	{
		return null;
	}

	@Override
	public String getTitleText(WeFiExtendedState aWeFiExtendedState)
	{
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.notificationUpdateTitle());
	}
}
