/*
 * Bypass states with fixed integer codes 0 to 3. FromIntToEnum scans values() for a code and
 * throws WfException when none matches, and FromEnumToInt gives the code back.
 */
package com.bratenor.types.core;

import com.bratenor.util.lang.xcpt.WfException;

public enum TWeFiOpnBypassStatus
{
    OBS_NONE(0),
    OBS_USER(1),
    OBS_WEFI(2),
    OBS_WEFI_REPORTED(3);

    private int mId;

    public static TWeFiOpnBypassStatus FromIntToEnum(int aId) throws WfException
    {
        TWeFiOpnBypassStatus[] values = values();

    	for (TWeFiOpnBypassStatus e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TWeFiOpnBypassStatus: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TWeFiOpnBypassStatus(int aId)
    {
        mId = aId;
    }
}
