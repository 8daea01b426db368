/*
 * Holds an event that needs no class of its own: the caller picks the TRecType and both ints,
 * while the notification always carries TCode.ESimpleEvent.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TRecType;
import com.bratenor.util.behave.notif.TCode;

/**
 * An event stored as is: its record type and two integer parameters.
 */
public class SimpleEvent extends BaseNotif
{
	private final TRecType mRecType;
	private final int mIntParam1;
	private final int mFailReason;

	public SimpleEvent(long localTimeMs, TRecType recType, int intParam1, int failReason)
	{
		super(TCode.ESimpleEvent, localTimeMs);
		mRecType = recType;
		mIntParam1 = intParam1;
		// Both ints are stored as given; nothing checks them against mRecType or their range.
		mFailReason = failReason;
	}

	public TRecType RecType()
	{
		return mRecType;
	}

	public int IntParam1()
	{
		return mIntParam1;
	}

	public int FailReason()
	{
		return mFailReason;
	}
}
