/*
 * Maps profile-status constants to ids 0 to 4 and back. Any id outside that range raises
 * WfException.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TProfileStatus
{
    /**
     * PFS_UNKNOWN takes id 0, so a zero read from storage decodes to this constant rather than
     * causing FromIntToEnum to throw.
     */
    PFS_UNKNOWN(0),
    PFS_NO_PROFILE(1),
    PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT(2),
    PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI(3),
    PFS_HAS_PROFILE_CREATED_BY_WEFI(4);

    private int mId;
 
    public static TProfileStatus FromIntToEnum(int aId) throws WfException
    {
        TProfileStatus[] values = values(); 
        
    	for (TProfileStatus e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TProfileStatus: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TProfileStatus(int aId)
    {
        mId = aId;
    }
}
