/*
 * WeFiConnectingResult carries one of these two values as its result.
 */
package com.bratenor.behave.notif;

/**
 * Where WeFi's search for a connection found Internet.
 */
public enum TConnectingResult
{
	EInternetFoundOnWiFi,
	EInternetFoundOnCell
}
