/*
 * Builds and posts notifications from a WeFiNotificationData. generateNotificationCompatBuilder
 * creates the channel, applies big text, icons, colour, priority and lock-screen visibility, and
 * attaches any actions collected earlier. The builder is kept in a field, so notification(id)
 * posts whatever was generated last and must follow a generate call. Actions added through
 * setActionArrayList build up across generate calls and are never cleared.
 */
package com.bratenor.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class WeFiNotificationBuilder
{
    private NotificationManagerCompat mNotificationManagerCompat;

    private NotificationCompat.Builder notificationCompatBuilder;
    private ArrayList<NotificationCompat.Action> mActionArrayList;

    public WeFiNotificationBuilder( @NonNull Context context )
    {
        // Bound to the application context, not the context passed in.
        mNotificationManagerCompat = NotificationManagerCompat.from( context.getApplicationContext() );
    }

    public NotificationCompat.Builder generateNotificationCompatBuilder( @NonNull Context context,
                                                                         @NonNull WeFiNotificationData notificationData,
                                                                         @NonNull String activityIntentAction )
    {
        // This overload first turns an intent action into an activity PendingIntent.
        return generateNotificationCompatBuilder( context, notificationData, getNotificationPendingIntent( context, activityIntentAction ) );
    }

    public NotificationCompat.Builder generateNotificationCompatBuilder( @NonNull Context context,
                                                                         @NonNull WeFiNotificationData notificationData,
                                                                         @NonNull PendingIntent notifyPendingIntent )
    {
        // createNotificationChannel returns the channel id that the builder is created with.
        String channelId = WeFiChannelNotificationData.createNotificationChannel( context, notificationData );
        NotificationCompat.BigTextStyle notificationCompatStyle = getBigTextStyle( notificationData );

        notificationCompatBuilder = new NotificationCompat.Builder( context.getApplicationContext(), channelId );
        notificationCompatBuilder.setStyle( notificationCompatStyle );
        notificationCompatBuilder.setContentTitle( notificationData.getContentTitle() );
        notificationCompatBuilder.setContentText( notificationData.getContentText() );
        notificationCompatBuilder.setSmallIcon( notificationData.getSmallIconIdRes() );

        // -1 means no large icon; any other value is decoded as a drawable resource.
        if( -1 != notificationData.getLargeIconIdRes() )
        {
            notificationCompatBuilder.setLargeIcon( BitmapFactory.decodeResource( context.getResources(), notificationData.getLargeIconIdRes() ) );
        }
        if( notifyPendingIntent != null )
            notificationCompatBuilder.setContentIntent( notifyPendingIntent );

        notificationCompatBuilder.setDefaults( notificationData.getDefaultNotificationOption() );

        // -1 skips the colour; any other value is treated as a colour resource id and resolved
        // through ContextCompat.
        if( notificationData.getColorPrimary() != -1 )
        {
            notificationCompatBuilder.setColor( ContextCompat.getColor( context.getApplicationContext(), notificationData.getColorPrimary() ) );
        }

        // The reminder category is set only on Android M and later.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            notificationCompatBuilder.setCategory( NotificationCompat.CATEGORY_REMINDER );
        }
        notificationCompatBuilder.setPriority( notificationData.getPriority() );
        notificationCompatBuilder.setVisibility( notificationData.getChannelLockScreenVisibility() );
        // Every notification from this builder is dismissed when tapped.
        notificationCompatBuilder.setAutoCancel( true );

        // Actions from earlier setActionArrayList calls are added to each new builder in the order
        // they were added.
        if( mActionArrayList != null )
        {
            for( NotificationCompat.Action mAction : mActionArrayList )
            {
                notificationCompatBuilder.addAction( mAction );
            }
        }
        return notificationCompatBuilder;
    }

    public void notification( int id )
    {
        // If notifications are turned off for the app, nothing is posted and no error is raised.
        if( mNotificationManagerCompat.areNotificationsEnabled() )
        {
            mNotificationManagerCompat.notify( id, notificationCompatBuilder.build() );
        }
    }

    private PendingIntent getNotificationPendingIntent( Context context, String activityIntentAction )
    {
        Intent intent = new Intent( activityIntentAction );
        // NEW_TASK together with CLEAR_TASK starts the target activity in a fresh task, clearing
        // the existing one.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );

        // With request code 0 and FLAG_UPDATE_CURRENT, two calls with the same action share one
        // PendingIntent instead of creating two. FLAG_IMMUTABLE is added from Android M.
        return PendingIntent.getActivity( context,
                                          0,
                                          intent,
                                          0
                | PendingIntent.FLAG_UPDATE_CURRENT //Updates the extras of an existing matching PendingIntent
                | ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) ?
                PendingIntent.FLAG_IMMUTABLE : 0 ) );
    }

    private NotificationCompat.BigTextStyle getBigTextStyle( WeFiNotificationData notificationData )
    {
        // The expanded view repeats the collapsed title and text, so long content text can be
        // shown in full.
        return new NotificationCompat.BigTextStyle().bigText( notificationData.getContentText() ).setBigContentTitle( notificationData.getContentTitle() );
    }

    public void setActionArrayList( NotificationCompat.Action actionArrayList )
    {
        // Appends one action, creating the list on first use.
        if( mActionArrayList == null )
        {
            mActionArrayList = new ArrayList<>();
        }
        mActionArrayList.add( actionArrayList );
    }

    public NotificationCompat.Builder getNotificationCompatBuilder()
    {
        // Returns null until a generate call has run.
        return notificationCompatBuilder;
    }
}
