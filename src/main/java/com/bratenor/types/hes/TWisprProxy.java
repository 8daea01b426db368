/*
 * Maps proxy states to ids -1, 0 and 1 and back, raising WfException for any other id.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TWisprProxy
{
	/**
	 * WSP_DEFAULT uses -1, so id 0 decodes to WSP_NO_PROXY, not to the default.
	 */
	WSP_DEFAULT(-1),
    WSP_NO_PROXY(0),
    WSP_PROXY_EXISTS(1);
    
    private int mId;
 
    public static TWisprProxy FromIntToEnum(int aId) throws WfException
    {
        TWisprProxy[] values = values(); 
        
    	for (TWisprProxy e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    throw new WfException("Illegal TWisprProxy: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TWisprProxy(int aId)
    {
        mId = aId;
    }
}
