/*
 * Lists approved, captive and other as the display groups for access points.
 */
package com.bratenor.sdk.common;

/**
 * The group an access point is shown in.
 */
public enum WeFiGuiGroup
{
	AP_GUI_GROUP_APPROVED,
	AP_GUI_GROUP_CAPTIVE,
	AP_GUI_GROUP_OTHER
}
