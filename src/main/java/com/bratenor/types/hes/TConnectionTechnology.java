/*
 * Pairs each connection technology with a fixed integer id. FromIntToEnum turns ids 0 to 7 into
 * constants, and FromEnumToInt turns constants back into ids.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TConnectionTechnology
{
	    CNT_UNKNOWN(0),
	    CNT_WIFI(1),
	    CNT_WIMAX(2),
	    CNT_CELL(3),
	    CNT_BLUETOOTH(4),
	    CNT_USB(5),
	    CNT_ETHERNET(6),
	    CNT_OTHER(7);
	    
	    private int mId;
	 
	    public static TConnectionTechnology FromIntToEnum(int aId) throws WfException
	    {
	        TConnectionTechnology[] values = values(); 
	        
	    	for (TConnectionTechnology e: values){ 
				if (e.mId == aId)
				{ 
					return e;
				}
		    } 
		    // Any id outside 0 to 7, such as 8 or -1, reaches this line and raises WfException
		    // rather than returning null.
		    throw new WfException("Illegal TConnectionTechnology: " + aId);
	    }
	 
	    public int FromEnumToInt()
	    {
	        return mId;
	    }
	 
	    private TConnectionTechnology(int aId)
	    {
	        mId = aId;
	    }
}
