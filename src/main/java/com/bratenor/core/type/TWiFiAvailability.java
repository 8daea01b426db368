/*
 * Ranks scan results from no Wi-Fi up to approved networks. The ids rise with the declaration
 * order, so a larger id always means a more important kind.
 */
package com.bratenor.core.type;

/**
 * What kind of Wi-Fi the last scan offers. The int is the importance: WfWiFiAvailability keeps
 * the highest one seen. The codes are those of the SDK's WeFiWiFiAvailabilities.
 */
public enum TWiFiAvailability
{
	WFA_NONE(0),
	WFA_OPEN(1),
	WFA_CAPTIVE(2),
	WFA_OPN_AVAILABLE(3),
	WFA_OPN_WRONG_CREDENTIALS(4),
	WFA_OPN_ACCEPT_TERMS_REQUIRED(5),
	WFA_SPOC(6),
	WFA_APPROVED(7);

	private final int mId;

	private TWiFiAvailability(int id)
	{
		mId = id;
	}

	/**
	 * Returns the importance code, for example 4 for WFA_OPN_WRONG_CREDENTIALS.
	 */
	public int FromEnumToInt()
	{
		return mId;
	}
}
