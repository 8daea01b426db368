/*
 * Reports a deletion of UXT measurement files under TCode.EUxtMeasurementDeleted, keeping the
 * TUxtDeleteReason enum itself; its int code comes from FromEnumToInt.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * UXT measurement files were deleted, with the reason and how many.
 */
public class UxtMeasurementsDeleted extends BaseNotif
{
	private final TUxtDeleteReason mDeleteReason;
	private final int mDeletedFileCount;

	public UxtMeasurementsDeleted(long localTimeMs, TUxtDeleteReason deleteReason, int deletedFileCount)
	{
		super(TCode.EUxtMeasurementDeleted, localTimeMs);
		mDeleteReason = deleteReason;
		// The count is taken as given; a zero or negative count is not rejected.
		mDeletedFileCount = deletedFileCount;
	}

	public TUxtDeleteReason GetDeleteReason()
	{
		return mDeleteReason;
	}

	public int GetdeletedFileCount()
	{
		return mDeletedFileCount;
	}
}
