/*
 * Two-way notification coded ECustomCounterOperation. The sender fills in the organization key,
 * counter name, operation and operand, and the handler answers through SetUpdatedValue.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * An operation on a named counter of an organization. The handler writes the counter's value after
 * the operation back into the notification, where the sender reads it.
 */
public class CustomCounterOperation extends BaseNotif
{
	private final String mOrganizationKey;
	private final String mCounterName;
	private final TCounterOperation mOperation;
	private final long mValue;
	/**
	 * The only mutable field. It stays 0 until SetUpdatedValue is called, so reading it before the
	 * handler has run yields 0.
	 */
	private long mUpdatedValue;

	public CustomCounterOperation(long localTimeMs, String organizationKey, String counterName, TCounterOperation operation, long value)
	{
		super(TCode.ECustomCounterOperation, localTimeMs);
		mOrganizationKey = organizationKey;
		mCounterName = counterName;
		mOperation = operation;
		mValue = value;
	}

	public String GetOrganizationKey()
	{
		return mOrganizationKey;
	}

	public String GetCounterName()
	{
		return mCounterName;
	}

	public TCounterOperation GetOperation()
	{
		return mOperation;
	}

	public long GetValue()
	{
		return mValue;
	}

	public void SetUpdatedValue(long updatedValue)
	{
		mUpdatedValue = updatedValue;
	}

	public long GetUpdatedValue()
	{
		return mUpdatedValue;
	}
}
