/*
 * Posts and cancels notifications through the platform NotificationManager. The tagged variants
 * are routed through NotificationUtils. The two untagged notify methods wrap the post in a try and
 * report failures to ErrorReportsMngr with a summary of the notification's fields. The
 * WeFiNotificationItf variant also creates or updates a notification channel on Android O and
 * later before posting. It posts only when NotificationManagerCompat says the app's notifications
 * are enabled.
 */
package com.bratenor.infra.os.factories;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.NotificationUtils;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.notifications.WeFiChannelNotificationData;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.lang.ref.WeakReference;

public class WeFiNotificationMgr implements NotificationManagerItf {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.LOW_LVL_NtfMngr);
    private NotificationManager notfMng = null;
    private final NotificationManagerCompat mNotificationManagerCompat;
    /**
     * Holds the application context weakly; it is used only for channel creation in notify(int,
     * WeFiNotificationItf).
     */
    private WeakReference<Context> mContextWeakReference;

    public WeFiNotificationMgr(Context context){
        // Both the compat manager and the weak reference use the application context rather than
        // the caller's context.
        mNotificationManagerCompat =
                NotificationManagerCompat.from(context.getApplicationContext());
        notfMng = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContextWeakReference = new WeakReference<>( context.getApplicationContext());
        LOG.ds( "WeFiNotificationMgr created "

         );
    }

    @Override
    public void cancel(int notfID) {
        LOG.ds( "Calling cancel for ",

                notfID,
                " "

         );
        // No exception handling here, unlike the untagged notify methods.
        notfMng.cancel(notfID);
    }

    public void notify(int id, Notification notf) {
        try {
            LOG.ds( "Calling notify for ",

                    id,
                    ", ",
                    notf,
                    " "

             );
            notfMng.notify(id, notf);
        } catch (Exception ex) {
            // The report lists contentView, tickerText, contentIntent, icon and flags, converting
            // the int fields with String.valueOf.
            ErrorReportsMngr.errorReport( ex,
                            BaseUtilExt.buildStr(
                                    "notif: ",
                                    "contentView=",
                                    notf.contentView,
                                    ",tickerText=",
                                    notf.tickerText,
                                    ",contentIntent=",
                                    notf.contentIntent,
                                    ",icon=",
                                    String.valueOf(notf.icon),
                                    ",flags=",
                                    String.valueOf(notf.flags)
                            )
            );
        }
    }

    @Override
    public void cancel(String tag, int id) {
        LOG.ds( "Calling cncel api>=7 for ",

                tag,
                ", ",
                id,
                " "

         );
        NotificationUtils.cancel( notfMng, tag, id );
    }

    @Override
    public void cancelAll() {
        LOG.ds( "Calling cancelAll "

         );
        notfMng.cancelAll();
    }

    public void notify(String tag, int id, WeFiNotificationItf notf) {
        LOG.ds( "Calling notify api>=7 for ",

                tag,
                ", ",
                id,
                ", ",
                notf,
                " "

         );
        // The tagged path has no try block, so exceptions from NotificationUtils or
        // getNotification reach the caller.
        NotificationUtils.notify( notfMng, tag, id, notf.getNotification() );
    }
    @Override
    public void notify(int id, WeFiNotificationItf notf) {
        // getNotification is called before the try, so an exception from it is not reported here.
        // The extracted notification is also what the catch block describes.
        Notification notification = notf.getNotification();
        try {
            LOG.ds( "Calling notify for ",

                    id,
                    ", ",
                    notf,
                    " "

             );

            if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(mContextWeakReference.isEnqueued()){
                    return;
                }
                // The channel takes its id from the notification itself. Its fixed settings are
                // low importance, no vibration and private lock-screen visibility.
                WeFiChannelNotificationData channelData = new WeFiChannelNotificationData();
                channelData.setChannelId( notification.getChannelId() );
                channelData.setChannelName( "Connectivity notifications" );
                channelData.setChannelDescription( "Provide information on wifi connectivity" );
                channelData.setChannelImportance( NotificationManager.IMPORTANCE_LOW );
                channelData.setIsChannelEnableVibrate( false );
                channelData.setChannelLockScreenVisibility( Notification.VISIBILITY_PRIVATE );

                WeFiChannelNotificationData.createNotificationChannel(mContextWeakReference.get(),channelData);
            }
            // When notifications are disabled for the app, the notification is silently dropped
            // with no log or report; the channel may still have been created above.
            if(mNotificationManagerCompat.areNotificationsEnabled()) {
                notfMng.notify(id, notification);
            }
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport( ex,
                            BaseUtilExt.buildStr(
                                    "notif: ",
                                    "contentView=",
                                    notification.contentView,
                                    ",tickerText=",
                                    notification.tickerText,
                                    ",contentIntent=",
                                    notification.contentIntent,
                                    ",icon=",
                                    String.valueOf(notification.icon),
                                    ",flags=",
                                    String.valueOf(notification.flags)
                            )
            );
        }
    }

    @Override
    public void notify(String tag, int id, Notification notf) {
        LOG.ds( "Calling notify api>=7 for ",

                tag,
                ", ",
                id,
                ", ",
                notf,
                " "

         );
        // Goes straight to NotificationUtils without exception handling, like the other tagged
        // variant.
        NotificationUtils.notify( notfMng, tag, id, notf );
    }
}
