/*
 * Maps each location type to a fixed integer id. FromIntToEnum scans the values and throws
 * WfException for an unknown id such as 2, rather than returning null.
 */
package cache.findwifi;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Whether a find-wifi place is indoor or outdoor. Ids are stored in the loctype column of the
 * find-wifi files and sent to and read from the online search.
 */
public enum TLocationType
{
	LCT_INDOOR(0),
	LCT_OUTDOOR(1);

	private int mId;

	public static TLocationType FromIntToEnum(int id) throws WfException
	{
		for (TLocationType val : values())
		{
			if (val.mId == id)
				return val;
		}
		throw new WfException("Illegal TLocationType: " + id);
	}

	public int fromEnumToInt()
	{
		return mId;
	}

	TLocationType(int id)
	{
		mId = id;
	}
}
