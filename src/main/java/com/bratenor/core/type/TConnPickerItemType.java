/*
 * ITT_CONNECTION_OPTIONS_EXHAUSTED is a result without an access point; it tells the caller that
 * the round is over.
 */
package com.bratenor.core.type;

/**
 * What the connection picker chose: a normal access point, a reconnect to the network being
 * joined, the cellular network, or nothing left to try in this round.
 */
public enum TConnPickerItemType
{
	ITT_NORMAL_AP,
	ITT_RECONNECT_AP,
	ITT_CELLULAR,
	ITT_CONNECTION_OPTIONS_EXHAUSTED
}
