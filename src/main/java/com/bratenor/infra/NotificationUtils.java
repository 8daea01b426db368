/*
 * Static calls that forward to NotificationManager's tagged notify and cancel. A posted
 * notification is keyed by its tag and id together, so cancel must pass the same pair.
 */
package com.bratenor.infra;

import android.app.Notification;
import android.app.NotificationManager;

/**
 * The tagged notification calls of NotificationManager.
 */
public class NotificationUtils
{
    public static void notify(NotificationManager notifMgr, String tag, int id, Notification notif)
    {
        notifMgr.notify(tag, id, notif);
    }

    public static void cancel(NotificationManager notifMgr, String tag, int id)
    {
        notifMgr.cancel(tag, id);
    }
}
