/*
 * Maps BatteryManager status codes to constants. fromInt is the public entry point and never
 * returns null, while readInt stays private and returns null on a miss.
 */
package com.bratenor.sdk.common;

import com.bratenor.base.WeLog;

/**
 * Battery charging status. The code is the BatteryManager BATTERY_STATUS_* value.
 */
public enum WeFiBatteryStatus
{
	UNKNOWN          (1),
	CHARGING         (2),
	DISCHARGING      (3),
	NOT_CHARGING     (4),
	FULL             (5),
	NOT_SUPPORTED    (0x8000),
	;

	private final int m_Value;

	/**
	 * Unknown codes are logged and give UNKNOWN.
	 */
	public static WeFiBatteryStatus fromInt(int val)
	{
		WeFiBatteryStatus src = readInt(val);
		if (src == null)
		{
			// UNKNOWN is also the constant for code 1, so by the result alone a caller cannot tell
			// a real code 1 from an unmatched code such as 7.
			src = UNKNOWN;
			WeLog.ex(new Exception("WeFiBatteryStatus unknown value"), "Value=", val);
		}
		return src;
	}

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static WeFiBatteryStatus readInt(int val)
	{
		for (WeFiBatteryStatus src : values())
		{
			if (src.m_Value == val)
			{
				return src;
			}
		}
		return null;
	}

	public int getValue()
	{
		// Gives back the status code, e.g. 5 for FULL, the reverse of fromInt.
		return m_Value;
	}

	WeFiBatteryStatus(int iValue)
	{
		m_Value = iValue;
	}
}
