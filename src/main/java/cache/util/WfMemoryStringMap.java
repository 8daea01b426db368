/*
 * Builds a string table in which each distinct string gets one index, appending its encoded form
 * to a byte block as it is added, so GetData is always ready to write. AddString is the only way
 * strings get in. CreateFromData replays a block through AddString, which rebuilds both the list
 * and the string-to-index map in their original order. Indexes start at 0 and follow the order in
 * which strings were first added.
 */
package cache.util;

import com.bratenor.ext.util.base.BaseUtilExt;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

/**
 * A string map held in memory. Its data block is the strings in index order, each written as a
 * 2-byte big-endian length followed by that many bytes of UTF-8.
 */
public class WfMemoryStringMap implements WfStringMapItf
{
	/**
	 * The largest length the 2-byte prefix can hold: 65535 bytes.
	 */
	private static final int MAX_STRING_BYTES = 0xffff;

	private ArrayList<String> mStrings;
	private Map<String, Integer> mIndexes;
	private ByteArrayOutputStream mData;

	public static WfMemoryStringMap Create()
	{
		return Create(64);
	}

	public static WfMemoryStringMap Create(int initialCapacity)
	{
		WfMemoryStringMap map = new WfMemoryStringMap(initialCapacity);
		return map;
	}

	/**
	 * Rebuilds a map from a data block as GetData gives it.
	 * @param numStrings number of strings the block holds
	 */
	public static WfMemoryStringMap CreateFromData(final byte[] data, int offset, int length, int numStrings)
	{
		// A count of 0 or less still creates a map with capacity 1; the loop then reads nothing.
		WfMemoryStringMap map = Create(numStrings > 0 ? numStrings : 1);
		int pos = offset;
		final int end = offset + length;
		for (int i = 0; i < numStrings; i++)
		{
			if (pos + 2 > end)
				throw new IllegalArgumentException("String map: block ends before string " + i);
			// The length is big-endian: bytes 0x01 0x02 give 258.
			int len = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
			pos += 2;
			if (pos + len > end)
				throw new IllegalArgumentException("String map: string " + i + " runs past the block");
			// Going through AddString means duplicate strings in a block collapse to one index. A
			// block of "a","a" therefore gives a map of size 1, although numStrings is 2.
			map.AddString(Utf8(data, pos, len));
			pos += len;
		}
		return map;
	}

	@Override
	public int AddString(final String s)
	{
		// Null is stored as the empty string, so null and "" share one index.
		final String value = (s == null) ? "" : s;
		Integer index = mIndexes.get(value);
		if (index != null)
			return index.intValue();

		byte[] bytes = Utf8(value);
		// The length is checked before anything is written, so a string that is too long leaves
		// the map unchanged.
		if (bytes.length > MAX_STRING_BYTES)
			throw new IllegalArgumentException("String map: string too long (" + bytes.length + " bytes)");
		mData.write((bytes.length >>> 8) & 0xff);
		mData.write(bytes.length & 0xff);
		mData.write(bytes, 0, bytes.length);

		// The new index is the count before adding, so the third distinct string gets index 2.
		index = mStrings.size();
		mStrings.add(value);
		mIndexes.put(value, index);
		return index.intValue();
	}

	@Override
	public String GetStringByIndex(int index)
	{
		// An index out of range gives null instead of an exception.
		if (index < 0 || index >= mStrings.size())
			return null;
		return mStrings.get(index);
	}

	/** Number of strings */
	public int GetSize()
	{
		return mStrings.size();
	}

	public byte[] GetData()
	{
		return mData.toByteArray();
	}

	public int GetDataLen()
	{
		return mData.size();
	}

	private WfMemoryStringMap(int initialCapacity)
	{
		mStrings = new ArrayList<String>(initialCapacity);
		mIndexes = BaseUtilExt.createMap(initialCapacity);
		mData = new ByteArrayOutputStream();
	}

	private static byte[] Utf8(final String s)
	{
		try
		{
			return s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this path is not expected to run.
			throw new IllegalStateException(e.toString());
		}
	}

	private static String Utf8(final byte[] data, int offset, int length)
	{
		try
		{
			return new String(data, offset, length, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
}
