/*
 * Maps encryption modes to integer ids 0 to 5 and back. The accessor that returns the id is named
 * fromEnumToInt, starting with a lowercase f.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TEncMode
{
    /**
     * ENC_NONE holds id 0 and ENC_UNKNOWN holds id 1, so 0 decodes to ENC_NONE, not to the unknown
     * constant.
     */
    ENC_NONE(0),
    ENC_UNKNOWN(1),
    ENC_WEP(2),
    ENC_WPA(3),
    ENC_WPA2(4),    
    ENC_WPA2_ENTERPRISE(5);
    
    private int mId;
 
    public static TEncMode FromIntToEnum(int aId) throws WfException
    {
        TEncMode[] values = values(); 
        
    	for (TEncMode e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TEncMode: " + aId);
    }

    public int fromEnumToInt()
    {
        return mId;
    }
 
    private TEncMode(int aId)
    {
        mId = aId;
    }
}
