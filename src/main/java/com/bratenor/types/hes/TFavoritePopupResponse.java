/*
 * Maps the three popup responses to ids 1 to 3 and back. No constant holds id 0.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TFavoritePopupResponse
{
    FPR_FAVORITE(1),
    FPR_NOT_FAVORITE(2),
    FPR_DONT_ASK_AGAIN(3);

    private int mId;
 
    public static TFavoritePopupResponse FromIntToEnum(int aId) throws WfException
    {
        TFavoritePopupResponse[] values = values(); 
        
    	for (TFavoritePopupResponse e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    // Id 0, or any id past 3, finds no match and ends here with a WfException that carries the
	    // rejected number.
	    throw new WfException("Illegal TFavoritePopupResponse: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TFavoritePopupResponse(int aId)
    {
        mId = aId;
    }
}
