/*
 * Each constant is one bit that combines by OR with the TSetupFlag bits without overlap:
 * SUF_SYSTEM_APP with DCF_DATA_ROAMING gives 0x20001.
 */
package srvr;

/// Facts about the cellular data channel that the data supplier raises; each is one bit of the
/// flags field of the connect request, above the TSetupFlag bits.
public enum TDataChannelFlag
	{
	DCF_MOBILE_DATA_ENABLED(0x10000),
	DCF_DATA_ROAMING(0x20000);

	private final int mBit;

	TDataChannelFlag(int bit)
		{
		mBit = bit;
		}

	public int FromEnumToInt()
		{
		return mBit;
		}
	}
