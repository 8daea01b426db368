/*
 * Two-state flag, coded 0 and 1, for whether a cell is around. FromIntToEnum throws WfException on
 * any other code, e.g. 2.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TCellAround
{
    CAS_NO_CELL_AROUND(0),
    CAS_CELL_AROUND(1);

    private int mId;

    public static TCellAround FromIntToEnum(int aId) throws WfException
    {
        TCellAround[] values = values();

    	for (TCellAround e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TCellAround: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TCellAround(int aId)
    {
        mId = aId;
    }
}
