/*
 * Bits combine by OR into one flags value: SUF_SYSTEM_APP with SUF_LOCATION_PERMISSION gives
 * 0x0005, and FromEnumToInt returns the bit itself.
 */
package srvr;

/// Facts about the client setup that the data supplier raises; each is one bit of the flags
/// field of the register and connect requests.
public enum TSetupFlag
	{
	SUF_SYSTEM_APP(0x0001),
	SUF_MONITOR_MODE(0x0002),
	SUF_LOCATION_PERMISSION(0x0004);

	private final int mBit;

	TSetupFlag(int bit)
		{
		mBit = bit;
		}

	public int FromEnumToInt()
		{
		return mBit;
		}
	}
