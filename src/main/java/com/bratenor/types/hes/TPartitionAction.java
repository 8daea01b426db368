/*
 * Maps partition actions to ids 1 to 4 and back. No constant holds id 0.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TPartitionAction
{
    PTA_DOWNLOAD(1),
    PTA_REMOVE(2),
    PTA_KEEP(3),
    PTA_EMPTY(4);
    
    private int mId;
    
    public static TPartitionAction FromIntToEnum(int aId) throws WfException
    {
        TPartitionAction[] values = values(); 
        
    	// Ids start at 1, so each is one more than its ordinal(). For example, PTA_KEEP has
    	// ordinal 2 but id 3, so callers need FromEnumToInt rather than ordinal().
    	for (TPartitionAction e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TPartitionAction: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TPartitionAction(int aId)
    {
        mId = aId;
    }
}
