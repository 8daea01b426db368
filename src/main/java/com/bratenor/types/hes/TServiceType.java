/*
 * Converts between the two service types and ids 0 and 1, in both directions.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TServiceType
{
    SRT_NONE(0),
    SRT_CAPTIVE(1);
    
    private int mId;
 
    public static TServiceType FromIntToEnum(int aId) throws WfException
    {
        TServiceType[] values = values(); 
        
    	for (TServiceType e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    // Ids other than 0 and 1 land here; for example, -1 gives the message "Illegal
	    // TServiceType: -1".
	    throw new WfException("Illegal TServiceType: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }

    private TServiceType(int aId)
    {
        mId = aId;
    }
}
