/*
 * Maps traffic-limit kinds to ids 1 to 6 and converts back. The first three constants end in CELL
 * and the last three in WIFI.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TTrafficLimit
{
    TTL_BW_CELL(1),
    TTL_PACKET_CELL(2),
    TTL_CACHE_DNLD_CELL(3),
    TTL_BW_WIFI(4),
    TTL_PACKET_WIFI(5),
    TTL_CACHE_DNLD_WIFI(6);

    private int mId;
 
    public static TTrafficLimit FromIntToEnum(int aId) throws WfException
    {
        TTrafficLimit[] values = values(); 
        
    	for (TTrafficLimit e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    // Id 0 or 7 reaches this throw, since no constant holds either value.
	    throw new WfException("Illegal TTrafficLimit: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TTrafficLimit(int aId)
    {
        mId = aId;
    }
}
