/*
 * A saved Wi-Fi network's creator and the time it last connected.
 */
package com.bratenor.types.core;

/**
 * A Wi-Fi profile (saved network) of the device.
 */
public interface WfProfileItf
{
	TProfileModifier GetCreator();

	/**
	 * Time of the last connection through this profile, in milliseconds since 1970 (GMT).
	 */
	long GetLastConnectedGmt();
}
