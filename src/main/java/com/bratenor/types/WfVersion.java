/*
 * Holds a four-part version, built from numbers or parsed from text, and renders it as dotted text
 * or as one packed long.
 */
package com.bratenor.types;

/**
 * A four-part version, major.minor.build.revision. GetVersion() packs it into the number the
 * server takes: major * 10^12 + minor * 10^8 + build * 10^4 + revision.
 */
public class WfVersion
{
	private static final int NUM_PARTS = 4;

	private final int[] mParts;

	public static WfVersion Create(int major, int minor, int build, int revision)
	{
		return new WfVersion(new int[] { major, minor, build, revision });
	}

	/**
	 * Parses "major.minor.build.revision". Missing parts are 0, so "2.1" is 2.1.0.0, and a part
	 * counts only its leading digits, so "3.0.7-beta" is 3.0.7.0. Null or empty text gives null.
	 */
	public static WfVersion Create(final String version)
	{
		if (version == null || version.trim().length() == 0)
			return null;
		// Starts all zero, so parts the text lacks stay 0.
		int[] parts = new int[NUM_PARTS];
		// Splits on a literal dot, since split takes a regular expression.
		String[] strs = version.trim().split("\\.");
		// Parts after the fourth are ignored, so "1.2.3.4.5" gives 1.2.3.4.
		for (int i = 0; i < NUM_PARTS && i < strs.length; ++i)
		{
			parts[i] = LeadingNumber(strs[i]);
		}
		return new WfVersion(parts);
	}

	private static int LeadingNumber(final String str)
	{
		int res = 0;
		// Stops at the first non-digit, so an empty part or one that starts with a letter gives 0.
		for (int i = 0; i < str.length() && Character.isDigit(str.charAt(i)); ++i)
		{
			res = res * 10 + (str.charAt(i) - '0');
		}
		return res;
	}

	private WfVersion(final int[] parts)
	{
		mParts = parts;
	}

	public long GetVersion()
	{
		return mParts[0] * 1_000_000_000_000L + mParts[1] * 100_000_000L + mParts[2] * 10_000L + mParts[3];
	}

	@Override
	public String toString()
	{
		return new StringBuilder().append(mParts[0]).append('.').append(mParts[1]).append('.')
				.append(mParts[2]).append('.').append(mParts[3]).toString();
	}
}
