/*
 * Maps WiFi-around states to ids 0 to 4 and back, throwing WfException for any id not listed.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TWiFiAroundType
{
    WAT_UNKNOWN(0),
    WAT_NO_WIFI_AROUND(1),
    WAT_WIFI_AROUND(2),
    /**
     * Ids 3 and 4 are the _2_MIN variants of ids 1 and 2. Each id decodes on its own, so 3 never
     * yields WAT_NO_WIFI_AROUND.
     */
    WAT_NO_WIFI_AROUND_2_MIN(3),
    WAT_WIFI_AROUND_2_MIN(4);
    
    private int mId;
 
    public static TWiFiAroundType FromIntToEnum(int aId) throws WfException
    {
        TWiFiAroundType[] values = values(); 
        
    	for (TWiFiAroundType e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TWiFiAroundType: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TWiFiAroundType(int aId)
    {
        mId = aId;
    }
}
