/*
 * The proximity and distributed orders carry ids 0 and 1, which FromEnumToInt returns.
 */
package cache.findwifi;

/**
 * How find-wifi results are ordered: nearest first, or spread over the area. Ids are sent to the
 * online search.
 */
public enum TOrderBy
{
	ORB_PROXIMITY(0),
	ORN_DISTRIBUTED(1);

	private int mId;

	public int FromEnumToInt()
	{
		return mId;
	}

	TOrderBy(int id)
	{
		mId = id;
	}
}
