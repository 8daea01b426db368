/*
 * Kinds of place a network is tied to, coded 0 to 4 with AFT_NOT_ASSIGNED as 0. FromIntToEnum and
 * FromEnumToInt convert between constant and code, and the first throws WfException on unknown
 * codes.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TAffinityType
{
    AFT_NOT_ASSIGNED(0),
    AFT_RESIDENCE(1),
    AFT_OFFICE(2),
    AFT_MY_MOBILE_HOTSPOT(3),
    AFT_LOCAL_OTHER(4);

    private int mId;

    public static TAffinityType FromIntToEnum(int aId) throws WfException
    {
        TAffinityType[] values = values();

    	for (TAffinityType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TAffinityType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TAffinityType(int aId)
    {
        mId = aId;
    }
}
