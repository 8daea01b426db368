/*
 * The five send steps follow THessianPacket's send order; the last three are outcomes rather than
 * send steps.
 */
package srvr;

/// Progress of a server conversation, reported to ServerTalkerObserverItf.
public enum TServerTalkerProgress
	{
	STP_NONE,
	STP_SEND_ACCESS,
	STP_SEND_REGISTER,
	STP_SEND_CONNECT,
	STP_SEND_BEHAVIOR,
	STP_SEND_TOPOLOGY,
	STP_CONVERSATION_SUCCEEDED,
	STP_LAST_PACKET_FAILED,
	STP_SESSION_EXPIRED,
	}
