/*
 * Gives each automatic sign-in protocol a fixed int code, 0 or 1. FromIntToEnum finds the constant
 * by linear search and throws WfException for any other code.
 */
package com.bratenor.types.opn;

import com.bratenor.util.lang.xcpt.WfException;

public enum TAutoSignInProtocol
{
    SIP_WISPR(0),
    SIP_NNU(1);

    private int mId;

    public static TAutoSignInProtocol FromIntToEnum(int aId) throws WfException
    {
        TAutoSignInProtocol[] values = values();

    	for (TAutoSignInProtocol e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TAutoSignInProtocol: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TAutoSignInProtocol(int aId)
    {
        mId = aId;
    }
}
