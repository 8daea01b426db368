/*
 * Maps each traffic-reduction limit kind to a fixed integer id and back, so that limits can be
 * stored and read as plain numbers.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.util.lang.xcpt.WfException;

public enum TTrafficReductionLimits {
	TRL_PACKET_LIMIT_CELL(0), 
	TRL_CACHE_FILE_LIMIT_CELL(1), 
	TRL_BEHAVIOR_LIMIT_CELL(2),
	TRL_PACKET_LIMIT_WIFI(3),
	TRL_CACHE_FILE_LIMIT_WIFI(4),
	TRL_NUMBER_OF_VALUES(5);
	
	@SuppressWarnings("static-access")
	public static TTrafficReductionLimits FromIntToEnum(int i) throws WfException {
		for(TTrafficReductionLimits x : TTrafficReductionLimits.values()) {
			// TRL_NUMBER_OF_VALUES is only a count, so id 5 is rejected like any unknown id; for
			// example, 3 gives TRL_PACKET_LIMIT_WIFI.
			if (x.FromEnumToInt() == i && TRL_NUMBER_OF_VALUES != x) {
				return x;
			}
		}
		
		throw new WfException("Illegal " + TTrafficReductionLimits.values().getClass().getSimpleName() + ": " + i);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	
	private int mId;
	private TTrafficReductionLimits(int id) {
		mId = id;
	}
}
