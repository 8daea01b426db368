/*
 * Binds each crash state to an integer id from 0 to 4. FromIntToEnum turns a stored id back into
 * its constant, and FromEnumToInt does the reverse.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TCrashState
{
    CRS_UNKNOWN(0),
    CRS_NO_CRASH(1),
    CRS_CRASH(2),
    CRS_CRASH_CONN_LAST_AP_CELL(3),
    CRS_CRASH_NOT_CONN_LAST_AP_CELL(4);
    
    private int mId;
 
    public static TCrashState FromIntToEnum(int aId) throws WfException
    {
        TCrashState[] values = values(); 
        
    	// Scans values() in declaration order. The ids are distinct, so at most one constant
    	// matches, and an unmatched id such as 5 falls through to the exception.
    	for (TCrashState e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TCrashState: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
 
    private TCrashState(int aId)
    {
        mId = aId;
    }
}
