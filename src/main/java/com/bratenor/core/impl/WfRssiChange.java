/*
 * Compares each new reading with a reference signal taken at connection or from the first reading;
 * both methods lock on the object.
 */
package com.bratenor.core.impl;

import com.bratenor.core.qual.WfApQuality;

/**
 * Follows the connected Wi-Fi's signal and tells when it moved far enough from the last
 * reference to be worth a scan. The step is WfApQuality.mSignifRssiChangeToScan; zero or less
 * turns the check off.
 */
class WfRssiChange
{
	private int mReferenceRssi;
	private boolean mHasReference = false;

	public static WfRssiChange Create()
	{
		return new WfRssiChange();
	}

	private WfRssiChange()
	{
	}

	/** Starts over from the signal at connection time. */
	public synchronized void SetRssiWhileConnected(int rssi)
	{
		mReferenceRssi = rssi;
		mHasReference = true;
	}

	/** True when the signal moved by the step or more; the new signal becomes the reference. */
	public synchronized boolean OnRssiChange(int rssi)
	{
		if (!mHasReference) {
			SetRssiWhileConnected(rssi);
			return false;
		}
		int step = WfApQuality.mSignifRssiChangeToScan;
		if (step <= 0) {
			return false;
		}
		// Example with step 5 and reference -70: a reading of -73 differs by 3, so the method
		// returns false and keeps -70. A reading of -76 differs by 6, so it returns true and -76
		// becomes the reference. Slow drift therefore adds up until it crosses the step.
		if (Math.abs(rssi - mReferenceRssi) < step) {
			return false;
		}
		mReferenceRssi = rssi;
		return true;
	}
}
