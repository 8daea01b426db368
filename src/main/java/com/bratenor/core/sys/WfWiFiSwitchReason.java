/*
 * Wraps one TWiFiSwitchReason chosen at creation and exposes it read-only through
 * WfWiFiSwitchReasonItf.Type(). The static Create factory is the only way to build an instance,
 * and the value is never reassigned afterwards, so a reference to this object always reports the
 * same reason.
 */
package com.bratenor.core.sys;

import com.bratenor.types.hes.TWiFiSwitchReason;

/*****************************************************************************************************************
 *                                               CLASS WfWiFiSwitchReason
 *****************************************************************************************************************/
public class WfWiFiSwitchReason implements WfWiFiSwitchReasonItf
{
	/**
	 * Set only by the private constructor; null is accepted without a check and returned by
	 * Type().
	 */
	private  TWiFiSwitchReason mType;

  	public static WfWiFiSwitchReason Create (TWiFiSwitchReason type)
  	{
  		return new WfWiFiSwitchReason(type);
  	}
  	/*****************************************************************************************************************
	 *             PRIVATE
	*****************************************************************************************************************/
	private WfWiFiSwitchReason (TWiFiSwitchReason type)
  	{
		mType = type;
  	}
	/*****************************************************************************************************************
	 *             WfWiFiSwitchReasonItf Overrides
	 *****************************************************************************************************************/

  	public TWiFiSwitchReason Type ()
  	{
  		// Returns the stored value directly with no default, so callers must handle whatever
  		// Create was given.
  		return mType;
  	}
}
