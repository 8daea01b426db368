package com.bratenor.behave;

import com.bratenor.util.lang.xcpt.WfException;

public enum TReportedNetworksType 
{
	// engine will report current candidate network only
	RNT_CANDIDATE_ONLY 									(0),
	
	// engine will report now current candidate and visible cellular and open wifi networks. Engine does not measure
	// any coverage but for open wifi sends visible networks even if there are no profiles for them 
	// (NO profile - means security is OPEN but user did not provide credentials to join)
	RNT_CELL_OPN_OPEN_CANDIDATE_HAS_PROFILE 			(1),
	
	RNT_ALL_NETWORKS 									(2);
	
	private int mId;
	
	TReportedNetworksType(int id)
	{
		mId = id;
	}
	
	/**
	 * Only ids 0, 1 and 2 are valid. Any other id throws WfException rather than falling back to a
	 * default.
	 */
	public static TReportedNetworksType FromIntToEnum(int id) throws WfException 
	{
		for (TReportedNetworksType val : values())
			if (val.mId == id)
				return val;
		
		throw new WfException("Illegal " +  TReportedNetworksType.values().getClass().getSimpleName() + ": " + id);
	}

	/**
	 * Returns the id passed to the constructor, so FromIntToEnum(FromEnumToInt()) gives back the
	 * same constant.
	 */
	public int FromEnumToInt() 
	{
		return mId;
	}
}
