/*
 * Foreground service driven by WeFiKeepAliveDispatcher. A START_FOREGROUND_ACTION intent puts it
 * in the foreground with a notification built from the passed app name and package, while any
 * other intent, or none, tears it down. Clients may also bind to reach the instance directly.
 * Below API 26 the notification is built without a channel.
 */
package com.bratenor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class WeFiKeepAliveService extends Service {
    // static data
    private static final int NOTIFICATION_ID = 428303410;
    private static final String TAG = WeFiKeepAliveService.class.getSimpleName();
    //Service actions
    static final String START_FOREGROUND_ACTION = "START_FOREGROUND_ACTION";
    static final String STOP_FOREGROUND_ACTION = "STOP_FOREGROUND_ACTION";
    //Service extras
    static final String APP_PACKAGE_EXTRA = "APP_PACKAGE_EXTRA";
    static final String APP_NAME_EXTRA = "APP_NAME_EXTRA";
    // Binder given to clients
    private final KeepAliveBinder binder = new KeepAliveBinder();

    public WeFiKeepAliveService() { }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent, a null action and any action other than start all lead to stopping.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(START_FOREGROUND_ACTION)) {
                String appName = null;
                String appPackageToLaunch = null;

                if (intent.hasExtra(APP_PACKAGE_EXTRA)) {
                    appPackageToLaunch = intent.getStringExtra(APP_PACKAGE_EXTRA);
                }

                if (intent.hasExtra(APP_NAME_EXTRA)) {
                    appName = intent.getStringExtra(APP_NAME_EXTRA);
                }

                startForegroundService(appName, appPackageToLaunch);
            } else {
                stopForegroundService();
            }
        }else {
            stopForegroundService();
        }

        return Service.START_REDELIVER_INTENT; // Redeliver the intent so the requested action and its extras survive a restart
    }

    /**
     * Lets in-process clients reach the service object; the dispatcher uses it to call
     * startForeground right after binding.
     */
    public class KeepAliveBinder extends Binder {
        public WeFiKeepAliveService getService() {
            // Return this instance of the service so clients can call public methods
            return WeFiKeepAliveService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static Notification  getNotification(){
        return null;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Posts an empty notification on a channel of importance none. It is used on API 26 and up
     * before stopping, so the service has called startForeground once even when it was started
     * through startForegroundService.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void fakeStartForeground() {
        final String CANCEL_CHANNEL_ID = "cancel_channel";
        NotificationChannel channel = new NotificationChannel(CANCEL_CHANNEL_ID, "mock", NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CANCEL_CHANNEL_ID).build());
    }

    /**
     * Uses the same notification id on every call, so repeated start commands update one
     * notification rather than adding more.
     */
    private void startForegroundService(String appName, String appPackageToLaunch) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(NOTIFICATION_ID,
                    WeFiKeepAliveServiceNotification.createNotificationChannel(this, appName, appPackageToLaunch));
        else
            startForeground(NOTIFICATION_ID,
                    WeFiKeepAliveServiceNotification.createNotification(this, appName, appPackageToLaunch));
    }

    private void stopForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            fakeStartForeground();

        stopForeground(true);// Remove the foreground notification
        stopSelf();// Stop the service
    }

    @Override
    public void onDestroy() {
        // Runs the stop path again on destroy, so the placeholder notification and stopSelf are
        // also applied then.
        stopForegroundService();
        super.onDestroy();
    }
}
