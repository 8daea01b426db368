/*
 * Check of a network name against the carrier's approved list.
 */
package com.bratenor.core;

import com.bratenor.util.types.Ssid;

/**
 * A list of network names the carrier approves.
 */
public interface WhiteListItf
{
	boolean IsIncluded(Ssid wifiSsid);
}
