/*
 * Wraps a NotificationCompat.Builder on a fixed channel at maximum priority, collecting title,
 * text, intents and action buttons through the WeFiNotificationItf methods. These calls only
 * change the builder. getNotification builds a fresh Notification each time and overwrites its
 * flags with the stored value, so setFlags must come before getNotification to take effect.
 */
package com.bratenor.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.bratenor.infra.os.factories.WeFiNotificationItf;
import com.bratenor.notifications.actions.NotificationAction;

/**
 * Wrapper for Android notifications with actions
 */
public class WeFiActionsNotification implements WeFiNotificationItf
{
    public static final String CHANNEL_ID = "wefi_notification_channel";

    /**
     * Holds only the most recently built notification.
     */
    private Notification m_notif = null;
    private int m_flags = 0;

    private String m_contentTitle;
    private NotificationCompat.Builder m_notificationBuilder;

    WeFiActionsNotification(Context context, int iconId, String contentTitle, String preparedContentText) {

        m_notificationBuilder = new NotificationCompat.Builder( context, CHANNEL_ID)
                .setSmallIcon(iconId, 0)
                .setContentTitle(contentTitle)
                .setContentText(preparedContentText)
                .setPriority( NotificationCompat.PRIORITY_MAX );

        // Kept separately because getTitleText returns this value, even after setLatestEventInfo
        // sets a new title on the builder.
        this.m_contentTitle = contentTitle;
    }

    @Override
    public void setLatestEventInfo( boolean auto_cancel ,
                                    Context context ,
                                    String contentTitle ,
                                    String preparedContentText ,
                                    PendingIntent contentIntent ,
                                    String channelName ,
                                    String channelDescription )
    {
        // Only the title, content intent and text are applied; the remaining parameters are
        // ignored.
        m_notificationBuilder.setContentTitle( contentTitle )
                             .setContentIntent( contentIntent )
                             .setContentText( preparedContentText );
    }

    @Override
    public int getFlags()
    {
        return m_flags;
    }

    @Override
    public void setFlags( int flags )
    {
        m_flags = flags;
    }

    @Override
    public Notification getNotification()
    {
        m_notif = m_notificationBuilder.build();
        // This assignment replaces whatever flags the builder produced with m_flags.
        m_notif.flags = m_flags;
        return m_notif;
    }

    @Override
    public String getTitleText()
    {
        return m_contentTitle;
    }

    @Override
    public int getIconID()
    {
      // Builds a whole notification just to read its icon, which is the last one set through the
      // constructor or setDetails.
      return m_notificationBuilder.build().icon;
    }

    @Override
    public String getTickerText()
    {
        CharSequence ticker = m_notificationBuilder.build().tickerText;
        return ( ticker == null ) ? null : ticker.toString();
    }

    @Override
    public void setDeleteIntent( android.app.PendingIntent pi )
    {
        m_notificationBuilder.setDeleteIntent( pi );
    }

    @Override
    public void setDetails(int iconId, String tickerText, long when)
    {
        m_notificationBuilder.setSmallIcon( iconId )
                             .setTicker( tickerText )
                             .setWhen( when );
    }

    private void addAction(NotificationAction notificationAction) {

        m_notificationBuilder.addAction( notificationAction.getIconId(),
                notificationAction.getTitle(),
                notificationAction.getPendingIntent());
    }

    public void addActions(NotificationAction[] notificationActions ) {

        // Actions are appended in array order. Calling addActions twice with the same array adds
        // each button twice.
        for (NotificationAction notifyAction : notificationActions) {
            addAction(notifyAction);
        }
    }

    @Override
    public String getPreparedContentText()
    {
        // Always returns null, because the content text is kept only inside the builder.
        return null;
    }
}
