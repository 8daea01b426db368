/*
 * Maps internet-access states to ids 0 to 3. FromIntToEnum decodes an id and FromEnumToInt encodes
 * one.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TInetAccess
{
    INA_UNKNOWN(0),
    /**
     * Id 1 still decodes to this constant. Without it, a stored value of 1 would throw
     * WfException.
     */
    INA_NO_GW_LEGACY_DONT_USE(1),
    INA_NO_INTERNET(2),
    INA_INTERNET_VERIFIED(3);

    private int mId;
 
    public static TInetAccess FromIntToEnum(int aId) throws WfException
    {
        TInetAccess[] values = values(); 
        
    	for (TInetAccess e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TInetAccess: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TInetAccess(int aId)
    {
        mId = aId;
    }
}
