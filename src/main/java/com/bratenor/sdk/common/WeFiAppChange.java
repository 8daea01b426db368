/*
 * Three kinds of package change, with no codes.
 */
package com.bratenor.sdk.common;

/**
 * A change of an installed application.
 */
public enum WeFiAppChange
{
	INSTALL,
	UPGRADE,
	UNINSTALL
}
