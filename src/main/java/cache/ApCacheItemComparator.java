/*
 * Orders cache items newest first by comparing timestamps in reverse, so recently touched items
 * lead.
 */
package cache;

import java.util.Comparator;

class ApCacheItemComparator implements Comparator<ApCacheItem>
{
	public ApCacheItemComparator()
	{
	}

	@Override
	public int compare(ApCacheItem pItem1, ApCacheItem pItem2)
	{
		return Long.compare(pItem2.GetTimeStamp(), pItem1.GetTimeStamp());
	}

}
