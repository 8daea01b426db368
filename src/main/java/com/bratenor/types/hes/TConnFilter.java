/*
 * Connection filter choices coded 0 to 3, with CFR_NONE as 0. FromIntToEnum maps a code back and
 * throws WfException on unknown ones.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TConnFilter
{
    CFR_NONE(0),
    CFR_WESPOT(1),
    CFR_OPN(2),
    CFR_FAVORITE(3);

    private int mId;

    public static TConnFilter FromIntToEnum(int aId) throws WfException
    {
        TConnFilter[] values = values();

    	for (TConnFilter e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TConnFilter: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TConnFilter(int aId)
    {
        mId = aId;
    }
}
