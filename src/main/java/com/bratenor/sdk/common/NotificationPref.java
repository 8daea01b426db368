/*
 * Maps notification display choices to the integer stored in preferences; no reverse lookup exists
 * here.
 */
package com.bratenor.sdk.common;

/**
 * When the internet notification is shown. The code is the stored preference value: 0 always,
 * 1 recommended or required only, 2 never; DEFAULT_VALUE stores as the recommended setting.
 */
public enum NotificationPref
{
	ALWAYS_SHOW                     (0),
	SHOW_RECOMMENDED_OR_REQUIRED    (1),
	NEVER_SHOW                      (2),
	/**
	 * Shares code 1 with SHOW_RECOMMENDED_OR_REQUIRED, so a stored 1 cannot tell the two apart.
	 */
	DEFAULT_VALUE                   (1),
	;

	private final int m_Value;

	public int getPrefsValue()
	{
		return m_Value;
	}

	NotificationPref(int iValue)
	{
		m_Value = iValue;
	}
}
