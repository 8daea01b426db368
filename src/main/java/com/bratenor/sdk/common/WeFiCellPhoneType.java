/*
 * Names the phone radio types, with no numeric codes attached.
 */
package com.bratenor.sdk.common;

/**
 * Phone radio type, as the TelephonyManager PHONE_TYPE_* values.
 */
public enum WeFiCellPhoneType
{
	NONE,
	GSM,
	CDMA,
	SIP,
	NOT_SUPPORTED
}
