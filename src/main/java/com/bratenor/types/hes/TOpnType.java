/*
 * Pairs each TOpnType constant with an id from 0 to 4 and converts in both directions.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TOpnType
{
    OPT_NOT_OPN(0),
    OPT_OPEN(1),
    OPT_ACCEPT_TERMS(2),
    OPT_WISPR(3),
    OPT_ENCRYPTED(4);    
 
    private int mId;
 
    public static TOpnType FromIntToEnum(int aId) throws WfException
    {
        TOpnType[] values = values(); 
        
    	// Compares against the stored id, not ordinal(), so reordering the constants keeps
    	// decoding correct. Here the two happen to agree; for example, 3 gives OPT_WISPR.
    	for (TOpnType e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TOpnType: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TOpnType (int aId)
    {
        mId = aId;
    }
}
