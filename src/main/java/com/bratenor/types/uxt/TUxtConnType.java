/*
 * Gives each connection type a fixed int code, from 0 for no connection to 4 for an unknown cell.
 * FromIntToEnum finds the constant by linear search and throws WfException for codes outside that
 * range.
 */
package com.bratenor.types.uxt;

import com.bratenor.util.lang.xcpt.WfException;

public enum TUxtConnType
{
    UCT_NO_CONNECTION(0),
    UCT_WIFI(1),
    UCT_3GPP(2),
    UCT_3GPP2(3),
    UCT_UNKNOWN_CELL(4);

    private int mId;

    public static TUxtConnType FromIntToEnum(int aId) throws WfException
    {
        TUxtConnType[] values = values();

    	for (TUxtConnType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TUxtConnType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TUxtConnType(int aId)
    {
        mId = aId;
    }
}
