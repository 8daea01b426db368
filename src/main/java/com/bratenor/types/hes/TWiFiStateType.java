/*
 * Converts the WiFi on and off states, plus unknown, to ids 0 to 2 and back.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TWiFiStateType
{
    WST_UNKNOWN(0),
    WST_WIFI_OFF(1),
    WST_WIFI_ON(2);
    
    private int mId;
 
    public static TWiFiStateType FromIntToEnum(int aId) throws WfException
    {
        TWiFiStateType[] values = values(); 
        
    	for (TWiFiStateType e: values){ 
			if (e.mId == aId)
			{ 
				return e;
			}
	    } 
	    // Any id other than 0, 1 or 2 ends here. The message appends the rejected value, for
	    // example "Illegal TWiFiStateType: 9".
	    throw new WfException("Illegal TWiFiStateType: " + aId);
    }
 
    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TWiFiStateType(int aId)
    {
        mId = aId;
    }
}
