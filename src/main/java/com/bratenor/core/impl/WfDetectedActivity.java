/*
 * Holds one platform-reported activity as a WfMotionType with a confidence; toString gives
 * "type:confidence", which WfMotionActivity's own text uses.
 */
package com.bratenor.core.impl;

import com.bratenor.core.type.WfMotionType;

/**
 * One activity the platform thinks the device may be in, with its confidence in percent.
 */
public class WfDetectedActivity
{
	private final WfMotionType mType;
	private final int mConfidence;

	public WfDetectedActivity(int type, int confidence)
	{
		mType = WfMotionType.FromIntToEnum(type);
		mConfidence = confidence;
	}

	@Override
	public String toString()
	{
		return mType + ":" + mConfidence;
	}
}
