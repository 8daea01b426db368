/*
 * Home network or roaming kind for the cell, as WfCellItf.GetNetworkType returns it. It is coded 0
 * to 4 and keeps national, international and unknown-type roaming apart. FromIntToEnum throws
 * WfException on other codes.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TCellNetworkType
{
    CNT_UNKNOWN(0),
    CNT_HOME_NETWORK(1),
    CNT_ROAMING_NATIONAL(2),
    CNT_ROAMING_INTERNATIONAL(3),
    CNT_ROAMING_UNKNOWN_TYPE(4);

    private int mId;

    public static TCellNetworkType FromIntToEnum(int aId) throws WfException
    {
        TCellNetworkType[] values = values();

    	for (TCellNetworkType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TCellNetworkType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TCellNetworkType(int aId)
    {
        mId = aId;
    }
}
