/*
 * Holds a single constant; nothing here maps it to a code.
 */
package com.bratenor.sdk.common;

/**
 * Screens of the application whose opening is reported as a statistics event.
 */
public enum WeFiActivityType
{
	ACCOUNTS_SCREEN_ACTIVITY
}
