/*
 * Pairs a string with an int hash supplied by the caller; Create is the only way to build one, and
 * both values stay fixed after construction.
 */
package uxt.str;

/**
 * A string reported in UXT files by its hash. A file carries the strings first hashed while it
 * was being collected, so that the server can map the hashes back.
 */
public class WfUxtStringHash
{
	private final String mString;
	private final int mHash;

	public static WfUxtStringHash Create(final String str, int hash)
	{
		return new WfUxtStringHash(str, hash);
	}

	public String GetString()
	{
		return mString;
	}

	public int GetHash()
	{
		return mHash;
	}

	private WfUxtStringHash(final String str, int hash)
	{
		mString = str;
		mHash = hash;
	}
}
