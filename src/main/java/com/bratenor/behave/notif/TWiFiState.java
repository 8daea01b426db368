/*
 * WeFiStart defaults to EWiFiOff and treats both connected values as connected.
 */
package com.bratenor.behave.notif;

/**
 * The Wi-Fi state at WeFi start.
 */
public enum TWiFiState
{
	EWiFiOff,
	EWiFiOn,
	EWiFiConnected,
	EWiFiConnectedExternally
}
