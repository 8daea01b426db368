/*
 * Points at a string map block inside an open random-access file and loads it on demand. Create
 * only records the file, offset, size and count. ToMemory seeks to the block, reads all of it in
 * one call and parses it with WfMemoryStringMap.CreateFromData. Nothing is read until ToMemory, so
 * the file must still be open when it is called.
 */
package cache.util;

import com.bratenor.file.WfRandomAccessFile;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;

/**
 * The string map block of an open file, in the layout WfMemoryStringMap writes.
 */
public class WfFileStringMap
{
	private WfRandomAccessFile mFile;
	private int mOffset;
	private int mSize;
	private int mNumStrings;

	/**
	 * @param offset where the block starts in the file
	 * @param size length of the block in bytes
	 * @param numStrings number of strings in the block
	 */
	public static WfFileStringMap Create(WfRandomAccessFile file, int offset, int size, int numStrings)
	{
		return new WfFileStringMap(file, offset, size, numStrings);
	}

	/**
	 * Reads the whole block into a memory map. The file position is left after the block.
	 */
	public WfStringMapItf ToMemory() throws IOException, WfException
	{
		// Negative values would break the allocation or the parse, so they are reported as
		// WfException instead.
		if (mSize < 0 || mNumStrings < 0)
			throw new WfException("Bad string map: size=" + mSize + ", strings=" + mNumStrings);
		byte[] data = new byte[mSize];
		mFile.Seek(mOffset);
		int read = mFile.Read(data, 0, mSize);
		// A short read is an error rather than a partial map: for example, 90 of 100 bytes at the
		// end of the file.
		if (read != mSize)
			throw new WfException("String map: expected " + mSize + " bytes, got " + read);
		try
		{
			return WfMemoryStringMap.CreateFromData(data, 0, mSize, mNumStrings);
		}
		catch (IllegalArgumentException e)
		{
			// A block too short for its strings is rethrown as WfException, so callers handle a
			// single error type.
			throw new WfException(e.getMessage());
		}
	}

	private WfFileStringMap(WfRandomAccessFile file, int offset, int size, int numStrings)
	{
		mFile = file;
		mOffset = offset;
		mSize = size;
		mNumStrings = numStrings;
	}
}
