package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Ids skip 4 and 10, so ordinal() matches the id only up to MPT_PARTNER. MPT_AUTO_MAP has ordinal
 * 4 but id 5.
 */
public enum TMapType
{
	MPT_NOT_MAPPED(
    		0				)
    ,
	MPT_GPS_BACKBONE(
    		1				)
    ,
	MPT_MML(
    		2				)
    ,
	MPT_PARTNER(
    		3				)
    ,
	MPT_AUTO_MAP(
    		5				)
    ,
	MPT_AUTO_MAP_BY_LBS_CLASSIFICATION(
    		6				)
    ,
	MPT_LBS_CLASSIFICATION(
    		7				)
    ,
	MPT_USE_RSPECIFIED_ADDRESS(
    		8				)
    ,
	MPT_CELL_LOCATION(
    		9				)
    ,
	MPT_GPS_LOCATION(
    		11				)
    ,
	MPT_NETWORK_LOCATION(
    		12				)
	
    ;

	private int	mId;
	/**
	 *  Convert a Java int to an enum.
	 *
	 *  @param value id of the wanted constant
	 *
	 *  @return corresponding enum
	 */
	public static TMapType FromIntToEnum(int value) throws WfException
    {
        // An unlisted id such as 4 throws WfException; the caller never gets null.
        TMapType[] v = values();
        for (TMapType ev : v) 
        {
            if (ev.mId == value)
            {
                return ev;
            }
        }
        throw new WfException("Illegal TMapType: " + value);
    }
	
	/**
	 *  Value of this enum
	 */
	public int FromEnumToInt()	{	return mId; }

	private TMapType(int id)		{  mId = id; }
}
