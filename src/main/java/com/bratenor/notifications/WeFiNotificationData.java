/*
 * Carries the content and display settings for one notification, on top of the channel settings
 * held by its superclass. The full constructor sets the content fields directly. It passes channel
 * values to inherited setters, and it passes icon, color and default-option values to this class's
 * own setters, which store out-of-range numbers as INVALID_NUMERIC_VALUE. Callers read the values
 * back through the getters and compare them with INVALID_NUMERIC_VALUE to see whether each one was
 * supplied.
 */
package com.bratenor.notifications;

public class WeFiNotificationData extends WeFiChannelNotificationData {
	public static final int INVALID_NUMERIC_VALUE = -1; //used for all numeric values;


	private String mContentTitle; 
	private String mContentText;
	/**
	 * Priority, icon and color fields start at INVALID_NUMERIC_VALUE, so an instance built with
	 * the no-argument constructor reports each of them as unset.
	 */
	private int mPriority = INVALID_NUMERIC_VALUE;
	private int mSmallIconIdRes = INVALID_NUMERIC_VALUE;
	private int mLargeIconIdRes = INVALID_NUMERIC_VALUE;
	private int mColorPrimary = INVALID_NUMERIC_VALUE;
	/**
	 * This field has no initializer, so the no-argument constructor leaves it at 0 rather than
	 * INVALID_NUMERIC_VALUE; only setDefaultNotificationOption maps a rejected value to -1.
	 */
	private int mDefaultNotificationOption;

	public WeFiNotificationData(String contentTitle, String contentText,
			int priority, String channelId, String channelName,
			String channelDescription,
			int channelImportance, boolean channelEnableVibrate,
			int channelLockScreenVisibility,
			int smallIconIdRes, int defaultNotificationOption,
			int largeIconIdRes, int colorPrimary) {
		super();
		this.mContentTitle = contentTitle;
		this.mContentText = contentText;
		// Priority is stored exactly as given, with no range check, unlike the icon and color
		// values below.
		this.mPriority = priority;
		setChannelId(channelId);
		setChannelName (channelName);
		setChannelDescription (channelDescription);
		setChannelImportance (channelImportance);
		setIsChannelEnableVibrate(channelEnableVibrate);
		setChannelLockScreenVisibility(channelLockScreenVisibility);
		// Small icon, large icon, default option and color pass through setters, so invalid
		// numbers are turned into INVALID_NUMERIC_VALUE instead of being stored as given.
		setSmallIcon(smallIconIdRes);
		setLargeIconIdRes(largeIconIdRes);
		setDefaultNotificationOption(defaultNotificationOption);
		setColorPrimary(colorPrimary);
	}

	public WeFiNotificationData() {
	}

	public WeFiNotificationData(String contentTitle, String contentText,
			int priority, String channelId, String channelName,
			String channelDescription,
			int channelImportance, boolean channelEnableVibrate,
			int channelLockScreenVisibility,
			int smallIconIdRes, int defaultNotificationOption) {
		// Delegates with INVALID_NUMERIC_VALUE for large icon and color; the setters see -1, which
		// is not positive, so they keep it as -1.
		this(contentTitle, contentText, priority, channelId, channelName, channelDescription, channelImportance, 
				channelEnableVibrate, channelLockScreenVisibility, smallIconIdRes, defaultNotificationOption, INVALID_NUMERIC_VALUE, INVALID_NUMERIC_VALUE);
	}

	public String getContentTitle() {
		return mContentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.mContentTitle = contentTitle;
	}

	public String getContentText() {
		return mContentText;
	}

	public int getPriority() {
		return mPriority;
	}

	public int getSmallIconIdRes() {
		return mSmallIconIdRes;
	}

	/**
	 * Any resource id of zero or less, for example 0, is stored as INVALID_NUMERIC_VALUE; a
	 * positive id is kept unchanged.
	 */
	public void setSmallIcon(int aSmallIconIdRes) {
		if (aSmallIconIdRes <= 0) {
			mSmallIconIdRes = INVALID_NUMERIC_VALUE;
		} else {
			mSmallIconIdRes = aSmallIconIdRes;
		}
	}

	public int getLargeIconIdRes() {
		return mLargeIconIdRes;
	}

	public int getDefaultNotificationOption() {
		return mDefaultNotificationOption;
	}

	public int getColorPrimary() {
		return mColorPrimary;
	}

	public void setLargeIconIdRes(int aLargeIconIdRes) {
		if (aLargeIconIdRes <= 0) {
			mLargeIconIdRes = INVALID_NUMERIC_VALUE;
		} else {
			mLargeIconIdRes = aLargeIconIdRes;
		}
	}

	public void setColorPrimary(int aColorPrimary) {
		if (aColorPrimary <= 0) {
			mColorPrimary = INVALID_NUMERIC_VALUE;
		} else {
			mColorPrimary = aColorPrimary;
		}
	}

	public void setDefaultNotificationOption(int defaultNotificationOption) {
		if (validateDefaultNotificationOption(defaultNotificationOption) == false) {
			this.mDefaultNotificationOption = INVALID_NUMERIC_VALUE;
		} else {
			this.mDefaultNotificationOption = defaultNotificationOption;
		}
	}

	/**
	 * Accepts INVALID_NUMERIC_VALUE or exactly one of the three Notification default flags. A
	 * combined value such as DEFAULT_SOUND | DEFAULT_VIBRATE (3) equals none of them, so the
	 * setter stores -1 for it.
	 */
	private boolean validateDefaultNotificationOption(int defaultNotificationOption) {
		if (defaultNotificationOption == INVALID_NUMERIC_VALUE
				|| defaultNotificationOption == android.app.Notification.DEFAULT_LIGHTS
				|| defaultNotificationOption == android.app.Notification.DEFAULT_SOUND
				|| defaultNotificationOption == android.app.Notification.DEFAULT_VIBRATE) {
			return true;
		}

		return false;
	}

}
