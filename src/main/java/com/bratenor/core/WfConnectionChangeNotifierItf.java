/*
 * Callback pair that the connection change broadcaster calls, once for a connection change and
 * once for a credentials change.
 */
package com.bratenor.core;

/**
 * Told by the connection change broadcaster when the device's connection changes, and when the
 * credentials it may log in with change.
 */
public interface WfConnectionChangeNotifierItf
{
	void ConnectionChange_OnConnectionChange();
	void ConnectionChange_OnCredentialsChanged();
}
