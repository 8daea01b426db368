/*
 * Converts between connection-status constants and ids 0 to 2 in both directions, and throws
 * WfException for any other id.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TIsConnected
{
    ICN_UNKNOWN(0),
    ICN_NOT_CONNECTED(1),
    ICN_CONNECTED(2);   
    
    private int mId;
 
    public static TIsConnected FromIntToEnum(int aId) throws WfException
    {
        TIsConnected[] values = values(); 
        
    	// Returns on the first equal id. values() returns a fresh array on each call, so the scan
    	// modifies nothing shared.
    	for (TIsConnected e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TIsConnected: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TIsConnected(int aId)
    {
        mId = aId;
    }
}
