/*
 * Kind of connection candidate, Wi-Fi, cell or other, coded 0 to 3. FromIntToEnum maps a code back
 * by scanning all constants and throws WfException when none matches.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TCandidateType
{
    CND_UNKNOWN(0),
    CND_WIFI(1),
    CND_CELL(2),
    CND_OTHER(3);

    private int mId;

    public static TCandidateType FromIntToEnum(int aId) throws WfException
    {
        TCandidateType[] values = values();

    	for (TCandidateType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TCandidateType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TCandidateType(int aId)
    {
        mId = aId;
    }
}
