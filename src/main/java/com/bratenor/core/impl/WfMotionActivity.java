/*
 * Holds the top activity and the candidate list sent by the platform, converting the int type
 * through WfMotionType. GetType is the only accessor; the other fields serve toString for logging.
 */
package com.bratenor.core.impl;

import com.bratenor.core.type.WfMotionType;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's most probable activity, with its confidence, and every activity the platform
 * reported with it.
 */
public class WfMotionActivity
{
	private final WfMotionType mType;
	private final int mConfidence;
	private final ArrayList<WfDetectedActivity> mProbableActivities;

	public WfMotionActivity(int type, int confidence, List<WfDetectedActivity> probableActivities)
	{
		mType = WfMotionType.FromIntToEnum(type);
		mConfidence = confidence;
		// Copied so that later changes to the caller's list do not show here; a null list becomes
		// an empty one, which prints as [].
		mProbableActivities = (probableActivities == null) ? new ArrayList<WfDetectedActivity>()
				: new ArrayList<WfDetectedActivity>(probableActivities);
	}

	public WfMotionType GetType()
	{
		return mType;
	}

	@Override
	public String toString()
	{
		return mType + ":" + mConfidence + " " + mProbableActivities;
	}
}
