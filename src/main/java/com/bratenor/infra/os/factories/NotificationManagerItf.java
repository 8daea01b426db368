/*
 * Posts and cancels notifications by id, with or without a tag; two notify overloads take the
 * engine's WeFiNotificationItf instead of a built platform Notification.
 */
package com.bratenor.infra.os.factories;

import android.app.Notification;

/**
 * Android's NotificationManager, as the engine uses it. WeFiNotificationMgr implements it.
 */
public interface NotificationManagerItf
{
    void cancel(int notfID);
    void notify(int id, Notification notf);
    void cancel(String tag, int id);
    void cancelAll();
    void notify(String tag, int id, WeFiNotificationItf notf);
    void notify(int id, WeFiNotificationItf notf);
    void notify(String tag, int id, Notification notf);
}
