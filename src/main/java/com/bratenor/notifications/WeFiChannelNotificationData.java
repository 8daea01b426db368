/*
 * Holds the settings of one notification channel, filled through setters, and turns them into a
 * system channel in createNotificationChannel. That method returns the channel id on every API
 * level, so a caller can post notifications with it whether or not a channel was made. All setters
 * must run before the call, because it reads each value once.
 */
package com.bratenor.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The settings of a notification channel, and the creation of that channel (API 26 and up).
 */
public class WeFiChannelNotificationData {

	private String mChannelId;
	private String mChannelName;
	private String mChannelDescription;
	/**
	 * Only the importance has a set default; vibration and lights start off, and lock-screen
	 * visibility starts at 0, which is Notification.VISIBILITY_PRIVATE.
	 */
	private int mChannelImportance = NotificationManager.IMPORTANCE_DEFAULT;
	private boolean mIsChannelEnableVibrate;
	private int mChannelLockScreenVisibility;
	private boolean mEnableLights;

	/**
	 * Creates (or updates) the channel of the data and returns its id. Below API 26 there are no
	 * channels and only the id is returned.
	 */
	public static String createNotificationChannel(Context context, WeFiChannelNotificationData data) {
		// NotificationChannel exists only from API 26, so the guard keeps older devices from
		// loading that class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(data.getChannelId(),
					data.getChannelName(), data.getChannelImportance());
			channel.setDescription(data.getChannelDescription());
			channel.enableVibration(data.isChannelEnableVibrate());
			channel.setLockscreenVisibility(data.getChannelLockScreenVisibility());
			channel.enableLights(data.isEnableLights());
			NotificationManager notifMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// For an id that already exists the system keeps most of the earlier settings, so
			// changing importance, vibration or lights here won't alter a channel that was already
			// created.
			notifMgr.createNotificationChannel(channel);
		}
		return data.getChannelId();
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public void setChannelName(String channelName) {
		mChannelName = channelName;
	}

	public String getChannelDescription() {
		return mChannelDescription;
	}

	public void setChannelDescription(String channelDescription) {
		mChannelDescription = channelDescription;
	}

	public int getChannelImportance() {
		return mChannelImportance;
	}

	public void setChannelImportance(int channelImportance) {
		mChannelImportance = channelImportance;
	}

	public boolean isChannelEnableVibrate() {
		return mIsChannelEnableVibrate;
	}

	public void setIsChannelEnableVibrate(boolean enableVibrate) {
		mIsChannelEnableVibrate = enableVibrate;
	}

	public int getChannelLockScreenVisibility() {
		return mChannelLockScreenVisibility;
	}

	public void setChannelLockScreenVisibility(int lockScreenVisibility) {
		mChannelLockScreenVisibility = lockScreenVisibility;
	}

	public boolean isEnableLights() {
		return mEnableLights;
	}

	public void setEnableLights(boolean enableLights) {
		mEnableLights = enableLights;
	}
}
