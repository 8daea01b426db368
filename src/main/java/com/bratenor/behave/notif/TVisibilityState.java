/*
 * VisibilityChanged carries one of these as the state just entered.
 */
package com.bratenor.behave.notif;

/**
 * Whether the hosting application is in the foreground or the background.
 */
public enum TVisibilityState
{
	VCH_UNKNOWN,
	VCH_IOS_FG,
	VCH_IOS_BG
}
