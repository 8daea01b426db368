/*
 * Records a snapshot of one WiFi switch: whether it was manual, an optional location with its
 * accuracy, and two durations in milliseconds, exposed read-only through WfWiFiLastSwitchItf.
 * Create first builds the object with the location cleared, then calls SetLocation so a location
 * and its accuracy are stored together or not at all.
 */
package com.bratenor.core.sys;

import com.bratenor.types.loc.WfCoordinates;

/*****************************************************************************************************************
 *                                         CLASS WfWiFiLastSwitch
 *****************************************************************************************************************/
public class WfWiFiLastSwitch implements WfWiFiLastSwitchItf
{
	private  boolean mWasManual;
	private  WfCoordinates mLocation;
	/**
	 * Meaningful only when mLocation is non-null; SetLocation forces it to 0 whenever the location
	 * is null.
	 */
	private  int mAccuracyMeters;
	private  long mMillisecondsSince;
	private  long mSuspendMilliseconds;
	
  	public static WfWiFiLastSwitch Create (boolean wasManual, final WfCoordinates location, int accuracyMeters, long millisecondsSince, long suspendMilliseconds)
  	{
  		// The constructor leaves location and accuracy unset on purpose, so SetLocation is their
  		// only writer and applies the null rule.
  		WfWiFiLastSwitch wwfls = new WfWiFiLastSwitch(wasManual, millisecondsSince, suspendMilliseconds);
  		wwfls.SetLocation (location, accuracyMeters);
  		return wwfls;
  	}
  	/*****************************************************************************************************************
	 *             PRIVATE
	*****************************************************************************************************************/
	private WfWiFiLastSwitch (boolean wasManual, long millisecondsSince, long suspendMilliseconds)
  	{
		mWasManual = wasManual;
		mLocation = null;
		mMillisecondsSince = millisecondsSince;
		mSuspendMilliseconds = suspendMilliseconds;
  	}
	/*****************************************************************************************************************
	 *             WfWiFiLastSwitchItf Overrides
	 *****************************************************************************************************************/

  	public boolean WasManual ()
  	{
  		return mWasManual;
  	}
  	public WfCoordinates Location ()
  	{
  		// Returns the stored reference itself, not another Clone, so a caller that changes the
  		// returned object changes this snapshot.
  		return mLocation;
  	}
  	public int AccuracyMeters ()
  	{
  		return mAccuracyMeters;
  	}
   	public long MillisecondsSince ()
  	{
  		return mMillisecondsSince;
  	}
   	public long SuspendMilliseconds ()
  	{
  		return mSuspendMilliseconds;
  	}
   	private void SetLocation (final WfCoordinates location, int accuracyMeters)
   	{
   		// A null location discards the given accuracy: Create(true, null, 25, 1000, 0) yields
   		// AccuracyMeters() == 0, not 25.
   		if (location == null)
   		{
			mLocation = null;
			mAccuracyMeters = 0;
		}
   		else
   		{
   		    // Stores location.Clone() rather than the caller's reference, so later changes to the
   		    // passed object are not tied to this snapshot.
   		    mLocation = location.Clone();
   			mAccuracyMeters = accuracyMeters;
   		}
   	}
}
