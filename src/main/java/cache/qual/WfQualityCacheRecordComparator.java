/*
 * Sorts quality records by BSSID, comparing the bytes as unsigned values.
 */
package cache.qual;

import java.util.Comparator;

/**
 * Orders quality records by BSSID as unsigned bytes, the order readers search the file in.
 */
public class WfQualityCacheRecordComparator implements Comparator<WfQualityCacheRecord>
{
	public static WfQualityCacheRecordComparator Create()
	{
		return new WfQualityCacheRecordComparator();
	}

	@Override
	public int compare(WfQualityCacheRecord lhs, WfQualityCacheRecord rhs)
	{
		final byte[] a = lhs.GetBssid();
		final byte[] b = rhs.GetBssid();
		final int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++)
		{
			// The 0xff mask makes 0x90 count as 144, above 0x10 (16). As a signed byte it would be
			// -112 and sort first.
			int diff = (a[i] & 0xff) - (b[i] & 0xff);
			if (diff != 0)
				return diff;
		}
		// When the common prefix is equal, the shorter BSSID sorts first. Records from Create or
		// Deserialize always have 6 bytes, so for them this gives 0.
		return a.length - b.length;
	}

	private WfQualityCacheRecordComparator()
	{
	}
}
