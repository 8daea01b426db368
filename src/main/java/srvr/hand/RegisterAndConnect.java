package srvr.hand;

import srvr.TSetupFlag;

/**
 * Common part of the register and connect handlers.
 */
public abstract class RegisterAndConnect extends HandlerBase
{
	/**
	 * Adds the bit of every setup flag the data supplier raised to the request flags.
	 */
	protected static void AddKnownSetupFlags(RegisterAndConnectData data)
	{
		for (TSetupFlag flag : data.mSetupFlags)
			data.mFlags |= flag.FromEnumToInt();
	}
}
