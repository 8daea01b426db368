/*
 * Maps latency-unavailability reasons to ids from -1 down to -6 and back. Because of this, any
 * zero or positive id passed to FromIntToEnum throws WfException.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TLatencyUnavailability
{
    /**
     * Ids fall by one per constant, so -7, like 0, matches nothing in FromIntToEnum.
     */
    LUAV_NOT_ALLOWED(-1),
    LUAV_INCOMPLETE_TEST(-2),     
    LUAV_SKT_ERR_UNKNOWN_HOST(-3),    
    LUAV_SKT_ERR_TIMEOUT(-4),    
    LUAV_SKT_ERR_CONNECT(-5),    
    LUAV_SKT_ERR_GENERAL(-6);    
 
    private int mId;
 
    public static TLatencyUnavailability FromIntToEnum(int aId) throws WfException
    {
        TLatencyUnavailability[] values = values(); 
        
    	for (TLatencyUnavailability e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TLatencyUnavailability: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TLatencyUnavailability (int aId)
    {
        mId = aId;
    }
}
