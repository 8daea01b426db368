/*
 * Names Wi-Fi encryption kinds; WeANDSFSearchResponse starts with UNKNOWN_ENC by default.
 */
package com.bratenor.sdk.common;

/**
 * Encryption of a Wi-Fi network.
 */
public enum WeANDSFEncryptionType
{
	UNKNOWN_ENC,
	NOT_ENCRYPTED,
	GENERAL_ENCRYPTED,
	WEP_ENCRYPTED,
	WPA_ENCRYPTED,
	WPA2_ENCRYPTED,
	WPA2PEAP_ENCRYPTED,
	NOT_SUPPORTED
}
