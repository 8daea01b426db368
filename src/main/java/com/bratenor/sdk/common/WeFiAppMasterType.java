/*
 * Two-state flag as an enum, with no codes or parcel support.
 */
package com.bratenor.sdk.common;

/**
 * Whether an application embedding the engine is the master WeFi application on the device.
 */
public enum WeFiAppMasterType
{
	MASTER,
	NOT_MASTER
}
