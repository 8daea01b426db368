/*
 * Parses one fixed-layout record of the public cache file into a category code, a captive flag and
 * a captive login type; the BSSID bytes at the start of the record are not kept. Deserialize
 * accepts record sizes larger than the 9 bytes it reads, so files whose records carry extra
 * trailing bytes still load.
 */
package cache.pub;

import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;

/**
 * What the public cache file says about one BSSID. In the file a record is the 6-byte BSSID (the
 * key records are sorted by), the category code, the captive flag and the captive login type
 * code, one byte each.
 */
public class WfPublicCacheBssidRecord
{
	private static final int BSSID_SIZE = 6;
	private static final int SERIALIZATION_SIZE = BSSID_SIZE + 1 + 1 + 1;

	private int mCategoryCode;
	private boolean mIsCaptive;
	private TCaptiveLoginType mCaptiveInfo;

	public static int GetSerializationSize()
	{
		return SERIALIZATION_SIZE;
	}

	/**
	 * Reads a record at offset; size is the record size of the file, which may exceed the fields
	 * read here.
	 */
	public static WfPublicCacheBssidRecord Deserialize(final byte[] data, int offset, int size) throws IOException
	{
		// Both the declared record size and the bytes left in the array must cover the 9 bytes
		// read here.
		if (size < SERIALIZATION_SIZE || offset + SERIALIZATION_SIZE > data.length)
			throw new IOException("Public cache record too short: " + size);
		// Masking reads the byte as unsigned, so codes run from 0 to 255 rather than from -128 to
		// 127.
		int category = data[offset + BSSID_SIZE] & 0xff;
		boolean captive = data[offset + BSSID_SIZE + 1] != 0;
		TCaptiveLoginType loginType;
		try
		{
			loginType = TCaptiveLoginType.FromIntToEnum(data[offset + BSSID_SIZE + 2] & 0xff);
		}
		catch (WfException e)
		{
			loginType = TCaptiveLoginType.CLT_UNKNOWN;
		}
		return new WfPublicCacheBssidRecord(category, captive, loginType);
	}

	/** The TCategory code of the access point */
	public int GetCategoryCode()
	{
		return mCategoryCode;
	}

	public boolean GetIsCaptive()
	{
		return mIsCaptive;
	}

	public TCaptiveLoginType GetCaptiveInfo()
	{
		return mCaptiveInfo;
	}

	private WfPublicCacheBssidRecord(int categoryCode, boolean isCaptive, TCaptiveLoginType captiveInfo)
	{
		mCategoryCode = categoryCode;
		mIsCaptive = isCaptive;
		mCaptiveInfo = captiveInfo;
	}
}
