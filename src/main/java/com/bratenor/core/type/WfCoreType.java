/*
 * Static helpers that map encryption modes to groups and to display strings, and map an internet
 * status to the server's access value. Both encryption helpers accept null; the status mapping
 * does not.
 */
package com.bratenor.core.type;

import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TInetAccess;

/**
 * Conversions between the core's types.
 */
public final class WfCoreType
{
	/** Encryption groups: modes in one group belong to the same network when the name matches. */
	public static final int ENC_GROUP_OPEN = 0;
	public static final int ENC_GROUP_WEP = 1;
	public static final int ENC_GROUP_PSK = 2;
	public static final int ENC_GROUP_ENTERPRISE = 3;
	public static final int ENC_GROUP_UNKNOWN = 4;

	/**
	 * Private, so the class only holds static members and is never instantiated.
	 */
	private WfCoreType()
	{
	}

	/** WPA and WPA2 share a group; every other mode is a group of its own. */
	public static int EncModeGroup(TEncMode encMode)
	{
		// A null mode counts as unknown instead of failing.
		if (encMode == null) {
			return ENC_GROUP_UNKNOWN;
		}
		switch (encMode) {
		case ENC_NONE:
			return ENC_GROUP_OPEN;
		case ENC_WEP:
			return ENC_GROUP_WEP;
		case ENC_WPA:
		// ENC_WPA falls through to ENC_WPA2's group. A WPA network and a WPA2 network with the
		// same name therefore count as one network.
		case ENC_WPA2:
			return ENC_GROUP_PSK;
		case ENC_WPA2_ENTERPRISE:
			return ENC_GROUP_ENTERPRISE;
		default:
			return ENC_GROUP_UNKNOWN;
		}
	}

	public static String TEncMode2String(TEncMode encMode)
	{
		// Returns the text "null" rather than a null reference, so callers can log the result
		// directly.
		if (encMode == null) {
			return "null";
		}
		switch (encMode) {
		case ENC_NONE:
			return "none";
		case ENC_UNKNOWN:
			return "unknown";
		case ENC_WEP:
			return "WEP";
		case ENC_WPA:
			return "WPA";
		case ENC_WPA2:
			return "WPA2";
		case ENC_WPA2_ENTERPRISE:
			return "WPA2-Enterprise";
		// Any mode not named above shows as a question mark.
		default:
			return "?";
		}
	}

	/** The internet status as the server protocol reports it. */
	public static TInetAccess TInternetStatus2TInetAccess(TInternetStatus status)
	{
		// A null status makes the switch throw NullPointerException. Every status other than the
		// two named ones maps to INA_UNKNOWN.
		switch (status) {
		case WF_INTERNET_VERIFIED:
			return TInetAccess.INA_INTERNET_VERIFIED;
		case WF_NO_INTERNET:
			return TInetAccess.INA_NO_INTERNET;
		default:
			return TInetAccess.INA_UNKNOWN;
		}
	}
}
