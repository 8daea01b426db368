/*
 * Holds a single reason, NOT_VALID, as code 0. FromIntToEnum therefore accepts only 0 and throws
 * WfException for every other value.
 */
package com.bratenor.types.uxt;

import com.bratenor.util.lang.xcpt.WfException;

public enum TAppRecordReason
{
    NOT_VALID(0);

    private int mId;

    public static TAppRecordReason FromIntToEnum(int aId) throws WfException
    {
        TAppRecordReason[] values = values();

    	for (TAppRecordReason e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TAppRecordReason: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TAppRecordReason(int aId)
    {
        mId = aId;
    }
}
