/*
 * Maps cellular data connection states to the numeric codes getValue returns; for example,
 * CONNECTED gives 2. There is no reverse lookup here.
 */
package com.bratenor.sdk.common;

/**
 * Cellular data connection state. The code is the TelephonyManager DATA_* value.
 */
public enum WeFiCellDataState
{
	DISCONNECTED    (0),
	CONNECTING      (1),
	CONNECTED       (2),
	SUSPENDED       (3),
	;

	private final int m_Value;

	public int getValue()
	{
		return m_Value;
	}

	WeFiCellDataState(int iValue)
	{
		m_Value = iValue;
	}
}
