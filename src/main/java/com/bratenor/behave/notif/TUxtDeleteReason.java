/*
 * Each constant holds an explicit int code, 0 or 1, which FromEnumToInt returns instead of the
 * ordinal.
 */
package com.bratenor.behave.notif;

/**
 * Why UXT measurement files were deleted; its code is stored as the event's first parameter.
 */
public enum TUxtDeleteReason
{
	UDR_FILE_SIZE_EXCEEDED(0),
	UDR_FILE_AGED(1);

	private final int mId;

	TUxtDeleteReason(int id)
	{
		mId = id;
	}

	public int FromEnumToInt()
	{
		return mId;
	}
}
