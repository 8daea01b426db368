/*
 * Holds BSSID bytes with value equality: constructors, Duplicate, Set and Copy copy bytes in,
 * FromString parses text, Compare orders bytes as unsigned, and both text forms print two
 * lowercase hex digits per byte.
 */
package com.bratenor.types;

import java.util.Arrays;

/**
 * The MAC address of a Wi-Fi access point, kept as its bytes (six for a well-formed BSSID). The
 * text form is lowercase hex pairs joined by ':', as the OS reports it: "00:1a:2b:3c:4d:5e".
 */
public class Bssid
{
	private static final int BSSID_LENGTH = 6;

	/**
	 * Stands for the BSSID of a connection whose access point the OS did not name.
	 */
	public static final Bssid NULL_BSSID = new Bssid();

	/**
	 * The length need not be six: FromString and the range constructor accept any count, zero
	 * included.
	 */
	private byte[] mValue;

	/**
	 * An all-zero BSSID of six bytes.
	 */
	public Bssid()
	{
		mValue = new byte[BSSID_LENGTH];
	}

	/**
	 * Copies length bytes of data from offset on.
	 */
	public Bssid(final byte[] data, int offset, int length)
	{
		// Arrays.copyOfRange pads with zero bytes when offset plus length runs past data, and
		// throws when offset lies beyond data or length is negative.
		mValue = Arrays.copyOfRange(data, offset, offset + length);
	}

	public static Bssid fromByteArray(final byte[] data, int length)
	{
		return new Bssid(data, 0, length);
	}

	/**
	 * Parses hex pairs separated by ':' or '-'. Null, empty or malformed text gives an empty BSSID
	 * (Length() is 0), which callers tell apart by its length.
	 */
	public static Bssid FromString(final String str)
	{
		Bssid res = new Bssid(new byte[0], 0, 0);
		if (str == null || str.length() == 0)
			return res;
		// Only outer blanks are trimmed; split drops trailing empty parts, so "00:1a:" gives two
		// bytes, while a leading or doubled separator leaves an empty part that fails the check
		// below.
		String[] parts = str.trim().split("[:-]");
		byte[] value = new byte[parts.length];
		for (int i = 0; i < parts.length; ++i)
		{
			if (parts[i].length() < 1 || parts[i].length() > 2)
				return res;
			try
			{
				value[i] = (byte) Integer.parseInt(parts[i], 16);
			}
			catch (NumberFormatException e)
			{
				return res;
			}
		}
		res.mValue = value;
		return res;
	}

	public Bssid Duplicate()
	{
		return new Bssid(mValue, 0, mValue.length);
	}

	public void Copy(final Bssid other)
	{
		// Cloning keeps the two BSSIDs from sharing one array.
		mValue = other.mValue.clone();
	}

	public void Set(final byte[] data, int length)
	{
		// Set, Copy and writes through Value change equals and hashCode, so leave a BSSID
		// unchanged while it is a hash key.
		mValue = Arrays.copyOf(data, length);
	}

	/**
	 * The bytes themselves, not a copy.
	 */
	public byte[] Value()
	{
		return mValue;
	}

	public int Length()
	{
		return mValue.length;
	}

	/**
	 * Orders BSSIDs as unsigned numbers, byte after byte; a shorter BSSID that is a prefix of a
	 * longer one sorts first. Negative, zero or positive as this is below, equal to or above other.
	 */
	public int Compare(final Bssid other)
	{
		return Compare(other.mValue, 0, other.mValue.length);
	}

	/**
	 * Compares with the length bytes of data from offset on, as Compare(Bssid) does.
	 */
	public int Compare(final byte[] data, int offset, int length)
	{
		int n = Math.min(mValue.length, length);
		for (int i = 0; i < n; ++i)
		{
			// Masking with 0xff compares as unsigned: 0x80 against 0x7f gives 128 - 127 = 1, where
			// signed bytes would give -255.
			int diff = (mValue[i] & 0xff) - (data[offset + i] & 0xff);
			if (diff != 0)
				return diff;
		}
		// With all shared bytes equal, the length difference decides: a five-byte prefix against
		// six bytes gives -1.
		return mValue.length - length;
	}

	/**
	 * The bytes read as one unsigned big-endian number: 00:00:00:00:01:02 gives 258.
	 */
	public long toLong()
	{
		long res = 0;
		// Each step shifts in one more byte, so six bytes fill the low 48 bits.
		for (byte b : mValue)
			res = (res << 8) | (b & 0xff);
		return res;
	}

	/**
	 * Hex pairs without separators: "001a2b3c4d5e".
	 */
	public String toStringNoSep()
	{
		return ToString("");
	}

	@Override
	public String toString()
	{
		return ToString(":");
	}

	private String ToString(final String sep)
	{
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < mValue.length; ++i)
		{
			if (i > 0)
				res.append(sep);
			res.append(String.format("%02x", mValue[i] & 0xff));
		}
		return res.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof Bssid))
			return false;
		return Arrays.equals(mValue, ((Bssid) obj).mValue);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(mValue);
	}
}
