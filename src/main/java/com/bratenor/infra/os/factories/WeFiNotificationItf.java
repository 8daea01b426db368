/*
 * Setters collect icon, ticker text, timestamp, titles, intents, channel and flags,
 * getNotification builds the platform object, and the remaining getters return single pieces.
 */
package com.bratenor.infra.os.factories;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * A notification of the engine, built into an Android Notification by getNotification.
 * WeFiNotification and WeFiActionsNotification implement it.
 */
public interface WeFiNotificationItf
{
    Notification getNotification();

    void setDetails(int iconId, String tickerText, long when);

    /**
     * Sets the texts and the content intent, with the channel the notification goes to on API 26
     * and up.
     */
    void setLatestEventInfo(boolean auto_cancel, Context context, String titleText, String preparedContentText,
                            PendingIntent contentIntent, String channelName, String channelDescription);

    void setDeleteIntent(PendingIntent pi);

    void setFlags(int flags);

    int getFlags();

    int getIconID();

    String getTickerText();

    String getTitleText();

    String getPreparedContentText();
}
