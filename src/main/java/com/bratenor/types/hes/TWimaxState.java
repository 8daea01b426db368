/*
 * Maps WiMAX states to ids 0 to 3 in both directions.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TWimaxState
{
    /**
     * WMS_NONE takes id 0 and WMS_WIMAX_NOT_SUPPORTED takes id 3, so the two states decode from
     * different stored values.
     */
    WMS_NONE(0),
    WMS_WIMAX_DISABLED(1),
    WMS_WIMAX_ENABLED(2),
    WMS_WIMAX_NOT_SUPPORTED(3);
    
    private int mId;
 
    public static TWimaxState FromIntToEnum(int aId) throws WfException
    {
        TWimaxState[] values = values(); 
        
    	for (TWimaxState e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TWimaxState: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TWimaxState(int aId)
    {
        mId = aId;
    }
}
