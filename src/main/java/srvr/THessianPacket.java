/*
 * HPT_NONE sits before the five sent packets, which follow in send order.
 */
package srvr;

/// The packets of a server conversation, in the order ServerTalker sends them.
public enum THessianPacket
	{
	HPT_NONE,
	HPT_ACCESS,
	HPT_REGISTER,
	HPT_CONNECT,
	HPT_BEHAVIOR,
	HPT_TOPOLOGY,
	}
