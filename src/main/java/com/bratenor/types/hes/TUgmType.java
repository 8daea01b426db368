/*
 * Pairs the four TUgmType constants with ids 1 to 4 and converts between them both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TUgmType
{
    UGM_NOTIFICATION(1), UGM_TAG(2), UGM_RETAG(3), UGM_POPUP(4);

    private int mId;
 
    public static TUgmType FromIntToEnum(int aId) throws WfException
    {
        TUgmType[] values = values(); 
        
    	for (TUgmType e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    // Id 0 is not assigned, so it throws here just like 5 or any negative value.
	    throw new WfException("Illegal TUgmType: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TUgmType(int aId)
    {
        mId = aId;
    }
}
