/*
 * Builds the keep-alive foreground notification. One path, for API 26 and up, registers a
 * minimal-importance channel first; the other builds a channel-less, minimum-priority
 * notification. Both share the title rule, using the app name or the app_name string when it is
 * empty, and the same tap action. A tap opens the given package's launch activity, or a fixed EULA
 * activity in this app when that package has no launcher.
 */
package com.bratenor;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

class WeFiKeepAliveServiceNotification {
	private static final String CHANNEL_ID = "wefi_keep_alive_service_notification_channel";
	private static final String CHANNEL_NAME = "wefi_keep_alive_service";

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static Notification createNotification(@NonNull Context ctx, String appName, String appPackageToLaunch) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setSmallIcon(R.drawable.ic_foreground);

		setContentTitle(ctx, appName, builder);
		addPendingIntent(ctx, appPackageToLaunch, builder);

		return builder.build();
	}

	private static void addPendingIntent(@NonNull Context ctx, String appPackageToLaunch, NotificationCompat.Builder builder) {
		try {
			if (!TextUtils.isEmpty(appPackageToLaunch)) {
				// getLaunchIntentForPackage returns null when the package is missing or has no
				// launcher activity, which selects the default below.
				Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(appPackageToLaunch);

				if (launchIntent == null) { // Default, No App
					launchIntent = new Intent();
					launchIntent.setClassName(ctx.getPackageName(), "com.bratenor.ui.base.WeFiEulaActivity");
					launchIntent.putExtra("acceptRequiredExtraKey", true);
					launchIntent.setAction("wefi.action.EULA");
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}

				launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 with no update flag, so an existing matching PendingIntent is
				// reused; FLAG_IMMUTABLE is added from API 23.
				PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, launchIntent,
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

				builder.setContentIntent(pIntent);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	static Notification createNotificationChannel(@NonNull Context ctx, String appName, String appPackageToLaunch) {
		NotificationManager notificationManager = (NotificationManager) ctx.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating an existing channel id again does not duplicate it, so this can run on every
		// notification build.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

		if (notificationManager != null)
			notificationManager.createNotificationChannel(channel);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory(Notification.CATEGORY_SERVICE)
				.setSmallIcon(R.drawable.ic_foreground);

		setContentTitle(ctx, appName, builder);
		addPendingIntent(ctx, appPackageToLaunch, builder);

		return builder.build();
	}

	private static void setContentTitle(@NonNull Context ctx, String appName, NotificationCompat.Builder builder) {
		// TextUtils.isEmpty treats null as empty, so a missing extra also falls back to the
		// resource name.
		if (!TextUtils.isEmpty(appName))
			builder.setContentTitle(appName);
		else
			builder.setContentTitle(ctx.getString(R.string.app_name));
	}// TODO: further more notification customizations
}
