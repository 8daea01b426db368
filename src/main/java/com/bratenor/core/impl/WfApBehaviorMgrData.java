/*
 * Counts association-or-DHCP failures and internet test failures for one network. The counters are
 * only ever incremented or reset together, and AccessPointShared duplicates them with its own
 * data.
 */
package com.bratenor.core.impl;

/**
 * Failure counters of one network, reported to the server with the network's scan entry. They
 * count until the behavior manager has reported them and asks for a reset.
 */
public class WfApBehaviorMgrData
{
	private int mAssociateAndDhcpFailures = 0;
	private int mInternetTestFailures = 0;

	public static WfApBehaviorMgrData Create()
	{
		return new WfApBehaviorMgrData();
	}

	/**
	 * Unlike WfAddress.Duplicate, there is no null check, so other must be non-null.
	 */
	public static WfApBehaviorMgrData Duplicate(final WfApBehaviorMgrData other)
	{
		WfApBehaviorMgrData dup = Create();
		dup.mAssociateAndDhcpFailures = other.mAssociateAndDhcpFailures;
		dup.mInternetTestFailures = other.mInternetTestFailures;
		return dup;
	}

	private WfApBehaviorMgrData()
	{
	}

	public void IncreaseAssociateAndDhcpFailures()
	{
		mAssociateAndDhcpFailures++;
	}

	public void IncreaseInternetTestFailures()
	{
		mInternetTestFailures++;
	}

	/**
	 * Clears both counters at once, so a reset cannot leave one counter stale.
	 */
	public void ResetFailures()
	{
		mAssociateAndDhcpFailures = 0;
		mInternetTestFailures = 0;
	}

	public int GetAssociateAndDhcpFailures()
	{
		return mAssociateAndDhcpFailures;
	}

	public int GetInternetTestFailures()
	{
		return mInternetTestFailures;
	}
}
