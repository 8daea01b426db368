/*
 * STR_CANCELLED is the only result this enum holds.
 */
package srvr;

/// Final result of a server conversation, reported to ServerTalkerObserverItf.
public enum TServerTalkerResult
	{
	STR_CANCELLED,
	}
