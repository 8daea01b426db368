/*
 * Holds one OPN realm in memory and converts it to and from its 14-byte file form. In that form
 * the three strings are stored as indexes into a shared string map. StoreStringsInMap adds the
 * three strings to the map. Serialize calls AddString again and writes the index each call
 * returns. Deserialize resolves the indexes back to strings and fails if any index is missing from
 * the map. The constructor trims every string and turns null into an empty string, so the string
 * getters never return null.
 */
package cache.opn;

import cache.util.WfStringMapItf;

import com.bratenor.file.WfFileFormat;

/**
 * A realm of the OPN file: the account an OPN network signs in with. In the file a realm is a
 * fixed-size record whose strings live in the string map; its index is its position in the file.
 */
public class WfOpnRealmRecord
{
	/**
	 * Layout, big-endian: name index (4), display name index (4), prompt index (4), allow auto
	 * sign-in (1), accept terms required (1).
	 */
	private static final int SERIALIZATION_SIZE = 4 + 4 + 4 + 1 + 1;

	/**
	 * Not final, because OffsetIndex can shift it.
	 */
	private int mIndex;
	private String mName;
	private String mDisplayName;
	private boolean mAllowAutoSignIn;
	private boolean mAcceptTermsRequired;
	private String mPrompt;

	public static int GetSerializationSize()
	{
		return SERIALIZATION_SIZE;
	}

	public static WfOpnRealmRecord Create(int index, final String name, final String displayName,
			boolean allowAutoSignIn, boolean acceptTermsRequired, final String prompt)
	{
		return new WfOpnRealmRecord(index, name, displayName, allowAutoSignIn, acceptTermsRequired, prompt);
	}

	public int GetIndex()
	{
		return mIndex;
	}

	/**
	 * Accept-terms realms follow the credentials realms in the file, so their indexes are moved by
	 * the number of credentials realms.
	 */
	public void OffsetIndex(int offset)
	{
		mIndex += offset;
	}

	public String GetName()
	{
		return mName;
	}

	public String GetDisplayName()
	{
		return mDisplayName;
	}

	public boolean GetAllowAutoSignIn()
	{
		return mAllowAutoSignIn;
	}

	public boolean GetAcceptTermsRequired()
	{
		return mAcceptTermsRequired;
	}

	public String GetPrompt()
	{
		return mPrompt;
	}

	public void StoreStringsInMap(WfStringMapItf stringMap) throws Exception
	{
		stringMap.AddString(mName);
		stringMap.AddString(mDisplayName);
		stringMap.AddString(mPrompt);
	}

	/**
	 * @return the number of bytes written
	 */
	public int Serialize(byte[] data, int offset, int size, WfStringMapItf stringMap) throws Exception
	{
		if (size - offset < SERIALIZATION_SIZE)
			throw new Exception("WfOpnRealmRecord: Serialization buffer too small");
		int off = offset;
		// Fields are written in the order of the layout comment; each Serialize call returns the
		// offset just past what it wrote, so off - offset ends at 14 for this layout.
		off = WfFileFormat.SerializeInt32(stringMap.AddString(mName), data, off);
		off = WfFileFormat.SerializeInt32(stringMap.AddString(mDisplayName), data, off);
		off = WfFileFormat.SerializeInt32(stringMap.AddString(mPrompt), data, off);
		off = WfFileFormat.SerializeBoolean(mAllowAutoSignIn, data, off);
		off = WfFileFormat.SerializeBoolean(mAcceptTermsRequired, data, off);
		return off - offset;
	}

	public static WfOpnRealmRecord Deserialize(int index, final byte[] data, int offset, int size, final WfStringMapItf stringMap) throws Exception
	{
		if (size < SERIALIZATION_SIZE)
			throw new Exception("WfOpnRealmRecord: record too small: " + size);
		// Offsets 0, 4 and 8 hold the indexes of the name, display name and prompt; bytes 12 and
		// 13 are the two flags, and any non-zero byte means true.
		String name = MappedString(data, offset, stringMap);
		String displayName = MappedString(data, offset + 4, stringMap);
		String prompt = MappedString(data, offset + 8, stringMap);
		boolean autoSignIn = data[offset + 12] != 0;
		boolean acceptTerms = data[offset + 13] != 0;
		return Create(index, name, displayName, autoSignIn, acceptTerms, prompt);
	}

	private static String MappedString(final byte[] data, int offset, final WfStringMapItf stringMap) throws Exception
	{
		// A missing index throws instead of returning null, so one bad reference fails the whole
		// record.
		int index = WfFileFormat.DeserializeInt32(data, offset);
		String s = stringMap.GetStringByIndex(index);
		if (s == null)
			throw new Exception("Failed to find string at index " + index + " in string map");
		return s;
	}

	private WfOpnRealmRecord(int index, final String name, final String displayName,
			boolean allowAutoSignIn, boolean acceptTermsRequired, final String prompt)
	{
		mIndex = index;
		mName = SafeTrimmed(name);
		mDisplayName = SafeTrimmed(displayName);
		mAllowAutoSignIn = allowAutoSignIn;
		mAcceptTermsRequired = acceptTermsRequired;
		mPrompt = SafeTrimmed(prompt);
	}

	private static String SafeTrimmed(final String s)
	{
		// Example: " Guest " becomes "Guest", and null becomes an empty string.
		return (s == null) ? "" : s.trim();
	}
}
