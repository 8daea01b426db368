/*
 * Gives each session type a fixed int code from 0 to 14, held in mId apart from declaration order;
 * unlike TInetState, it has no byte form.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TSessType
{
    TST_AUTOMATIC(0),
    TST_MANUAL(1),
    TST_NOT_DECIDED_BY_WEFI(2),
    TST_MONITOR_MODE(3),
    TST_NOT_RUNNING(4),
    TST_MONITOR_EXTERNAL_CONN_MGR(5),
    TST_MONITOR_MULTIPLE_WEFI_INSTANCES(6),
    TST_MONITOR_DECIDED_BY_USER(7),
    TST_MONITOR_DECIDED_BY_SERVER(8),
    TST_AUTOMATIC_DECIDED_BY_USER(9),
    TST_AUTOMATIC_DECIDED_BY_SERVER(10),
    TST_IOS_APP_STATE_UNKNOWN(11),
    TST_IOS_APP_STATE_FG(12),
    TST_IOS_APP_STATE_BG(13),
    TST_LOST_TRAFFIC(14);

    private int mId;

    /**
     * Linear search over the fifteen constants; for example, 7 yields TST_MONITOR_DECIDED_BY_USER
     * and 15 throws WfException.
     */
    public static TSessType FromIntToEnum(int aId) throws WfException
    {
        TSessType[] values = values();

    	for (TSessType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TSessType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TSessType(int aId)
    {
        mId = aId;
    }
}
