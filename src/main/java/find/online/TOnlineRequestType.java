/*
 * Maps each request to its numeric id. FromIntToEnum reverses this by scanning values(), so 106
 * gives OLR_FIND_WIFI_COUNT and an unknown id throws WfException.
 */
package find.online;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * The online find-wifi requests. Ids are the request ids sent in the "id" form field, which the
 * server echoes in the "reqType" of its reply.
 */
public enum TOnlineRequestType
{
	OLR_FIND_WIFI_SEARCH(105),
	OLR_FIND_WIFI_COUNT(106);

	private int mId;

	public static TOnlineRequestType FromIntToEnum(int id) throws WfException
	{
		for (TOnlineRequestType val : values())
		{
			if (val.mId == id)
				return val;
		}
		throw new WfException("Illegal TOnlineRequestType: " + id);
	}

	TOnlineRequestType(int id)
	{
		mId = id;
	}
}
