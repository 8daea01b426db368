/*
 * Maps call states to fixed integer codes. FromIntToEnum scans values() linearly and throws
 * WfException for a code no constant has, such as 4.
 */
package com.bratenor.behave;

import com.bratenor.util.lang.xcpt.WfException;

public enum TCallState 
{
	CST_INCOMING_CALL 		(0),
	CST_OUTGOING_CALL 		(1),
	CST_ENDED_CALL 			(2),
	CST_UNANSWERED_CALL 	(3),
	CST_IDLE 				(5);
	
	private int mId;
	
	TCallState(int id)
	{
		mId = id;
	}
	
	public static TCallState FromIntToEnum(int id) throws WfException 
	{
		for (TCallState val : values())
			if (val.mId == id)
				return val;
		
		throw new WfException("Illegal " +  TCallState.values().getClass().getSimpleName() + ": " + id);
	}

	public int FromEnumToInt() 
	{
		return mId;
	}
}
