/*
 * Immutable notification coded EMotionType holding the motion type and a confidence value.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.TMotionType;
import com.bratenor.util.behave.notif.TCode;

/**
 * The device motion type and the confidence in it.
 */
public class MotionType extends BaseNotif
{
	private final TMotionType mMotionType;
	/**
	 * A byte, so the confidence lies within -128 to 127 as passed in.
	 */
	private final byte mConfidence;

	public MotionType(long localTimeMs, TMotionType motionType, byte confidence)
	{
		super(TCode.EMotionType, localTimeMs);
		mMotionType = motionType;
		mConfidence = confidence;
	}

	public TMotionType GetMotionType()
	{
		return mMotionType;
	}

	public byte GetConfidence()
	{
		return mConfidence;
	}
}
