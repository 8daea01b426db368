/*
 * Maps TelephonyManager call state codes to enum constants: fromInt asks readInt for an exact
 * match and falls back to CALL_STATE_IDLE, logging an exception, when readInt finds none.
 */
package com.bratenor.sdk.common;

import com.bratenor.base.WeLog;

/**
 * Phone call state. The code is the TelephonyManager CALL_STATE_* value.
 */
public enum WeFiCallState
{
	CALL_STATE_IDLE       (0),
	CALL_STATE_RINGING    (1),
	CALL_STATE_OFFHOOK    (2),
	;

	private final int m_Value;

	/**
	 * Unknown codes are logged and give CALL_STATE_IDLE.
	 */
	public static WeFiCallState fromInt(int val)
	{
		// fromInt(2) gives CALL_STATE_OFFHOOK, while fromInt(7) has no match, so readInt returns
		// null and the fallback branch below runs.
		WeFiCallState src = readInt(val);
		if (src == null)
		{
			src = CALL_STATE_IDLE;
			WeLog.ex(new Exception("WeFiCallState unknown value"), "Value=", val);
		}
		return src;
	}

	/**
	 * The constant with the given code, or null when no constant has it.
	 */
	private static WeFiCallState readInt(int val)
	{
		for (WeFiCallState src : values())
		{
			if (src.m_Value == val)
			{
				return src;
			}
		}
		return null;
	}

	WeFiCallState(int iValue)
	{
		m_Value = iValue;
	}
}
