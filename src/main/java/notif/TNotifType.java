/*
 * FromIntToEnum scans values() for a matching id, so 2 gives NTP_NON_CLEARABLE and any number
 * other than 1 or 2 throws WfException.
 */
package notif;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Whether the user can clear a notification. The ids are those of cache.opa.TOpaNotifType.
 */
public enum TNotifType
{
	NTP_CLEARABLE(1),
	NTP_NON_CLEARABLE(2);

	private int mId;

	public static TNotifType FromIntToEnum(int id) throws WfException
	{
		for (TNotifType val : values())
		{
			if (val.mId == id)
				return val;
		}
		throw new WfException("Illegal TNotifType: " + id);
	}

	TNotifType(int id)
	{
		mId = id;
	}
}
