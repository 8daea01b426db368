/*
 * Reasons a connection was dropped, each with a fixed code from 0 to 23 in declaration order. They
 * cover quality loss, user actions, screen and power events, cell provider and sub-technology
 * changes, and captive bypass. FromEnumToInt hands the codes out and FromIntToEnum reads them
 * back.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TDisconnectReason
{
    DSR_UNKNOWN(0),
    DSR_FOUND_BETTER_QUALITY(1),
    DSR_SERVICE_DEGRADATION(2),
    DSR_MANUAL_DISCONNECT(3),
    DSR_SCREEN_TURNED_ON(4),
    DSR_SCREEN_TURNED_OFF(5),
    DSR_WIFI_DISABLED(6),
    DSR_MANUAL_CONNECT_TO_ANOTHER(7),
    DSR_AP_NETWORK_DISCONNECT(8),
    DSR_FULL_HOUR_ELAPSED(9),
    DSR_IOS_BG_TO_FG(10),
    DSR_IOS_FG_TO_BG(11),
    DSR_BAD_INTERNET_RESULT(12),
    DSR_CELL_DATA_DISABLED(13),
    DSR_CELL_PROVIDER_AND_ROAMING_TYPE_CHANGED(14),
    DSR_CELL_PROVIDER_CHANGED(15),
    DSR_LOW_SIGNAL(16),
    DSR_WEFI_SHUTDOWN(17),
    DSR_AIRPLANE_MODE(18),
    DSR_WIFI_CAPTIVE_BYPASS_BY_WEFI(19),
    DSR_WIFI_CAPTIVE_BYPASS_BY_USER(20),
    /**
     * Code 21, kept apart from DSR_UNKNOWN at code 0.
     */
    DSR_NO_REASON(21),
    DSR_CELL_SUBTECH_CHANGED_TO_LTE(22),
    DSR_CELL_SUBTECH_CHANGED_FROM_LTE(23);

    private int mId;

    /**
     * Searches all 24 constants; e.g. 16 gives DSR_LOW_SIGNAL, and 24 throws WfException.
     */
    public static TDisconnectReason FromIntToEnum(int aId) throws WfException
    {
        TDisconnectReason[] values = values();

    	for (TDisconnectReason e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TDisconnectReason: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TDisconnectReason(int aId)
    {
        mId = aId;
    }
}
