/*
 * Maps each category constant to a fixed integer id and back: FromIntToEnum scans the constants
 * for a matching id and throws WfException when none matches, while fromEnumToInt, spelled with a
 * lowercase f here, returns the stored id.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TCategory
{
	CTG_NONE(
    		0				)
    ,
	CTG_RESTAURANT(
    		1				)
    ,
	CTG_TRANSPORTATION(
    		3				)
    ,
	CTG_LIBRARY(
    		5				)
    ,
	CTG_HOTEL(
    		7				)
    ,
	CTG_CAFE(
    		8				)
    ,
	CTG_OTHER(
    		14				)
    ,
	CTG_EDUCATION(
    		18				)
    ,
	CTG_AIRPORT(
    		20				)
    ,
	CTG_LEISURE(
    		22				)
    ,
	CTG_SHOP(
    		26				)
    ,
	CTG_MEDICAL(
    		28				)
    ,
	CTG_TOURIST(
    		29				)
    ,
	CTG_BIZ_CENTER(
    		31				)
    ,
	CTG_WEFI_PREMIUM(
    		32				)
    ,
	CTG_MUNICIPAL(
    		33				)
    ,
	CTG_PORTABLE(
    		34				)
    ,
	CTG_RESIDENTIAL_SHARED(
    		36				)
    ,
	CTG_WORKPLACE_SHARED(
    		37				)
    ,
	CTG_ONBOARD(
    		39				)
	
    ;

	/**
	 * Set once by the constructor; the ids are unique and not contiguous, so a scan finds at most
	 * one match.
	 */
	private int	mId;
	/**
	 *  Convert a Java int to an enum.
	 *
	 *  @param value id of the wanted constant
	 *
	 *  @return corresponding enum
	 */
	public static TCategory FromIntToEnum(int value) throws WfException
    {
        TCategory[] v = values();
        for (TCategory ev : v) 
        {
            if (ev.mId == value)
            {
                return ev;
            }
        }
        // Reached for any id that falls in a gap; for example, 2 lies between CTG_RESTAURANT (1)
        // and CTG_TRANSPORTATION (3) and throws.
        throw new WfException("Illegal TCategory: " + value);
    }
	
	/**
	 *  Value of this enum
	 */
	public int fromEnumToInt()	{	return mId; }

	private TCategory(int id)		{  mId = id; }
}
