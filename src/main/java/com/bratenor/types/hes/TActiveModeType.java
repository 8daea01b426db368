/*
 * Unknown, active or standby, coded 0 to 2. FromIntToEnum finds the constant whose code matches
 * and throws WfException for any other number.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TActiveModeType
{
    AMT_UNKNOWN(0),
    AMT_ACTIVE(1),
    AMT_STANDBY(2);

    private int mId;

    public static TActiveModeType FromIntToEnum(int aId) throws WfException
    {
        TActiveModeType[] values = values();

    	for (TActiveModeType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TActiveModeType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TActiveModeType(int aId)
    {
        mId = aId;
    }
}
