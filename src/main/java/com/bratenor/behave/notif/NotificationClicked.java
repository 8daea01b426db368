/*
 * Notification coded ENotificationClicked that adds the click type to the access point data kept
 * by CnrEventBase. That CNR, BSSID and SSID identify the access point the clicked notification was
 * about.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;

/**
 * The user clicked a WeFi notification about the given access point.
 */
public class NotificationClicked extends CnrEventBase
{
	private final TNotifClickType mNotifClickType;

	public NotificationClicked(long localTimeMs, long cnr, Bssid bssid, Ssid ssid, TNotifClickType notifClickType)
	{
		super(TCode.ENotificationClicked, localTimeMs, cnr, bssid, ssid);
		mNotifClickType = notifClickType;
	}

	public TNotifClickType GetNotifClickType()
	{
		return mNotifClickType;
	}
}
