/*
 * Mobile data switch, coded 0 for disabled and 1 for enabled. FromIntToEnum returns the matching
 * constant and throws WfException on anything else, such as -1.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TCellDataState
{
    CLS_CELL_DATA_DISABLED(0),
    CLS_CELL_DATA_ENABLED(1);

    private int mId;

    public static TCellDataState FromIntToEnum(int aId) throws WfException
    {
        TCellDataState[] values = values();

    	for (TCellDataState e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TCellDataState: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TCellDataState(int aId)
    {
        mId = aId;
    }
}
