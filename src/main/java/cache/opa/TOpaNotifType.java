/*
 * Maps the integer notification ids of OPA rules to enum constants and back; FromIntToEnum scans
 * the constants in turn and throws WfException for any id that no constant carries, such as 3.
 */
package cache.opa;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Ids are the integers stored in the notification column of the rules table. Apart from 0 (no
 * notification) they are the ids of notif.TNotifType, which WfOpaRule converts them to.
 */
public enum TOpaNotifType
{
	OPT_NO_NOTIFICATION(0),
	OPT_CLEARABLE(1),
	OPT_NON_CLEARABLE(2);

	private int mId;

	public static TOpaNotifType FromIntToEnum(int id) throws WfException
	{
		for (TOpaNotifType val : values())
		{
			if (val.mId == id)
				return val;
		}
		throw new WfException("Illegal TOpaNotifType: " + id);
	}

	public int FromEnumToInt()
	{
		return mId;
	}

	TOpaNotifType(int id)
	{
		mId = id;
	}
}
