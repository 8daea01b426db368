/*
 * Encodes whether a file was updated as id 1, or not updated as id 0, and converts both ways
 * between int and constant.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TFileStatus
{
    FST_FILE_NOT_UPDATED(0),
    FST_FILE_UPDATED(1);

    private int mId;
 
    public static TFileStatus FromIntToEnum(int aId) throws WfException
    {
        TFileStatus[] values = values(); 
        
    	for (TFileStatus e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    // Any id other than 0 or 1, for example 2, is rejected here with WfException.
	    throw new WfException("Illegal TFileStatus: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TFileStatus(int aId)
    {
        mId = aId;
    }
}
