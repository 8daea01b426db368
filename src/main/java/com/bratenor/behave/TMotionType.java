/*
 * Maps motion types to the integer codes 0 through 7. FromEnumToInt returns a constant's code, and
 * FromIntToEnum scans values() for a match, throwing WfException for any other code, such as 8 or
 * -1.
 */
package com.bratenor.behave;

import com.bratenor.util.lang.xcpt.WfException;

public enum TMotionType 
{
    MT_UNKNOWN         	(0),
    MT_STILL        	(1),
    MT_TILTING         	(2),
    MT_WALKING         	(3),
    MT_ON_FOOT         	(4),
    MT_RUNNING         	(5),
    MT_ON_BICYCLE      	(6),
    MT_IN_VEHICLE      	(7);
	
	private int mId;
	
	TMotionType(int id)
	{
		mId = id;
	}
	
	public static TMotionType FromIntToEnum(int id) throws WfException 
	{
		for (TMotionType val : values())
			if (val.mId == id)
				return val;
		
		throw new WfException("Illegal " +  TMotionType.values().getClass().getSimpleName() + ": " + id);
	}

	public int FromEnumToInt() 
	{
		return mId;
	}
}
