/*
 * Maps the platform's activity codes to constants. The codes are not contiguous, so lookup
 * searches the constants instead of indexing them.
 */
package com.bratenor.core.type;

/**
 * The device's motion as the platform's activity recognition reports it. The codes are those of
 * the platform's DetectedActivity types.
 */
public enum WfMotionType
{
	MT_IN_VEHICLE(0),
	MT_ON_BICYCLE(1),
	MT_ON_FOOT(2),
	MT_STILL(3),
	MT_UNKNOWN(4),
	MT_TILTING(5),
	MT_WALKING(7),
	MT_RUNNING(8);

	private final int mId;

	private WfMotionType(int id)
	{
		mId = id;
	}

	/** An unknown code gives MT_UNKNOWN. */
	public static WfMotionType FromIntToEnum(int id)
	{
		// A linear search over the eight constants. A code such as 6 or -1 falls through to
		// MT_UNKNOWN, the same result a reported 4 gives.
		for (WfMotionType e : values()) {
			if (e.mId == id) {
				return e;
			}
		}
		return MT_UNKNOWN;
	}
}
