package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Ids run 1 to 8 without gaps, so ordinal() is the id minus 1.
 */
public enum TServerTalkStatus
{
	STS_NOT_STARTED_YET(
    		1				)
    ,
	STS_STARTED_NO_RESPONSE_YET(
    		2				)
    ,
	STS_ACCESS_RECEIVED(
    		3				)
    ,
	STS_REGISTRATION_RECEIVED(
    		4				)
    ,
	STS_CONNECT_RECEIVED(
    		5				)
    ,
	STS_BEHAVIOR_RECEIVED(
    		6				)
    ,
	STS_TOPLOGY_RECEIVED(
    		7				)
    ,
	STS_UNKNOWN(
    		8				)
	
    ;

	private int	mId;
	/**
	 *  Convert a Java int to an enum.
	 *
	 *  @param value id of the wanted constant
	 *
	 *  @return corresponding enum
	 */
	public static TServerTalkStatus FromIntToEnum(int value) throws WfException
    {
        // STS_UNKNOWN is an ordinary value with id 8, not a fallback. An id outside 1..8 throws
        // instead of returning STS_UNKNOWN.
        TServerTalkStatus[] v = values();
        for (TServerTalkStatus ev : v) 
        {
            if (ev.mId == value)
            {
                return ev;
            }
        }
        throw new WfException("Illegal TServerTalkStatus: " + value);
    }
	
	/**
	 *  Value of this enum
	 */
	public int FromEnumToInt()	{	return mId; }

	private TServerTalkStatus(int id)		{  mId = id; }
}
