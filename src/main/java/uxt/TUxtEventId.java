/*
 * Maps four event kinds to fixed integer codes 1 to 4 and converts in both directions.
 */
package uxt;

import com.bratenor.util.lang.xcpt.WfException;

public enum TUxtEventId {
	UEV_PROFILE_REMOVED_BY_EXTERNAL (1),
	APPLICATION_INSTALL   (2),
	APPLICATION_UNINSTALL (3),
	APPLICATION_UPGRADE (4);
	
	/**
	 * Searches all constants in order; any unmatched code, such as 0 or 5, throws WfException.
	 */
	public static TUxtEventId FromIntToEnum (int  id) throws WfException
	{
		for (TUxtEventId eventId : TUxtEventId.values ()) {
			if (eventId.FromEnumToInt () == id)
				return eventId;
		}
		throw new WfException ("Illegal TUxtEventId: " + id);
	}	
	public int FromEnumToInt ()
	{
		return mId;
	}

	private int mId;

	private TUxtEventId (int  id)
	{
		mId = id;
	}
}
