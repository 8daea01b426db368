/*
 * Plain constants with no attached codes, unlike TOpnConnectFailReason and TUxtDeleteReason.
 */
package com.bratenor.behave.notif;

/**
 * What happened to an installed application.
 */
public enum TAppChange
{
	APC_INSTALL,
	APC_UNINSTALL,
	APC_UPGRADE
}
