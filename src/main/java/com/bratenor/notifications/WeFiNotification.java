/*
 * Wraps a NotificationCompat.Builder for the software-update channel and keeps its own copies of
 * icon, ticker, title and text for the getters. setLatestEventInfo works apart from that builder.
 * On Android O and later it first creates a high-importance channel. It then builds a second
 * notification with the error icon and, when auto_cancel is true, posts it itself under a fixed
 * id. getNotification instead builds from the constructor's builder and overwrites the flags with
 * the stored value.
 */
package com.bratenor.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bratenor.infra.os.factories.WeFiNotificationItf;

/**
 * Wrapper for Android PPA notifications
 */
public class WeFiNotification implements WeFiNotificationItf
{
    /**
     * Because the id is fixed, each post from this class replaces the previous one.
     */
    private static final int NOTIF_ID = 1;

    public static final String CHANNEL_ID = "wefi_software_update_ready_notification_channel";
    
    private Notification m_notif = null;
    private int m_iconID = 0;
    private int m_flags = 0;
    private String m_tickerText = "";
    private String m_titleText = "";
    private String m_preparedContentText = "";

    private NotificationCompat.Builder m_notificationBuilder;

    public WeFiNotification( Context ctx, int iconId, String tickerText, long when )
    {
        super();
        // The ticker text is used as this builder's content title.
        m_notificationBuilder = new NotificationCompat.Builder( ctx, CHANNEL_ID)
                                                      .setContentTitle( tickerText )
                                                      .setSmallIcon( iconId )
                                                      .setWhen( when );

        m_tickerText = tickerText;
        m_iconID = iconId;
    }

    public void deleteIntent( PendingIntent pi )
    {
        // Writes straight into the last built notification, so getNotification must have been
        // called before this.
        m_notif.deleteIntent = pi;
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
        m_notif.flags = m_flags;
        return m_notif;
    }

    @Override
    public String getTitleText() {
        return m_titleText;
    }

    @Override
    public String getPreparedContentText() {
        return m_preparedContentText;
    }

    @Override
    public int getFlags()
    {
        return m_flags;
    }

    @Override
    public int getIconID() {
        return m_iconID;
    }

    @Override
    public String getTickerText() {
        return m_tickerText;
    }

    @Override
    public void setDeleteIntent( android.app.PendingIntent pi )
    {
        m_notificationBuilder.setDeleteIntent( pi );
        // Also updates the notification already built, so callers holding it see the new delete
        // intent without a rebuild.
        if( m_notif != null )
        {
            m_notif.deleteIntent = pi;
        }
    }

    @Override
    public void setLatestEventInfo( boolean auto_cancel , Context context , String titleText , String preparedContentText , PendingIntent contentIntent ,
                                    String channelName , String channelDescription)
    {
        m_titleText = titleText;
        m_preparedContentText = preparedContentText;

        // Fetched before the channel step but used only when auto_cancel is true.
        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            WeFiChannelNotificationData channelData = new WeFiChannelNotificationData();

            channelData.setChannelId(CHANNEL_ID);
            channelData.setChannelName(channelName);
            channelData.setChannelDescription(channelDescription);
            // The channel gets high importance, no vibration, lights on, and private content on
            // the lock screen.
            channelData.setChannelImportance(NotificationManager.IMPORTANCE_HIGH);
            channelData.setIsChannelEnableVibrate(false);
            channelData.setChannelLockScreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            channelData.setEnableLights(true);
            WeFiChannelNotificationData.createNotificationChannel(context, channelData);
        }

        // This builder is separate from m_notificationBuilder, so the icon, when and delete intent
        // set elsewhere do not reach the notification posted here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, CHANNEL_ID )
                .setContentTitle( m_titleText )
                .setContentText( m_preparedContentText )
                .setSmallIcon( android.R.drawable.stat_notify_error )
                .setContentIntent( contentIntent );


        // When auto_cancel is false, only the stored title and text change and nothing is posted.
        if( auto_cancel )
        {
            builder.setAutoCancel( true );
            mNotificationManager.notify( NOTIF_ID, builder.build() );
        }
    }

    @Override
    public void setDetails( int iconId, String tickerText, long when )
    {
        // As in the constructor, the ticker text becomes the content title.
        m_notificationBuilder.setContentTitle( tickerText ).setSmallIcon( iconId ).setWhen( when );

        m_tickerText = tickerText;
        m_iconID = iconId;
    }
}
