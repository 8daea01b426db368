/*
 * Captive-portal protocol, WISPR or form, coded 1 and 2 with 0 for unknown. FromIntToEnum scans
 * the constants for a matching code and throws WfException when none has it.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TCaptiveProtocolType
{
    CPT_UNKNOWN(0),
    CPT_WISPR(1),
    CPT_FORM(2);

    private int mId;

    public static TCaptiveProtocolType FromIntToEnum(int aId) throws WfException
    {
        TCaptiveProtocolType[] values = values();

    	for (TCaptiveProtocolType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TCaptiveProtocolType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TCaptiveProtocolType(int aId)
    {
        mId = aId;
    }
}
