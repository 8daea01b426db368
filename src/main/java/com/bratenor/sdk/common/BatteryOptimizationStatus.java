/*
 * Maps battery optimization requests to integer codes and back, and fromInt never returns null:
 * fromInt(2) gives DISABLE and fromInt(7) falls back to DONT_CARE.
 */
package com.bratenor.sdk.common;

import com.bratenor.base.WeLog;

/**
 * Battery optimization (automatic Wi-Fi on) as last requested through the API; DONT_CARE when
 * none was requested. Stored as its integer code.
 */
public enum BatteryOptimizationStatus
{
	DONT_CARE    (0),
	ENABLE       (1),
	DISABLE      (2),
	;

	private final int m_Value;

	/**
	 * Unknown codes are logged and give DONT_CARE.
	 */
	public static BatteryOptimizationStatus fromInt(int val)
	{
		BatteryOptimizationStatus src = readInt(val);
		if (src == null)
		{
			src = DONT_CARE;
			WeLog.ex(new Exception("BatteryOptimizationStatus unknown value"), "Value=", val);
		}
		return src;
	}

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static BatteryOptimizationStatus readInt(int val)
	{
		for (BatteryOptimizationStatus src : values())
		{
			if (src.m_Value == val)
			{
				return src;
			}
		}
		return null;
	}

	/**
	 * This is the code to store; fromInt reverses it.
	 */
	public int value()
	{
		return m_Value;
	}

	/**
	 * Codes 0 to 2 are distinct, so each stored code maps back to exactly one constant.
	 */
	BatteryOptimizationStatus(int iValue)
	{
		m_Value = iValue;
	}
}
