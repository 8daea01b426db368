/*
 * Connection mode with a stored id, equal to each ordinal, for conversion to and from ints.
 */
package com.bratenor.types;

import com.bratenor.util.lang.xcpt.WfException;

public enum TConnMode
{
    WCM_AUTOMATIC(0),
    WCM_MANUAL(1),
    WCM_MONITOR_MODE(2);

    private int mId;

    public static TConnMode FromIntToEnum(int aId) throws WfException
    {
        TConnMode[] values = values();

    	for (TConnMode e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    // Any id other than 0, 1 or 2 ends here with a WfException.
	    throw new WfException("Illegal TConnMode: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TConnMode(int aId)
    {
        mId = aId;
    }
}
