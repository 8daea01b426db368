/*
 * Gives each operator relation a fixed int code from 0 to 7, kept in mId so that it does not
 * depend on declaration order. FromIntToEnum is the only way back from a stored code.
 */
package com.bratenor.types.opn;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Relation of an OPN operator to the device's carrier. Code 0 is what the legacy slot of the OPN
 * cache file holds for any type it does not know (WfOpnRecord.BackwardCompatibilityOperatorType).
 */
public enum TOpnOperatorType
{
    OPN_NONE(0),
    OPN_OPERATOR(1),
    OPN_PARTNER(2),
    OPN_COMPETITOR(3),
    OPN_NATIONAL_ROAMING(4),
    OPN_INTERNATIONAL_ROAMING(5),
    OPN_CORPORATE(6),
    OPN_CONGESTED_____USED_ONLY_FOR_SUMMER_2012_DEMO(7);

    private int mId;

    /**
     * Linear search over the eight constants; for example, 4 yields OPN_NATIONAL_ROAMING and 8
     * throws WfException.
     */
    public static TOpnOperatorType FromIntToEnum(int aId) throws WfException
    {
        TOpnOperatorType[] values = values();

    	for (TOpnOperatorType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TOpnOperatorType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TOpnOperatorType(int aId)
    {
        mId = aId;
    }
}
