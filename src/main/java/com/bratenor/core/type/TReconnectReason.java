/*
 * The ordinals line up with the SDK enum only while the order matches. Inserting or moving a
 * constant breaks that correspondence.
 */
package com.bratenor.core.type;

/**
 * Why the picker suggests leaving the current connection. RR_NO_RECONNECT means it should not be
 * left; RR_UNKNOWN means it should, without a named reason. The order follows the SDK's
 * WefiReconnectReason.
 */
public enum TReconnectReason
{
	RR_UNKNOWN,
	RR_CONNECTED_BAD_SIGNAL,
	RR_CONNECTED_DEGREDATION,
	RR_CONNECTED_NO_INTERNET,
	RR_NO_RECONNECT
}
