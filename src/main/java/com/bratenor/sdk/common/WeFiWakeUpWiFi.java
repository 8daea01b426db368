/*
 * getValue returns the stored int: OFF gives 0 and ON gives 1, equal to each ordinal.
 */
package com.bratenor.sdk.common;

/**
 * Whether automatic Wi-Fi wake-up is on; part of the notification state key.
 */
public enum WeFiWakeUpWiFi
{
	OFF    (0),
	ON     (1),
	;

	private final int m_Value;

	public int getValue()
	{
		return m_Value;
	}

	WeFiWakeUpWiFi(int iValue)
	{
		m_Value = iValue;
	}
}
