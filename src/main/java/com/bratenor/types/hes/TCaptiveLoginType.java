/*
 * How a captive portal's login works: accepting terms, entering credentials or filling a form.
 * These are coded 1 to 3, with 0 for unknown. FromIntToEnum throws WfException on other codes.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TCaptiveLoginType
{
    CLT_UNKNOWN(0),
    CLT_ACCEPT_TERMS(1),
    CLT_CREDENTIALS(2),
    CLT_FORM(3);

    private int mId;

    public static TCaptiveLoginType FromIntToEnum(int aId) throws WfException
    {
        TCaptiveLoginType[] values = values();

    	for (TCaptiveLoginType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TCaptiveLoginType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TCaptiveLoginType(int aId)
    {
        mId = aId;
    }
}
