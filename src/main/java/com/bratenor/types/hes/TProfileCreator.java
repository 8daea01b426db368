/*
 * Maps profile-creator kinds to the sparse ids 0, 11 to 14, and 100, converting both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TProfileCreator
{
    PFC_UNKNOWN(0),
    PFC_WEFI_AUTOMATIC_PUBLIC(11),    
    PFC_WEFI_AUTOMATIC_OPN(12),    
    PFC_WEFI_AUTOMATIC_OTHER(13),    
    PFC_PROFILE_EXISTED_BEFORE_WEFI(14),    
    PFC_FOREIGN(100);

    private int mId;
 
    public static TProfileCreator FromIntToEnum(int aId) throws WfException
    {
        TProfileCreator[] values = values(); 
        
    	for (TProfileCreator e: values){ 
			// The gaps matter: ids 1 to 10, 15 to 99, anything above 100, and negatives match
			// nothing. For example, 15 throws WfException with the message "Illegal
			// TProfileCreator: 15".
			if (e.mId == aId){ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TProfileCreator: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }
 
    private TProfileCreator(int aId)
    {
        mId = aId;
    }
}
