/*
 * Lists the captive portal login kinds, with UNKNOWN as the fallback.
 */
package com.bratenor.sdk.common;

/**
 * How a captive portal is logged in to.
 */
public enum WeFiLoginType
{
	UNKNOWN,
	ACCEPT_TERMS,
	SIGN_IN
}
