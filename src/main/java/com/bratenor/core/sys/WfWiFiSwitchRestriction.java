/*
 * Wraps one TWiFiSwitchRestriction fixed at creation and exposes it through
 * WfWiFiSwitchRestrictionItf.Type(). Create is the only entry point because the constructor is
 * private, and nothing writes the field afterwards, so the restriction reported never changes for
 * the life of the object.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TWiFiSwitchRestriction;

/*****************************************************************************************************************
 *                                               CLASS WfWiFiSwitchRestriction
 *****************************************************************************************************************/
public class WfWiFiSwitchRestriction implements WfWiFiSwitchRestrictionItf
{
	/**
	 * Assigned once in the constructor; a null passed to Create is stored and later returned as
	 * null.
	 */
	private  TWiFiSwitchRestriction mType;

  	public static WfWiFiSwitchRestriction Create (TWiFiSwitchRestriction type)
  	{
  		return new WfWiFiSwitchRestriction(type);
  	}
  	/*****************************************************************************************************************
	 *             PRIVATE
	*****************************************************************************************************************/
	private WfWiFiSwitchRestriction (TWiFiSwitchRestriction type)
  	{
		mType = type;
  	}
	/*****************************************************************************************************************
	 *             WfWiFiSwitchRestrictionItf Overrides
	 *****************************************************************************************************************/

  	public TWiFiSwitchRestriction Type ()
  	{
  		// No fallback value is supplied here, so a null from Create reaches the caller unchanged.
  		return mType;
  	}
}
