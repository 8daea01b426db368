/*
 * Cell technology, GSM or CDMA besides unknown, coded 0 to 2, as WfCellItf.GetTech returns it.
 * FromIntToEnum turns a phone type number into its constant and throws WfException outside those
 * three.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Cellular technology. The codes are the device's phone type numbers.
 */
public enum TCellTech
{
    CTC_UNKNOWN(0),
    CTC_GSM(1),
    CTC_CDMA(2);

    private int mId;

    public static TCellTech FromIntToEnum(int aId) throws WfException
    {
        TCellTech[] values = values();

    	for (TCellTech e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TCellTech: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TCellTech(int aId)
    {
        mId = aId;
    }
}
