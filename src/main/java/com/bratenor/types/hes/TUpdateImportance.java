/*
 * Maps update-importance levels to ids 0 to 4 and back. FromIntToEnum rejects any other id with
 * WfException.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TUpdateImportance
{
    /**
     * Id 0 means UPI_NO_UPDATE, so a zero value decodes to a valid constant instead of throwing.
     */
    UPI_NO_UPDATE(0),
    UPI_NON_CRITICAL(1),
    UPI_CRITICAL(2),    
    UPI_SILENT(3),
    UPI_MARKET(4);

    private int mId;
 
    public static TUpdateImportance FromIntToEnum(int aId) throws WfException
    {
        TUpdateImportance[] values = values(); 
        
    	for (TUpdateImportance e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TUpdateImportance: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TUpdateImportance(int aId)
    {
        mId = aId;
    }
}
