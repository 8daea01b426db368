/*
 * Records which activity type was opened as a parcelable statistics event whose type is always
 * ACTIVITY_OPENED.
 */
package com.bratenor.sdk.common;

/**
 * A screen of the application was opened.
 */
public class ActivityOpenedEvent extends WeFiParcelable implements WeFiStatEventsITF
{
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	private WeFiActivityType m_activityType;

	public ActivityOpenedEvent(WeFiActivityType activityType)
	{
		m_activityType = activityType;
	}

	/**
	 * For rebuilding from a Parcel.
	 */
	ActivityOpenedEvent()
	{
	}

	@Override
	public WeFiStatisticsEventType getType()
	{
		return WeFiStatisticsEventType.ACTIVITY_OPENED;
	}

	public WeFiActivityType getActivityType()
	{
		return m_activityType;
	}

	@Override
	public String toString()
	{
		// A null type prints as "type=null".
		return "ActivityOpened{type=" + m_activityType + "}";
	}
}
