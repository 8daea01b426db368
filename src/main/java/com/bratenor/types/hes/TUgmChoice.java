/*
 * Maps the eight TUgmChoice constants to ids 1 to 8 and back, throwing WfException for anything
 * else.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TUgmChoice
{
    UGC_PUBLIC(1), UGC_HOME(2), UGC_WORK(3), UGC_MOBILE_HOTSPOT(4), UGC_ONBOARD(5), UGC_OTHER(6), UGC_CLEAR(7), UGC_BACK(8);

    private int mId;
 
    public static TUgmChoice FromIntToEnum(int aId) throws WfException
    {
        TUgmChoice[] values = values(); 
        
    	// Each id equals the ordinal plus one; for example, UGC_WORK has ordinal 2 and id 3.
    	// Decoding relies on mId, not on position.
    	for (TUgmChoice e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TUgmChoice: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TUgmChoice(int aId)
    {
        mId = aId;
    }
}
