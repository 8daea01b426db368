/*
 * Three yes-or-no queries the controller polls: the Wi-Fi connection, SPOC availability and
 * external profile availability.
 */
package com.bratenor.core.sys;

/**
 * What the Wi-Fi controller asks ApMgr about the access points.
 */
public interface WfWiFiControllerApSupplierItf
{
	boolean IsConnectedToWiFi();
	boolean SpocAvailable();
	boolean ExternalProfileAvailable();
}
