/*
 * Converts the three TMobileHs states to ids 0 to 2 and back. Ids that match no constant raise
 * WfException.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TMobileHs
{
    MH_UNKNOWN(0),
    MH_DEACTIVATED(1),
    MH_ACTIVATED(2);
 
    private int mId;
 
    /**
     * Returns the constant whose mId equals aId; for example, 2 yields MH_ACTIVATED.
     */
    public static TMobileHs FromIntToEnum(int aId) throws WfException
    {
        TMobileHs[] values = values(); 
        
    	for (TMobileHs e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TMobileHs: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TMobileHs(int aId)
    {
        mId = aId;
    }
}
