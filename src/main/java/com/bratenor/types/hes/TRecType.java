/*
 * Ties each record type to a fixed integer id. FromIntToEnum walks the constants in declaration
 * order and returns the one whose id matches, throwing WfException otherwise, and FromEnumToInt
 * returns the id.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TRecType
{
	/**
	 * Ids begin at 2, so 0 and 1 are rejected by FromIntToEnum.
	 */
	RTP_WEFI_START(
    		2				)
    ,
	RTP_WEFI_SHUTDOWN(
    		3				)
    ,
	RTP_FILE_LIMIT_EXCEEDED(
    		4				)
    ,
	RTP_FILE_LIMIT_RECOVERED(
    		5				)
    ,
	RTP_VERSION_UPDATE(
    		6				)
    ,
	RTP_WIFI_MEASUREMENT(
    		7				)
    ,
	RTP_CELL_MEASUREMENT(
    		8				)
    ,
	RTP_PREMIUM_LOGIN_FAILURE(
    		9				)
    ,
	RTP_PREMIUM_LOGIN_SUCCESS(
    		10				)
    ,
	RTP_CELL_INSERT(
    		11				)
    ,
	RTP_CELL_EJECT(
    		12				)
    ,
	RTP_ENTER_HIBERNATE(
    		13				)
    ,
	RTP_RETURN_FROM_HIBERNATE(
    		14				)
    ,
	RTP_WEFI_CRASH(
    		15				)
    ,
	RTP_DEVICE_SHUTDOWN(
    		16				)
    ,
	/**
	 * The ids skip 17 and 18 before this constant, and later skip 32 and 39; each of those values
	 * throws on lookup.
	 */
	RTP_FAIL_INTERNET(
    		19				)
    ,
	RTP_WIFI_ENABLED(
    		20				)
    ,
	RTP_WIFI_DISABLED(
    		21				)
    ,
	RTP_ENTER_AIRPLANE_MODE(
    		22				)
    ,
	RTP_EXIT_AIRPLANE_MODE(
    		23				)
    ,
	RTP_CELL_MEASUREMENT_SCREEN_OFF(
    		24				)
    ,
	RTP_USER_FAVORITE_SPOT_POPUP(
    		25				)
    ,
	/**
	 * Though named obsolete, this constant still holds id 26, so FromIntToEnum(26) returns it
	 * rather than throwing.
	 */
	RTP_UGM_CATEGORY_SELECTION_OBSOLETE_DONT_USE(
    		26				)
    ,
	RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_OFF(
    		27				)
    ,
	RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON(
    		28				)
    ,
	RTP_WIFI_PROFILE_CREATED(
    		29				)
    ,
	RTP_WIFI_PROFILE_REMOVED(
    		30				)
    ,
	RTP_NOTIFICATION_CLICKED(
    		31				)
    ,
	RTP_TRAFFIC_LIMIT_EXCEEDED(
    		33				)
    ,
	RTP_FAILED_TO_CONNECT_TO_OPN(
    		34				)
    ,
	RTP_SUCCESSFUL_LOGIN_TO_OPN(
    		35				)
    ,
	RTP_WIMAX_MEASUREMENT(
    		36				)
    ,
	RTP_OTHER_CONNECTION_MEASUREMENT(
    		37				)
    ,
	RTP_NO_CONNECTION_MEASUREMENT(
    		38				)
    ,
	RTP_SETTING_CHANGED(
    		40				)
    ,
	RTP_CLIENT_UGM_SELECTION(
    		41				)
    ,
	RTP_UXT_MEASUREMENTS_DELETED(
    		42				)
    ,
	RTP_APPROACH_FLOODGATE_LIMIT(
    		43				)
	
    ;

	/**
	 * Fixed per constant by the constructor; all ids are distinct.
	 */
	private int	mId;
	/**
	 *  Convert a Java int to an enum.
	 *
	 *  @param value id of the wanted constant
	 *
	 *  @return corresponding enum
	 */
	public static TRecType FromIntToEnum(int value) throws WfException
    {
        TRecType[] v = values();
        for (TRecType ev : v) 
        {
            if (ev.mId == value)
            {
                return ev;
            }
        }
        // The message carries the rejected value, for example "Illegal TRecType: 17".
        throw new WfException("Illegal TRecType: " + value);
    }
	
	/**
	 *  Value of this enum
	 */
	public int FromEnumToInt()	{	return mId; }

	/**
	 * Only the enum constants call this, each with the literal id in its declaration.
	 */
	private TRecType(int id)		{  mId = id; }
}
