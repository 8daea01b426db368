/*
 * Immutable notification coded EBarPressure holding one integer pressure reading and its local
 * time.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * A barometric pressure reading.
 */
public class BarPressure extends BaseNotif
{
	private final int mBarPressure;

	public BarPressure(long localTimeMs, int barPressure)
	{
		super(TCode.EBarPressure, localTimeMs);
		mBarPressure = barPressure;
	}

	public int GetBarPressure()
	{
		return mBarPressure;
	}
}
