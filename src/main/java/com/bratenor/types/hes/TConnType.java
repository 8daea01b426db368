/*
 * Connection kind coded 0 to 4; WfNetworkItf.GetConnType returns it, and NaiveAccessPoint gives
 * CNT_WIFI. FromIntToEnum throws WfException on other codes.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TConnType
{
    CNT_NONE(0),
    CNT_WIFI(1),
    CNT_CELL(2),
    CNT_WIMAX(3),
    CNT_LAN(4);

    private int mId;

    public static TConnType FromIntToEnum(int aId) throws WfException
    {
        TConnType[] values = values();

    	for (TConnType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TConnType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TConnType(int aId)
    {
        mId = aId;
    }
}
