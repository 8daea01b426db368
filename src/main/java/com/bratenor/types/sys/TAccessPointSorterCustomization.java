/*
 * Gives each access-point sorter customization a fixed int code: 0 for WCC_NONE and 1 for WCC_AIS.
 * FromIntToEnum searches the constants for the code and throws WfException for any other, and
 * FromEnumToInt returns it.
 */
package com.bratenor.types.sys;

import com.bratenor.util.lang.xcpt.WfException;

public enum TAccessPointSorterCustomization
{
    WCC_NONE(0),
    WCC_AIS(1);

    private int mId;

    public static TAccessPointSorterCustomization FromIntToEnum(int aId) throws WfException
    {
        TAccessPointSorterCustomization[] values = values();

    	for (TAccessPointSorterCustomization e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TAccessPointSorterCustomization: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TAccessPointSorterCustomization(int aId)
    {
        mId = aId;
    }
}
