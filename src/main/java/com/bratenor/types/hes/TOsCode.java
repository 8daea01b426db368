package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Ids are widely spaced (1, 500, 1000 ... 40000), not sequential. Only these exact values convert
 * back, so 40001 throws.
 */
public enum TOsCode
{
	OSC_PC_LAPTOP(
    		1				)
    ,
	OSC_PC_NETBOOK(
    		500				)
    ,
	OSC_WM_PPC(
    		1000				)
    ,
	OSC_WM_SMART_PHONE(
    		2000				)
    ,
	OSC_SYMBIAN(
    		10000				)
    ,
	OSC_IPHONE(
    		30000				)
    ,
	OSC_IPOD(
    		31000				)
    ,
	OSC_IPAD(
    		32000				)
    ,
	OSC_UNKNOWN_APPLE(
    		33000				)
    ,
	OSC_ANDROID(
    		40000				)
	
    ;

	private int	mId;
	/**
	 *  Convert a Java int to an enum.
	 *
	 *  @param value id of the wanted constant
	 *
	 *  @return corresponding enum
	 */
	public static TOsCode FromIntToEnum(int value) throws WfException
    {
        // Exact match only; a value between two codes, such as 30500, is not rounded to the
        // nearest constant.
        TOsCode[] v = values();
        for (TOsCode ev : v) 
        {
            if (ev.mId == value)
            {
                return ev;
            }
        }
        throw new WfException("Illegal TOsCode: " + value);
    }
	
	/**
	 *  Value of this enum
	 */
	public int FromEnumToInt()	{	return mId; }

	private TOsCode(int id)		{  mId = id; }
}
