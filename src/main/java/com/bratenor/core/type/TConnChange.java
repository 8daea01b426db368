/*
 * Two kinds of change, so listeners can tell a new connection apart from new credentials on it.
 */
package com.bratenor.core.type;

/**
 * A change WfConnectionChangeBroadcaster passes on: the connection itself, or the credentials
 * that may be used on it.
 */
public enum TConnChange
{
	CCH_CONNECTION_CHANGED,
	CCH_CREDENTIALS_CHANGED
}
