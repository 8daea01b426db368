/*
 * FromIntToEnum maps a reply's number back by scanning values(): 0 gives SER_EMPTY_RESULTS, and
 * any number outside 0 to 4 throws WfException.
 */
package find.online;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * The "resType" of an online find-wifi reply.
 */
public enum TSearchResults
{
	SER_EMPTY_RESULTS(0),
	SER_SUCCESS(1),
	SER_ILLEGAL_SEARCH(2),
	SER_SERVER_TIMEOUT(3),
	SER_FEATURE_DISABLED(4);

	private int mId;

	public static TSearchResults FromIntToEnum(int id) throws WfException
	{
		for (TSearchResults val : values())
		{
			if (val.mId == id)
				return val;
		}
		throw new WfException("Illegal TSearchResults: " + id);
	}

	TSearchResults(int id)
	{
		mId = id;
	}
}
