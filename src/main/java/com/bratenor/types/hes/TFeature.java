/*
 * Product features coded 0 to 6, including offline Wi-Fi search by location or by provider.
 * FromIntToEnum turns a code into its constant and throws WfException on codes outside 0 to 6,
 * e.g. 7.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TFeature
{
    FTR_CONN_MGR(0),
    FTR_MEASUREMENTS(1),
    FTR_MEASUREMENTS_FULL(2),
    FTR_OFFLINE_FIND_WIFI_PER_LOCATION(3),
    FTR_OFFLINE_FIND_WIFI_PER_PROVIDER(4),
    FTR_UXT(5),
    FTR_OFFLINE_FIND_WIFI_PER_PROVIDER_TRUCONNECT(6);

    private int mId;

    public static TFeature FromIntToEnum(int aId) throws WfException
    {
        TFeature[] values = values();

    	for (TFeature e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TFeature: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TFeature(int aId)
    {
        mId = aId;
    }
}
