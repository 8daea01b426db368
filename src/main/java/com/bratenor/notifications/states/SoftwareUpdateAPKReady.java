/*
 * Posts an app-update notification that, when tapped, starts
 * SoftwareUpdateNotificationIntenExecuter and hands it the file path given to the constructor.
 * show does not go through the inherited display getters. It builds its own notification object in
 * getNotification, which wraps getIntent in a PendingIntent, and passes that object straight to
 * the OS notification manager wrapper under id 2. The stored path is the only per-instance state.
 * The class defines no state keys, actions or ticker text.
 */
package com.bratenor.notifications.states;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.NotificationManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WeFiNotificationItf;
import com.bratenor.notifications.NotifMan;
import com.bratenor.notifications.NotificationExecuter;
import com.bratenor.notifications.SoftwareUpdateNotificationIntenExecuter;
import com.bratenor.notifications.WeFiNotification;
import com.bratenor.notifications.actions.NotificationAction;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifActionType;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.util.base.WeFiTimeType;

public class SoftwareUpdateAPKReady extends NotificationExecuter
{
    /**
     * The path is stored as received, with no null or empty check, and forwarded unchanged as the
     * "softwareUpdatePath" extra.
     */
    private String	 m_fullPath;

    public SoftwareUpdateAPKReady(String fullPath)
    {
        m_fullPath = fullPath;
    }

 @Override
    protected void setArrayKey()
    {
        // No state keys are registered here, unlike WeFiRunningInternetOnCell, which fills
        // m_statesKey.
        return;
    }

    @Override
    public String getContent(WeFiExtendedState aWeFiExtendedState)
    {
        // The localized description is used as a format string whose placeholder receives the app
        // name from NotifMan.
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
        // SoftwareUpdateOnGooglePlay returns the same fixed id 2, so both update notifications
        // share one notification id.
        return 2;
    }

    @Override
    public Intent getIntent()
    {
        Intent intent = new Intent(SingleWeFiApp.getInstance().App(), SoftwareUpdateNotificationIntenExecuter.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiving activity gets the click type and action codes under these two keys, next
        // to the path added below.
        intent.putExtra("notifTypeKey", getNotifTypeValue());
        intent.putExtra("actionTypeKey", getNotifActionValue());
        // setFlags replaces the flags rather than adding to them, so the effective flags are
        // NEW_TASK plus CLEAR_TASK. Together they clear any existing task of the target activity
        // before it starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("softwareUpdatePath", m_fullPath);
        return intent;
    }

    /**
     * Uses the update icon, the localized update title and the current time as the notification's
     * base fields, then attaches the tap action.
     */
    private WeFiNotificationItf getNotification(Context aContext)
     {
         WeFiNotificationItf notif = new WeFiNotification(aContext, NOTIF_RES.icStatNotifyUpdate(), aContext.getString(NOTIF_RES.notificationUpdateTitle()), WeFiTimeType.currentTimeMillis());
         // Identifies an operation to be performed as described in the Intent. This Intent may describe an activity to start, 
         // a service to start, a broadcast to send, or an action to perform.
         PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0, getIntent(), 
        		   (Build.VERSION.SDK_INT >= 23 ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.FLAG_UPDATE_CURRENT));
       // Passing null to getContent is harmless because that method never reads its argument.
       notif.setLatestEventInfo(false, aContext,aContext.getString(NOTIF_RES.notificationUpdateTitle()),getContent(null),pendingIntent,"Update Application","Notify on availability of application update ");
        return notif;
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
	public String getTickerText(WeFiExtendedState aWeFiExtendedState)
	{
		return null;
	}

	@Override
	public String getTitleText(WeFiExtendedState aWeFiExtendedState)
	{
		return SingleWeFiApp.getInstance().App().getString(NOTIF_RES.notificationUpdateTitle());
	}
	@Override
public void show(WeFiExtendedState aWeFiExtendedState)
    {
        // The state argument is not used. The notification is built from the application context,
        // and processBeforeShow is not called on this path.
        WeFiNotificationItf notif = getNotification(SingleWeFiApp.getInstance().App());

		int notifId = getNotifyID();
		NotificationManagerItf notifMgr = OsObjects.factory().notificationMgr();
		LOG.d("SoftwareUpdateAPKReady::show, notifId=",notifId,",notif=",notif);
		notifMgr.notify(notifId, notif);
    }
}
