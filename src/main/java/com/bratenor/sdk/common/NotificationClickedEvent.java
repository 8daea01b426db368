/*
 * Records a tapped notification's click type and its access point as a parcelable statistics event
 * whose type is always NOTIFICATION_CLICKED.
 */
package com.bratenor.sdk.common;

/**
 * The user tapped a notification; ap is the access point the notification was about, or null.
 */
public class NotificationClickedEvent extends WeFiParcelable implements WeFiStatEventsITF
{
	/**
	 * Both fields stay null when the no-argument constructor is used.
	 */
	private WeFiNotifClickType m_notifType;
	private WeFiAPInfo         m_ap;

	public NotificationClickedEvent(WeFiNotifClickType notifType, WeFiAPInfo ap)
	{
		m_notifType = notifType;
		m_ap = ap;
	}

	/**
	 * For rebuilding from a Parcel.
	 */
	NotificationClickedEvent()
	{
	}

	@Override
	public WeFiStatisticsEventType getType()
	{
		return WeFiStatisticsEventType.NOTIFICATION_CLICKED;
	}

	public WeFiNotifClickType getNotifType()
	{
		return m_notifType;
	}

	@Override
	public String toString()
	{
		// A null access point prints as "ap=null".
		return "NotificationClicked{type=" + m_notifType + ",ap=" + m_ap + "}";
	}
}
