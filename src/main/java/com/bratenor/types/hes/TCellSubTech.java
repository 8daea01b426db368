/*
 * Maps sub-technology constants to the device's network type numbers, which are sparse: 0, 2, 4 to
 * 7, 12, 13, 17 and 18.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Cellular sub-technology. The codes are the device's network type numbers, the same ones
 * WfEnumToString.CellSubTechStr names, so a raw network type compares with FromEnumToInt().
 */
public enum TCellSubTech
{
    CST_UNKNOWN(0),
    CST_EDGE(2),
    CST_CDMA(4),
    CST_EVDO_0(5),
    CST_EVDO_A(6),
    CST_TYPE_1xRTT(7),
    CST_EVDO_B(12),
    CST_LTE(13),
    CST_TD_SCDMA(17),
    CST_IWLAN(18);

    private int mId;

    /**
     * Gaps such as 1, 3 or 14 throw WfException, so mapping a raw value from WfCellItf.GetSubTech
     * can fail even for a real network type.
     */
    public static TCellSubTech FromIntToEnum(int aId) throws WfException
    {
        TCellSubTech[] values = values();

    	for (TCellSubTech e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TCellSubTech: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TCellSubTech(int aId)
    {
        mId = aId;
    }
}
