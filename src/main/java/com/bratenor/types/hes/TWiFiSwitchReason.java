/*
 * Maps each Wi-Fi switch reason to an integer id from 0 to 9 with no gaps, so FromIntToEnum finds
 * a constant for every value in that range and throws WfException for any other.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TWiFiSwitchReason
{
	WSR_EXTERNAL_POWER_SUPPLY(
    		0				)
    ,
	WSR_FAVORITE_LOCATION(
    		1				)
    ,
	WSR_PUBLIC_LOCATION(
    		2				)
    ,
	WSR_CELL_CONN_LOST(
    		3				)
    ,
	WSR_INTERNATIONAL_ROAMING(
    		4				)
    ,
	WSR_WEFI_START(
    		5				)
    ,
	WSR_PROBING_NEW_LOCATION(
    		6				)
    ,
	WSR_WIFI_OPTIONS_EXHAUSTED(
    		7				)
    ,
	WSR_PROBING_NEW_TIME(
    		8				)
    ,
	WSR_CUSTOMIZATION(
    		9				)
	
    ;

	/**
	 * Written only by the constructor; here it equals the constant's ordinal, since the ids follow
	 * declaration order from 0.
	 */
	private int	mId;
	/**
	 *  Convert a Java int to an enum.
	 *
	 *  @param value id of the wanted constant
	 *
	 *  @return corresponding enum
	 */
	public static TWiFiSwitchReason FromIntToEnum(int value) throws WfException
    {
        TWiFiSwitchReason[] v = values();
        for (TWiFiSwitchReason ev : v) 
        {
            if (ev.mId == value)
            {
                return ev;
            }
        }
        throw new WfException("Illegal TWiFiSwitchReason: " + value);
    }
	
	/**
	 *  Value of this enum
	 */
	public int FromEnumToInt()	{	return mId; }

	private TWiFiSwitchReason(int id)		{  mId = id; }
}
